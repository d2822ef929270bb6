/*
 * Activity that browses the /sdcard tree, listing folders before files with each group sorted by
 * name, and lets the user tick files to upload. Tapping a folder reloads the list for that folder,
 * and tapping a file toggles its choose flag. The back key climbs to the parent folder and closes
 * the screen once the parent is the root. The update button saves each chosen file as a
 * FileManagerModel in ImApplication.db, starts UploadFileService for it and broadcasts "refresh".
 * nowFilePath, datas and FileManagerBeans describe the folder now shown and are replaced on every
 * loadFiles call.
 */
package com.pelsabex.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.FileManagerModel;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.ui.UploadFileService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件管理器
 */
public class FileManager extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	File sdRoot;// 根目录
	File nowFilePath;// 现在的目录
	File longFile;
	File[] datas;// 真正存储File的数组
	private TextView tv_pathname;// 显示当前展示的文件路径（切换）
	private ListView lv_filemanager;
	private FileManagerAdapter fileManagerAdapter;
	private ArrayList<FileManagerBean> FileManagerBeans;
	/**
	 * Only one level is remembered: after going down two folders and pressing back twice, the
	 * first back scrolls to the deeper folder's row and the second scrolls to row 0.
	 */
	int lastPoint = 0;// 记录下回退的listview position
	/**
	 * onKeyUp sets this just before calling loadFiles, and loadFiles clears it after restoring the
	 * scroll.
	 */
	boolean isBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);
		init();
	}

	/**
	 * findview setinsitial 控件和变量
	 */
	private void init() {
		// findview
		tv_pathname = (TextView)findViewById(R.id.tv_pathname);
		findViewById(R.id.tv_filemanager_update).setOnClickListener(this);
		lv_filemanager = (ListView)findViewById(R.id.lv_filemanager);
		lv_filemanager.setOnItemClickListener(this);
		findViewById(R.id.tv_filemanager_back).setOnClickListener(this);
		// setinsitial
		sdRoot = new File("/sdcard");
		if (sdRoot.exists()) {
			loadFiles(sdRoot);
		}
	}

	/**
	 * 加载文件到数据源
	 * 
	 * @param file 要列出的目录
	 */
	private void loadFiles(File file) {
		// Stored before listing so that onKeyUp can find the parent of the folder now shown.
		nowFilePath = file;
		Log.e("tag", nowFilePath.getAbsolutePath().toString());
		// Every occurrence of /sdcard is shown as 手机, so /sdcard/DCIM displays as 手机/DCIM.
		tv_pathname.setText(file.getAbsolutePath().toString().replace("/sdcard", "手机"));
		File[] temp = file.listFiles();
		// 无法读取的目录按空目录处理
		if (temp == null) {
			temp = new File[0];
		}
		ArrayList<File> tempFolder = new ArrayList<File>();
		ArrayList<File> tempFile = new ArrayList<File>();
		for (int i = 0; i < temp.length; i++) {
			File f = temp[i];
			// Entries that are neither a directory nor a file go into neither list and are not
			// shown.
			if (f.isDirectory()) {
				tempFolder.add(f);
			} else if (f.isFile()) {
				tempFile.add(f);
			}
		}
		// String.compareTo is case-sensitive, so uppercase names sort first: Zed comes before
		// apple.
		Comparator<File> comparator = new MyComparator();
		Collections.sort(tempFolder, comparator);
		Collections.sort(tempFile, comparator);
		// 创建一个新的长度为a+b的数组
		datas = new File[tempFolder.size() + tempFile.size()];
		// Folders fill indices 0 to a-1 and files fill a to a+b-1; for example, 2 folders and 3
		// files give a datas array of length 5 with files at 2, 3 and 4.
		System.arraycopy(tempFolder.toArray(), 0, datas, 0, tempFolder.size());
		System.arraycopy(tempFile.toArray(), 0, datas, tempFolder.size(),
				tempFile.size());
		// A new bean list and adapter are built on every load, so each entry starts unchosen and
		// choices made in another folder are dropped.
		FileManagerBeans = new ArrayList<FileManagerBean>();
		for (int i = 0; i < datas.length; i++) {
			FileManagerBean fileManagerBean = new FileManagerBean();
			fileManagerBean.setFile(datas[i]);
			fileManagerBean.setChoose(false);
			FileManagerBeans.add(fileManagerBean);
		}

		fileManagerAdapter = new FileManagerAdapter(this, FileManagerBeans);
		lv_filemanager.setAdapter(fileManagerAdapter);
		// Scrolling happens only after a back step and aims at the row of the folder just left.
		if (isBack) {
			lv_filemanager.smoothScrollToPosition(lastPoint);
			lastPoint = 0;
			isBack = false;
		}
	}

	class MyComparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			return object1.getName().compareTo(object2.getName());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes FileManagerBeans directly, because the adapter was built from this same
		// list.
		FileManagerBean fileManagerBean = FileManagerBeans.get(position);
		File file = fileManagerBean.getFile();
		Log.i("test", file.getName());
		if (file.isDirectory()) {
			// Remembered so that a later back step can scroll to this folder's row.
			lastPoint = position;
			loadFiles(file);
		} else {
			if (fileManagerBean.isChoose()){
				fileManagerBean.setChoose(false);
			}else{
				fileManagerBean.setChoose(true);
			}
			fileManagerBean.setFile(file);
			// The bean is removed and reinserted at the same index, and then the adapter is
			// refreshed so the row redraws its chosen state.
			FileManagerBeans.remove(position);
			FileManagerBeans.add(position, fileManagerBean);
			fileManagerAdapter.refresh(FileManagerBeans);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key never reaches the superclass handler, so only the navigation below decides
		// when the screen closes.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String parentPath = nowFilePath.getParent();
			// /sdcard's parent is /, so pressing back in the top folder finishes the activity,
			// while deeper folders reload their parent.
			if (parentPath.equals("/")) {
				finish();
			} else {
				isBack = true;
				loadFiles(new File(parentPath));
			}
			break;

		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_filemanager_update:
			// Each chosen bean in the current folder leads to one saved row, one service start and
			// one broadcast, so three chosen files start the service three times. Flags are not
			// cleared here, so a second press repeats the same work.
			for (int i = 0; i < FileManagerBeans.size(); i++) {
				FileManagerBean tempFileManagerBean =  FileManagerBeans.get(i);
				if (tempFileManagerBean.isChoose()){//保存选中的文件到数据库并开始上传
					try {
						FileManagerModel fileManagerModel = new FileManagerModel();
						fileManagerModel.setFileName(tempFileManagerBean.getFile().getName());
						fileManagerModel.setFilePath(tempFileManagerBean.getFile().getAbsolutePath());
						// If save throws DbException, the catch skips the service start and
						// broadcast for that file only, and the loop continues with the next one.
						ImApplication.db.save(fileManagerModel);
						Intent startIntent = new Intent(FileManager.this,UploadFileService.class);
						startIntent.putExtra("FileManagerModel", fileManagerModel);
						// The same id extra is sent with every file.
						startIntent.putExtra("id", 23);
						startService(startIntent);
						sendBroadcast(new Intent("refresh"));
					} catch (DbException e) {
						e.printStackTrace();
					} 
				}
			}
			break;
		case R.id.tv_filemanager_back:
			finish();
			break;
		default:
			break;
		}
	}

}
