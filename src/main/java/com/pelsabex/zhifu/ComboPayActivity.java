/*
 * A payment screen for a package chosen earlier. initData fills the title, price, usage period and
 * logo from the "combo" preferences, and reads the token from the default preferences. Tapping one
 * of two channel rows makes ResetBtn build the request payload. Commit posts that payload on a
 * worker thread, and when ResultNo is 1, MyHandler opens the payment SDK activity with the
 * returned charge. ResultNo -4 starts a token refresh, whose what=2 reply puts the new token into
 * the payload and posts it again. onActivityResult turns a success result into a return to
 * ComboInformationActivity and shows a toast otherwise.
 */
package com.pelsabex.zhifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;
import com.pelsabex.R;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

//支付页面
@ContentView(R.layout.combo_pay_linearyout)
public class ComboPayActivity extends Activity{
	@ViewInject(R.id.iv_back)  private ImageView mBackImageView;
	@ViewInject(R.id.combo_pay_title) private TextView mTitleTextView;
	@ViewInject(R.id.use_time) private TextView mUseTextView;
	@ViewInject(R.id.combo_price) private TextView mPriceTextView;
	@ViewInject(R.id.weixin_btn)private ImageView mWeiXinImageView;
	@ViewInject(R.id.alipay_btn)private ImageView mAlipayImageView;
	@ViewInject(R.id.alipay_linearlayout) private LinearLayout mAlipayLinearLayout;
	@ViewInject(R.id.weixin_linearlayout)  private LinearLayout mWeiXinLinearLayout;
	@ViewInject(R.id.combo_pay_imageview)  private ImageView mComBoPayImageView;
	@ViewInject(R.id.combo_commit_button)  private Button mPaymentButton;

	/** 请求码，可自定义 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * The payment payload. It stays null until a channel row is tapped, is cleared in onRestart,
	 * and is reused with a new token after a refresh.
	 */
	private  JSONObject jsonObject;
	private SharePreferencesUtil mComboUtils;//获取套餐名称和套餐id
	private SharePreferencesUtil sp;
	private MyHandler handler = new MyHandler();
	private HttpUtil httputil;
	private String Access_Token;
	 /**
	  * Read once in initData and copied into every payload that ResetBtn builds.
	  */
	 private String Name;
	 private String salesOrderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @ContentView annotation on the class makes this call set the layout, so there is no
		// setContentView here.
		ViewUtils.inject(this);
		initData();
	}
	public void initData() {
		// 设置 Debug 模式后方便查找日志
		PingppLog.DEBUG = true;
		httputil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(getApplicationContext());
		Access_Token = sp.get("Access_Token");
		 // A separate private "combo" preferences file holds the chosen product's name, price,
		 // order number, logo and duration fields.
		 mComboUtils = new SharePreferencesUtil(getApplicationContext(), "combo", MODE_PRIVATE);
		 Name = mComboUtils.get("ProductSkuName");
		String UnitPrice = mComboUtils.get("UnitPrice");
		 salesOrderNo = mComboUtils.get("salesOrderNo");
		 mTitleTextView.setText("套餐 :"+Name);
		 mPriceTextView.setText("¥"+UnitPrice);
		 // Shows the period from today's date to the date computed by getStopTime.
		 mUseTextView.setText(getCurrentTime()+"至"+getStopTime());
		 ImageLoader. getInstance().displayImage(mComboUtils.get("SkuLogoUrl"),mComBoPayImageView)	;
		
	}
	 @Override
		protected void onRestart() {
			super.onRestart();
			// Clears both selection icons on return, and the payload with them, so commit asks
			// for a payment method again.
			ResetBtn(0);
			jsonObject = null;
		}
	public void onClick(View view){

		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.combo_commit_button:
			// Also rejects an empty payload, so commit does nothing but prompt until a channel has
			// filled jsonObject.
			if (jsonObject==null||jsonObject.length()<=0) {
				Toast.makeText(ComboPayActivity.this, "请选择支付方式", 2).show();
			}else{
				posts(jsonObject);
			}
			
			break;
		case R.id.alipay_linearlayout:
			ResetBtn(1);
			break;
		case R.id.weixin_linearlayout:
			ResetBtn(2);
			break;
		default:
			break;
		}
	}
	/**
	 * Both icons are cleared first, so at most one looks selected. Cases 1 and 2 each build a
	 * fresh payload that differs only in payWay and channel. Any other value, such as 0 from
	 * onRestart, only clears the icons and leaves jsonObject as it is.
	 */
	public void ResetBtn(int i){
		 
		mAlipayImageView.setImageResource(R.drawable.combo_false);
		mWeiXinImageView.setImageResource(R.drawable.combo_false);
		
		switch (i) {
		case 1:
			mAlipayImageView.setImageResource(R.drawable.combo_true);
			Log.i("ddd", "111");
			jsonObject=new JSONObject();
			try {
				jsonObject.putOpt("payWay", "alipay");
				jsonObject.putOpt("salesOrderNo",salesOrderNo);
				jsonObject.putOpt("subject",Name);
				jsonObject.putOpt("body","mybody");//随便写
				jsonObject.putOpt("channel", "alipay");
				jsonObject.putOpt("Access_Token", Access_Token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			mWeiXinImageView.setImageResource(R.drawable.combo_true);
			Log.i("ddd", "111");
			jsonObject=new JSONObject();
			try {
				jsonObject.putOpt("payWay", "wx");
				jsonObject.putOpt("salesOrderNo",salesOrderNo);
				jsonObject.putOpt("subject",Name);
				jsonObject.putOpt("body","mybody");//随便写
				jsonObject.putOpt("channel", "wx");
				jsonObject.putOpt("Access_Token", Access_Token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 支付
	 * @param jsonObject
	 */
	public void posts(final JSONObject jsonObject){
		// Network work runs off the main thread. A reply is sent as what=1, and any exception as
		// what=-1 with no payload.
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					result = httputil.getString("https://service.example/AppService/authPayxx", jsonObject);
					Log.e("=========", result);
					Message message = new Message();
					message.what =1;
					message.obj = result;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what =-1;
					handler.sendMessage(message);
					e.printStackTrace();

				}
			}
		}).start();
	}
	/**
	 * Sends the refresh token and device id, and reports the reply as what=2. If the request
	 * throws, what=-1 is reported.
	 */
	private void refreshToken() {
		// This local object shadows the jsonObject field, so the payment payload stays unchanged
		// while the refresh is pending.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			Log.e("asdasd", "adasdasdad");
			new Thread(new Runnable() {
				public void run() {
					try {
						String result = httputil.getString(
								HttpManager.refreshtoken, jsonObject);
						Log.e("asdasd", "adasdasdad");
						Message message = new Message();
						message.what = 2;
						message.obj = result;
						handler.sendMessage(message);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Message codes: 1 is the payment reply, -1 is a request failure, 2 is the token refresh
	  * reply.
	  */
	 class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONObject jsonObjects = new JSONObject(result);
					if (jsonObjects.getInt("ResultNo") == 1) {
						 Intent intent = new Intent(ComboPayActivity.this, PaymentActivity.class);
                         // On success, ResultMsg carries the charge, which is passed to the SDK
                         // activity under its extra key. The outcome comes back through
                         // onActivityResult.
                         intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", jsonObjects.getString("ResultMsg"));
                         startActivityForResult(intent, REQUEST_CODE_PAYMENT);

					}else if (jsonObjects.getInt("ResultNo") == -4) {
						 refreshToken();
					} else if (jsonObjects.getInt("ResultNo") == -3) {
						// -3 is treated as an order that was already paid, and the server message
						// is shown with a paid suffix.
						Toast.makeText(ComboPayActivity.this, jsonObjects.getString("ResultMsg") + "已成功支付", 2).show();
					} else {
						Toast.makeText(ComboPayActivity.this, jsonObjects.getString("ResultMsg"), 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -1) {
				Toast.makeText(ComboPayActivity.this, "网络异常", 2).show();
			} else if (msg.what ==2) {
				try {
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					String ResultMsg = json.getString("ResultMsg");
					int ResultNo = json.getInt("ResultNo");
					if(ResultNo==1){
						String data = json.getString("Data");
						JSONObject jsonData = new JSONObject(data);
						String Access_Token = jsonData.getString("Access_Token");
						String Refresh_Token = jsonData.getString("Refresh_Token");
						int Expirein = jsonData.getInt("Expirein");
					
						// 用新令牌重发支付请求
						jsonObject.putOpt("Access_Token", Access_Token);
						posts(jsonObject);
						// The new tokens are saved only after the retry has been posted, so the
						// retry uses the values from this reply, not from preferences.
						Map<String, String> map = new HashMap<String, String>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						map.put("Expirein", String.valueOf(Expirein));
						sp.add(map);
					}else{
						Toast.makeText(ComboPayActivity.this, ResultMsg, 2).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}					

		}
	}
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // 支付页面返回处理
	        if (requestCode == REQUEST_CODE_PAYMENT) {
	            if (resultCode == Activity.RESULT_OK) {
	                // The SDK reports "success", "fail", "cancel" or "invalid" in this extra.
	                String result = data.getExtras().getString("pay_result");
	                /* 处理返回值 
	                 * "success" - payment succeed
	                 * "fail"    - payment failed
	                 * "cancel"  - user canceld
	                 * "invalid" - payment plugin not installed
	                 */
	                if (result.equals("success")) {
	                	// On success, this opens a fresh package screen that shows the paid toast,
	                	// then finishes this screen and the purchase and details screens through
	                	// their static instances.
	                	Intent intent = new Intent(ComboPayActivity.this, ComboInformationActivity.class);
						intent.putExtra("result",result);
						startActivity(intent);
						finish();
						ComboBuyActivity.instanceComboBuyActivity.finish();
						ComboDetailsActivity.instanceComboDetailsActivity.finish(); 
						// The new ComboInformationActivity has not run onCreate yet, so this field
						// still points to any earlier instance, which is closed here.
						if (ComboInformationActivity.mComboInformationInstance != null) {
							ComboInformationActivity.mComboInformationInstance.finish();
						}
						
	                   
	                }else{
	                	showMsg(result);
	                }

	            }
	        }
	    }
		/**
		 * Same mapping as in ComboInformationActivity: each of the four result strings shows its
		 * own toast, and any other string shows nothing.
		 */
		public void showMsg(String title) {
			if (title.equals("success")){
				 Toast.makeText(ComboPayActivity.this, "支付成功", 2).show();
			}else if(title.equals("fail")){
				 Toast.makeText(ComboPayActivity.this, "支付失败", 2).show();
			}else if(title.equals("cancel")){
				 Toast.makeText(ComboPayActivity.this, "你取消支付了", 2).show();
			}else if(title.equals("invalid")){
				 Toast.makeText(ComboPayActivity.this, "支付插件未安装", 2).show();
			}
		}
		/**
		 * 当前日期
		 * @return
		 */
		private String getCurrentTime(){
	        // Today's date, in the same year-month-day pattern that getStopTime uses.
	        long s = System.currentTimeMillis();
	        Date dt = new Date(s);
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			return dateFormat.format(dt);
		}
		/**
		 * 套餐到期日期
		 * @return
		 */
		public String getStopTime(){
			// Adds the stored year, month and day counts to today's date in that order, skipping
			// any count stored as "0". For example, year "1", month "2", day "0" gives the date
			// one year and two months from today. Calendar rolls over, so adding one month to the
			// 31st lands on the last day of the next month.
			GregorianCalendar now = new GregorianCalendar();
			String s=""; 
			 SimpleDateFormat fmtrq=new java.text.SimpleDateFormat("yyyy年MM月dd日");
		    DateFormat.getDateInstance();
			// Only the exact string "false" computes a date. Any other value returns the fixed
			// permanent-package text.
			if (mComboUtils.get("forever").equals("false")) {
				   String year = mComboUtils.get("year");
				   String month = mComboUtils.get("month");
				   String day = mComboUtils.get("day");
			   if (!year.equals("0")) {
				   now.add(Calendar.YEAR, Integer.parseInt(year));//int类型加减日期可使用Calendar.DAY_OF_YEAR等，加减天后，年月日会自动变化。
			   }
			   if(!month.equals("0")){
				   now.add(Calendar.MONTH, Integer.parseInt(month));
			   }
			   if(!day.equals("0")){
				   now.add(Calendar.DATE, Integer.parseInt(day));
			   }
				 
			  s = fmtrq.format(now.getTime());  
			}else{
				s = "永久期限套餐";
			} 
			return s;
		}
	
		
	}
