package com.pelsabex.entity;

import java.io.Serializable;

/**
 * 录像记录: the video file, start and finish times, length in milliseconds, where, and its upload
 * state (1 uploaded, 2 not uploaded, -1 uploading).
 */
public class VideoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String fileName;
	private String filePath;
	private long startDate;
	private long finshDate;
	private long timeMillis;
	private String adress;
	private int isUpdate;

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

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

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
