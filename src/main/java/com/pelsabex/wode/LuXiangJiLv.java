/*
 * Shows a paged list of video records fetched from the server and opens a detail screen for the
 * one tapped. getLXList posts the page window (StartIndex, Length) on a worker thread and hands
 * the raw reply to the handler on the main thread. arg1 tags each reply with its request type: 1
 * for the first load, 2 for load-more and 3 for pull-to-refresh. The handler parses the reply, and
 * JsonData appends the rows to the shared lists that MyAdapter reads. A ResultNo of -4 starts
 * refreshToken, whose reply is stored in the shared JsonObject field; the same request type is
 * then issued again through the handler.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.entity.LvXiangData;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.RefreshTokenUtil;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuXiangJiLv extends Activity implements CustomListView.OnLoadMoreListener,CustomListView.OnRefreshListener{
	private TextView tv ;
	private CustomListView listView;
	private TextView tv_wuwang;
	private String Access_Token;
	/**
	 * Shared by JsonData, the adapter and the item click handler; rows are only appended, except
	 * on refresh (type 3), which clears them first, so the list holds every page from 0 up to the
	 * current StartIndex in order.
	 */
	private List<LvXiangData> lists = new ArrayList<LvXiangData>();
	/**
	 * Holds the last parsed reply; refreshToken writes it on its worker thread and the what==3
	 * branch reads it, so the token reply must be stored here before that message is sent.
	 */
	private JSONObject JsonObject;
	private HttpUtil httpUtil;
	private SharePreferencesUtil sp;
	private ProgressDialog pdialog;
	private MyAdapter adapter;
	private LinearLayout mNoSoundRecord;
	/**
	 * Runs on the main thread, so all list and view changes happen here; what is 1 for a list
	 * reply, 3 for a token refresh reply and -1 for a failed request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				try {
					String str =(String) msg.obj;
					JsonObject = new JSONObject(str);
					// A missing or non-integer ResultNo throws JSONException, which is only
					// logged, leaving the dialog showing.
					int ResultNo=JsonObject.getInt("ResultNo");
					
					switch(ResultNo){
					case -1:
						pdialog.dismiss();
						Toast.makeText(LuXiangJiLv.this, "网络异常", 2).show();
						break;
					case 1:
						pdialog.dismiss();
						
						String  jsonData = JsonObject.getString("Data");
						JSONArray JAdata = new JSONArray(jsonData);
						// arg1 carries the request type given to getLXList, so one handler serves
						// first load, load-more and refresh.
						int type = msg.arg1;
						
						switch(type){
						case 1://初始化
							// An empty first page shows the no-record panel instead of the list.
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							}else{
								listView.setVisibility(View.GONE);
								mNoSoundRecord.setVisibility(View.VISIBLE);
								
							}
							break;
						case 2://加载
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							}else{
								// An empty page means the server has no rows past StartIndex, so
								// load-more is turned off until the next refresh turns it back on.
								listView.setCanLoadMore(false);
								Toast.makeText(LuXiangJiLv.this, "没有更多数据了", 2).show();
							}
							// Called whether or not rows came back, so the footer always leaves
							// its loading state.
							listView.onLoadMoreComplete();
							break;
						case 3://刷新
							// Clearing before appending makes the refreshed page replace
							// everything, since onRefresh reset StartIndex to 0.
							lists.clear();
							JsonData(JAdata);
							if(!listView.isCanLoadMore()){
								listView.setCanLoadMore(true);
							}
							listView.onRefreshComplete();
							break;
						}
						break;
					case -4:
						// The dialog stays up here; the what==3 branch dismisses it, then
						// getLXList repeats the same request type with StartIndex unchanged.
						refreshToken(msg.arg1);
						break;
					// Any other ResultNo ends both list animations without changing the rows.
					default:
						pdialog.dismiss();
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 3) {
				// 刷新Token的回复: 成功则保存新Token,重新请求本次列表
				pdialog.dismiss();
				try {
					if (JsonObject.getInt("ResultNo") == 1) {
						RefreshTokenUtil.SaveToken(JsonObject.toString(), LuXiangJiLv.this);
						// getLXList reads the token from sp, so the token just saved is the one
						// the retry uses.
						getLXList(msg.arg1, Access_Token, getCurrentTime());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent when the HTTP call throws on the worker thread.
			if (msg.what == -1) {
				pdialog.dismiss();
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				// 已有记录时仍显示列表
				if (lists.isEmpty()) {
					// The offline message replaces the list only when nothing has been loaded yet.
					tv_wuwang.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}


		}

	};
	/**
	 * Page window sent with every request; after two load-mores StartIndex is 0+10+10=20, asking
	 * for rows 20 to 29.
	 */
	private int StartIndex = 0;
	private int Length = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luyinjilv);
		initView();
		getLXList(1, Access_Token, getCurrentTime());

	}
	private void getLXList(final int type,String access_Token, String time){
		final JSONObject jsonObject = new JSONObject();
		// Indeterminate and cancelable; the handler dismisses it when the reply is handled.
		pdialog = ProgressDialog.show(this, null, "Loading...", true,
				true);
		try {
			// The token comes from stored preferences, not from the access_Token argument.
			jsonObject.put("Access_Token", sp.get("Access_Token"));
			jsonObject.put("CategoryId", "22");
			jsonObject.put("Length", Length);
			jsonObject.put("StartIndex", StartIndex);
			// Network I/O runs off the main thread, and results come back only through handler
			// messages, so views are touched only on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str = httpUtil.getString(HttpManager.AppEvidList, jsonObject);
						Message message = handler.obtainMessage();
						message.what=1;
						message.obj=str;
						message.arg1=type;
						handler.sendMessage(message);
						Log.e("tag", str);
					} catch (Exception e) {
						// Any exception from the HTTP call becomes a what==-1 message, so the
						// handler can close the dialog and the list animations.
						Message message = handler.obtainMessage();
						message.what=-1;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getCurrentTime() {
		long s=System.currentTimeMillis();
		Date dt = new Date(s);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(dt);
	}
	/**
	 * Exchanges the stored Refresh_Token and the device id for new tokens; type travels in arg1 so
	 * the interrupted list request can be repeated.
	 */
	private void refreshToken(final int type)
	{
		final JSONObject jsonObject = new JSONObject();
	      try
	      {
	        jsonObject.put("Refresh_Token", this.sp.get("Refresh_Token"));
	        jsonObject.put("DeviceId", ImApplication.DeviceId);

	        new Thread(new Runnable()
	        {
	          public void run()
	          {
	            try
	            {
	              String str = LuXiangJiLv.this.httpUtil.getString(HttpManager.refreshtoken, jsonObject);
	              // Stored before the message is sent because the what==3 branch reads the reply
	              // from this field, not from the message.
	              LuXiangJiLv.this.JsonObject = new JSONObject(str);

	              Message message = new Message();
	              message.what = 3;
	              message.arg1 = type;
	              LuXiangJiLv.this.handler.sendMessage(message);
	            }
	            catch (JSONException e)
	            {
	              e.printStackTrace();
	            }
	            catch (Exception e)
	            {
	              e.printStackTrace();
	            }
	          }
	        }).start();
	      }
	      catch (JSONException e)
	      {
	        e.printStackTrace();
	      }
	}
	/**
	 * Appends each row as an LvXiangData and shows the list. The adapter is created on the first
	 * call and only notified after that, since it holds the same lists object.
	 */
	private void JsonData(JSONArray JAdata){
		listView.setVisibility(View.VISIBLE);
		tv_wuwang.setVisibility(View.GONE);
		mNoSoundRecord.setVisibility(View.GONE);
		try {
			for(int i=0;i<JAdata.length();i++){
				JSONObject jsonItem = JAdata.getJSONObject(i);
				LvXiangData jiLu = new LvXiangData();
				String BeginTime = jsonItem.getString("BeginTime");
				String EndTime = jsonItem.getString("EndTime");
				String EvidenceCode = jsonItem.getString("EvidenceCode");
				// A row without EvidRecordViewUrl gets a placeholder text, which the detail screen
				// then receives as its URL.
				if(jsonItem.has("EvidRecordViewUrl")){
					String EvidRecordViewUrl = jsonItem.getString("EvidRecordViewUrl");
					jiLu.setEvidRecordViewUrl(EvidRecordViewUrl);
				}else{
					jiLu.setEvidRecordViewUrl("没有地址");
				}
				jiLu.setBeginTime(BeginTime);
				jiLu.setEndTime(EndTime);
				jiLu.setEvidenceCode(EvidenceCode);
				lists.add(jiLu);
				
			}
			if (adapter == null) {  
				adapter = new MyAdapter(LuXiangJiLv.this, lists);  
				listView.setAdapter(adapter);  
				} else {
				adapter.notifyDataSetChanged();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initView(){
		httpUtil=ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(this);	
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("录像记录");
		listView = (CustomListView) findViewById(R.id.lv_list);
		mNoSoundRecord=(LinearLayout) findViewById(R.id.ll_nosound);
		listView.setOnRefreshListener(LuXiangJiLv.this);
		listView.setOnLoadListener(LuXiangJiLv.this);
		tv_wuwang = (TextView) findViewById(R.id.tv_wuwang);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one, so the row at position 1 maps to lists[0].
				LvXiangData lvXiangData = lists.get(position - 1);
				Intent intent = new Intent(LuXiangJiLv.this,
						LuXiangJiLvXQ.class);
				intent.putExtra("EvicenceCode", lvXiangData.getEvidenceCode());
				intent.putExtra("EvidRecordViewUrl",
						lvXiangData.getEvidRecordViewUrl());
				startActivity(intent);
			}

		});
	}
	@Override
	public void onRefresh() {
		//刷新
		StartIndex=0;
		// Resetting the window makes the refresh fetch the first page again, e.g. StartIndex 20
		// goes back to 0.
		Length=10;
		getLXList(3,Access_Token,getCurrentTime());
	}
	@Override
	public void onLoadMore() {//加载更多数据
			// Advances to the next page before the request, e.g. 0 to 10 with Length 10.
			StartIndex += Length;
			getLXList(2,Access_Token,getCurrentTime());
	}
	/**
	 * Reads the activity's lists through its own reference, so notifyDataSetChanged picks up
	 * appended or cleared rows without re-binding.
	 */
	class MyAdapter extends BaseAdapter{
		private Context context;
		private List<LvXiangData> lists;
		public MyAdapter(Context context,List<LvXiangData> lists){
			this.context=context;
			this.lists=lists;
			
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;  
			// Each row view is inflated once and then reused; the ViewHolder tag avoids repeating
			// findViewById on recycled views.
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView=LayoutInflater.from(context).inflate(R.layout.luyinjilv_item, null);  
				holder.tv_BeginTime = (TextView) convertView.findViewById(R.id.tv_BeginTime);
				holder.tv_EndTime  = (TextView) convertView.findViewById(R.id.tv_EndTime);
				holder.tv_EvidenceCode  = (TextView) convertView.findViewById(R.id.tv_EvidenceCode);
				convertView.setTag(holder);  
			} else {  
				holder = (ViewHolder) convertView.getTag();  
			}
			LvXiangData jiLu = lists.get(position);
			holder.tv_BeginTime.setText(jiLu.getBeginTime());
			holder.tv_EndTime.setText(jiLu.getEndTime());
			holder.tv_EvidenceCode.setText(jiLu.getEvidenceCode());
			return convertView;  
		}
		
	}
	 /**
	  * Caches one row's three text views, stored as the row view's tag.
	  */
	 class ViewHolder {  
			public TextView tv_BeginTime;//开始时间
			public TextView tv_EndTime;//结束时间
			public TextView tv_EvidenceCode ;//录像编号
    	 }		

}
