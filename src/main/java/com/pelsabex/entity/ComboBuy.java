/*
 * Result holder with a String ResultNo, a message and a list of ComboBuyData items, read and
 * written through plain getters and setters.
 */
package com.pelsabex.entity;

import java.util.ArrayList;

public class ComboBuy {
	private String ResultNo;
	private String ResultMsg;
	private ArrayList<ComboBuyData> Data;
	public String getResultNo() {
		return ResultNo;
	}
	public void setResultNo(String resultNo) {
		ResultNo = resultNo;
	}
	public String getResultMsg() {
		return ResultMsg;
	}
	public void setResultMsg(String resultMsg) {
		ResultMsg = resultMsg;
	}
	public ArrayList<ComboBuyData> getData() {
		// Returns the stored list itself, so callers that change it change this object; it is null
		// until setData is called.
		return Data;
	}
	public void setData(ArrayList<ComboBuyData> data) {
		Data = data;
	}
	@Override
	public String toString() {
		// The list is printed by ArrayList's own toString.
		return "ComboBuy [ResultNo=" + ResultNo + ", ResultMsg=" + ResultMsg
				+ ", Data=" + Data + "]";
	}
	
	
}
