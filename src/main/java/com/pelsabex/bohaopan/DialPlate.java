/*
 * A dial pad fragment: the digit buttons append to a number field, and each change filters the
 * stored call records by number prefix into the list below. On creation it loads all
 * CallRecordData rows, newest first, on a background task and shows them, or shows an empty-state
 * layout when there are none. Tapping a record or the call button sets a display name, then
 * startCalling posts the dialled number to a URL read from preferences on a worker thread.
 * MyHandler receives the outcome on the main thread, starts a phone call and saves a new record.
 * The fields strNumber and name carry the number and name from the click to the handler.
 */
package com.pelsabex.bohaopan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.CallRecordData;
import com.pelsabex.entity.PersonData;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialPlate extends Fragment implements View.OnClickListener {
	private View rootView;
	private TextView mTextContent;
	private ListView mListView;

	private int type=1;

	/**
	 * Full history filled by MyAsyncTask; the text watcher filters this list, so until loading has
	 * produced rows typing leaves the list as it is.
	 */
	private List<CallRecordData> callrecords = new ArrayList<CallRecordData>();
	private ArrayList<CallRecordData> searchRecords = new ArrayList<CallRecordData>();// 数字搜索后
	private MyHandler myhandler = new MyHandler();
	private String strNumber;
	private TextView mTextCall;
	private TextView mTextDelete;
	/**
	 * Created just before the worker thread starts and dismissed by MyHandler for both message
	 * kinds.
	 */
	private ProgressDialog dialog;
	private String name;
	private HttpUtil httpUtil;
	private SharePreferencesUtil preferencesUtil;
	private LinearLayout mNoRecord;
	/**
	 * Static so showBohaopan can toggle it without an instance; it stays null until a view has
	 * been created.
	 */
	private static LinearLayout bohaopan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialplate, container, false);
		initialize(this.getActivity().getApplicationContext());
		return rootView;

	}

	/**
	 * Helpers are set up first, then the views are wired, then the history load starts; the load
	 * must follow initView because onPostExecute writes into mListView and mNoRecord.
	 */
	public void initialize(Context mContext) {
		preferencesUtil=new SharePreferencesUtil(getActivity());
		httpUtil=ImApplication.getHttpClient();
		initView();
    	MyAsyncTask asyncTask=new MyAsyncTask();
    	asyncTask.execute("");
	}

	private void initView() {
		mNoRecord = (LinearLayout) rootView.findViewById(R.id.ll_norecord);
		mListView = (ListView) rootView.findViewById(R.id.lvdialplate);
		bohaopan=(LinearLayout) rootView.findViewById(R.id.include);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CallRecordData cord = (CallRecordData) parent.getItemAtPosition(position);
				// Records with a null number or the literal "未知" value are refused with a toast;
				// an accepted record's own name is reused instead of being looked up again.
				if (cord.getNumber()!=null&&!cord.getNumber().equals("未知")) {
					String str = cord.getNumber();
					if (!TextUtils.isEmpty(str)) {
						name = cord.getName();
						strNumber = str;
						startCalling(strNumber);
					} else {
						Toast.makeText(getActivity(), "号码为空，不能拨打!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(), "号码为空，不能拨打!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		mTextContent = (TextView) rootView.findViewById(R.id.tv_content);
		mTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The trimmed text is matched as a prefix, so an empty field matches every record
				// with a non-empty number; deleting the last digit therefore lists the full
				// history again through the search adapter.
				String str = s.toString().trim();
				if (!str.isEmpty()) {

				}
				// searchRecords is the same list the search adapter holds, so clearing it also
				// empties whatever that adapter is currently showing.
				searchRecords.clear();
				// With no history loaded the adapter is left untouched, so the empty-state layout
				// stays visible.
				if (callrecords.size() > 0) {
					for (CallRecordData pd : callrecords) {
						String num = pd.getNumber();
						if (!TextUtils.isEmpty(num)) {
							if (num != null && num.startsWith(str)) {
								searchRecords.add(pd);
							}
						}
					}
					// A new adapter is built on every change, always around the same searchRecords
					// list.
					DialplateSearchAdapter searchAdapter = new DialplateSearchAdapter(
							getActivity(), searchRecords);
					mListView.setAdapter(searchAdapter);
				}
			}
		});
		mTextCall = (TextView) rootView.findViewById(R.id.btn_call_out);
		mTextDelete = (TextView) rootView.findViewById(R.id.btn_delete);
		mTextCall.setOnClickListener(this);
		mTextDelete.setOnClickListener(this);
		// The ten digit buttons share onClick with the call and delete buttons.
		rootView.findViewById(R.id.btn_0).setOnClickListener(this);
		rootView.findViewById(R.id.btn_1).setOnClickListener(this);
		rootView.findViewById(R.id.btn_2).setOnClickListener(this);
		rootView.findViewById(R.id.btn_3).setOnClickListener(this);
		rootView.findViewById(R.id.btn_4).setOnClickListener(this);
		rootView.findViewById(R.id.btn_5).setOnClickListener(this);
		rootView.findViewById(R.id.btn_6).setOnClickListener(this);
		rootView.findViewById(R.id.btn_7).setOnClickListener(this);
		rootView.findViewById(R.id.btn_8).setOnClickListener(this);
		rootView.findViewById(R.id.btn_9).setOnClickListener(this);
	}

	/**
	 * 拨打号码,与点击呼叫相同
	 */
	public void callNumber(String number) {
		// Spaces and hyphens are stripped so the text matches the cleaned contact numbers in
		// onClick, e.g. "12 34-56" becomes "123456"; setting the text also runs the prefix filter
		// before the call starts.
		mTextContent.setText(number.replaceAll("[ -]", ""));
		onClick(mTextCall);
	}

	private void startCalling(final String str) {
		// With no value under "virtualNo" no request is made; MyHandler dials that value in every
		// dialling outcome.
		if (TextUtils.isEmpty(preferencesUtil.get("virtualNo"))) {
			Toast.makeText(getActivity(), "您的号码尚未开通语音保全功能",
					2).show();
		} else {

			// The body pairs the value stored under "virtuaPhoneNo" with the dialled number; a
			// JSONException is only logged and the request still goes out.
			final JSONObject params = new JSONObject();
			try {
				params.put("CallingNumber",
						preferencesUtil.get("virtuaPhoneNo"));// 绑定的号码
				params.put("CalledNumber", str);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Indeterminate and not cancelable, so it stays up until MyHandler dismisses it.
			dialog = ProgressDialog.show(getActivity(), null, "Loading...",
					true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any failure here, whether network, a non-JSON reply or a missing ResultNo,
					// is sent as what=2, which still dials; only a parsed reply gives what=1 with
					// ResultNo in arg1.
					try {
						String mstr = httpUtil.getString(
								preferencesUtil.get("DefaultPnoesVoiceUri"), params);
						JSONObject obj = new JSONObject(mstr);
						int ResultNo = obj.getInt("ResultNo");
						Message msg = myhandler.obtainMessage();
						msg.arg1 = ResultNo;
						msg.what = 1;
						myhandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = myhandler.obtainMessage();
						msg.what = 2;
						myhandler.sendMessage(msg);
					}
				}
			}).start();

		}

	}

	/**
	 * An empty list hides the list view and leaves any earlier adapter in place.
	 */
	private void setAdapter(List<CallRecordData> list) {
		if (list.size() > 0) {
			DialPlateAdapter adapter = new DialPlateAdapter(getActivity(), list);
			mListView.setAdapter(adapter);
			mListView.setVisibility(View.VISIBLE);
			mNoRecord.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNoRecord.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_0:
			mTextContent.append("0");
			break;
		case R.id.btn_1:
			mTextContent.append("1");
			break;
		case R.id.btn_2:
			mTextContent.append("2");
			break;

		case R.id.btn_3:
			mTextContent.append("3");
			break;

		case R.id.btn_4:
			mTextContent.append("4");
			break;

		case R.id.btn_5:
			mTextContent.append("5");
			break;

		case R.id.btn_6:
			mTextContent.append("6");
			break;

		case R.id.btn_7:
			mTextContent.append("7");
			break;

		case R.id.btn_8:
			mTextContent.append("8");
			break;
		case R.id.btn_9:
			mTextContent.append("9");
			break;
		case R.id.btn_delete: {
			// Trims, then drops the last character; an empty field is left unchanged. Setting the
			// text reruns the prefix filter.
			String str = mTextContent.getText().toString().trim();
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
				mTextContent.setText(str);
			}
			break;
		}
		case R.id.btn_call_out:
			// The untrimmed field text is what gets sent and dialled.
			strNumber = mTextContent.getText().toString();
			if (!TextUtils.isEmpty(strNumber)) {
				try {
					// Each stored contact number has spaces and hyphens removed and is compared
					// with the field, e.g. contact "138-0000" matches field "1380000"; the loop
					// stops at the first match, otherwise name ends as "未备注". If the read throws,
					// no call is placed.
					List<PersonData> lists = ImApplication.db
							.findAll(PersonData.class);
					if (lists != null && lists.size() > 0) {
						for (int i = 0; i < lists.size(); i++) {
							String number = lists.get(i).getNumber()
									.replaceAll(" ", "").replaceAll("-", "");
							if (mTextContent.getText().toString()
									.equals(number)) {
								name = lists.get(i).getName();
								break;
							} else {
								name = "未备注";
							}

						}
					} else {
						name = "未备注";
					}
					startCalling(strNumber);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "号码为空，不能拨打!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so worker results are
	 * handled there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				int ResultNo = msg.arg1;
				// 1 dials the stored number alone; -3 only shows a toast; any other value dials
				// the stored number, ",," pauses, the dialled number and "%23" (an encoded '#').
				// Example: stored "100" and number "123456" give "tel:100,,123456%23".
				if (ResultNo == 1) {
					String phone = preferencesUtil.get("virtualNo");
					Intent call = new Intent(Intent.ACTION_CALL, Uri
							.parse(("tel:" + phone)));
					getActivity().startActivity(call);
				} else if (ResultNo == -1) {
					String phone = preferencesUtil.get("virtualNo") + ",,"
							+ strNumber + "%23";
					Intent call = new Intent(Intent.ACTION_CALL, Uri
							.parse(("tel:" + phone)));
					getActivity().startActivity(call);
				} else if (ResultNo == -3) {
					Toast.makeText(getActivity(), "您的信息不完整", Toast.LENGTH_LONG)
							.show();
				} else {
					String phone = preferencesUtil.get("virtualNo") + ",,"
							+ strNumber + "%23";
					Intent call = new Intent(Intent.ACTION_CALL, Uri
							.parse(("tel:" + phone)));
					getActivity().startActivity(call);
				}

				// 存入数据库
				try {
					// Runs for every ResultNo, including -3. The id is the current milliseconds as
					// text, and date drives the newest-first order and the adapter's day labels.
					// The record is not added to callrecords here.
					CallRecordData cdata = new CallRecordData(String
							.valueOf(System.currentTimeMillis()), name,
							strNumber, System.currentTimeMillis());
					ImApplication.db.save(cdata);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				// Failure path: dials in the same form as the fallback branch above, then saves a
				// record.
				dialog.dismiss();
				String phone = preferencesUtil.get("virtualNo") + ",,"
						+ strNumber + "%23";
				Intent call = new Intent(Intent.ACTION_CALL, Uri
						.parse(("tel:" + phone)));
				getActivity().startActivity(call);

				// 存入数据库
				try {
					CallRecordData cdata = new CallRecordData(String
							.valueOf(System.currentTimeMillis()), name,
							strNumber, System.currentTimeMillis());
					ImApplication.db.save(cdata);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads history into the shared callrecords field; doInBackground always returns null, so
	 * onPostExecute uses the field rather than result. On a DbException the field keeps its
	 * previous list.
	 */
	class MyAsyncTask extends AsyncTask<String, Process, List<CallRecordData>> {

		@Override
		protected List<CallRecordData> doInBackground(String... params) {

			// 按日期倒序读取通话记录
			try {
				callrecords = ImApplication.db.findAll(Selector.from(
						CallRecordData.class).orderBy("date", true));
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CallRecordData> result) {
			setAdapter(callrecords);
		}

	}
	/**
	 * 1 hides and 2 shows the layout found under R.id.include in the most recently created view;
	 * other values, or a call before any view exists, change nothing.
	 */
	public static void showBohaopan(int type){
		if (bohaopan!=null) {
			if (type==1) {
				bohaopan.setVisibility(View.GONE);
			} else if (type==2) {
				bohaopan.setVisibility(View.VISIBLE);
			}
		}
	}
}
