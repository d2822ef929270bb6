/*
 * Serializable holder with the same five String fields as LuYinJiLuData: duration, begin and end
 * times, evidence code and view URL. It is created either empty, for use with setters, or fully
 * filled through the five-argument constructor.
 */
package com.pelsabex.entity;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the runtime computes one from the class shape, so any field
 * change alters it.
 */
public class LvXiangData implements Serializable{

	private String Duration;

	private String BeginTime;

	private String EndTime;

	private String EvidenceCode;

	private String EvidRecordViewUrl;

	public LvXiangData() {
		super();
	}

	/**
	 * Both begin and end times are plain Strings, and nothing here checks that the end time
	 * follows the begin time.
	 */
	public LvXiangData(String duration, String beginTime, String endTime,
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
