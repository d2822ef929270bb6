/*
 * Hosts a four-tab bottom bar whose clicks swap an inflated view into one content container, and
 * at start requests user info with the access token stored in preferences. A tab click sets
 * stateType and type, recolors the bar through stateView, and for tabs 1 and 4 inflates a view
 * class through GlobalStatus via initLayout. Each network request runs on a worker thread, parses
 * the reply into the shared JsonObject field, then posts a message whose what value tells handler
 * which reply it holds; handler saves fields through SharePreferencesUtil. A result of -4 triggers
 * a token refresh, whose reply re-requests user info. Two broadcast actions select a tab or finish
 * the screen, and two back presses within 1.5 seconds end the process.
 */
package com.pelsabex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.GlobalStatus;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.wode.MyZoon;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup mContentLayout;

	private HttpUtil httpUtil;
	private SharePreferencesUtil sp;
	/**
	 * Flips between 1 and 2 on each bahaopanll click; every other tab click and the "bohaopan"
	 * broadcast reset it to 1.
	 */
	private int type = 1;
	/**
	 * Set to 1 through 4 by onClick, one number per tab; onResume rebuilds content only for 1 and
	 * 4.
	 */
	private int stateType = 1; // 判断条件用于显示底部图片状态

	private TextView shouyetv, lianxirentv, bahaopantv, wodetv;
	private ImageView shouyeiv, lianxireniv, bahaopaniv, wodeiv;

	/**
	 * Written on a worker thread and read in handler; message.what tells whether it holds a
	 * user-info reply (1) or a token-refresh reply (2).
	 */
	private JSONObject JsonObject;

	// 按两次退出
	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	private static boolean isExit = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must run before stateView below, which dereferences the tab views that initView assigns.
		initView();
		httpUtil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(MainActivity.this);
		String Access_Token = sp.get("Access_Token");
		getUserInfo(Access_Token);

		// Called on the UI thread, so runOnUiThread runs it at once; onResume follows and, with
		// stateType still 1, replaces this content with ShouYe inflated from R.layout.shouye.
		initLayout(ShouYe.class, R.layout.zhuye);
		stateView(R.id.shouyell);

		// 监听广播，切换拨号盘状态及关闭页面
		IntentFilter filter = new IntentFilter();
		// Receivers match on action string only; both are unregistered in onDestroy, so any
		// receiver added here needs a matching unregister there.
		filter.addAction("bohaopan");
		registerReceiver(receiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("MainActivityFinish");
		registerReceiver(receiver1, filter1);
	}
	/**
	 * Highlights bahaopanll and resets type, but leaves stateType and the shown content unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			type = 1;
			stateView(R.id.bahaopanll);
		}
	};
	private BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver not registered, so
		// these calls rely on onCreate having registered both.
		unregisterReceiver(receiver);
		unregisterReceiver(receiver1);
		super.onDestroy();
	}
	protected void onResume() {
		// For stateType 2 or 3 no case matches and the content already shown stays in place.
		switch (stateType) {
		case 1:
			initLayout(ShouYe.class, R.layout.shouye);
			break;
		case 4:
			initLayout(MyZoon.class, R.layout.myzoo_personal_data);
			break;
		}
		super.onResume();
	}
	/**
	 * 将视图设置到主布局中
	 * 
	 * @param view
	 */
	public void setContent(View view) {
		// Clearing first keeps exactly one child in the container.
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
	}

	private void initView() {
		mContentLayout = (ViewGroup) findViewById(R.id.framecontent);

		findViewById(R.id.shouyell).setOnClickListener(this);
		findViewById(R.id.bahaopanll).setOnClickListener(this);
		findViewById(R.id.lianxirenll).setOnClickListener(this);
		findViewById(R.id.wodell).setOnClickListener(this);

		shouyetv = (TextView) findViewById(R.id.shouyetv);
		shouyeiv = (ImageView) findViewById(R.id.shouyeiv);

		lianxirentv = (TextView) findViewById(R.id.lianxirentv);
		lianxireniv = (ImageView) findViewById(R.id.lianxireniv);

		bahaopantv = (TextView) findViewById(R.id.bahaopantv);
		bahaopaniv = (ImageView) findViewById(R.id.bahaopaniv);

		wodetv = (TextView) findViewById(R.id.wodetv);
		wodeiv = (ImageView) findViewById(R.id.wodeiv);
	}

	@Override
	public void onClick(View v) {
		// Only tabs 1 and 4 change the content; tabs 2 and 3 only recolor the bar and record
		// stateType.
		switch (v.getId()) {
		case R.id.shouyell:
			stateType = 1;
			type = 1;
			stateView(R.id.shouyell);
			initLayout(ShouYe.class, R.layout.shouye);
			break;
		case R.id.lianxirenll: 
			stateType = 2;
			type = 1;
			stateView(R.id.lianxirenll);
			break;
		case R.id.bahaopanll:
			// Example: type 1 becomes 2 on the first click and 1 again on the second.
			if (type == 1) {
				type = 2;
			} else {
				type = 1;
			}

			stateType = 3;
			stateView(R.id.bahaopanll);
			break;
		case R.id.wodell: 
			stateType = 4;
			type = 1;
			stateView(R.id.wodell);
			initLayout(MyZoon.class, R.layout.myzoon);
			break;
		}
	}

	/**
	 * The chosen tab gets text color #00469c and its selected drawable, the other three get
	 * #BEBEBE and their other drawables; an id not listed changes nothing.
	 */
	private void stateView(Integer id) {
		switch (id) {
		case R.id.shouyell:
			shouyetv.setTextColor(Color.parseColor("#00469c"));
			shouyeiv.setBackgroundResource(R.drawable.zhuye);

			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);

			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);

			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);

			break;
		case R.id.lianxirenll:
			lianxirentv.setTextColor(Color.parseColor("#00469c"));
			lianxireniv.setBackgroundResource(R.drawable.lxren);

			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);

			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);

			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);

			break;
		case R.id.bahaopanll:

			bahaopantv.setTextColor(Color.parseColor("#00469c"));
			bahaopaniv.setBackgroundResource(R.drawable.bhao);

			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);

			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);

			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);

			break;
		case R.id.wodell:
			wodetv.setTextColor(Color.parseColor("#00469c"));
			wodeiv.setBackgroundResource(R.drawable.wode);

			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);

			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);

			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);

			break;
		}
	}

	/**
	 * 初始化加载默认的页面
	 * 
	 * @param clazz
	 * @param id
	 */
	private void initLayout(final Class<? extends View> clazz,
			final Integer id) {
		// Posting through runOnUiThread lets this be called from any thread; if inflation throws,
		// setContent is skipped and the previous view stays.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					setContent(GlobalStatus.inflateView(clazz,
							MainActivity.this, id));
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// onResume rebuilds the content for stateType 1 and 4 after this.
		GlobalStatus.removeAllView();
		super.onPause();
	}

	/**
	 * Parse and I/O failures on the worker thread only print a stack trace, so no message is
	 * posted and preferences stay unchanged; the outer catch covers put.
	 */
	private void getUserInfo(String Access_Token) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Access_Token", Access_Token);
			new Thread(new Runnable() {
				public void run() {
					try {
						String response = httpUtil.getString(HttpManager.UserInfo,
								jsonObject);
						try {
							JsonObject = new JSONObject(response);
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs there, one message at a time.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
					// ResultNo 1 saves the profile, -4 starts a token refresh, any other value
					// does nothing; a missing key throws into the catch below.
					int ResultNo = JsonObject.getInt("ResultNo");
					if (ResultNo == 1) {
						Map<String, String> params = new HashMap<String, String>();
						String ResultMsg = JsonObject.getString("ResultMsg");
						// 取data数据
						String dataJson = JsonObject.getString("Data");
						JSONObject jsonData = new JSONObject(dataJson);
						String Name = jsonData.getString("Name"); // 名称
						String Account = jsonData.getString("Account");// 账户
						String CardNo = jsonData.getString("CardNo");// 柜号
						String PhoneNo = jsonData.getString("PhoneNo");// 真实号码
						String BalanceAmount = jsonData
								.getString("BalanceAmount");// 账户余额
						String DefaultPnoesId = jsonData
								.getString("DefaultPnoesId");// 默认接警方式
						String DefaultPnoesVoiceUri = jsonData
								.getString("DefaultPnoesVoiceUri");// 回拨语音地址
						String TotalAmount = jsonData.getString("TotalAmount");// 累计消费
						// An empty array stores empty strings for both keys; with several items
						// later ones overwrite earlier ones, e.g.
						// [{virtualNo:"A"},{virtualNo:"B",phoneNo:"C"}] saves virtualNo "B" and
						// virtuaPhoneNo "C". Without the key neither entry is added.
						if (jsonData.has("phoneVirtualRels")) {
							String phoneVirtualRels = jsonData
									.getString("phoneVirtualRels");
							JSONArray phoneVirtualRelsArray = new JSONArray(
									phoneVirtualRels);
							if (phoneVirtualRelsArray.length() == 0) {
								params.put("virtualNo", "");
								params.put("virtuaPhoneNo", "");
							} else {
								for (int i = 0; i < phoneVirtualRelsArray
										.length(); i++) {
									JSONObject phoneVirtualRelsArrayItem = phoneVirtualRelsArray
											.getJSONObject(i);
									if (phoneVirtualRelsArrayItem
											.has("virtualNo")) {
										String virtualNo = phoneVirtualRelsArrayItem
												.getString("virtualNo");// 服务号
										params.put("virtualNo", virtualNo);
									}
									if (phoneVirtualRelsArrayItem
											.has("phoneNo")) {
										String virtuaPhoneNo = phoneVirtualRelsArrayItem
												.getString("phoneNo");// 虚拟号
										params.put("virtuaPhoneNo",
												virtuaPhoneNo);
									}
								}
							}
						}
						// 取data中MoreInfo数据
						JSONObject MoreInfoData = new JSONObject(
								jsonData.getString("MoreInfo"));
						// Every getString runs before the puts below and before sp.add, so any
						// missing field throws into the catch and nothing from this reply is
						// saved.
						String FtpUserName = MoreInfoData
								.getString("FtpUserName");// FTP用户名
						String FtpHost = MoreInfoData.getString("FtpHost");// FTP地址
						String EvidencesNotifyUrl = MoreInfoData
								.getString("EvidencesNotifyUrl");// 取证文件的地址
						String FtpPassword = MoreInfoData
								.getString("FtpPassword");// FTP密码
						String FtpPort = MoreInfoData.getString("FtpPort");// FTP端口号
						params.put("Name", Name);
						params.put("Account", Account);
						params.put("CardNo", CardNo);
						params.put("PhoneNo", PhoneNo);

						params.put("BalanceAmount", BalanceAmount);
						params.put("TotalAmount", TotalAmount);
						params.put("DefaultPnoesId", DefaultPnoesId);
						params.put("DefaultPnoesVoiceUri", DefaultPnoesVoiceUri);

						params.put("FtpUserName", FtpUserName);
						params.put("FtpHost", FtpHost);
						params.put("EvidencesNotifyUrl", EvidencesNotifyUrl);
						params.put("FtpPassword", FtpPassword);
						params.put("FtpPort", FtpPort);

						// The whole map is handed to sp in one call.
						sp.add(params);
					} else if(ResultNo==-4){
						refreshToken();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				try {
					int ResultNo = JsonObject.getInt("ResultNo");
					String ResultMsg = JsonObject.getString("ResultMsg");
					String data = JsonObject.getString("Data");
					JSONObject jsonData = new JSONObject(data);
					String Access_Token = jsonData.getString("Access_Token");
					String Refresh_Token = jsonData.getString("Refresh_Token");
					int Expirein = jsonData.getInt("Expirein");

					// The new user-info request gets the token directly; the map below is saved
					// first, since its reply comes back through this handler only after this
					// message is done.
					getUserInfo(Access_Token);
					Map<String, String> map = new HashMap<String, String>();
					map.put("Access_Token", Access_Token);
					map.put("Refresh_Token", Refresh_Token);
					// Expirein is stored as its decimal string, e.g. 7200 becomes "7200".
					map.put("Expirein", String.valueOf(Expirein));
					sp.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 刷新Token
	private void refreshToken() {
		final JSONObject jsonObject = new JSONObject();
		try {

			// Reads the refresh token saved by the what 2 branch of handler.
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			Log.e("asdasd", "adasdasdad");

			new Thread(new Runnable() {
				public void run() {
					try {
						String response = httpUtil.getString(HttpManager.refreshtoken,
								jsonObject);
						Log.e("asdasd", "adasdasdad");
						try {
							JsonObject = new JSONObject(response);
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitApp() {
		// 判断2次点击事件时间
		if ((!isExit)) {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 1500);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
		// TextUtils.isEmpty is true for null as well as "", so either path missing returns with no
		// file touched.
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(oldPath);// 读入原文件
			// FileOutputStream truncates an existing file at newPath before writing.
			FileOutputStream out = new FileOutputStream(newPath);

			// Copies in chunks of up to 1024 bytes until read returns -1; e.g. a 2500-byte file
			// takes reads of 1024, 1024 and 452.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
