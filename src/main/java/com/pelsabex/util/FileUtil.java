/*
 * Holds the app's folder paths under external storage, plus small helpers. The helpers create
 * those folders, write a bitmap as a size-limited JPEG, format seconds as HH:mm:ss and
 * milliseconds as a date, and list a folder without returning null.
 */
package com.pelsabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具类
 */
public class FileUtil {
	// 应用文件目录
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "RenKeMakingCall";
	// 拍照、录音、录像文件
	public static final String APP_PATH_LOGS = APP_PATH + File.separator + "Logs";
	// 下载的证据文件
	public static final String APP_PATH_TAPES = APP_PATH + File.separator + "MyFile";

	/**
	 * 建立应用文件夹
	 */
	public static void initDir() {
		// mkdirs also creates the parent APP_PATH and does nothing for folders that already exist.
		new File(APP_PATH_LOGS).mkdirs();
		new File(APP_PATH_TAPES).mkdirs();
	}

	/**
	 * 压缩图片为JPEG写入文件,质量逐步降低直到不超过maxKb
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int maxKb, Context context) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Example: with maxKb 200, output of 250 KB at quality 100 and 190 KB at 90 writes quality
		// 90. The loop stops at 10 even if the image is still too large. Integer division lets up
		// to 1023 extra bytes pass.
		while (os.size() / 1024 > maxKb && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		FileOutputStream fos = new FileOutputStream(outPath);
		try {
			fos.write(os.toByteArray());
		} finally {
			fos.close();
		}
	}

	/**
	 * 秒数格式化为 HH:mm:ss
	 */
	public static String FormatMiss(long miss) {
		// Example: 3725 seconds gives 01:02:05; hours are not wrapped, so 360000 seconds prints as
		// 100:00:00.
		return String.format("%02d:%02d:%02d", miss / 3600, miss % 3600 / 60, miss % 60);
	}

	/**
	 * 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * 目录下的文件,目录不存在时为空
	 */
	public static File[] getFileInfo(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when the folder is missing or not a folder, which becomes an
		// empty array here.
		return files == null ? new File[0] : files;
	}
}
