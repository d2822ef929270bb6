/*
 * Shows a paged list of photo records fetched from the server and opens a detail screen for a
 * tapped record. Every fetch goes through getPZList on a worker thread. That thread stores the
 * parsed reply in the shared JsonObject field and posts a message whose type code tells the
 * handler how to merge it: 1 for the first load, 2 to append a page, 3 to replace the list after
 * pull-to-refresh. A ResultNo of -4 calls refreshToken, whose reply comes back as message 3 and,
 * on success, repeats the same request type. StartIndex and Length carry the paging window between
 * calls.
 */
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
import com.pelsabex.entity.PaiZhaoJiLuData;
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

public class PaiZhaoJiLv extends Activity implements CustomListView.OnLoadMoreListener,
		CustomListView.OnRefreshListener {
	private TextView tv;
	private MyAdapter adapter;
	private LinearLayout mNoSoundRecord;
	private TextView tv_wuwang;
	private ProgressDialog pdialog;
	private SharePreferencesUtil sp;
	private String Access_Token;
	private HttpUtil httputil;
	private CustomListView listView;
	/**
	 * Holds the latest parsed reply. A worker thread sets it just before posting its message, and
	 * the handler reads whatever reply was stored last.
	 */
	private JSONObject JsonObject;
	/**
	 * This same list instance is handed to MyAdapter, so rows added in JsonData and the clear on
	 * refresh show up after notifyDataSetChanged without rebuilding the adapter.
	 */
	private List<PaiZhaoJiLuData> lists = new ArrayList<PaiZhaoJiLuData>();
	/**
	 * Runs on the main thread. Message 1 carries a list reply with the request type in obj,
	 * message 3 a token-refresh reply with the type in arg1, and message -1 a request that threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
					int ResultNo = JsonObject.getInt("ResultNo");
					switch (ResultNo) {
					case 1:
						pdialog.dismiss();
						String jsonData = JsonObject.getString("Data");
						JSONArray JAdata = new JSONArray(jsonData);
						// This is the boxed Integer set in getPZList, and it decides whether the
						// rows are a first page, an appended page or a replacement.
						final int type = (Integer) msg.obj;
						switch (type) {

						case 1:
							// A first load with no rows swaps the list for the empty-record panel.
							if (JAdata.length() > 0)
								JsonData(JAdata);
							else{						
								listView.setVisibility(View.GONE);
								mNoSoundRecord.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							if (JAdata.length() > 0) {
								JsonData(JAdata);
							} else {
								// An empty page means the end was reached. Loading more stays off
								// until a refresh turns it back on.
								listView.setCanLoadMore(false);
								Toast.makeText(PaiZhaoJiLv.this, "没有更多数据了", 2)
										.show();
							}
							listView.onLoadMoreComplete();
							break;
						case 3:
							// A refresh replaces rather than appends, so clearing first keeps
							// earlier pages from being duplicated after the fresh first page.
							lists.clear();
							JsonData(JAdata);
							// Re-enables paging that an earlier empty page switched off.
							if (!listView.isCanLoadMore()) {
								listView.setCanLoadMore(true);
							}
							listView.onRefreshComplete();
							break;

						}
						break;
					case -1:
						pdialog.dismiss();
						Toast.makeText(PaiZhaoJiLv.this, "网络异常", 2).show();
						break;
					case -4:
						// The request type is passed along so the retry after a new token merges
						// its rows the same way.
						refreshToken((Integer) msg.obj);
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
					// Only a successful reply is saved and retried. Any other result keeps the old
					// token and leaves the list as it is.
					if (JsonObject.getInt("ResultNo") == 1) {
						RefreshTokenUtil.SaveToken(JsonObject.toString(), PaiZhaoJiLv.this);
						// getPZList reads the token from preferences itself, so the token just
						// saved is the one sent on the retry.
						getPZList(msg.arg1, Access_Token, getCurrentTime());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both completion calls run so that whichever spinner was active, refresh or
			// load-more, stops.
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
		};
	};
	/**
	 * Paging window: the first request asks for entries 0 to 9, each load-more adds Length (10,
	 * then 20), and onRefresh resets it to 0.
	 */
	private int StartIndex = 0;
	private int Length = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luyinjilv);
		initView();
		getPZList(1, Access_Token, getCurrentTime());
	}

	/**
	 * Shows a cancelable progress dialog, builds the request body from preferences and the paging
	 * fields, then posts it on a new thread. The reply reaches the handler as message 1 with the
	 * type in obj.
	 */
	private void getPZList(final int type, String Access_Token,
			final String CreateTime) {
		final JSONObject jsonObject = new JSONObject();
		pdialog = ProgressDialog.show(PaiZhaoJiLv.this, null, "Loading...",
				true, true);

		try {
			// The token is read at call time, so a token saved by refreshToken is picked up on the
			// next request.
			jsonObject.put("Access_Token", sp.get("Access_Token"));
			jsonObject.put("CategoryId", "20");
			jsonObject.put("Length", Length);
			jsonObject.put("StartIndex", StartIndex);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String json = httputil.getString(HttpManager.AppEvidList,
								jsonObject);
						try {
							// If the reply is not valid JSON, the error is only printed and no
							// message reaches the handler.
							JsonObject = new JSONObject(json);
							Message message = new Message();
							message.obj = type;
							message.what = 1;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						// If the request throws, the handler shows the no-network text, but only
						// when nothing is listed yet.
						Message message = handler.obtainMessage();
						message.what = -1;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current moment with a four-digit year first and a 24-hour clock.
	 */
	private String getCurrentTime() {
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}

	/**
	 * Posts the refresh token and device id on a new thread. The reply reaches the handler as
	 * message 3 with the original request type in arg1, and a failed request is only printed.
	 */
	private void refreshToken(final int type) {
		final JSONObject jsonObject = new JSONObject();
		
			try {
				jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
				jsonObject.put("DeviceId", ImApplication.DeviceId);
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String token = httputil.getString(HttpManager.refreshtoken,
									jsonObject);
							try {
								JsonObject = new JSONObject(token);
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Appends one row per array entry and shows the list while hiding both empty views. An entry
	 * without TakeTime or EvidenceCode throws JSONException, which stops the loop and skips the
	 * adapter update for that batch.
	 */
	private void JsonData(JSONArray JAdata) {
		try {
			listView.setVisibility(View.VISIBLE);
			tv_wuwang.setVisibility(View.GONE);
			mNoSoundRecord.setVisibility(View.GONE);
			for (int i = 0; i < JAdata.length(); i++) {
				JSONObject jsonItem = JAdata.getJSONObject(i);
				PaiZhaoJiLuData paizhao = new PaiZhaoJiLuData();
				String TakeTime = jsonItem.getString("TakeTime");
				String EvidenceCode = jsonItem.getString("EvidenceCode");
				if (jsonItem.has("EvidRecordViewUrl")) {
					String EvidRecordViewUrl = jsonItem
							.getString("EvidRecordViewUrl");
					paizhao.setEvidRecordViewUrl(EvidRecordViewUrl);
				}else{
					// A missing view URL becomes placeholder text, so the detail screen always
					// receives a string.
					paizhao.setEvidRecordViewUrl("没有地址");
				}
				paizhao.setTakeTime(TakeTime);
				paizhao.setEvidenceCode(EvidenceCode);
				lists.add(paizhao);
				
			}
			// The adapter is created on the first batch that reaches here and reused after that.
			if (adapter == null) {
				adapter = new MyAdapter(this, lists);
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
		tv_wuwang = (TextView) findViewById(R.id.tv_wuwang);
		tv.setText("拍照记录");
		mNoSoundRecord = (LinearLayout) findViewById(R.id.ll_nosound);
		listView = (CustomListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				PaiZhaoJiLuData paiZhaoJiLuData = lists.get(position - 1);
				Intent intent = new Intent(PaiZhaoJiLv.this, PaiZhaoXQ.class);
				// The key "EvicenceCode" must match the one PaiZhaoXQ reads from its intent.
				intent.putExtra("EvicenceCode",
						paiZhaoJiLuData.getEvidenceCode());
				intent.putExtra("EvidRecordViewUrl",
						paiZhaoJiLuData.getEvidRecordViewUrl());
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	public void onRefresh() {
		// Resets the window so the refresh asks for the first page again.
		StartIndex = 0;
		Length = 10;
		getPZList(3, Access_Token, getCurrentTime());
	}

	@Override
	public void onLoadMore() {
		// Advances by one page before requesting. For example, StartIndex 10 with Length 10
		// becomes 20.
		StartIndex += Length;
		getPZList(2, Access_Token, getCurrentTime());
	}

	/**
	 * Reads the activity's list through a shared reference. getItemId simply returns the position.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<PaiZhaoJiLuData> lists;

		public MyAdapter(Context context, List<PaiZhaoJiLuData> lists) {
			super();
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
			ViewHolder holder = null;

			// Inflates a row once and caches its two text views in a ViewHolder tag, so recycled
			// rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.paizhaojilu_item, null);
				holder.tv_TakeTime = (TextView) convertView
						.findViewById(R.id.tv_TakeTime);
				holder.tv_EvidenceCode = (TextView) convertView
						.findViewById(R.id.tv_EvidenceCode);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PaiZhaoJiLuData jiLu = lists.get(position);
			holder.tv_TakeTime.setText(jiLu.getTakeTime());
			holder.tv_EvidenceCode.setText(jiLu.getEvidenceCode());
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tv_EvidenceCode;
		public TextView tv_TakeTime;
	}
}
