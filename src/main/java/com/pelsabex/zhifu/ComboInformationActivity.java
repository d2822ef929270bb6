/*
 * Shows the user's current package. initData posts the stored access token on a worker thread, and
 * MyHandler, on the main thread, either fills the views or shows the no-data layout from the
 * reply. A reply code of -4 makes the handler request new tokens. When that reply arrives as
 * what=2, the handler stores the tokens and posts the package request again, so the flow loops
 * back through the same handler. A "result" extra from the caller is shown as a payment toast, and
 * a static field keeps the latest instance so another screen can close it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.InformationAdpter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.R;
import com.pelsabex.entity.ComboInformation;
import com.pelsabex.entity.InformationMap;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.JSONUtil;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.StringToTime;
import com.pelsabex.util.ui.NoScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐信息
 */
public class ComboInformationActivity extends Activity{
	private HttpUtil httputil;
	/**
	 * Set to this in initData. After a successful payment, ComboPayActivity finishes the instance
	 * held here if it is not null.
	 */
	public static ComboInformationActivity mComboInformationInstance;
	private String Access_Token;
	/**
	 * Created while the activity is built on the main thread, so messages sent by the worker
	 * threads are handled on the UI thread.
	 */
	protected MyHandler handler = new MyHandler();
	private SharePreferencesUtil sp;
	@ViewInject(R.id.information_imageview) private ImageView mProductImageView;
	@ViewInject(R.id.productname_textview) private TextView mProductTextView;
	@ViewInject(R.id.productdesc_textview) private TextView mProductDescTextView;//产品描述
	@ViewInject(R.id.starttime_textview) private TextView mStartTextView;
	@ViewInject(R.id.endtime_textview) private TextView mEndTextView;
	@ViewInject(R.id.zhanghu_textview) private TextView mZhanghuTextView;
	@ViewInject(R.id.huancun_textview) private TextView mHuancunTextView;
	@ViewInject(R.id.tiaoshu_textview) private TextView mTiaoshuTextView;
	@ViewInject(R.id.combo_commit_button) private Button mRechargeButton;//充值
	@ViewInject(R.id.nodata_relativelayout)private RelativeLayout noDataRelativeLayout;//无套餐时出现
	@ViewInject(R.id.data_scrollview) private ScrollView mScrollView;
	@ViewInject(R.id.extra_textview) private TextView mExtraTextView;
	/**
	 * Shared by reference with the adapter, so appending rows and calling notifyDataSetChanged
	 * refreshes the list.
	 */
	private ArrayList<InformationMap> mInformationMaps;
	private InformationAdpter mInformationAdpter;
	private NoScrollListView mNoScrollListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo_information);
		// Must follow setContentView, because the injected views are looked up in the layout just
		// set.
		ViewUtils.inject(this);
		initData();
	}

	public void initData(){
		mComboInformationInstance = this;
		httputil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(getApplicationContext());
		// If no token is stored, putOpt below with a null value leaves the key out of the request.
		Access_Token = sp.get("Access_Token");
		JSONObject json=new JSONObject();//拼接入参
		try {
			json.putOpt("Access_Token", Access_Token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Indeterminate and not cancelable by the user. It is dismissed when the first package
		// reply or a network failure reaches the handler.
		dialog = ProgressDialog.show(this, null, "Loading...",true,
				false);
		// The request starts before the list and adapter below exist. Its reply is handled on the
		// main thread only after onCreate returns, so mInformationMaps is ready by then.
		posts(json);


		// ComboPayActivity puts "success" here after a completed payment.
		result = getIntent().getStringExtra("result");
		if (result != null) {
			showMsg(result);
		}
		mInformationMaps = new ArrayList<InformationMap>();
		mNoScrollListView = (NoScrollListView) findViewById(R.id.information_noscrolllistview);
		mInformationAdpter = new InformationAdpter(getApplicationContext(),mInformationMaps);
		mNoScrollListView.setAdapter(mInformationAdpter);

	}
	/**
	 * Routes clicks by view id: back closes the screen, and the two commit buttons open the
	 * recharge and purchase screens.
	 */
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.combo_commit_button:
				Intent intents = new Intent(ComboInformationActivity.this,OnlineRechargeActivity.class);
				startActivity(intents);
				break;
			case R.id.combo_commit_button2:
				Intent intent = new Intent(ComboInformationActivity.this,ComboBuyActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}
	/**
	 * 获取套餐
	 * @param jsonObject
	 */
	public void posts(final JSONObject jsonObject){
		// The network call runs off the main thread. Any exception sends what=-1 with no payload
		// instead of a reply.
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					result = httputil.getString("https://service.example/AppService/findCurrentProductInfo", jsonObject);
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
	private ProgressDialog dialog;
	private String result;

	/**
	 * Message codes: 1 is the package reply, -1 is a request failure, 2 is the token refresh
	 * reply.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==1){
				dialog.dismiss();
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int ResultNo = jsonObject.getInt("ResultNo");
					if (ResultNo==1) {
						noDataRelativeLayout.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
						ComboInformation data = JSONUtil.json2Obj(result, ComboInformation.class);
						// Each map entry becomes one title/details row. Rows are appended to the
						// existing list, not replacing it.
						Map<String, String> map = data.getData().getUserCostUnitMap();
						//遍历map中的键
						for (Map.Entry<String, String> entry : map.entrySet()) {
							System.out.println("key= " + entry.getKey() + " and value= "   + entry.getValue());
							InformationMap mInformationMap = new InformationMap();
							mInformationMap.setTitle(entry.getKey());
							mInformationMap.setDetails(entry.getValue());
							mInformationMaps.add(mInformationMap);
						}
						mInformationAdpter.notifyDataSetChanged();

						// A success reply with an empty or blank productId still counts as no
						// package. The rows above are added, but the scroll view holding them is
						// hidden.
						if (data.getData().getProductId()==null || data.getData().getProductId().trim().length() == 0) {
							noDataRelativeLayout.setVisibility(View.VISIBLE);//没数据
							mScrollView.setVisibility(View.GONE);
							return;
						}
						mProductTextView.setText(data.getData().getProductName());
						mProductDescTextView.setText(data.getData().getProductDesc());
						if (data.getData().getStartTime()!=null && data.getData().getStartTime().trim().length() != 0) {
							// The server time is parsed with this pattern and reformatted as year,
							// month and day by getUserDate.
							mStartTextView.setText(getUserDate(data.getData().getStartTime(), "yyyy-MM-dd hh:mm:ss"));
						}
						if (data.getData().getEndTime()!=null && data.getData().getEndTime().trim().length() != 0) {
							mEndTextView.setText(getUserDate(data.getData().getEndTime(), "yyyy-MM-dd hh:mm:ss"));
						}else{
							// A missing or blank end time is shown as a permanent package.
							mEndTextView.setText("永久");
						}
						mZhanghuTextView.setText(data.getData().getRemainderAmount());
						mHuancunTextView.setText(data.getData().getMaxCreditAmount());

						ImageLoader. getInstance().displayImage(data.getData().getSkuLogoUrl(),mProductImageView);
					}else if (ResultNo==-4) {
						refreshToken();
					}else if (ResultNo==-3) {
						noDataRelativeLayout.setVisibility(View.VISIBLE);//没数据
						mScrollView.setVisibility(View.GONE);
						Toast.makeText(ComboInformationActivity.this, jsonObject.getString("ResultMsg"), 2).show();
					}else{

						noDataRelativeLayout.setVisibility(View.VISIBLE);//没数据
						mScrollView.setVisibility(View.GONE);
						Toast.makeText(ComboInformationActivity.this, jsonObject.getString("ResultMsg"), 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == -1) {
				Toast.makeText(ComboInformationActivity.this, "网络异常", 2).show();
				dialog.dismiss();
				noDataRelativeLayout.setVisibility(View.VISIBLE);//没数据
				mScrollView.setVisibility(View.GONE);
			}else if (msg.what ==2) {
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
						JSONObject jsonObject = new JSONObject();
						jsonObject.putOpt("Access_Token",Access_Token);
						// This reply arrives as what=1 again and takes the normal display path.
						posts(jsonObject);

						Map<String, String> map = new HashMap<String, String>();
						map.put("Access_Token", Access_Token);
						map.put("Refresh_Token", Refresh_Token);
						map.put("Expirein", String.valueOf(Expirein));
						sp.add(map);
					}else{
						dialog.dismiss();
						noDataRelativeLayout.setVisibility(View.VISIBLE);//没数据
						mScrollView.setVisibility(View.GONE);
						Toast.makeText(ComboInformationActivity.this, ResultMsg, 2).show();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Sends the stored refresh token and device id. Only a reply is passed on, as what=2; an
		 * exception is printed and no message is sent.
		 */
		private void refreshToken() {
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
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Maps the four payment result strings to toasts. Any other string shows nothing.
	 */
	public void showMsg(String title) {
		if (title.equals("success")){
			 Toast.makeText(ComboInformationActivity.this, "支付成功", 2).show();
		}else if(title.equals("fail")){
			 Toast.makeText(ComboInformationActivity.this, "支付失败", 2).show();
		}else if(title.equals("cancel")){
			 Toast.makeText(ComboInformationActivity.this, "你取消支付了", 2).show();
		}else if(title.equals("invalid")){
			 Toast.makeText(ComboInformationActivity.this, "支付插件未安装", 2).show();
		}
	}
	/**
	 * 转换时间
	 * @param getdate
	 * @param style
	 * @return
	 */
	public String getUserDate(String getdate,String style) {
		// Parses with the given pattern, then formats as year, month and day.
		String time = StringToTime.getTime(getdate, style);
		String dateTime = StringToTime.getStrTime(time, "yyyy年MM月dd日");
		return dateTime;
	}
	}
