/*
 * Result holder like ComboBuy, but ResultNo is an int, so it reads 0 when never set, where
 * ComboBuy's String code reads null.
 */
package com.pelsabex.entity;

import java.util.ArrayList;

public class RechargeRecord {
	private int ResultNo;
	private String ResultMsg;
	private ArrayList<RechargeRecordData> Data;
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
	/**
	 * The stored list is returned as is, not copied.
	 */
	public ArrayList<RechargeRecordData> getData() {
		return Data;
	}
	public void setData(ArrayList<RechargeRecordData> data) {
		Data = data;
	}
	@Override
	public String toString() {
		return "RechargeRecord [ResultNo=" + ResultNo + ", ResultMsg="
				+ ResultMsg + ", Data=" + Data + "]";
	}
	
	
}
