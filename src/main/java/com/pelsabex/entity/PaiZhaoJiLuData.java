/*
 * Serializable holder with three String fields: a take time, an evidence code and a view URL.
 * Unlike LuYinJiLuData, it keeps a single time point rather than a begin and end pair with a
 * duration.
 */
package com.pelsabex.entity;

import java.io.Serializable;

public class PaiZhaoJiLuData implements Serializable{


	private String TakeTime;

	private String EvidenceCode;

	private String EvidRecordViewUrl;

	public PaiZhaoJiLuData() {
		super();
	}

	/**
	 * Arguments follow field order: the take time first, then the code, then the URL.
	 */
	public PaiZhaoJiLuData(String takeTime, String evidenceCode,
			String evidRecordViewUrl) {
		super();
		TakeTime = takeTime;
		EvidenceCode = evidenceCode;
		EvidRecordViewUrl = evidRecordViewUrl;
	}

	public String getTakeTime() {
		return TakeTime;
	}

	public void setTakeTime(String takeTime) {
		TakeTime = takeTime;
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
