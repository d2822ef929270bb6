/*
 * Plain holder of one call record: an id, the name and number, and the time in milliseconds. These
 * are set together by the four-argument constructor, or field by field through the setters.
 */
package com.pelsabex.entity;

/**
 * 通话记录: one call placed from the dial plate; date is the call time in milliseconds.
 */
public class CallRecordData {
	private String id;
	private String name;
	private String number;
	private long date;

	public CallRecordData() {
	}

	public CallRecordData(String id, String name, String number, long date) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * There is no setter for date, so only the four-argument constructor sets it; the no-argument
	 * constructor leaves it at 0.
	 */
	public long getDate() {
		return date;
	}
}
