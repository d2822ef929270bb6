/*
 * Shows the stored camera captures as a list, takes new photos through the system camera, and lets
 * the user view, upload, delete or rename each one. Records come from the ImApplication.db table
 * of CameraModel rows, and every change reloads the list through reFreshData. A capture first gets
 * a target path from getOutFile in onClick, then returns through onActivityResult, which
 * compresses the bitmap into that path and saves a row. Uploads go through UploadFileService and
 * are gated by isUpdate: starting one clears the flag, and only a "999" broadcast sets it again. A
 * "paizhaorefsh" broadcast reloads the list.
 */
package com.pelsabex.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.CameraAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.CameraModel;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.MyDialog;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.MyPopWindow;
import com.pelsabex.util.ui.UploadFileService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaiZhaoZhuYe extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener , MyPopWindow.onPopwindowClickListener {
	
	private ListView listView;
	private MyPopWindow mp;
	private LinearLayout tv_nodata;
	private CameraAdapter adapter;
	private List<CameraModel> cameraModels;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private Bitmap photo;
	/**
	 * Target path chosen in onClick before the camera starts; onActivityResult refuses to save
	 * when it is still null.
	 */
	private String fileName;
	private EditText etserch;
	private long startDate;
	private InputMethodManager imm;
	/**
	 * Filtered subset shown while the search box holds text; it is rebuilt on every edit.
	 */
	private ArrayList<CameraModel> cm = new ArrayList<CameraModel>();
	private SharePreferencesUtil sp;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paizhao_list);
		// Views must be bound before initData, which sets visibility and the adapter on them.
		initView();
		initData();
		ImApplication.mLocationClient.start();
		IntentFilter filter = new IntentFilter();
		filter.addAction("paizhaorefsh");
		// Both receivers are registered here and unregistered in onDestroy, so they stay live for
		// the whole activity lifetime.
		registerReceiver(br_paizhao, filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("999");
		registerReceiver(is_u, filter1);
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp = new SharePreferencesUtil(this);
		listView = (ListView) findViewById(R.id.personslist);
		tv_nodata = (LinearLayout) findViewById(R.id.tv_nodata);
		etserch = (EditText) findViewById(R.id.etserch);
		findViewById(R.id.paizhaozhuye).setOnClickListener(this);
		
		etserch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-sensitive prefix test on the stored file name. For example,
				// "abc" keeps "abc_1.jpg" but not "xabc.jpg", and an empty box keeps every row
				// because every string starts with "".
				String text = s.toString().trim();
				cm.clear();
				// With no records the previous adapter stays in place.
				if(cameraModels.size()>0){
					for (CameraModel c : cameraModels) {
						String name = c.getFileName();
						if(name.startsWith(text)){
							cm.add(c);
						}
						adapter = new CameraAdapter(PaiZhaoZhuYe.this, cm,listView);
						listView.setAdapter(adapter);
					}
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch or drag on the list hides the keyboard opened by the search box.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
					break;
				case MotionEvent.ACTION_MOVE:
					imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
					break;
				}
				// Returning false leaves the event unconsumed, so scrolling and item clicks still
				// reach the list.
				return false;
			}
		});
	}

	private void initData() {
		try {
			// The second argument asks for descending id order, so the newest record comes first.
			cameraModels = ImApplication.db.findAll(Selector.from(CameraModel.class).orderBy("id", true));
			if(cameraModels.size()>0){
				listView.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}
			// Debug output only; it logs each loaded id.
			for (int i = 0; i < cameraModels.size(); i++) {
				Log.e("tag", "id　："+cameraModels.get(i).getId());
			}
			adapter = new CameraAdapter(PaiZhaoZhuYe.this, cameraModels,listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Location updates run only while the activity is visible: started in onCreate and
		// onRestart, stopped here.
		ImApplication.mLocationClient.stop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		ImApplication.mLocationClient.start();// 从相机等页面返回后继续定位
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(br_paizhao);
		unregisterReceiver(is_u);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case RESULT_CAPTURE_IMAGE:// 相机
				if (resultCode == RESULT_OK) {
					// The capture time is taken when the result arrives and becomes the record's
					// start date.
					startDate = System.currentTimeMillis();
					if (data != null) {
						Uri mImageCaptureUri = data.getData();
						if (mImageCaptureUri != null) {
							// The camera is started without an output location, so the returned
							// Uri may be missing or point to no decodable file; the thumbnail in
							// the extras under "data" is the fallback.
							photo = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
							Log.i("=====", "dddd");
							if (photo == null) {
								Bundle bundle = data.getExtras();
								if (bundle != null) {
									photo = (Bitmap) bundle.getParcelable("data"); // 这个时候缩略图已经生成了
									Log.i("====", "aaaa");
								} else {
									Log.i("====", "ffff");
									Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！", Toast.LENGTH_LONG).show();
									return;
								}
							}
						} else {
							// 相机只返回缩略图时从extras中取
							Bundle bundle = data.getExtras();
							if (bundle == null) {
								Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！", Toast.LENGTH_LONG).show();
								return;
							}
							photo = (Bitmap) bundle.getParcelable("data");
						}
						try {
							// Writes the bitmap to the path chosen in onClick; the 200 is passed
							// through to FileUtil as given.
							if(fileName != null){
								FileUtil.compressAndGenImage(photo, fileName, 200, getApplicationContext());
							}else{
								Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							Log.i("===", e.toString());
						}
						
						File file = new File(fileName);
						// A row is created only when the compressed file actually exists on disk.
						// If the write failed, nothing is saved and no message is shown.
						if(file.exists()){
							try {
								final CameraModel cameraModel = new CameraModel();
								cameraModel.setStartDate(startDate);
								cameraModel.setFileName(file.getName());
								cameraModel.setFilePath(file.getAbsolutePath());
								// The address comes from the "location" preference, which is
								// whatever was stored there last.
								cameraModel.setAdress(sp.get("location"));
								final MyDialog dialog = new MyDialog(this);
								dialog.setOnClickListener(new MyDialog.onClickListener() {
									
									@Override
									public void onYes() {
//										上传
										cameraModel.setIsUpdate(2);
										try {
											ImApplication.db.save(cameraModel);
											Log.e("tag", "--------1");
											reFreshData();
											Log.e("tag", "-------2");
											// After reFreshData the list is in descending id
											// order, so index 0 is the row just saved; its fresh
											// copy from the database is handed to the upload
											// service.
											if(isUpdate){
												CameraModel cm = ImApplication.db.findById(CameraModel.class, cameraModels.get(0).getId());
												Intent intent = new Intent(PaiZhaoZhuYe.this, UploadFileService.class);
												intent.putExtra("CameraModel", cm);
												intent.putExtra("id", 20);
												startService(intent);
												// Blocks further uploads until the "999" broadcast
												// sets the flag back to true.
												isUpdate = false;
											}else{
												Toast.makeText(PaiZhaoZhuYe.this, "稍后 上传", 2).show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNo() {
//										不上传
										cameraModel.setIsUpdate(2);
										try {
											ImApplication.db.save(cameraModel);
											reFreshData();
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					} else {
						Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		} else {
			
			Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paizhaozhuye:
			// getOutFile is called twice, and each call builds a new timestamped path; the second
			// call's path is the one remembered.
			if (getOutFile() != null) {
				fileName = getOutFile().getPath();
				Log.i("====", fileName);
				Intent imageCaptureIntent = new Intent();
				imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

				startActivityForResult(imageCaptureIntent,
						RESULT_CAPTURE_IMAGE);
			}
			break;

		default:
			break;
		}
	}
	private File getOutFile(){
		// The name joins the "Account" preference and the current millisecond time. For an account
		// "u1" at time 1700000000000 it gives APP_PATH_LOGS/u1_1700000000000.jpg.
		String fileName = FileUtil.APP_PATH_LOGS + "/" +  sp.get("Account") + "_"+ System.currentTimeMillis() +  ".jpg";
		File file = null;
		// Returns null only when external storage reports MEDIA_REMOVED; other unavailable states
		// still return a File.
		if(Environment.MEDIA_REMOVED.equals( Environment.getExternalStorageState())) {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
		}else{
			file = new File(
					fileName);
		}
		return file;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Finds the visible row tagged with this position and anchors the action popup to it.
		LinearLayout findViewWithTag = (LinearLayout) listView.findViewWithTag(position);
		mp = new MyPopWindow(PaiZhaoZhuYe.this,findViewWithTag,position);
		mp.setPopwindowOnClickListener(PaiZhaoZhuYe.this);
	}

	@Override
	public void onChaKan(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		Intent intent = new Intent();
		// Reads from the current adapter, so the position refers to the filtered list when a
		// search is active.
		intent.putExtra("imagepath", ((CameraModel) adapter.getItem(position)).getFilePath());
		intent.setClass(PaiZhaoZhuYe.this, ChanKanTP.class);
		startActivity(intent);
	}

	@Override
	public void onCunZheng(MyPopWindow popWindow, int position) {
		popWindow.dismiss();
		try {
			if(isUpdate){
				// Reloads the row by id so the service gets the stored state rather than the
				// adapter's copy.
				CameraModel cm = ImApplication.db.findById(CameraModel.class, ((CameraModel) adapter.getItem(position)).getId());
				Intent intent = new Intent(this, UploadFileService.class);
				intent.putExtra("CameraModel",cm);
				intent.putExtra("id", 20);
				startService(intent);
				isUpdate = false;
			}else{
				Toast.makeText(this, "稍后 上传", 2).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShanChu(MyPopWindow popWindow,int position) {
		popWindow.dismiss();
		try {
			CameraModel cm = ImApplication.db.findById(CameraModel.class, ((CameraModel) adapter.getItem(position)).getId());
			// The image file is deleted before the database row; the list is then reloaded from
			// the database.
			File file = new File(cm.getFilePath());
			file.delete();
			ImApplication.db.delete(cm);
			reFreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBianJi(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		final MyDialog dialog = new MyDialog(this);
		dialog.setTitle("重命名");
		dialog.setOnText("取消", "完成");
		dialog.setEditTextVisibility(View.VISIBLE);
		final EditText editText = dialog.getEditText();
		dialog.setOnClickListener(new MyDialog.onClickListener() {

			@Override
			public void onYes() {
				try {
					CameraModel cm = ImApplication.db.findById(CameraModel.class, ((CameraModel) adapter.getItem(position)).getId());
					// Only the stored display name changes, with ".jpg" appended; the file path
					// and the file on disk stay the same. Typing "receipt" stores "receipt.jpg".
					cm.setFileName(editText.getText().toString() +  ".jpg");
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
	 * Lets other components ask this screen to reload after the database changes.
	 */
	private BroadcastReceiver br_paizhao = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.e("tag", "-------------------4");
				reFreshData();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Starts true so the first upload is allowed.
	 */
	private boolean isUpdate = true;
	private void reFreshData() throws DbException {
		// The old list is cleared before the reference is replaced by a freshly loaded one.
		cameraModels.clear();
		cameraModels = ImApplication.db.findAll(Selector.from(CameraModel.class).orderBy("id", true));
		if(cameraModels.size()>0){
			listView.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
		}
		// Hands the new list to whichever adapter is current, which may be the one a search built
		// over cm.
		adapter.refresh(cameraModels);
	}
	
	/**
	 * The only place that re-enables uploads after one has been started.
	 */
	private BroadcastReceiver is_u = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			isUpdate  = true;
		}
	};
}
