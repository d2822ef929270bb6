/*
 * Plain holder of one file's name and path, with a choose flag that starts false and changes only
 * through setChoose.
 */
package com.pelsabex.entity;

/**
 * A file of the app folder as BrinoLin lists it, and whether it is chosen.
 */
public class fileModle {
	private String fileName;
	private String filePath;
	private boolean choose;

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

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
