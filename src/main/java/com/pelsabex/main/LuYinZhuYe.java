/*
 * Records microphone audio to AMR files, saves each recording's metadata in the app database, and
 * lists, filters, plays, renames, deletes and uploads those recordings. A click on the record
 * button toggles between startRecording, which starts a per-second Timer that posts to handler to
 * update the elapsed time, and stopRecording, which saves a ReCordingModel after a yes/no dialog.
 * Tapping a list row opens a MyPopWindow whose callbacks play the file in a dialog (its SeekBar is
 * refreshed by the runnable r), rename it, upload it or delete it. The isUpdate flag lets only one
 * upload start until a "999" broadcast sets it true again, and a "luyinrefsh" broadcast reloads
 * the list.
 */
package com.pelsabex.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ReCordingAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.ReCordingModel;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.MyDialog;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.MyPopWindow;
import com.pelsabex.util.ui.UploadFileService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LuYinZhuYe extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener, MyPopWindow.onPopwindowClickListener {

	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;

	private RelativeLayout rl_luyin_isRecording;
	private TextView tv_luyin_time;
	private ImageView iv_luyin_recording;
	private MediaRecorder iMediaRecorder;
	private ListView lv_luyin_recordDate;
	private boolean isRecording;
	private SharePreferencesUtil sp;
	private long startDate;

	private long stopDate;

	private ReCordingAdapter reCordingAdapter;

	private String filePath;

	/**
	 * Elapsed recording seconds, shown in tv_luyin_time; JStime zeroes it, handler adds one per
	 * timer tick, and stopRecording resets it to 0.
	 */
	private long miss;

	private boolean isSDCardExist;

	private Timer timer;

	private MyPopWindow mp;

	private AlertDialog dialog;

	private SeekBar mProgressBar;

	private Button pausebtn;

	private Button jixubtn;

	private TextView tvCurrentDuration;

	private TextView tvDurationAll;
	private MediaPlayer mediaPlayer = new MediaPlayer();

	private List<ReCordingModel> cordingModels;

	private LinearLayout tv_nodata;

	private String filepath;

	private EditText etserch;

	/**
	 * Holds the rows whose file name starts with the search text; afterTextChanged clears and
	 * refills it on every edit.
	 */
	private ArrayList<ReCordingModel> rm = new ArrayList<ReCordingModel>();

	private InputMethodManager imm;
	/**
	 * Reloads the list from the database whenever a "luyinrefsh" broadcast arrives; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver br_luyin = new BroadcastReceiver() {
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
	 * Gate for starting UploadFileService: the upload paths start the service only while this is
	 * true and then set it false. Only the is_u receiver sets it back to true.
	 */
	private boolean isUpdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luyin_zhuye);
		initview();
		initData();
		// The location client runs while the screen is in use; stopRecording stores
		// sp.get("location") as the recording's address.
		ImApplication.mLocationClient.start();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("luyinrefsh");
		registerReceiver(br_luyin, intentFilter);

		IntentFilter intentFilter_is_up = new IntentFilter();
		intentFilter_is_up.addAction("999");
		registerReceiver(is_u, intentFilter_is_up);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImApplication.mLocationClient.stop();
	}

	private void initview() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		sp = new SharePreferencesUtil(LuYinZhuYe.this);
		lv_luyin_recordDate = (ListView) findViewById(R.id.lv_luyin_recordDate);
		rl_luyin_isRecording = (RelativeLayout) findViewById(R.id.rl_luyin_isRecording);
		tv_luyin_time = (TextView) findViewById(R.id.tv_luyin_time);
		iv_luyin_recording = (ImageView) findViewById(R.id.iv_luyin_recording);
		iv_luyin_recording.setOnClickListener(this);
		tv_nodata = (LinearLayout) findViewById(R.id.tv_nodata);
		etserch = (EditText) findViewById(R.id.etserch);

		lv_luyin_recordDate.setVisibility(View.VISIBLE);
		rl_luyin_isRecording.setVisibility(View.GONE);
		iv_luyin_recording.setBackgroundResource(R.drawable.luyinzhuye);

		etserch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The trimmed text is matched as a prefix of each file name. An empty string
				// matches every name, because startsWith("") is true. For example, with names
				// "ab.amr" and "b.amr", typing "a" keeps only "ab.amr".
				String st = s.toString().trim();

				if (st.isEmpty()) {
				}
				rm.clear();
				if (cordingModels.size() > 0) {
					for (ReCordingModel c : cordingModels) {
						String name = c.getFileName();
						if (name.startsWith(st)) {
							rm.add(c);
						}
						reCordingAdapter = new ReCordingAdapter(
								LuYinZhuYe.this, rm, lv_luyin_recordDate);
						lv_luyin_recordDate.setAdapter(reCordingAdapter);
					}
				}
			}

		});
		// Returns false, so the ListView still scrolls and handles clicks normally; the listener
		// only hides the keyboard on touch down or move.
		lv_luyin_recordDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imm.hideSoftInputFromWindow(lv_luyin_recordDate
							.getWindowToken(), 0);
					break;
				case MotionEvent.ACTION_MOVE:
					imm.hideSoftInputFromWindow(lv_luyin_recordDate
							.getWindowToken(), 0);
					break;
				}
				return false;
			}
		});

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Stops the once-per-second progress runnable r and closes the player
						// dialog when playback reaches the end.
						handler.removeCallbacks(r);// 播放完毕,停止更新进度
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
	}

	private void initData() {
		try {

			// Loads every saved recording ordered by the id column; reFreshData uses the same
			// query, so list positions line up with cordingModels.
			cordingModels = ImApplication.db.findAll(Selector.from(
					ReCordingModel.class).orderBy("id", true));
			if (cordingModels.size() > 0) {
				lv_luyin_recordDate.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
			} else {
				lv_luyin_recordDate.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}
			// Logs each row's fields only; the loop changes nothing.
			for (int i = 0; i < cordingModels.size(); i++) {
				ReCordingModel cordingModel = cordingModels.get(i);
				Log.e("tag", cordingModel.getStartDate() + "");
				Log.e("tag", cordingModel.getId() + "");
				Log.e("tag", cordingModel.getFinshDate() + "");
				Log.e("tag", FileUtil.FormatMiss(cordingModel.getTimeMillis()));
				Log.e("tag", cordingModel.getFileName() + "");
				Log.e("tag", cordingModel.getFilePath() + "");
				Log.e("tag", cordingModel.getAdress());

			}
			reCordingAdapter = new ReCordingAdapter(LuYinZhuYe.this,
					cordingModels, lv_luyin_recordDate);

			lv_luyin_recordDate.setAdapter(reCordingAdapter);
			lv_luyin_recordDate.setOnItemClickListener(this);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects play() to have already prepared mediaPlayer, so that getDuration is valid here. It
	 * creates the dialog views first, because the fields it sets come from showDialog. It removes
	 * r before posting it, so reopening the player never leaves two update loops running.
	 */
	private void initPlay() {
		showDialog();
		tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
		tvDurationAll.setText(getTime(mediaPlayer.getDuration()));
		mProgressBar.setMax(mediaPlayer.getDuration());
		mProgressBar.setProgress(mediaPlayer.getCurrentPosition());
		
		handler.removeCallbacks(r);
		handler.post(r);

	}
	/**
	 * Formats a millisecond count as elapsed time rather than a clock time. For example, 125000 ms
	 * is 00:02:05 in GMT and prints as "02:05", because it is below 360000. At 360000 and above,
	 * hours are included.
	 */
	private String getTime(long timeMS) {
		Date date = new Date(timeMS);
		SimpleDateFormat sdf;
		if(timeMS<360000L){
			 sdf = new SimpleDateFormat("mm:ss");
		}else {
			 sdf = new SimpleDateFormat("HH:mm:ss");
		}
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));// 时长不受本地时区影响
		String dateStr = sdf.format(date);
		return dateStr;
	}

	private void showDialog() {
		// A new dialog is built on every playback, and its views replace the fields used by
		// initPlay and r.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window dlWindow_net = dialog.getWindow();
		dlWindow_net.setContentView(R.layout.playlayout);
		WindowManager.LayoutParams lp_net = dlWindow_net.getAttributes();
		lp_net.alpha = 1.0f;
		lp_net.dimAmount = 0.0f;
		dlWindow_net.setAttributes(lp_net);

		tvCurrentDuration = (TextView) dlWindow_net
				.findViewById(R.id.tvCurrentPlay);
		tvDurationAll = (TextView) dlWindow_net
				.findViewById(R.id.tvDurationPlay);
		mProgressBar = (SeekBar) dlWindow_net.findViewById(R.id.progressnar);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek the player. The setProgress calls from r report
				// fromUser false, so they do not feed back into seekTo.
				if (fromUser == true) {
					if (mediaPlayer != null)
						mediaPlayer.seekTo(progress);
				}
			}

		});
		pausebtn = (Button) dlWindow_net.findViewById(R.id.pausebtn);
		jixubtn = (Button) dlWindow_net.findViewById(R.id.jixubtn);
		jixubtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jixu();
			}
		});
		pausebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					pause();
				}
			}
		});
		
		// Cancelling the dialog, for example with back, ends the update loop and stops the player,
		// so r stops touching the dismissed dialog's views.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.removeCallbacks(r);
				mediaPlayer.stop();
			}
		});
	}

	private void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	private void jixu() {
		mediaPlayer.start();
	}

	/**
	 * Called from finish(). After release the player cannot be used again, which suits an activity
	 * that is closing.
	 */
	private void stop() {
		// 从未播放时播放器不能stop,release总可以
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_luyin_recording:// 录音按钮

			// isRecording decides the toggle. Stopping shows the list and reloads every row;
			// starting hides the list and the empty view behind the timer panel.
			if (isRecording) {
				stopRecording();
				lv_luyin_recordDate.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				rl_luyin_isRecording.setVisibility(View.GONE);

				iv_luyin_recording.setBackgroundResource(R.drawable.luyinzhuye);
				isRecording = false;
				try {
					cordingModels.clear();
					// Re-queries without the id ordering used by initData and reFreshData, and
					// passes the new list to the adapter.
					cordingModels = ImApplication.db
							.findAll(ReCordingModel.class);
					reCordingAdapter.refresh(cordingModels);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				startRecording();
				lv_luyin_recordDate.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				rl_luyin_isRecording.setVisibility(View.VISIBLE);
				iv_luyin_recording.setBackgroundResource(R.drawable.anxia);
				isRecording = true;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Needs mounted external storage, otherwise it only shows a toast. The file is named
	 * APP_PATH_LOGS/<Account>_<current millis>.amr, so each start writes a new file.
	 */
	private void startRecording() {

		isSDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!isSDCardExist) {
			Toast.makeText(LuYinZhuYe.this, "请检查内存卡是否插入", 2)
					.show();
		} else {
			try {
				iMediaRecorder = new MediaRecorder();
				iMediaRecorder.reset();

				filepath = FileUtil.APP_PATH_LOGS + "/" + sp.get("Account")
						+ "_" + System.currentTimeMillis() + ".amr";
				// MediaRecorder requires this order: audio source, then output format, encoder and
				// output file, then prepare, then start.
				iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				iMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				iMediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iMediaRecorder.setOutputFile(filepath);
				iMediaRecorder.prepare();
				// 刷新视图,构建计时器
				JStime();
				startDate = System.currentTimeMillis();
				iMediaRecorder.start();

			} catch (Exception e) {
				e.printStackTrace();
				// 录音未能开始: 释放录音机,再次点击时不去停止它
				iMediaRecorder.release();
				iMediaRecorder = null;
				Toast.makeText(LuYinZhuYe.this, "录音失败", 2).show();
			}
		}
	}

	private void stopRecording() {
		// Runs on every toggle-off and from onDestroy. With no active recorder it only cancels the
		// timer and resets the counters.
		if (timer != null) {
			timer.cancel();
		}
		miss = 0;
		stopDate = System.currentTimeMillis();
		if (iMediaRecorder != null) {
			iMediaRecorder.stop();
			iMediaRecorder.release();
			iMediaRecorder = null;

			final File file = new File(filepath);
			if (file.exists()) {
				// 保存到数据库
				try {

					MediaPlayer create = MediaPlayer.create(this, Uri
							.fromFile(new File(filepath)));
					final ReCordingModel cordingModel = new ReCordingModel();
					cordingModel.setStartDate(startDate);
					cordingModel.setFinshDate(stopDate);
					Log.i("====", startDate + "");
					Log.i("====", stopDate + "");
					Log.i("====", (stopDate - startDate) + "");
					// Stored in whole seconds; for example, 125400 ms between start and stop gives
					// 125.
					cordingModel.setTimeMillis((stopDate - startDate) / 1000);
					Log.i("====", create.getDuration() + "");
					cordingModel.setFileName(file.getName());
					cordingModel.setFilePath(file.getAbsolutePath());
					cordingModel.setAdress(sp.get("location"));

					// Both answers save the row with isUpdate set to 2 and reload the list. "Yes"
					// also tries to start an upload, but only while the isUpdate gate is open.
					// This local dialog hides the AlertDialog field of the same name.
					MyDialog dialog = new MyDialog(this);
					dialog.setOnClickListener(new MyDialog.onClickListener() {

						@Override
						public void onYes() {
							cordingModel.setIsUpdate(2);
							try {
								ImApplication.db.save(cordingModel);
								Log.e("tag", "--------1");
								reFreshData();
								Log.e("tag", "--------2");

								if (isUpdate) {
									// Uses the first row of the list that reFreshData just
									// reloaded, in the id ordering of initData, and looks it up
									// again by id before sending it to the service.
									ReCordingModel rm = ImApplication.db
											.findById(ReCordingModel.class,
													cordingModels.get(0)
															.getId());
									Intent serviceIntent = new Intent(
											LuYinZhuYe.this,
											UploadFileService.class);
									serviceIntent.putExtra("ReCordingModel",
											rm);
									serviceIntent.putExtra("id", 21);
									isUpdate = false;
									startService(serviceIntent);
								} else {
									Toast.makeText(LuYinZhuYe.this, "稍后 上传",
											2).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNo() {
							cordingModel.setIsUpdate(2);
							try {
								ImApplication.db.save(cordingModel);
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
		}
	}

	/**
	 * Timer callbacks run on a background thread, so each tick sends message 1 to handler, which
	 * updates the label on the thread that owns it.
	 */
	private void JStime() {
		tv_luyin_time.setText("00:00:00");
		miss = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				miss++;// 计时
				tv_luyin_time.setText(FileUtil.FormatMiss(miss));

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Prepares synchronously, so the duration and position are available when onChaKan calls
	 * initPlay right after. Each failure is only logged.
	 */
	private void play(String filePath) {
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(filePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepare();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							Log.e("asd", "asdasda");
							mediaPlayer.start();
						}
					});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are removed here; stopRecording then cancels any
		// running timer and ends an active recording.
		unregisterReceiver(br_luyin);
		unregisterReceiver(is_u);
		stopRecording();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the row layout whose tag equals the clicked position and anchors the popup to
		// it; this activity receives the popup's button callbacks.
		LinearLayout linearLayout = (LinearLayout) lv_luyin_recordDate
				.findViewWithTag(position);
		mp = new MyPopWindow(this, linearLayout, position);

		mp.setPopwindowOnClickListener(this);

	}

	@Override
	public void onChaKan(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		// The adapter position selects the model, so the file played is the one shown in that row,
		// including in a filtered list.
		play(((ReCordingModel) reCordingAdapter.getItem(position)).getFilePath());
		initPlay();

	}

	@Override
	public void onBianJi(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		final MyDialog dialog = new MyDialog(LuYinZhuYe.this);
		dialog.setTitle("重命名");
		dialog.setOnText("取消", "完成");
		dialog.setEditTextVisibility(View.VISIBLE);
		final EditText editText = dialog.getEditText();
		dialog.setOnClickListener(new MyDialog.onClickListener() {
			@Override
			public void onYes() {
				try {
					ReCordingModel cm = ImApplication.db.findById(
							ReCordingModel.class, ((ReCordingModel) reCordingAdapter.getItem(position))
									.getId());
					// Only the stored name changes, and ".amr" is appended to whatever was typed;
					// the file path and the file on disk stay the same.
					cm.setFileName(editText.getText().toString() + ".amr");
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

	@Override
	public void onCunZheng(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();

		try {
			// Same gate as the save dialog: a second request before the "999" broadcast only shows
			// a toast.
			if(isUpdate){
			ReCordingModel cm = ImApplication.db.findById(
					ReCordingModel.class, ((ReCordingModel) reCordingAdapter.getItem(position)).getId());
			Intent serviceIntent = new Intent(LuYinZhuYe.this,
					UploadFileService.class);
			serviceIntent.putExtra("id", 21);
			serviceIntent.putExtra("ReCordingModel", cm);
			startService(serviceIntent);
			isUpdate = false;
			}else {
				Toast.makeText(LuYinZhuYe.this, "稍后 上传", 2).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onShanChu(MyPopWindow popWindow, final int position) {
		popWindow.dismiss();
		try {
			ReCordingModel cm = ImApplication.db.findById(
					ReCordingModel.class, ((ReCordingModel) reCordingAdapter.getItem(position)).getId());

			// Deletes the audio file first, then the database row, then reloads the list so
			// positions match the data again.
			File file = new File(cm.getFilePath());
			file.delete();
			ImApplication.db.delete(cm);
			reFreshData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// Releases the media player before the activity finishes.
		stop();
		super.finish();
	}

	/**
	 * Replaces the list with a fresh query in the same order as initData and switches between list
	 * and empty view.
	 */
	private void reFreshData() throws DbException {
		cordingModels.clear();
		cordingModels = ImApplication.db.findAll(Selector.from(
				ReCordingModel.class).orderBy("id",true));
		if (cordingModels.size() > 0) {
			lv_luyin_recordDate.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
		} else {
			lv_luyin_recordDate.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
		}
		// The adapter is given the newly queried list, because clear() above only empties the list
		// that was replaced.
		reCordingAdapter.refresh(cordingModels);
	}

	/**
	 * Reopens the upload gate when a "999" broadcast arrives, so the next save or upload request
	 * can start UploadFileService again.
	 */
	private BroadcastReceiver is_u = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isUpdate = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies the player's position to the label and the SeekBar, then reschedules itself 1000 ms
	 * later. The loop ends only through removeCallbacks, either on completion or on cancel.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			tvCurrentDuration.setText(getTime(mediaPlayer.getCurrentPosition()));
			mProgressBar.setProgress(mediaPlayer.getCurrentPosition());
			handler.postDelayed(r, 1000);
		}
	};
}
