/*
 * Serializable holder for one call record: an evidence code, calling and called numbers, a
 * duration, a call time, a download URL, an MD5 string and a call type. Duration is an int that
 * defaults to 0, and the other fields are Strings that default to null. Build it empty and use
 * setters, or pass all eight values to the full constructor in field order.
 */
package com.pelsabex.entity;

import java.io.Serializable;

public class Sound implements Serializable{
	/**
	 * The field and its accessors are spelled EvicenceCode, and that spelling must be kept when
	 * the value is referred to by name.
	 */
	private String EvicenceCode;
	private String CallingNumber;
	private String CalledNumber;
	private int Duration;
	private String CallTime;
	private String DownLoadUrl;
	/**
	 * The MD5 value is only stored here; nothing in this class computes it or checks it against
	 * downloaded data.
	 */
	private String MD5;
	private String CallType;
	public Sound() {
		super();
	}
	/**
	 * Argument order matters: callingNumber comes before calledNumber, and the int duration is the
	 * fourth argument.
	 */
	public Sound(String evicenceCode, String callingNumber,
			String calledNumber, int duration, String callTime,
			String downLoadUrl, String mD5, String callType) {
		super();
		EvicenceCode = evicenceCode;
		CallingNumber = callingNumber;
		CalledNumber = calledNumber;
		Duration = duration;
		CallTime = callTime;
		DownLoadUrl = downLoadUrl;
		MD5 = mD5;
		CallType = callType;
	}
	public String getEvicenceCode() {
		return EvicenceCode;
	}
	public void setEvicenceCode(String evicenceCode) {
		EvicenceCode = evicenceCode;
	}
	public String getCallingNumber() {
		return CallingNumber;
	}
	public void setCallingNumber(String callingNumber) {
		CallingNumber = callingNumber;
	}
	public String getCalledNumber() {
		return CalledNumber;
	}
	public void setCalledNumber(String calledNumber) {
		CalledNumber = calledNumber;
	}
	public int getDuration() {
		return Duration;
	}
	public void setDuration(int duration) {
		Duration = duration;
	}
	public String getCallTime() {
		return CallTime;
	}
	public void setCallTime(String callTime) {
		CallTime = callTime;
	}
	public String getDownLoadUrl() {
		return DownLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		DownLoadUrl = downLoadUrl;
	}
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
	public String getCallType() {
		return CallType;
	}
	public void setCallType(String callType) {
		CallType = callType;
	}

	
	
}
