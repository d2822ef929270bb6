/*
 * Serializable value holder for one record: a duration, begin and end times, an evidence code and
 * a view URL, all kept as Strings. Build it empty and fill it through setters, or pass all five
 * values at once to the full constructor.
 */
package com.pelsabex.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and adding
 * or renaming fields changes it.
 */
public class LuYinJiLuData implements Serializable{

	/**
	 * Duration is a String, so callers must parse it before doing any arithmetic.
	 */
	private String Duration;

	private String BeginTime;

	private String EndTime;

	private String EvidenceCode;

	private String EvidRecordViewUrl;

	public LuYinJiLuData() {
		super();
	}

	/**
	 * Arguments go in field order: duration, begin time, end time, evidence code and then view
	 * URL.
	 */
	public LuYinJiLuData(String duration, String beginTime, String endTime,
			String evidenceCode, String evidRecordViewUrl) {
		super();
		Duration = duration;
		BeginTime = beginTime;
		EndTime = endTime;
		EvidenceCode = evidenceCode;
		EvidRecordViewUrl = evidRecordViewUrl;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getEvidenceCode() {
		return EvidenceCode;
	}

	public void setEvidenceCode(String evidenceCode) {
		EvidenceCode = evidenceCode;
	}

	public String getEvidRecordViewUrl() {
		return EvidRecordViewUrl;
	}

	public void setEvidRecordViewUrl(String evidRecordViewUrl) {
		EvidRecordViewUrl = evidRecordViewUrl;
	}
	
	
}
