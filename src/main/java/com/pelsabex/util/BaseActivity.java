package com.pelsabex.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelsabex.filemanager.FileManagerUploadService;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void startUploadService(String filePath, String fileName) {
		Intent intent = new Intent(this, FileManagerUploadService.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("fileName", fileName);
		startService(intent);
	}
}
