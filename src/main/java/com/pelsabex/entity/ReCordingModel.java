/*
 * Adds a finish time and a length to a capture record, which already carries the file, start time,
 * place and upload fields.
 */
package com.pelsabex.entity;

/**
 * 录音记录: a capture record (start time, where, upload state) with its finish time and its
 * length in seconds.
 */
public class ReCordingModel extends CameraModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Pairs with the inherited startDate to bound the capture.
	 */
	private long finshDate;
	private long timeMillis;

	public long getFinshDate() {
		return finshDate;
	}

	public void setFinshDate(long finshDate) {
		this.finshDate = finshDate;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
