/*
 * Runs the system settings screen. onCreate sets the layout, takes the shared HTTP client and
 * calls initview, which wires six views to onClick and registers a receiver that shows a toast
 * when a broadcast reports a failed download. The update row calls CheckedVersion, which shows a
 * blocking progress dialog, fetches version data on a background thread and hands the parsed reply
 * or a failure code to handler; handler closes the dialog and either reports that the app is
 * current or calls showDialog to offer starting DownloadService. The logout button opens Login,
 * clears stored preferences, records isLogin as false and broadcasts an action that asks other
 * screens to finish.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.main.Login;
import com.pelsabex.util.DownloadService;
import com.pelsabex.util.GlobalStatus;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyzooSystemSettings extends Activity implements View.OnClickListener {
	protected String UpdateDesc;
	private HttpUtil httputil;
	private ProgressDialog dialog;
	private SharePreferencesUtil sp;
	private Button btaccountnumber;// 退出账号
	private LinearLayout layoutaboutshibao;// 关于
	private ImageView iv;
	private LinearLayout llcontactcustomer,ll_call_record,layout_gengxin;// 联系客服
	private LinearLayout layout_help;// 帮助说明

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(MyzooSystemSettings.this, "下载失败 ，请稍候重试！！！", Toast.LENGTH_SHORT).show();
		}

	};
	
	/**
	 * Created in a field initializer, so it binds to the main thread's looper when the activity is
	 * built; the worker thread in CheckedVersion posts here, so the dialog and toasts are touched
	 * only on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A what of -1 marks a failed request or an unparsable reply, and 1 carries a parsed
			// JSON object; both paths dismiss the progress dialog.
			switch (msg.what) {
			case -1:
				Toast.makeText(MyzooSystemSettings.this, "网络异常", 2)
						.show();

				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				try {

					JSONObject jsonObject = (JSONObject) msg.obj;
					// Only a ResultNo of 1 is acted on; any other value ends quietly after the
					// dialog has closed.
					int confirm = jsonObject.getInt("ResultNo");
					if (confirm == 1) {
						// Data arrives as a string holding JSON, so it is parsed a second time.
						JSONObject DataObject = new JSONObject(
								jsonObject.getString("Data"));
						String UpdateUrl = DataObject.getString("UpdateUrl");
						String VersionNo = DataObject.getString("VersionNo");
						UpdateDesc = DataObject.getString("UpdateDesc");

						String versionName = getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName;
						// Plain string equality decides the outcome. Installed 1.2 with server 1.2
						// gives the up-to-date toast, while any other text, such as 1.3, opens the
						// update dialog.
						if (versionName.equals(VersionNo)) {
							Toast.makeText(MyzooSystemSettings.this, "已是最新版本",
									Toast.LENGTH_SHORT).show();
						} else {
							showDialog(UpdateUrl);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myzoo_system_settings);
		sp = new SharePreferencesUtil(MyzooSystemSettings.this);
		httputil = ImApplication.getHttpClient();
		initview();

	}
	
	private void initview() {
		btaccountnumber = (Button) findViewById(R.id.bt_exit_account_number);// 退出该账号
		btaccountnumber.setOnClickListener(this);
		// 关于
		layoutaboutshibao = (LinearLayout) findViewById(R.id.layout_about_shibao);// 点击跳转关于
		layoutaboutshibao.setOnClickListener(this);
		// 帮助
		layout_help = (LinearLayout) findViewById(R.id.layout_help);// 点击跳转到帮助页面
		layout_help.setOnClickListener(this);
		iv = (ImageView) this.findViewById(R.id.imageView2);
		iv.setOnClickListener(this);
		//电话记录，
		ll_call_record =(LinearLayout) this.findViewById(R.id.ll_call_record);
		ll_call_record.setOnClickListener(this);
		// 更新
		layout_gengxin=(LinearLayout) this.findViewById(R.id.layout_gengxin);
		layout_gengxin.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("Downloadfailed");
		registerReceiver(receiver, filter);
	}
	// 检测版本方法
		private void CheckedVersion() {
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("AppType", 0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The dialog is indeterminate and not cancelable, so the screen stays blocked until
			// handler receives -1 or 1 and dismisses it.
			dialog = ProgressDialog.show(this, null, "Loading...", true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str = httputil.getString(HttpManager.getAppVersion,
								jsonObject);
						Log.i("=====", str);
						JSONObject JsonObject;
						// A reply that is not JSON is reported as -1 here; errors from the request
						// itself fall to the outer catch, which also sends -1.
						try {
							JsonObject = new JSONObject(str);
							Message message = new Message();
							message.what = 1;
							message.obj = JsonObject;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						Message message = new Message();
						message.what = -1;
						handler.sendMessage(message);
						e.printStackTrace();
					}

				}
			}).start();
		}

		private void showDialog(final String UpdateUrl) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyzooSystemSettings.this);
			builder.setTitle("升级提示");
			// The message shows ImApplication.VersionNo, not the server's VersionNo, followed by
			// the UpdateDesc that handler stored just before calling this method.
			builder.setMessage("版本：" + ImApplication.VersionNo + "\n" + UpdateDesc);
			builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 更新的操作
					Intent intent = new Intent(MyzooSystemSettings.this,
							DownloadService.class);
					intent.putExtra("UpdateUrl", UpdateUrl);
					startService(intent);
				}
			});
			builder.show();

		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.imageView2:
			finish();
			break;
		case R.id.ll_call_record:
			Intent aa =new Intent(MyzooSystemSettings.this, Callrecord.class);//通话记录
			startActivity(aa);
			break;
		case R.id.layout_help:
			Intent sc =new Intent(MyzooSystemSettings.this, HelpExplain.class);//点击跳转到帮助页面
			startActivity(sc);	
			break;
		case R.id.layout_about_shibao:
			Intent src =new Intent(MyzooSystemSettings.this, Versions.class);//点击跳转关于
			startActivity(src);
			break;
		case R.id.layout_gengxin:
			// 调用检测版本方法
			CheckedVersion();
			break;
		case R.id.bt_exit_account_number:
			Intent intent1 = new Intent(MyzooSystemSettings.this, Login.class);
			startActivity(intent1);
			GlobalStatus.removeAllView();
			// A failure while clearing is only printed, and logout continues.
			try {
				sp.deleteAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("isLogin", "false");
			// Written after deleteAll so the flag survives the wipe; if it were added first,
			// deleteAll would remove it.
			sp.add(map);

			// Sent as a plain action string so that a screen registered for it can close; this
			// activity then finishes itself.
			sendBroadcast(new Intent("MainActivityFinish"));
			finish();
			break;

		default:
			break;
		}
	}

}
