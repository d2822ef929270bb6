package com.pelsabex.entity;

/**
 * Response of the evidence notice; ResultNo 1 means it was recorded.
 */
public class NoticeResultModel {
	private int ResultNo;
	private String ResultMsg;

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
}
