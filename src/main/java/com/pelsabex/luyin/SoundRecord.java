/*
 * Lists call recordings from the server in pages, with search by phone-number prefix and a tap
 * opening CordingLu for one recording. getLYList sends a request on a worker thread, stores the
 * parsed reply in the shared JsonObject field and posts message 2 with the request type (1 first
 * load, 2 load more, 3 refresh) in obj. The handler then appends or replaces items in sounds
 * through JsonData. A ResultNo of -4 calls refreshToken, whose reply comes back as message 3 with
 * the type in arg1; that saves the new tokens and repeats the same request. Network failures come
 * back as message -1.
 */
package com.pelsabex.luyin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.entity.Sound;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundRecord extends Activity implements AdapterView.OnItemClickListener,
		CustomListView.OnLoadMoreListener, CustomListView.OnRefreshListener {

	private HttpUtil httputil;
	private SharePreferencesUtil sp;
	private ProgressDialog dialog;
	private String Access_Token;
	private SoundRecordAdapter adapter;
	/**
	 * Written by whichever worker thread finished last and read by the handler after its message
	 * arrives; the assignment always happens before sendMessage.
	 */
	private JSONObject JsonObject;
	private List<Sound> sounds = new ArrayList<>();
	private List<Sound> filteredSounds = new ArrayList<>();
	private CustomListView mListView;
	private LinearLayout mNoSoundRecord;
	private EditText mEditText;
	/**
	 * StartIndex is the offset of the next page and Length its size; onLoadMore adds Length, and
	 * onRefresh resets both.
	 */
	private int StartIndex = 0,Length = 8;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				dialog.dismiss();
				try {
					int ResultNo = JsonObject.getInt("ResultNo");
					switch (ResultNo) {
					case 1:
						String jsonData = JsonObject.getString("Data");
						JSONArray JAdata = new JSONArray(jsonData);
						// The request type set in getLYList, unboxed from the Integer in obj.
						int type = (int) msg.obj;
						switch (type) {
						case 1:
							if(JAdata.length()>0){
								JsonData(JAdata);
							}else{
								// An empty first page shows the "no recordings" view instead of
								// the list.
								mListView.setVisibility(View.GONE);
								mNoSoundRecord.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							} else {
								// An empty extra page turns off load-more until a refresh turns it
								// back on.
								mListView.setCanLoadMore(false);
								Toast.makeText(SoundRecord.this, "没有更多数据了", 2).show();
							}
							mListView.onLoadMoreComplete();
							break;
						case 3:
							// A refresh replaces the list rather than appending to it, so sounds
							// is cleared before the new page is parsed.
							sounds.clear();
							JsonData(JAdata);
							if (!mListView.isCanLoadMore()) {
								mListView.setCanLoadMore(true);
							}
							mListView.onRefreshComplete();

							break;
						}
						break;
					case -4:
						// Passes the request type on, so the request that failed on an expired
						// token is repeated after the refresh.
						refreshToken((int) msg.obj);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (msg.what == -1) {
				// 网络异常: 结束刷新或加载,加载更多时退回开始位置
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				if ((int) msg.obj == 2) {
					// Undoes the offset added by onLoadMore, so with Length 8 a failed load from 8
					// to 16 returns to 8 and the next pull asks for the same page.
					StartIndex -= Length;
				}
			}
			if (msg.what == 3) {
				dialog.dismiss();
				try {
					int ResultNo = JsonObject.getInt("ResultNo");
					switch (ResultNo) {
					case 1:
						String ResultMsg = JsonObject.getString("ResultMsg");
						String data = JsonObject.getString("Data");
						JSONObject jsonData = new JSONObject(data);
						Access_Token = jsonData.getString("Access_Token");// 之后的刷新和加载也用新Token
						String Refresh_Token = jsonData.getString("Refresh_Token");
						int Expirein = jsonData.getInt("Expirein");
						// Repeats the request with the new token; StartIndex is unchanged, so the
						// same page is fetched. Replies with a ResultNo other than 1 are ignored.
						getLYList(msg.arg1, Access_Token, getCurrentTime());
						Map<String, String> map = new HashMap<>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						map.put("Expirein", String.valueOf(Expirein));
						sp.add(map);
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	protected static final boolean Sound = false;

	private void refreshToken(final int type) {
		// The last argument makes this dialog non-cancelable, and it is dismissed only by the
		// handler or by a failure below.
		dialog = ProgressDialog.show(this, null, "Loading...", true, false);
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						try {
							String str = httputil.getString(HttpManager.refreshtoken, jsonObject);
							JsonObject = new JSONObject(str);
							Message message = new Message();
							message.what = 3;
							message.arg1 = type;
							handler.sendMessage(message);
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}
					} catch (Exception e2) {
						dialog.dismiss();
						e2.printStackTrace();
					}

				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonesound);
		initView();
		// Both sp and httputil must be set before getLYList, since the request reads them.
		sp = new SharePreferencesUtil(this);
		httputil = ImApplication.getHttpClient();
		Access_Token = sp.get("Access_Token");
		getLYList(1, Access_Token, getCurrentTime());
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.etserchsound);
		mListView = (CustomListView) findViewById(R.id.soundlist);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mNoSoundRecord = (LinearLayout) findViewById(R.id.ll_nosound);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// Every number starts with an empty string, so a blank search box lists all loaded
				// items again.
				key.isEmpty();
				filteredSounds.clear();
				// A new adapter over filteredSounds is set on the list; while nothing is loaded
				// yet, the list is left as it is.
				if (sounds.size() > 0) {
					for (Sound sound : sounds) {
						String CalledNumber = sound.getCalledNumber();
						String CallingNumber = sound.getCallingNumber();
						if (CalledNumber.startsWith(key)) {
							filteredSounds.add(sound);
						} else if (CallingNumber.startsWith(key)) {
							filteredSounds.add(sound);
						}
					}
					SoundRecordAdapter adapter = new SoundRecordAdapter(SoundRecord.this, filteredSounds);
					mListView.setAdapter(adapter);
				}
			}
		});

	}

	/**
	 * getList(String:取得录音列表
	 * 
	 * @param type
	 *            (1:第一次加载数据,2:上拉加载更多数据,3:下拉刷新)
	 * @param access_Token
	 *            (用户身份令牌)
	 * @param time
	 *            (查询时间)
	 */
	private void getLYList(final int type, final String access_Token, final String time) {
		dialog = ProgressDialog.show(this, null, "Loading...", true, true);
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Access_Token", access_Token);
			jsonObject.put("QueryTime", time);
			// The offset is read at the moment of the call, so onLoadMore and onRefresh must
			// change StartIndex before calling this method.
			jsonObject.put("StartIndex", StartIndex);
			jsonObject.put("Length", Length);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String str = httputil.getString(HttpManager.VoiceList, jsonObject);
						try {
							JsonObject = new JSONObject(str);
							Message message = new Message();
							message.obj = type;
							message.what = 2;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						dialog.dismiss();
						// Carries the request type in obj, so the handler can roll back the page
						// offset for a failed load-more.
						handler.obtainMessage(-1, type).sendToTarget();
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * JsonData:解析录音列表
	 * 
	 * @param JAdata
	 *            :Array类型
	 */
	private void JsonData(JSONArray JAdata) {
		try {
			mListView.setVisibility(View.VISIBLE);
			mNoSoundRecord.setVisibility(View.GONE);
			// Appends to sounds; a missing required field throws and stops the loop, keeping only
			// the items parsed before it.
			for (int i = 0; i < JAdata.length(); i++) {
				JSONObject jsonItem = JAdata.getJSONObject(i);
				Sound sound = new Sound();
				String EvidenceCode = jsonItem.getString("EvidenceCode");
				if(jsonItem.has("EvidRecordViewUrl")){
					String EvidRecordViewUrl = jsonItem.getString("EvidRecordViewUrl");
					sound.setDownLoadUrl(EvidRecordViewUrl);
				}else{
					// Items without a record URL get this placeholder text, which CordingLu then
					// receives as its URL.
					sound.setDownLoadUrl("没有地址");
				}
				String CallingNumber = jsonItem.getString("CallingNumber");
				String CalledNumber = jsonItem.getString("CalledNumber");
				int Duration = jsonItem.getInt("Duration");
				String CallTime = jsonItem.getString("CallTime");
				sound.setEvicenceCode(EvidenceCode);
				sound.setCallingNumber(CallingNumber);
				sound.setCalledNumber(CalledNumber);
				sound.setDuration(Duration);
				sound.setCallTime(CallTime);
				sounds.add(sound);
			}

			// The adapter is created on the first page only; later pages refresh it with the grown
			// list.
			if (adapter == null) {
				adapter = new SoundRecordAdapter(this, sounds);
				mListView.setAdapter(adapter);
			} else {
				adapter.RefreshListView(sounds);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CordingLu.class);
		Sound s = (Sound) parent.getItemAtPosition(position);
		// CordingLu's onCreate reads only the evidence code and the record URL from these extras.
		intent.putExtra("EvicenceCode", s.getEvicenceCode());
		intent.putExtra("EvidRecordViewUrl", s.getDownLoadUrl());
		intent.putExtra("Duration", String.valueOf(s.getDuration()));
		intent.putExtra("CallingNumber", s.getCallingNumber());
		intent.putExtra("CalledNumber", s.getCalledNumber());
		intent.putExtra("CallTime", s.getCallTime());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Restarts paging from the first page; the handler's refresh branch clears the old items.
		StartIndex = 0;
		Length = 8;
		getLYList(3, Access_Token, getCurrentTime());
	}

	@Override
	public void onLoadMore() {
		// Advances one page before the request; the handler's -1 branch subtracts it again on a
		// network failure.
		StartIndex += Length;
		getLYList(2, Access_Token, getCurrentTime());
	}

	/**
	 * getCurrentTime(String:取得系统当前时间
	 * 
	 * @return
	 */
	private String getCurrentTime() {
		long now = System.currentTimeMillis();
		Date dt = new Date(now);
		// Sends the query time in the device's default time zone, in the pattern yyyy-MM-dd
		// HH:mm:ss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(dt);
	}

}
