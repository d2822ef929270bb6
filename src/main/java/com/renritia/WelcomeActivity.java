/*
 * Splash screen. On create it starts three jobs: a version check on a plain thread, an async
 * contacts query and a one-second timer. Each phone contact, sorted by sort_key, becomes a
 * PersonData with a pinyin-derived index letter. The stored PersonData table is replaced unless
 * its row count already matches. The version reply reaches handler as code 2 and fills
 * ImApplication fields. Timer ticks arrive as code 101; on the third tick, or when the countdown
 * text is tapped, the activity opens Login or MainActivity according to the saved isLogin value
 * and finishes.
 */
package com.renritia;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.PersonData;
import com.pelsabex.main.Login;
import com.pelsabex.main.MainActivity;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.pinyin4j;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	private HttpUtil httputil;
	private SharePreferencesUtil sp;
	private TextView tvCountDown;
	private Timer timer;
	private AsyncQueryHandler asyncQuery;
	/**
	 * Counts timer ticks; it is reset when it reaches 3.
	 */
	private int times = 0;
	private List<PersonData> mList = new ArrayList<PersonData>();
	protected String UpdateDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initViews();
		// 创建异步查询处理器
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		asyncQueryContact();
		timer = new Timer();
		startTime();
	}

	private void initViews() {
		sp = new SharePreferencesUtil(this);
		httputil = ImApplication.getHttpClient();
		// The version check starts before the views are looked up; its result only reaches
		// handler, which touches no view.
		CheckedVersion();
		tvCountDown = (TextView) findViewById(R.id.tv_count_down);
		tvCountDown.setOnClickListener(this);
	}

	// 异步查询联系人信息
	private void asyncQueryContact() {
		// 参3:uri 参4:查询的列 null 表示所有列 参5:查询的条件 参6:查询的参数 参7:排序
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// Column order matters: onQueryComplete reads name, number and sort_key by position 1, 2
		// and 3.
		String[] projection = { "_id", "display_name", "data1",
				"sort_key" };
		// Token 0 and the null cookie are not read by the callback; rows come back ordered by
		// sort_key with localized collation.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 异步查询数据库类
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		// 查询结束的回调函数
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			if (c != null && c.getCount() > 0) {
				for (int k = 0; k < c.getCount(); k++) {
					// 获得联系人的姓名
					PersonData person = new PersonData();
					c.moveToPosition(k);
					String name = c.getString(1);
					String number = c.getString(2);
					c.getString(3);
					// The id is the cursor position k, not the contact's _id column.
					person.setId(k);
					person.setName(name);
					person.setNumber(number);
					person.setEnlishg(pinyin4j.makeStringByStringSet(pinyin4j
							.getPinyin(name)));
					String strName = pinyin4j.makeStringByStringSet(pinyin4j
							.getPinyin(name));
					// Index letter: the uppercased first character of the pinyin string if it is
					// an ASCII letter, otherwise "#"; e.g. a string starting with "l" gives "L",
					// and an empty string gives "#".
					if (strName.length() > 0) {
						if (strName.substring(0, 1).length() > 0) {
							if (isEnglish(strName.substring(0, 1))) {
								person.setAlpha(strName.substring(0, 1)
										.toUpperCase());
							} else {
								person.setAlpha("#");
							}
						} else {
							person.setAlpha("#");
						}
					} else {
						person.setAlpha("#");
					}
					mList.add(person);
				}
				try {
					List<PersonData> list = ImApplication.db
							.findAll(PersonData.class);
					// Only the row counts are compared, so a list of the same size leaves the
					// stored rows as they are.
					if (list != null) {
						if (list.size() == mList.size()) {
							c.close();
							return;
						}
						// Deleting before saving replaces the whole table with the new query's
						// rows.
						ImApplication.db.deleteAll(PersonData.class);
						ImApplication.db.saveAll(mList);
					} else {
						ImApplication.db.saveAll(mList);
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				c.close();
			} else if (c != null) {
				c.close();
			}
		}

	}

	// 判断一个字符是否为英文单词
	public boolean isEnglish(String charaString) {
		// The trailing * also lets an empty string match; callers pass a single character.
		return charaString.matches("^[a-zA-Z]*");
	}

	/**
	 * Fetches the latest app version on a plain thread and hands the parsed reply to handler as
	 * code 2. Network and JSON errors are only printed.
	 */
	private void CheckedVersion() {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("AppType", 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// Blocking call, which is why it runs on its own thread.
					result = httputil.getString(HttpManager.getAppVersion,
							jsonObject);
					try {
						JSONObject resultObject = new JSONObject(result);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = resultObject;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Runs on the main thread, so timer ticks and the version reply are both handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101: // 时间
				times++;
				// Ticks arrive at about 100 ms, 1100 ms and 2100 ms, so the switch happens after
				// roughly two seconds.
				if (times == 3) {
					times = 0;
					// If isLogin is neither "false" nor "true", no activity starts, but the splash
					// still finishes.
					if (sp.get("isLogin").equals("false")) {
						startActivity(new Intent(WelcomeActivity.this,
								Login.class));
					} else if (sp.get("isLogin").equals("true")) {
						Intent intent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
					// 取消定时器
					timer.cancel();
					finish();
					break;
				}
				break;
			case 2:
				try {
					JSONObject result = (JSONObject) msg.obj;
					if (result.getInt("ResultNo") == 1) {
						// Data holds a JSON string that is parsed a second time. All three values
						// are read before any field is set, so either all of them are updated or,
						// on a missing key, none are.
						JSONObject data = new JSONObject(result.getString("Data"));
						String UpdateUrl = data.getString("UpdateUrl");
						String VersionNo = data.getString("VersionNo");
						ImApplication.UpdateDesc = data
								.getString("UpdateDesc");
						ImApplication.UpdateUrl = UpdateUrl;
						ImApplication.VersionNo = VersionNo;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		timer.cancel();// 离开欢迎页后不再跳转
		super.onDestroy();
	}

	private void startTime() {
		// 开启倒计时
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendMsg(101);
			}
		}, 100, 1000);
	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_count_down:
			// Tapping the countdown skips the wait and uses the same isLogin routing as the third
			// tick.
			if (sp.get("isLogin").equals("false")) {
				startActivity(new Intent(WelcomeActivity.this, Login.class));
			} else if (sp.get("isLogin").equals("true")) {
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
			timer.cancel();
			break;
		default:
			break;
		}
	}
}
