/*
 * Lists recorded videos stored in the ImApplication.db table, filters them by file-name prefix and
 * launches the camera to record new ones. When a capture returns, onActivityResult copies it into
 * a file under FileUtil.APP_PATH_LOGS, reads its duration with MediaPlayer and builds a VideoModel
 * with start time, finish time and the stored location; both MyDialog buttons save it, and the yes
 * button may also start UploadFileService. Tapping a row opens MyPopWindow, whose four callbacks
 * play, rename, upload or delete the entry, each followed by reFreshData where data changed.
 * isUpdate gates uploads: starting one clears it, and only the "999" broadcast sets it again. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.pelsabex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.VideoMethodadapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.VideoModel;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.MyDialog;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.MyPopWindow;
import com.pelsabex.util.ui.UploadFileService;
import com.pelsabex.wode.SurfaceViewVideoDemoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShiPinZhuYe extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,MyPopWindow.onPopwindowClickListener{
	/**
	 * Matched in onActivityResult to recognise the camera capture result.
	 */
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	private List<VideoModel> videoModels;
	/**
	 * Holds the search matches; it is cleared and refilled on every text change.
	 */
	private ArrayList<VideoModel> vm = new ArrayList<VideoModel>();
	private MyPopWindow mp;
	private LinearLayout tv_spnodata;
	private EditText etserch;
	private VideoMethodadapter videoMethodadapter;
	private SharePreferencesUtil sp;
	private  ListView listView;
	private  InputMethodManager imm;
	/**
	 * Set when the record button is tapped and read when the capture returns, so the saved model
	 * spans from tap to result.
	 */
	private static long startDate;
	private  long finshDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin_zhuye);
		init();
		initData();
		// The location client is started here and on onRestart and stopped in onStop.
		ImApplication.mLocationClient.start();
		IntentFilter itf = new IntentFilter();
		itf.addAction("shipinrefsh");
		// Each receiver registered here is unregistered in onDestroy; unregistering one that was
		// never registered throws IllegalArgumentException.
		registerReceiver(br_shipin, itf);
		IntentFilter itf1 = new IntentFilter();
		itf1.addAction("999");
		registerReceiver(is_u, itf1);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ImApplication.mLocationClient.stop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		ImApplication.mLocationClient.start();// 从相机返回后继续定位
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(br_shipin);
		unregisterReceiver(is_u);
		super.onDestroy();
	}
	private void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp=new SharePreferencesUtil(this);
		listView = (ListView) findViewById(R.id.lu_personslist);
		findViewById(R.id.luxiangzhuye).setOnClickListener(this);
		tv_spnodata=(LinearLayout) findViewById(R.id.tv_spnodata);
		listView.setVisibility(View.VISIBLE);
		etserch = (EditText) findViewById(R.id.etserch);
		etserch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty query still filters: startsWith("") is true for every name, so clearing
				// the box shows all videos again.
				String text = s.toString().trim();
				if (text.isEmpty()) {
				}
				vm.clear();
				// Relies on initData having loaded videoModels; if the list is empty the adapter
				// is left as it was.
				if (videoModels.size() > 0) {
					for (VideoModel c : videoModels) {
						String name = c.getFileName();
						if (name.startsWith(text)) {
							vm.add(c);
						}
						// The adapter is rebuilt over vm, so the list shows only the matches; vm
						// is the same list object on every rebuild.
						videoMethodadapter = new VideoMethodadapter(
								ShiPinZhuYe.this, vm, listView);
						listView.setAdapter(videoMethodadapter);
					}
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					imm.hideSoftInputFromWindow(listView.getWindowToken(), 0); // 强制隐藏键盘
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					imm.hideSoftInputFromWindow(listView.getWindowToken(), 0); // 强制隐藏键盘
					break;
				}
				}
				// Returning false lets the list still scroll and receive item clicks after the
				// keyboard is hidden.
				return false;
			}
		});
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			// Loads every row ordered by id and swaps the list and the empty placeholder depending
			// on whether any rows exist.
			videoModels = ImApplication.db.findAll(Selector.from(VideoModel.class).orderBy("id", true));
			if(videoModels.size()>0){
				listView.setVisibility(View.VISIBLE);
				tv_spnodata.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.GONE);
				tv_spnodata.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < videoModels.size(); i++) {
				Log.e("tag", "id　：" + videoModels.get(i).getId());
			}
			// The adapter is bound to this list; reFreshData later passes the reloaded list to
			// refresh.
			videoMethodadapter = new VideoMethodadapter(ShiPinZhuYe.this, videoModels, listView);
			listView.setAdapter(videoMethodadapter);
			listView.setOnItemClickListener(ShiPinZhuYe.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 调用视频方法
	 */
	private void videoMethod() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks the camera app for low-quality video.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_TAKE_VIDEO:
			if (resultCode == RESULT_OK) {
				// Taken when the result arrives, not when recording stopped.
				finshDate=System.currentTimeMillis();
				Uri uriVideo = data.getData();
				// Name is account, underscore, current millis and ".3gp"; for account "abc" at
				// 1000 ms this gives "abc_1000.3gp".
				String filepath = FileUtil.APP_PATH_LOGS + "/" 
				+sp.get("Account")+"_"+System.currentTimeMillis()+".3gp";
				try {
					int bytesum = 0;
					int byteread = 0;
					InputStream inputStream = getContentResolver().openInputStream(uriVideo);
					FileOutputStream fs = new FileOutputStream(filepath);
					// Copies in 1204-byte chunks; a 3000-byte video reads 1204, 1204 and 592, and
					// bytesum (3000) is only logged.
					byte[] buffer = new byte[1204];
					while ((byteread = inputStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						Log.e("bytesum",bytesum+"");
						fs.write(buffer, 0, byteread);
					}
					inputStream.close();
					fs.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// If opening the output failed, no file exists and nothing is saved; a partly
				// written file still exists and goes on.
				final File file = new File(filepath);
				if (file.exists()) {
					try {
						// MediaPlayer.create returns null when the file cannot be prepared;
						// getDuration then throws, the catch below swallows it and no model is
						// saved.
						MediaPlayer mp = android.media.MediaPlayer.create(this, Uri.fromFile(new File(filepath)));
						final VideoModel videoModel = new VideoModel();
						videoModel.setStartDate(startDate);
						videoModel.setFinshDate(finshDate);
						videoModel.setTimeMillis(mp.getDuration());
						mp.release();
						videoModel.setFileName(file.getName());
						videoModel.setFilePath(file.getAbsolutePath());
						videoModel.setAdress(sp.get("location"));
						MyDialog dialog = new MyDialog(this);
						dialog.setOnClickListener(new MyDialog.onClickListener() {

							@Override
							public void onYes() {
								// Both buttons save the model with setIsUpdate(2); only this one
								// may also start an upload.
								videoModel.setIsUpdate(2);
								try {
									ImApplication.db.save(videoModel);
									Log.e("tag", "--------1");
									reFreshData();
									Log.e("tag", "--------2");
									if (isUpdate) {
										// Uploads the first row of the list reFreshData just
										// reloaded, re-read from the database by its id.
										VideoModel vm = ImApplication.db.findById(VideoModel.class, videoModels.get(0).getId());
										Intent intent = new Intent(ShiPinZhuYe.this, UploadFileService.class);
										intent.putExtra("VideoModel", vm);
										intent.putExtra("id", 22);
										startService(intent);
										isUpdate = false;
									} else {
										// Shown when an earlier upload cleared isUpdate and no
										// "999" broadcast has set it again.
										Toast.makeText(ShiPinZhuYe.this, "稍后 上传", 2).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onNo() {
								videoModel.setIsUpdate(2);
								try {
									ImApplication.db.save(videoModel);
									reFreshData();
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		// Finds the row view whose tag equals its position; if no such view is found, null is
		// passed to MyPopWindow.
		Object tag = listView.findViewWithTag(position);
		LinearLayout linearLayout = (LinearLayout) tag;
		mp = new MyPopWindow(this, linearLayout, position);
		mp.setPopwindowOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.luxiangzhuye:
			videoMethod();
			startDate=System.currentTimeMillis();
			Log.e("startDate", startDate+"");
			break;
		}
	}
	
	@Override
	public void onChaKan(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		Intent intent = new Intent();
		// Position indexes the adapter's current list, which after a search is the filtered vm.
		intent.putExtra("viodpath", ((VideoModel) videoMethodadapter.getItem(position)).getFilePath());
		intent.setClass(this, SurfaceViewVideoDemoActivity.class);
		startActivity(intent);
	}
	@Override
	public void onBianJi(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("重命名");
		dialog.setOnText("取消", "完成");
		dialog.setEditTextVisibility(View.VISIBLE);
		final EditText editText = dialog.getEditText();
		dialog.setOnClickListener(new MyDialog.onClickListener() {
			@Override
			public void onYes() {
				try {
					// Re-reads the row by id and stores the typed text plus ".3gp"; only the
					// database name changes, the file on disk keeps its path.
					VideoModel vm = ImApplication.db.findById(VideoModel.class,((VideoModel) videoMethodadapter.getItem(position)).getId());
					vm.setFileName(editText.getText().toString() + ".3gp");
					ImApplication.db.update(vm);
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
	@Override
	public void onCunZheng(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		try {
			// Same gate as the yes button after capture: one upload per "999" broadcast.
			if (isUpdate) {
				VideoModel vm = ImApplication.db.findById(VideoModel.class,
						((VideoModel) videoMethodadapter.getItem(position)).getId());
				Intent intent = new Intent(this,
						UploadFileService.class);
				intent.putExtra("id", 22);
				intent.putExtra("VideoModel", vm);
				startService(intent);
				isUpdate = false;
			} else {
				Toast.makeText(this, "稍后 上传", 2)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onShanChu(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		try {
			// Deletes the file first, then the row; delete's result is ignored, so a missing file
			// does not stop the row being removed.
			VideoModel vm = ImApplication.db.findById(VideoModel.class,((VideoModel) videoMethodadapter.getItem(position)).getId());
			File file = new File(vm.getFilePath());
			file.delete();
			ImApplication.db.delete(vm);
			reFreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void reFreshData() throws DbException {
		// Clears the old list before replacing the field with a freshly loaded one, which is then
		// handed to the adapter.
		videoModels.clear();
		videoModels = ImApplication.db.findAll(Selector.from(VideoModel.class).orderBy("id", true));
		if(videoModels.size()>0){
			listView.setVisibility(View.VISIBLE);
			tv_spnodata.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			tv_spnodata.setVisibility(View.VISIBLE);
		}
		videoMethodadapter.refresh(videoModels);
	}
	//设置上传可用
	private BroadcastReceiver is_u = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-enables uploading and shows the list, hiding the placeholder even when the list
			// is empty.
			isUpdate = true;
			listView.setVisibility(View.VISIBLE);
			tv_spnodata.setVisibility(View.GONE);
		}
	};
	//更新视频列表
	private BroadcastReceiver br_shipin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.e("tag", "-------------------4");
				// Reloads from the database whenever a "shipinrefsh" broadcast arrives.
				reFreshData();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Starts true, so the first upload after launch is allowed.
	 */
	private boolean isUpdate = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
