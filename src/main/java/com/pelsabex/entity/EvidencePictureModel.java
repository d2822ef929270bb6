package com.pelsabex.entity;

/**
 * Adds a take time, kept as an unparsed String, to EvidenceBaseModel's fields.
 */
public class EvidencePictureModel extends EvidenceBaseModel {
	private String TakeTime;

	public String getTakeTime() {
		return TakeTime;
	}

	public void setTakeTime(String takeTime) {
		TakeTime = takeTime;
	}
	
	
}
