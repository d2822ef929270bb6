/*
 * Shows one package passed in from the list screen and submits an order for it. initData reads the
 * ComboBuyData extra and fills the name, the price with its duration, the description and the
 * logo. Pressing the commit button sends the access token and SKU id through posts on a worker
 * thread, and MyHandler handles the reply on the main thread. On success, the order number and
 * duration fields are stored in the shared "combo" preferences and ComboPayActivity is opened. On
 * -4, refreshToken runs, and a successful refresh resends the order with the new token.
 */
package com.pelsabex.zhifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.R;
import com.pelsabex.entity.ComboBuyData;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择套餐详情
 */
@ContentView(R.layout.combo_details_linearyout)
public class ComboDetailsActivity extends Activity{
	@ViewInject(R.id.iv_back)
	private ImageView mBackImageView;
	@ViewInject(R.id.combo_textview)
	private TextView mComboTextView;
	@ViewInject(R.id.cost_textview)
	private TextView mCostTextView;
	@ViewInject(R.id.combo_imageview)
	private ImageView mDetailsImageView;
	@ViewInject(R.id.combo_details_textview)
	private TextView mDetailsTextView;
	/**
	 * Static reference set in initData to the latest instance, so other classes can reach this
	 * screen.
	 */
	public static Activity instanceComboDetailsActivity;
	private ComboBuyData mCombo;
	private MyHandler handler =new MyHandler();
	private HttpUtil httputil;
	private String Access_Token;//授权码
	private SharePreferencesUtil sp;//存储授权码工具类
	private JSONObject jsonObject;
	private SharePreferencesUtil mComboUtils;//存储套餐工具类
	private String strs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before initData, which writes into the injected views.
		ViewUtils.inject(ComboDetailsActivity.this);//注入view和事件
		initData();
	}
	public void initData(){
		instanceComboDetailsActivity=this;
		httputil=ImApplication.getHttpClient();
		sp=new SharePreferencesUtil(getApplicationContext());
		// The same "combo" file ComboBuyActivity writes; this screen adds the order fields to it.
		mComboUtils = new SharePreferencesUtil(getApplicationContext(),"combo",MODE_PRIVATE);
		Access_Token = sp.get("Access_Token");	
		mCombo = (ComboBuyData) getIntent().getSerializableExtra("combo");//获取serializable对象实例体
		mComboTextView.setText(mCombo.getSkuName());
		
		// Any value other than the exact string "false" is shown as a permanent package.
		if(!mCombo.getForever().equals("false")){
			
			mCostTextView.setText(mCombo.getPrice()+"元/"+"永久期限套餐");
		}else{
			// Only the nonzero parts are appended; for price 30, year 0, month 3 and day 0 the
			// text becomes "30元/3月".
			strs=mCombo.getPrice()+"元/";
			if(mCombo.getYear()!=0){
				strs+=mCombo.getYear()+"年";
			}
			if(mCombo.getMonth()!=0){
				strs+=mCombo.getMonth()+"月";
			}
			if(mCombo.getDay()!=0){
				strs+=mCombo.getDay()+"天";
			}
			mCostTextView.setText(strs);
		}
		
		mDetailsTextView.setText(mCombo.getDesc());
		// The ImageLoader singleton loads the logo URL into the view without blocking the UI
		// thread.
		ImageLoader.getInstance().displayImage(mCombo.getSkuLogoUrl(),mDetailsImageView);//加载数据
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		// Each press builds a new request and starts a new worker thread.
		case R.id.combo_commit_button://提交购买套餐
			jsonObject=new JSONObject();//添加网络请求参数
			try {
				jsonObject.putOpt("Access_Token",Access_Token);
				jsonObject.putOpt("ProductSkuId",mCombo.getSkuId());
				Log.e("=========", mCombo.getSkuId());
				posts(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;	
		
		default:
			break;
		}
	}
	/**
	 * Works like the list request in ComboBuyActivity but posts to the order endpoint; any
	 * exception becomes code -1.
	 */
	public void posts(final JSONObject jsonObject){
		new Thread(new Runnable() {				
			@Override
			public void run() {			
				try {
					String str = httputil.getString("https://www.app-server.example/AppService/authCreateOrder", jsonObject);
					Log.e("=========", str);
					Message message = new Message();
					message.what =1;
					message.obj = str;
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
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			if(msg.what == 1){
				String str = (String) msg.obj;
				try {
					JSONObject jsonObjects = new JSONObject(str);
					int ResultNo =jsonObjects.getInt("ResultNo");
					// On success ResultMsg carries the sales order number, which is stored with
					// the duration fields as strings for the pay screen.
					if(ResultNo==1){
						Intent intent = new Intent(ComboDetailsActivity.this,ComboPayActivity.class);
						mComboUtils.getEditor().putString("salesOrderNo", jsonObjects.getString("ResultMsg")).
												putString("forever", mCombo.getForever()).
												putString("year", mCombo.getYear()+"").
												putString("month", mCombo.getMonth()+"").
												putString("day", mCombo.getDay()+"").commit();
						startActivity(intent);						
					}else if(ResultNo==-4){
						refreshToken();
					}else{
						Toast.makeText(ComboDetailsActivity.this, jsonObjects.getString("ResultMsg"), 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-1){
				Toast.makeText(ComboDetailsActivity.this, "网络异常", 2).show();
			}else if(msg.what ==2){
				try {
					String str = (String) msg.obj;	
					JSONObject json = new JSONObject(str);
					String ResultMsg = json.getString("ResultMsg");
					// A refresh failure only shows its message, and the order is not resent.
					if (json.getInt("ResultNo") != 1) {
						Toast.makeText(ComboDetailsActivity.this, ResultMsg, 2).show();
					} else {
						String data = json.getString("Data");					
						JSONObject jsonData = new JSONObject(data);
						String Access_Token = jsonData.getString("Access_Token");
						String Refresh_Token = jsonData.getString("Refresh_Token");
						int Expirein = jsonData.getInt("Expirein");
						// Resends the order with the new token and the same SKU id.
						posts(new JSONObject().putOpt("Access_Token",Access_Token).
								putOpt("ProductSkuId",mCombo.getSkuId()));
						Map<String, String> map = new HashMap<String,String>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						map.put("Expirein", String.valueOf(Expirein));
						sp.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//刷新授权码
		private void refreshToken(){
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Refresh_Token",sp.get("Refresh_Token"));
				jsonObject.put("DeviceId", ImApplication.DeviceId);
				Log.e("asdasd", "adasdasdad");
				new Thread(new Runnable() {		
					@Override
					public void run() {			
						try {
							String str = httputil.getString(HttpManager.refreshtoken, jsonObject);
							Log.e("asdasd", "adasdasdad");
							Message message = new Message();
							message.what =2;
							message.obj = str;
							handler.sendMessage(message);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
