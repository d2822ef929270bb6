/*
 * Lists the file records stored in the app database and acts on the one the user taps: opening it
 * in another app, renaming it on disk and in the database, passing it to UploadFileService, or
 * deleting it. initDatas loads the records and binds them to MyAdapter. reFreshData and the
 * "refresh" receiver reload them after changes. Tapping a row opens a MyPopWindow, which calls
 * back into the four action methods with that row's list position. Rename, upload and delete look
 * the record up again by id before touching it.
 */
package com.pelsabex.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.FileManagerModel;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.MyDialog;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.MyPopWindow;
import com.pelsabex.util.ui.UploadFileService;
import com.pelsabex.util.ui.ViewHolder;

import java.io.File;
import java.util.List;

public class FileManagerActivity extends BaseActivity implements
		View.OnClickListener, MyPopWindow.onPopwindowClickListener {

	private MyAdapter adapter;
	private ListView listView;
	private LinearLayout tv_wenjiannodata;
	private SharePreferencesUtil sp;
	/**
	 * Records shown by the adapter and indexed by popup positions; reassigned to a new query
	 * result on each reload.
	 */
	private List<FileManagerModel> fileManagerModels;
	private MyPopWindow mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_filemanageractivity);
		initView();
		initDatas();
		// Any "refresh" broadcast reloads the list; registering after initDatas means the adapter
		// it refreshes has already been set.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initView() {
		sp = new SharePreferencesUtil(this);
		findViewById(R.id.tv_fma_back).setOnClickListener(this);
		findViewById(R.id.iv_openFiles).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_files);
		tv_wenjiannodata = (LinearLayout) findViewById(R.id.tv_wenjiannodata);
		listView.setVisibility(View.VISIBLE);

	}

	private void initDatas() {
		try {
			// Passing true to orderBy sorts by id in descending order, so the highest id is listed
			// first.
			fileManagerModels = ImApplication.db.findAll(Selector.from(
					FileManagerModel.class).orderBy("id", true));
			// An empty table hides the list and shows the empty-state layout instead.
			if (fileManagerModels.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				tv_wenjiannodata.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				tv_wenjiannodata.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < fileManagerModels.size(); i++) {
				Log.e("tag", "id　：" + fileManagerModels.get(i).getId());
			}

			adapter = new MyAdapter(this, fileManagerModels);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getView tags each row's layout with its position, and findViewWithTag
					// matches the boxed position by equals, which finds the tapped row to anchor
					// the popup.
					LinearLayout linearLayout = (LinearLayout) listView
							.findViewWithTag(position);
					// The chosen action arrives later through the listener set below, in onChaKan,
					// onBianJi, onCunZheng or onShanChu with this same position.
					mp = new MyPopWindow(FileManagerActivity.this,
							linearLayout, position);
					mp.setPopwindowOnClickListener(FileManagerActivity.this);

				}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fma_back:
			finish();
			break;
		case R.id.iv_openFiles:
			// Shows the list before leaving, so the list rather than the empty-state layout is
			// visible on return.
			listView.setVisibility(View.VISIBLE);
			tv_wenjiannodata.setVisibility(View.GONE);
			Intent intent = new Intent(this, FileManager.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Item ids are plain list positions, and reFresh swaps in a new list and redraws.
	 */
	class MyAdapter extends BaseAdapter {
		private List<FileManagerModel> fileManagerModels;
		private Context context;

		public MyAdapter(Context context,
				List<FileManagerModel> fileManagerModels) {
			this.context = context;
			this.fileManagerModels = fileManagerModels;
		}

		@Override
		public int getCount() {
			return fileManagerModels.size();
		}

		@Override
		public Object getItem(int position) {
			return fileManagerModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its ViewHolder stored as its tag only when there is no
			// recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_shuju, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LinearLayout linearLayout = viewHolder
					.getLinearLayout(R.id.luy);
			// Re-tagged on every bind because a recycled row can now show a different position.
			linearLayout.setTag(position);
			TextView filename = viewHolder.getTextView(R.id.tv_FileName);
			TextView filenpath = viewHolder.getTextView(R.id.tv_EvidenceCode);
			filename.setText("路径：" + fileManagerModels.get(position).getFilePath());
			filenpath.setText("文件名：" + fileManagerModels.get(position).getFileName());
			return convertView;
		}

		/**
		 * Keeps the caller's list by reference and redraws through notifyDataSetChanged.
		 */
		public void reFresh(List<FileManagerModel> fileManagerModels) {
			this.fileManagerModels = fileManagerModels;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike reFreshData, this reload does not switch between the list and the empty-state layout.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				fileManagerModels.clear();
				fileManagerModels = ImApplication.db.findAll(Selector
						.from(FileManagerModel.class).orderBy("id", true));
				adapter.reFresh(fileManagerModels);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 查看文件
	 */
	@Override
	public void onChaKan(MyPopWindow popWindow, int position) {
		popWindow.dismiss();

		// NEW_TASK lets the chosen viewer app start in its own task.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// 按扩展名给出文件类型,系统才能找到查看它的应用
		String name = fileManagerModels.get(position).getFileName();
		// The extension is the lowercased text after the last dot: for "report.PDF" the dot is at
		// 6, so the substring starts at 7 and gives "pdf". With no dot, lastIndexOf is -1 and the
		// whole name is used.
		intent.setDataAndType(Uri.fromFile(new File(fileManagerModels.get(position).getFilePath())), MimeTypeMap
				.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * 编辑文件
	 */
	@Override
	public void onBianJi(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("重命名");
		dialog.setOnText("取消", "完成");
		dialog.setEditTextVisibility(View.VISIBLE);
		// Whatever the user types becomes the new base name; the old extension is appended to it.
		final EditText editText = dialog.getEditText();
		dialog.setOnClickListener(new MyDialog.onClickListener() {

			@Override
			public void onYes() {
				try {
					FileManagerModel cm = ImApplication.db.findById(
							FileManagerModel.class, fileManagerModels
									.get(position).getId());
					// The extension keeps its dot and is lowercased, so "photo.JPG" gives ".jpg".
					// With no dot, substring throws, and the catch below logs it before anything
					// is renamed.
					int lastIndexOf = cm.getFileName().lastIndexOf(".");
					String extension = cm
							.getFileName()
							.substring(lastIndexOf, cm.getFileName().length()).toLowerCase();
					File file = new File(cm.getFilePath());
					// The parent is the path up to the last slash: "/sdcard/a/photo.JPG" with
					// input "trip" becomes "/sdcard/a/trip.jpg".
					int lastIndexOf2 = cm.getFilePath().lastIndexOf("/");
					File in = new File(cm.getFilePath().substring(0,
							lastIndexOf2), editText.getText().toString()
							+ extension);
					file.renameTo(in);
					// The name and path are taken from the new File, so the record matches the
					// renamed file.
					cm.setFileName(in.getName());
					cm.setFilePath(in.getAbsolutePath());
					ImApplication.db.update(cm);
					reFreshData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNo() {

			}
		});
	}

	/**
	 * 存证文件
	 */
	@Override
	public void onCunZheng(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		try {
			// Reads the record fresh by the row's id and hands it to the upload service together
			// with an id extra of 23.
			FileManagerModel fm = ImApplication.db.findById(
					FileManagerModel.class, fileManagerModels.get(position)
							.getId());
			Intent intent = new Intent(this, UploadFileService.class);
			intent.putExtra("FileManagerModel", fm);
			intent.putExtra("id", 23);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件
	 */
	@Override
	public void onShanChu(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		try {
			FileManagerModel cm = ImApplication.db.findById(
					FileManagerModel.class, fileManagerModels.get(position)
							.getId());
			// Deletes the file on disk, then its database row, then reloads the list.
			File file = new File(cm.getFilePath());
			file.delete();
			ImApplication.db.delete(cm);
			reFreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by rename and delete. It re-queries all records by descending id, switches between the
	 * list and the empty-state layout, and gives the adapter the new list. A DbException goes back
	 * to the caller.
	 */
	private void reFreshData() throws DbException {
		fileManagerModels.clear();
		fileManagerModels = ImApplication.db.findAll(Selector.from(
				FileManagerModel.class).orderBy("id", true));
		if (fileManagerModels.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			tv_wenjiannodata.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tv_wenjiannodata.setVisibility(View.VISIBLE);
		}
		adapter.reFresh(fileManagerModels);
	}
}
