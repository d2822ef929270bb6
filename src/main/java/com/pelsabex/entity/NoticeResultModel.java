/*
 * Getter-only reply holder filled by JSON parsing; the capitalised field names match the reply's
 * keys.
 */
package com.pelsabex.entity;

/**
 * Response of the evidence notice; ResultNo 1 means it was recorded.
 */
public class NoticeResultModel {
	private int ResultNo;
	private String ResultMsg;

	public int getResultNo() {
		return ResultNo;
	}

	public String getResultMsg() {
		return ResultMsg;
	}
}
