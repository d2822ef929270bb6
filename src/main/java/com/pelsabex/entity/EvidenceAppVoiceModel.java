/*
 * Adds a begin time, an end time and a duration, all strings, to the base notice fields. The
 * capitalised field names become the JSON keys when Gson serializes the object, so renaming a
 * field changes the key that is sent.
 */
package com.pelsabex.entity;

/**
 * Audio evidence notice: adds the recording's begin and end times and its duration.
 */
public class EvidenceAppVoiceModel extends EvidenceBaseModel {
	private String BeginTime;
	private String EndTime;
	private String Duration;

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

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}
}
