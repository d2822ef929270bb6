package com.pelsabex.wode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.RefreshTokenUtil;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.CustomListView;
import com.pelsabex.util.ui.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件记录
 */
public class FileJiLu extends Activity implements CustomListView.OnLoadMoreListener,
		CustomListView.OnRefreshListener {
	private SharePreferencesUtil sp;
	private CustomListView listView;
	private MyAdapter adapter;
	private List<FileData> lists = new ArrayList<FileData>();
	private HttpUtil httputil;
	private JSONObject JsonObject;
	private ProgressDialog dialog,pdialog;
	private String Access_Token;
	private LinearLayout mNoSoundRecord;
	private TextView tv, tv_wuwang;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. what 1 carries a list response; what 3 a token refresh reply; what -1 means
	 * the request threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					int ResultNo = JsonObject.getInt("ResultNo");
					switch (ResultNo) {
					case -1:
						pdialog.dismiss();
						Toast.makeText(FileJiLu.this, "网络异常", 2)
								.show();
						break;
					case -4:
						refreshToken((Integer) msg.obj);
						break;
					case 1:
						pdialog.dismiss();

						String jsonData = JsonObject
								.getString("Data");
						JSONArray JAdata = new JSONArray(jsonData);
						// obj is the type given to getWJList: 1 first load, 2 load more, 3
						// pull-to-refresh.
						int type = (Integer) msg.obj;
						switch (type) {
						case 1:
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							} else {
								listView.setVisibility(View.GONE);
								mNoSoundRecord.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							} else {
								// An empty page stops further paging until a pull-to-refresh turns
								// it back on.
								listView.setCanLoadMore(false);
								Toast.makeText(FileJiLu.this, "没有更多数据了",
										2).show();
							}

							listView.onLoadMoreComplete();
							break;
						case 3:
							// A refresh replaces the whole list, so old rows are cleared before
							// the first page is appended.
							lists.clear();
							JsonData(JAdata);
							if (!listView.isCanLoadMore()) {
								listView.setCanLoadMore(true);
							}
							listView.onRefreshComplete();
							break;
						}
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
						RefreshTokenUtil.SaveToken(JsonObject.toString(), FileJiLu.this);
						getWJList(msg.arg1, Access_Token, getCurrentTime());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == -1) {
				pdialog.dismiss();
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				// 已有记录时仍显示列表
				if (lists.isEmpty()) {
					tv_wuwang.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

		}

	};
	// 列表加载的开始位置
	private int StartIndex = 0;
	// 列表加载多少条数据
	private int Length = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luyinjilv);
		// 初始控件
		initView();
		// 获取文件列表
		getWJList(1, Access_Token, getCurrentTime());
	}

	/*
	 * 获取文件列表
	 */
	private void getWJList(final int type, final String access_Token,
			final String time) {
		final JSONObject jsonObject = new JSONObject();
		pdialog = ProgressDialog.show(FileJiLu.this,
				null, "Loading...",true, true);
		
		try {
			jsonObject.put("Access_Token", sp.get("Access_Token"));//通信用的证书
			jsonObject.put("CategoryId", "23");
			jsonObject.put("Length", Length);//每次加载长度
			jsonObject.put("StartIndex", StartIndex);//每次加载开始的位置
			
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						String str = httputil.getString(
								HttpManager.AppEvidList, jsonObject);
						try {
							// The response goes into the shared JsonObject field, which the
							// handler reads once the message arrives.
							JsonObject = new JSONObject(str);

							Message message = new Message();
							message.obj = type;
							message.what = 1;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						// Any network or I/O failure shows the no-network text in place of the
						// list.
						Message message = handler.obtainMessage();
						message.what = -1;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/* 获取当前时间 */
	private String getCurrentTime() {
		// Local time as "yyyy-MM-dd HH:mm:ss" on a 24-hour clock.
		long s = System.currentTimeMillis();
		Date dt = new Date(s);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String mTime = dateFormat.format(dt);
		return mTime;

	}


	private void refreshToken(final int type) {

		// Sends Refresh_Token and the device id; the reply is stored in JsonObject and posted as
		// what 3, with the list request's type in arg1.
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str = httputil.getString(HttpManager.refreshtoken,
								jsonObject);
						try {
							JsonObject = new JSONObject(str);
							Message message = new Message();
							message.what = 3;
							message.arg1 = type;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 解析文件列表数据 */
	private void JsonData(JSONArray JAdata) {
		try {
			listView.setVisibility(View.VISIBLE);
			mNoSoundRecord.setVisibility(View.GONE);
			for (int i = 0; i < JAdata.length(); i++) {
				JSONObject jsonItem = JAdata.getJSONObject(i);
				FileData file = new FileData();
				// FileName and EvidenceCode are required. A missing one throws and ends the loop;
				// items already added stay in lists, but the adapter is not notified.
				String FileName = jsonItem.getString("FileName");
				String EvidenceCode = jsonItem.getString("EvidenceCode");
				String EvidRecordViewUrl;
				if(jsonItem.has("EvidRecordViewUrl")){
				 EvidRecordViewUrl = jsonItem
						.getString("EvidRecordViewUrl");
				file.setEvidRecordViewUrl(EvidRecordViewUrl);
				}else{
					// A missing EvidRecordViewUrl is stored as the text "没有地址", never null.
					file.setEvidRecordViewUrl("没有地址");
					
				}
				
				file.setFileName(FileName);
				file.setEvidenceCode(EvidenceCode);
				lists.add(file);
			}
			// The adapter holds this same lists instance, so after the first batch a change
			// notification is enough.
			if (adapter == null) {
				adapter = new MyAdapter(FileJiLu.this, lists);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {

		httputil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(this);
		Access_Token = sp.get("Access_Token");

		tv = (TextView) findViewById(R.id.tv);
		tv.setText("文件记录");
		tv_wuwang = (TextView) findViewById(R.id.tv_wuwang);
		mNoSoundRecord = (LinearLayout) findViewById(R.id.ll_nosound);
		listView = (CustomListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List view positions run one ahead of lists, so position 1 is lists item 0.
				FileData filedata = lists.get(position - 1);
				Intent intent = new Intent(FileJiLu.this,
						FileXQ.class);
				intent.putExtra("FileData", filedata);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(FileJiLu.this);

	}

	/* 下拉刷新 */
	@Override
	public void onRefresh() {
		StartIndex = 0;
		Length = 10;

		getWJList(3, Access_Token, getCurrentTime());

	}

	/* 上拉加载 */
	@Override
	public void onLoadMore() {
		// The offset advances before the request: 0, then 10, then 20 with Length 10. onRefresh
		// resets it to 0.
		StartIndex += Length;
		getWJList(2, Access_Token, getCurrentTime());
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<FileData> lists;

		public MyAdapter(Context context, List<FileData> lists) {
			this.context = context;
			this.lists = lists;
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
			ViewHolder holder;

			// Rows are recycled, and each row's ViewHolder is kept in its view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_item, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FileData jiLu = lists.get(position);
			TextView textView;
			// 文件名
			textView = holder.getTextView(R.id.tv_FileName);
			textView.setText(jiLu.getFileName());
			return convertView;
		}

	}
}
