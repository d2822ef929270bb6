package com.pelsabex.entity;

/**
 * Response holder of the current-product query.
 */
public class ComboInformation {
	private int ResultNo;
	private String ResultMsg;
	private ComboInformationData Data;

	public int getResultNo() {
		return ResultNo;
	}

	public void setResultNo(int resultNo) {
		ResultNo = resultNo;
	}

	public String getResultMsg() {
		return ResultMsg;
	}

	public void setResultMsg(String resultMsg) {
		ResultMsg = resultMsg;
	}

	public ComboInformationData getData() {
		return Data;
	}

	public void setData(ComboInformationData data) {
		Data = data;
	}
}
