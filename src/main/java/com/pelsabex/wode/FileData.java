package com.pelsabex.wode;

import java.io.Serializable;

/**
 * Serializable so FileJiLu can pass one item to FileXQ as the "FileData" Intent extra. The fields
 * are filled from list JSON keys of the same names.
 */
public class FileData implements Serializable{
	private String FileName;
	private String EvidenceCode;
	private String EvidRecordViewUrl;
	public FileData() {
		super();
	}
	public FileData(String fileName, String evidenceCode,
			String evidRecordViewUrl) {
		super();
		FileName = fileName;
		EvidenceCode = evidenceCode;
		EvidRecordViewUrl = evidRecordViewUrl;
	}
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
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
