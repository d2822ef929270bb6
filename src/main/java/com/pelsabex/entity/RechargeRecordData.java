/*
 * Plain holder for one recharge entry: its time, account, amount, recarhgeNo, payment-way code and
 * name, and an outside trade number, all Strings. payStatus is the one int field and reads 0 until
 * set. toString lists every field in declaration order.
 */
package com.pelsabex.entity;

public class RechargeRecordData {
	private String rechargeTime;
	private String userAccount;
	/**
	 * No meaning for the int values is defined in this class; it only stores whatever code it is
	 * given.
	 */
	private int payStatus;
	/**
	 * The amount is a String, so no rounding or arithmetic happens here, and callers must parse it
	 * themselves.
	 */
	private String amount;
	/**
	 * The field, getter and setter all use the spelling recarhgeNo, so any lookup of this value by
	 * name must match that spelling exactly.
	 */
	private String recarhgeNo;
	private String payWayCode;
	private String outTradeNo;
	private String payWayName;
	
	
	public String getRechargeTime() {
		return rechargeTime;
	}
	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRecarhgeNo() {
		return recarhgeNo;
	}
	public void setRecarhgeNo(String recarhgeNo) {
		this.recarhgeNo = recarhgeNo;
	}
	public String getPayWayCode() {
		return payWayCode;
	}
	public void setPayWayCode(String payWayCode) {
		this.payWayCode = payWayCode;
	}
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	public String getPayWayName() {
		return payWayName;
	}
	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}
	@Override
	public String toString() {
		// Each field is printed through string concatenation, so unset fields show as null and
		// payStatus shows as 0.
		return "RechargeRecordData [rechargeTime=" + rechargeTime
				+ ", userAccount=" + userAccount + ", payStatus=" + payStatus
				+ ", amount=" + amount + ", recarhgeNo=" + recarhgeNo
				+ ", payWayCode=" + payWayCode + ", outTradeNo=" + outTradeNo
				+ ", payWayName=" + payWayName + "]";
	}
	
	
}
