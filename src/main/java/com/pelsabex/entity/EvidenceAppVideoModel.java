package com.pelsabex.entity;

/**
 * Video evidence notice: adds the clip's begin and end times and its duration.
 */
public class EvidenceAppVideoModel extends EvidenceBaseModel {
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
