/*
 * Wraps the reply's Data object; the capitalised field name matches the JSON key when Gson parses
 * it.
 */
package com.pelsabex.entity;

/**
 * Response holder of the current-product query: its Data.
 */
public class ComboInformation {
	private ComboInformationData Data;

	public ComboInformationData getData() {
		return Data;
	}
}
