/*
 * Login screen that sends the account and password to the server and stores the returned tokens.
 * The login button checks the network and the fields, shows a loading dialog, and posts a JSON
 * request on a background thread. That thread puts the parsed reply in the JsonObject field and
 * sends MyHandler a message whose what is 1 or -1. MyHandler dismisses the dialog and reports
 * errors. On success it saves the tokens to shared preferences, opens MainActivity and finishes.
 */
package com.pelsabex.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.util.BaseActivity;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.InternetUtil;
import com.pelsabex.util.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
	private EditText mUserNameEditText;
	private EditText mUserPwdEditText;
	private Button mbt_account_number;
	private LinearLayout tvnopassword;
	private LinearLayout tv_register_now;
	private ProgressDialog dialog;
	private JSONObject JsonObject;
	/**
	 * This is created during field initialization on the main thread, so handleMessage runs on the
	 * UI thread, where the dialog and toasts can be used.
	 */
	private MyHandler handler = new MyHandler();
	private SharePreferencesUtil shareUtil;
	private HttpUtil httputil;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_id);
		shareUtil = new SharePreferencesUtil(this);
		httputil = ImApplication.getHttpClient();
		initView();
	}

	private void initView() {
		mUserNameEditText = (EditText) findViewById(R.id.ed_account);
		mUserNameEditText.setOnClickListener(this);
		mUserNameEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Emptying the account field also empties any password already typed.
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					mUserPwdEditText.setText("");
				}
			}
		});
		mUserPwdEditText = (EditText) findViewById(R.id.ed_password);
		mUserPwdEditText.setOnClickListener(this);
		tv_register_now = (LinearLayout) findViewById(R.id.tv_register_now);
		tv_register_now.setOnClickListener(this);
		mbt_account_number = (Button) findViewById(R.id.login_by_phone);
		mbt_account_number.setOnClickListener(this);
		tvnopassword = (LinearLayout) findViewById(R.id.tv_nopassword);
		tvnopassword.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_phone:
			if (InternetUtil.hasNet(Login.this)) {
				String name = mUserNameEditText.getText().toString().trim();
				String password = mUserPwdEditText.getText().toString().trim();
				// Both values are trimmed first, so input made only of spaces counts as empty.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
					Toast.makeText(this, "用户名或密码不能为空", 2).show();
				} else {
					try {
						// The dialog is not cancelable, and MyHandler dismisses it for both the
						// success and the failure message.
						dialog = ProgressDialog.show(Login.this, null,
								"Loading...", true, false);
						final JSONObject jsonObject = new JSONObject();
						jsonObject.put("Appcode", "RDAPP");
						jsonObject.put("Account", name);
						jsonObject.put("Password", password);
						jsonObject.put("DeviceId", ImApplication.DeviceId);
						jsonObject.put("DeviceModel",
								ImApplication.device_model);
						jsonObject.put("AppVersion", "001");
						// The network call runs off the main thread. The reply is written to
						// JsonObject before the message is sent, so handleMessage finds it set.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String str = httputil.getString(
											HttpManager.login, jsonObject);
									JsonObject = new JSONObject(str);
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								} catch (Exception e) {
									Message msg = new Message();
									msg.what = -1;
									handler.sendMessage(msg);
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				// Chinese message asking the user to check network settings; no request or dialog
				// is started on this path.
				Toast.makeText(Login.this, "请检查网络设置", 2).show();
			}

			break;
		// 找回密码
		case R.id.tv_nopassword:
			Intent intent = new Intent(Login.this, ForgetPassword.class);
			startActivity(intent);
			break;
		case R.id.tv_register_now:
			Intent i = new Intent(Login.this, Register.class);
			startActivity(i);
			break;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dialog.dismiss();
				try {
					// A ResultNo of 1 means success and 0 means a wrong account or password. Any
					// other value shows the server's ResultMsg.
					int ResultNo = JsonObject.getInt("ResultNo");
					String ResultMsg = JsonObject.getString("ResultMsg");
					if (ResultNo == 1) {
						// Data is parsed again as its own JSON object to reach the token fields.
						String data = JsonObject.getString("Data");
						JSONObject jsonData = new JSONObject(data);
						String Access_Token = jsonData.getString("Access_Token");
						String Refresh_Token = jsonData
								.getString("Refresh_Token");
						int Expirein = jsonData.getInt("Expirein");
						// All values, including the numeric expiry and the isLogin flag, are
						// stored as strings.
						Map<String, String> map = new HashMap<String, String>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						map.put("Expirein", String.valueOf(Expirein));
						map.put("isLogin", "true");
						shareUtil.add(map);
						Intent intent = new Intent(Login.this, MainActivity.class);
						startActivity(intent);
						// Finishing removes the login screen, so Back from MainActivity does not
						// return here.
						finish();
					} else if(ResultNo == 0) {
						Toast.makeText(Login.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();						
					}else {
						Toast.makeText(Login.this, ResultMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == -1) {
				// Chinese message reporting a network error.
				Toast.makeText(Login.this, "网络异常", 2).show();
				dialog.dismiss();
			}
		}
	}
}
