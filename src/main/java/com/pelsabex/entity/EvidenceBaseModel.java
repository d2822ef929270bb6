package com.pelsabex.entity;

/**
 * Plain holder for three String fields: an evidence category id, a file name and a user account,
 * each with a getter and setter. EvidenceAppFileModel and EvidencePictureModel both extend it.
 */
public class EvidenceBaseModel {
	private String EvidenceCategoryId;
	private String FileName;
	private String UserAccount;
	public String getEvidenceCategoryId() {
		return EvidenceCategoryId;
	}
	public void setEvidenceCategoryId(String evidenceCategoryId) {
		EvidenceCategoryId = evidenceCategoryId;
	}
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getUserAccount() {
		return UserAccount;
	}
	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}
	
	
}
