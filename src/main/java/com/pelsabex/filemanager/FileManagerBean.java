/*
 * Pairs a File, which may be a file or a directory, with a flag for whether it is selected; both
 * fields have a getter and a setter.
 */
package com.pelsabex.filemanager;

import java.io.File;

/**
 * 保存指定目录下文件目录的对象
 */
public class FileManagerBean {
	/** 是否被选中 */
	private boolean isChoose;
	/** 文件或者目录 */
	private File file;

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileManagerBean(boolean isChoose, File file) {
		this.isChoose = isChoose;
		this.file = file;
	}

	/**
	 * Leaves file null and the flag false.
	 */
	public FileManagerBean() {
	}
}
