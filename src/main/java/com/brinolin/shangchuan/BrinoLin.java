/*
 * Lists the files in the app's log directory by name and lets the user open the file manager
 * screen from an image button. On creation it inflates the layout, gets the preferences helper and
 * the shared HTTP client, and finds and wires the views. It then builds a fileModle record (name,
 * absolute path, unselected) for each file, kept beside the plain names the list shows.
 */
package com.brinolin.shangchuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsabex.R;
import com.pelsabex.entity.EvidenceBaseModel;
import com.pelsabex.entity.fileModle;
import com.pelsabex.filemanager.FileManager;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrinoLin extends Activity implements View.OnClickListener {

	private ImageView wjshangchuan;
	private Button shangchuan;
	private EvidenceBaseModel request;
	private HttpUtil httpUtil;
	private ListView list;
	private int type;
	private File[] files;
	private SharePreferencesUtil sp;
	private String name;
	private List<fileModle> fileModles = new ArrayList<>();
	private long count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenjian);
		initview();
		files = FileUtil.getFileInfo(FileUtil.APP_PATH_LOGS);
		List<String> names = new ArrayList<String>();
		// Each file becomes one unselected entry in array order, so list position i matches
		// files[i].
		for (int i = 0; i < files.length; i++) {
			fileModle fm = new fileModle();
			fm.setFileName(files[i].getName());
			fm.setFilePath(files[i].getAbsolutePath());
			fm.setChoose(false);
			fileModles.add(fm);
			names.add(files[i].getName());
		}
		// The adapter gets only the names, so a row position maps back to its path through
		// fileModles or files, not through the adapter.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * A new formatter is made on each call, and HH gives 24-hour hours, so 3:05 pm prints as
	 * 15:05:00.
	 */
	private String getCurrentTime() {
		long s = System.currentTimeMillis();
		Date dt = new Date(s);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return dateFormat.format(dt);
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout and would
	 * return null before it.
	 */
	private void initview() {
		sp = new SharePreferencesUtil(BrinoLin.this);
		httpUtil = ImApplication.getHttpClient();
		wjshangchuan = (ImageView) findViewById(R.id.wjshangchuan);
		wjshangchuan.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only wjshangchuan registers this activity as its listener, so other ids fall to default.
		switch (v.getId()) {
		case R.id.wjshangchuan:
			// Starts the storage browser with no extras and no result request; this screen stays on
			// the back stack.
			Intent intent = new Intent(BrinoLin.this, FileManager.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
