/*
 * Serializable holder of a file's id, name and path. It is the base of the camera, recording and
 * video records, which add their own fields on top.
 */
package com.pelsabex.entity;

import java.io.Serializable;

/**
 * 文件记录: a file chosen in the storage browser for upload.
 */
public class FileManagerModel implements Serializable {
	/**
	 * A fixed stream version keeps serialized objects of this class and its subclasses readable
	 * after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String fileName;
	private String filePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
