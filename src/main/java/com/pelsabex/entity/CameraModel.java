/*
 * Extends the file record with a capture time, a place and an upload state. It stays Serializable
 * through its parent.
 */
package com.pelsabex.entity;

/**
 * 拍照记录: a file record with when it was taken, where, and its upload state (1 uploaded, 2 not
 * uploaded, -1 uploading).
 */
public class CameraModel extends FileManagerModel {
	private static final long serialVersionUID = 1L;
	private long startDate;
	private String adress;
	/**
	 * Holds one of the upload codes 1, 2 or -1; a new object starts at 0, which is none of them
	 * until setIsUpdate is called.
	 */
	private int isUpdate;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
}
