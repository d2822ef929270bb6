/*
 * Shows the list of purchasable packages fetched from the server and opens the detail screen for
 * the one tapped. onCreate injects the views, then init builds a request holding the stored access
 * token, shows a progress dialog and calls posts, which runs the HTTP call on a worker thread.
 * Results come back to MyHandler on the main thread as message codes: 1 for the list response, -1
 * for a failed request, and 2 for a token-refresh response. A -4 result starts refreshToken, and a
 * successful refresh repeats the list request with the new token and saves the new tokens.
 */
package com.pelsabex.zhifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.ComboBuyAdpter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsabex.R;
import com.pelsabex.entity.ComboBuy;
import com.pelsabex.entity.ComboBuyData;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.JSONUtil;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.combo_buy_linearlayout)
public class ComboBuyActivity extends Activity{
	@ViewInject(R.id.iv_back)
	private ImageView mBackImageView;
	@ViewInject(R.id.combo_listview)
	private ListView mComboListView;
	private ProgressDialog dialog;//网络请求中提示信息
	/**
	 * Static reference set in init to the latest instance, so other classes can reach this screen.
	 */
	public static Activity instanceComboBuyActivity;
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * on the UI thread; worker threads only pass results to it.
	 */
	private MyHandler handler =new MyHandler();
	private HttpUtil httputil;
	private String Access_Token;//授权码
	private SharePreferencesUtil sp;//存储授权码工具类
	private JSONObject jsonObject;
	private String jsonObjects;
	/**
	 * The adapter holds this same list object, so the handler clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<ComboBuyData> mComboList;//套餐集合
	private ComboBuyAdpter mComboBuyAdpter;
	/**
	 * Private preferences file named "combo", which ComboDetailsActivity also opens to read and
	 * add purchase fields.
	 */
	private SharePreferencesUtil mComboUtils;//存储套餐工具类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because init uses mComboListView, which stays null until it is
		// injected.
		ViewUtils.inject(this);
		init();
	}
	public void init(){
		instanceComboBuyActivity=this;
		httputil=ImApplication.getHttpClient();
		sp=new SharePreferencesUtil(getApplicationContext());
		Access_Token = sp.get("Access_Token");	
		mComboUtils = new SharePreferencesUtil(getApplicationContext(),"combo",MODE_PRIVATE);
		mComboList = new ArrayList<ComboBuyData>();
		mComboBuyAdpter = new ComboBuyAdpter(getApplicationContext(), mComboList);
		mComboListView.setAdapter(mComboBuyAdpter);
		mComboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ComboBuyActivity.this,ComboDetailsActivity.class);
				Bundle mBundle = new Bundle();
				// ComboDetailsActivity reads the tapped item back from the extras under the key
				// "combo".
				mBundle.putSerializable("combo", mComboList.get(position));
				intent.putExtras(mBundle);
				// Appending "" turns the name and price into strings, so a price of 30 is stored
				// as "30"; the logo URL is stored as it is.
				mComboUtils.getEditor().putString("ProductSkuName", mComboList.get(position).getSkuName()+"")
										.putString("UnitPrice", mComboList.get(position).getPrice()+"")
										.putString("SkuLogoUrl", mComboList.get(position).getSkuLogoUrl()).commit();
				startActivity(intent);
			}
		});
		jsonObject=new JSONObject();//添加网络请求参数
		try {
			jsonObject.putOpt("Access_Token",Access_Token);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// Indeterminate and not cancelable; the handler dismisses it when a list response (code 1)
		// or a failure (code -1) arrives.
		dialog=ProgressDialog.show(this,null,"Loading...", true, false);//网络请求中提示信息
		posts(jsonObject);//套餐列表
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();//关闭当前activity
			break;

		default:
			break;
		}
	}
	/**
	 * 套餐列表
	 */
	public void posts(final JSONObject jsonObject){
		// The request runs off the main thread, because Android rejects network calls on the UI
		// thread; any exception is sent to the handler as code -1.
		new Thread(new Runnable() {				
			@Override
			public void run() {			
				try {
					String str = httputil.getString("https://www.app-server.example/AppService/authGetProductSku", jsonObject);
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
	/**
	 * Dispatches on msg.what: 1 is the list response, -1 is a request failure, 2 is a refresh
	 * response.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			if(msg.what == 1){
				dialog.dismiss();
				String str = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str);
					// ResultNo 1 fills the list, -4 starts a token refresh, and any other value
					// shows ResultMsg.
					if(jsonObject.getInt("ResultNo")==1){
						// The same string is parsed again into ComboBuy, and its data list is
						// copied into mComboList.
						ComboBuy data = JSONUtil.json2Obj(str, ComboBuy.class);
						mComboList.clear();
						mComboList.addAll(data.getData());
						mComboBuyAdpter.notifyDataSetChanged();
					}else if(jsonObject.getInt("ResultNo")==-4){
						refreshToken();
					}else{
						Toast.makeText(ComboBuyActivity.this, jsonObject.getString("ResultMsg"), 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-1){
				Toast.makeText(ComboBuyActivity.this, "网络异常", 2).show();
				dialog.dismiss();
			}else if(msg.what ==2){
				try {
					String str = (String) msg.obj;	
					JSONObject json = new JSONObject(str);
					int ResultNo = json.getInt("ResultNo");
					String ResultMsg = json.getString("ResultMsg");
					if (ResultNo != 1) {
						dialog.dismiss();
						Toast.makeText(ComboBuyActivity.this, ResultMsg, 2).show();
					} else {
						String data = json.getString("Data");					
						JSONObject jsonData = new JSONObject(data);
						String Access_Token = jsonData.getString("Access_Token");
						String Refresh_Token = jsonData.getString("Refresh_Token");
						int Expirein = jsonData.getInt("Expirein");		
						// The retry passes the new token directly, so it does not depend on the
						// preferences write below.
						posts(new JSONObject().putOpt("Access_Token", Access_Token));
						Map<String, String> map = new HashMap<String,String>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						// Expirein is stored as text because the map given to sp.add holds only
						// strings.
						map.put("Expirein", String.valueOf(Expirein));
						sp.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
