/*
 * Shows the user's recharge history as a paged pull-to-refresh list. init builds one request
 * object holding the token, StartIndex and Length, then calls posts, which sends it on the app's
 * executor. The reply goes to MyHandler tagged by mode: mode 0 replaces the list and mode 2
 * appends to it. A ResultNo of -4 refreshes the token and resends the same shared jsonObject in
 * the same mode. The jsonObject and StartIndex fields are shared by onRefresh, onLoadMore and
 * those retries, so each request changes them before posting.
 */
package com.pelsabex.zhifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.adapter.RechargeRecordAdpter;
import com.pelsabex.R;
import com.pelsabex.entity.RechargeRecord;
import com.pelsabex.entity.RechargeRecordData;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.JSONUtil;
import com.pelsabex.util.RefreshTokenUtil;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.CustomListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录界面
 *
 */
public class RechargeRecordActivity extends Activity implements
		CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener {
	
	private HttpUtil httputil;
	private SharePreferencesUtil sp;

	/**
	 * Read once in init; posts overwrites the token in the request with the value currently saved
	 * before each send.
	 */
	private String Access_Token;
	private ProgressDialog dialog;

	private RechargeRecordAdpter mRechargeRecordAdpter;
	private CustomListView mRechargeCustomListView;
	private ArrayList<RechargeRecordData> rechargeRecordData;

	/**
	 * One reused request body; onRefresh and onLoadMore change its fields, and token-refresh
	 * retries resend it unchanged.
	 */
	private JSONObject jsonObject;
	/**
	 * Offset of the first record requested. It moves by Length on each load-more (0, 10, 20), is
	 * reset to 0 on refresh, and steps back by Length when a load-more fails.
	 */
	private int StartIndex = 0;
	private int Length = 10;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	protected MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_record_linearlayout);
		init();
	}

	public void init() {
		httputil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(getApplicationContext());
		Access_Token = sp.get("Access_Token");
		
		// This list is passed to the adapter; the handlers change it in place and then call
		// notifyDataSetChanged.
		rechargeRecordData=new ArrayList<RechargeRecordData>();
		mRechargeCustomListView = (CustomListView) findViewById(R.id.recharge_record_customlistview);
		mRechargeRecordAdpter = new RechargeRecordAdpter(getApplicationContext(),rechargeRecordData);
		mRechargeCustomListView.setOnRefreshListener(this);
		mRechargeCustomListView.setOnLoadListener(this);
		mRechargeCustomListView.setAutoLoadMore(true);
		mRechargeCustomListView.setAdapter(mRechargeRecordAdpter);
		Log.i("====", mRechargeRecordAdpter.getCount()+"");
		Log.i("====", mRechargeCustomListView.getCount()+"");
		
		jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("Access_Token", Access_Token);
			jsonObject.putOpt("StartIndex", StartIndex);
			jsonObject.putOpt("Length", Length);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Non-cancelable indeterminate dialog; it is dismissed when the reply or error message for
		// this request is handled.
		dialog = ProgressDialog.show(this, null, "Loading...", true, false);
		posts(jsonObject, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes: 1 is a first-page or refresh reply, 3 is a load-more reply, -1 is a request
	 * exception with the mode in arg1, and 2 is a token-refresh failure carrying its text.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String string = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(string);
					// ResultNo 1 is success, -4 is treated as an expired token, and any other
					// value shows ResultMsg.
					if (jsonObject.getInt("ResultNo") == 1) {
						RechargeRecord RecordList = JSONUtil.json2Obj(string,RechargeRecord.class);
						ArrayList<RechargeRecordData> RecordData = RecordList.getData();
						if (RecordData != null && RecordData.size() > 0) {
							mRechargeCustomListView.setVisibility(View.VISIBLE);
							// A refresh discards any pages appended earlier and keeps only the new
							// first page.
							rechargeRecordData.clear();
							rechargeRecordData.addAll(RecordData);
							mRechargeRecordAdpter.notifyDataSetChanged();
							// Turns load-more back on, since an earlier empty page may have
							// switched it off, and ends the pull-down animation.
							RefreshData();
						} else {
							mRechargeCustomListView.setVisibility(View.GONE);
						}
						dialog.dismiss();
					}
					else if (jsonObject.getInt("ResultNo") == -4) {
						// The dialog stays up here; the resend or the failure message that follows
						// dismisses it.
						RefreshTokenUtil.refreshToken(getApplicationContext(),
								new RefreshTokenUtil.ReturnResultsListener() {
									@Override
									public void ReturnResultsSuccess() {
										posts(RechargeRecordActivity.this.jsonObject, 0);
									}

									@Override
									public void ReturnResultsFail(String Results) {
										Message message = new Message();
										message.what = 2;
										message.obj = Results;
										handler.sendMessage(message);
									}
								});
					} else {
						Toast.makeText(RechargeRecordActivity.this, jsonObject.getString("ResultMsg"), 2).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				
			} else if (msg.what == -1) {
				Toast.makeText(RechargeRecordActivity.this, "网络异常", 2)
						.show();
				dialog.dismiss();
				// 结束刷新或加载,加载更多失败时退回原来的页
				mRechargeCustomListView.onRefreshComplete();
				mRechargeCustomListView.onLoadMoreComplete();
				// arg1 2 marks a failed load-more; undoing the increment lets the next attempt ask
				// for the same page, e.g. 10 goes back to 0.
				if (msg.arg1 == 2) {
					StartIndex -= Length;
				}
			}else if (msg.what == 2) {
				Toast.makeText(RechargeRecordActivity.this, (String) msg.obj, 2).show();
				Log.e("====", (String) msg.obj);
				dialog.dismiss();
			}
			else if (msg.what == 3) {
				String string = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(string);
					if (jsonObject.getInt("ResultNo") == 1) {
						RechargeRecord RecordList = JSONUtil.json2Obj(string,RechargeRecord.class);
						ArrayList<RechargeRecordData> RecordData = RecordList.getData();
						if (RecordData != null && RecordData.size() > 0) {
							// Appends after the rows already shown.
							rechargeRecordData.addAll(RecordData);
							mRechargeRecordAdpter.notifyDataSetChanged();
							mRechargeCustomListView.onLoadMoreComplete();
						} else {
							// A successful but empty page means no more records, so load-more is
							// switched off.
							LoadMore();
						}
						dialog.dismiss();
					}
					else if (jsonObject.getInt("ResultNo") == -4) {
						RefreshTokenUtil.refreshToken(getApplicationContext(),
								new RefreshTokenUtil.ReturnResultsListener() {
									@Override
									public void ReturnResultsSuccess() {
										// Mode 2 again, so the retried reply is appended at the
										// already advanced StartIndex.
										posts(RechargeRecordActivity.this.jsonObject, 2);
									}

									@Override
									public void ReturnResultsFail(String Results) {
										Message message = new Message();
										message.what = 2;
										message.obj = Results;
										handler.sendMessage(message);
									}
								});
					} else {
						Toast.makeText(RechargeRecordActivity.this, jsonObject.getString("ResultMsg"), 2).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					mRechargeCustomListView.onLoadMoreComplete();
				}
				
			}
		}
	}

	/**
	 * Sends the request on the shared executor so the blocking HTTP call stays off the UI thread.
	 * Mode 0 posts code 1 and mode 2 posts code 3; any other mode posts nothing on success. Any
	 * exception posts -1 with arg1 set to the mode.
	 */
	public void posts(final JSONObject jsonObject, final int i) {
		ImApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					jsonObject.put("Access_Token", sp.get("Access_Token")); // 令牌刷新后用已保存的新令牌重发
					String url = "https://www.service.example/AppService/authGetRechargeLogs";
					String response = httputil.getString(url, jsonObject);
					Log.e("=========", response);
					if (i == 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
					}else if(i==2){
						Message msg = new Message();
						msg.what = 3;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = i;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called after a non-empty first page or refresh arrives.
	 */
	public void RefreshData() {
		if (!mRechargeCustomListView.isCanLoadMore()) {
			mRechargeCustomListView.setCanLoadMore(true);
		}
		// 拉下刷新完成对调这个方法
		mRechargeCustomListView.onRefreshComplete();
	}

	/**
	 * Called when a load-more page comes back empty.
	 */
	public void LoadMore() {
		mRechargeCustomListView.setCanLoadMore(false);
		Toast.makeText(this, "没有更多数据了", 2).show();
		mRechargeCustomListView.onLoadMoreComplete(); // 加载更多完成调用这个方法

	}

	@Override
	public void onRefresh() {
		// Each refresh shows a new dialog and replaces the reference held in dialog.
		dialog = ProgressDialog.show(this, null, "Loading...", true, false);

		// Refresh always restarts from the first record.
		StartIndex = 0;
		try {
			jsonObject.putOpt("Access_Token", Access_Token);
			jsonObject.putOpt("StartIndex", StartIndex);
			jsonObject.putOpt("Length", Length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		posts(jsonObject, 0);
	}

	@Override
	public void onLoadMore() {
		dialog = ProgressDialog.show(this, null, "Loading...", true, false);

		// Advances to the next page before sending, e.g. from 0 to 10 when Length is 10.
		StartIndex += Length;
		try {
			jsonObject.putOpt("Access_Token", Access_Token);
			jsonObject.putOpt("StartIndex", StartIndex);
			jsonObject.putOpt("Length", Length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		posts(jsonObject, 2);
	}

}
