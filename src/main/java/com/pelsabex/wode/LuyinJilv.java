/*
 * Lists the user's recordings in a paged pull-to-refresh list and opens the detail screen for a
 * tapped row. Every request goes through getLYList, which posts token, category, StartIndex and
 * Length from a worker thread. The reply goes to the main-thread handler, tagged with a type: 1
 * initial load, 2 load more, 3 refresh. On ResultNo 1, JsonData appends rows to the shared lists
 * that the adapter reads. On -4 the token is refreshed and, once saved, the same request type is
 * repeated. StartIndex and Length are shared paging state, advanced by onLoadMore and reset by
 * onRefresh.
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
import com.pelsabex.entity.LuYinJiLuData;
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

public class LuyinJilv extends Activity implements CustomListView.OnLoadMoreListener, CustomListView.OnRefreshListener {

    private ProgressDialog pdialog;
    private String Access_Token;
    private SharePreferencesUtil sp;
    private HttpUtil httpUtil;

    /**
     * Written by the worker thread in refreshToken and read by the handler for what 3, as well as
     * holding the last list reply.
     */
    private JSONObject JsonObject;

    private CustomListView listView;
    /**
     * Paging window sent with every request, e.g. after two load-more calls StartIndex is 20 and
     * Length 10.
     */
    private int StartIndex = 0, Length = 10;

    /**
     * The same list object is handed to MyAdapter, so rows appended here show once
     * notifyDataSetChanged runs.
     */
    private List<LuYinJiLuData> lists = new ArrayList<LuYinJiLuData>();
    private MyAdapter adapter;
    private LinearLayout mNoSoundRecord;
    private TextView tv, tv_wuwang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luyinjilv);
        initView();
        // Type 1 marks the first load, whose empty result shows the no-record layout instead of a
        // toast.
        getLYList(1, Access_Token, getCurrentTime());
    }

    /**
     * 录音记录列表
     */
    private void getLYList(final int type, String Access_Token, String id) {
        // The body reads the token from preferences at call time, so a retry after refreshToken
        // sends the newly saved token.
        JSONObject jsonObject = new JSONObject();
        // A new progress dialog is shown for every request, including refresh, load-more and token
        // retries.
        pdialog = ProgressDialog.show(LuyinJilv.this, null, "Loading...", true, true);
        try {
            jsonObject.put("Access_Token", sp.get("Access_Token"));
            jsonObject.put("CategoryId", "21");
            jsonObject.put("Length", Length);
            jsonObject.put("StartIndex", StartIndex);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String str = httpUtil.getString(HttpManager.AppEvidList, jsonObject);
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = str;
                        // arg1 carries the request type through to the handler, so it knows
                        // whether to show, append or replace rows.
                        message.arg1 = type;

                        handler.sendMessage(message);
                        Log.e("tag", str);
                    } catch (Exception e1) {
                        // Any failure in the request is reported as what -1, which the handler's
                        // last branch handles.
                        Message message = handler.obtainMessage();
                        message.what = -1;
                        handler.sendMessage(message);
                        e1.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得当前时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    private String getCurrentTime() {
        long s = System.currentTimeMillis();
        Date dt = new Date(s);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(dt);
    }

    /**
     * 刷新Token
     */
    private void refreshToken(final int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
            jsonObject.put("DeviceId", ImApplication.DeviceId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            String str = httpUtil.getString(HttpManager.refreshtoken, jsonObject);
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                try {
                    String str = (String) msg.obj;
                    JsonObject = new JSONObject(str);
                    int ResultNo = JsonObject.getInt("ResultNo");
                    switch (ResultNo) {
                        // A successful reply carries the rows as a JSON array string under "Data".
                        case 1: {
                            pdialog.dismiss();
                            String jsonData = JsonObject.getString("Data");
                            JSONArray JAdata = new JSONArray(jsonData);
                            int type = msg.arg1;
                            switch (type) {
                                case 1: {
                                    if (JAdata.length() > 0) {
                                        JsonData(JAdata);
                                    } else {
                                        // An empty first page hides the list and shows the
                                        // no-record layout.
                                        listView.setVisibility(View.GONE);
                                        mNoSoundRecord.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                                case 2: {
                                    if (JAdata.length() > 0) {
                                        JsonData(JAdata);
                                    } else {
                                        // An empty page ends paging, so the list stops offering
                                        // load-more until a refresh turns it back on.
                                        listView.setCanLoadMore(false);
                                        Toast.makeText(LuyinJilv.this, "没有更多数据了", 2).show();
                                    }
                                    listView.onLoadMoreComplete();
                                }
                                break;
                                case 3: {
                                    // A refresh replaces all rows, and re-enables load-more that
                                    // an earlier empty page may have turned off.
                                    lists.clear();
                                    JsonData(JAdata);
                                    if (!listView.isCanLoadMore()) {
                                        listView.setCanLoadMore(true);
                                    }
                                    listView.onRefreshComplete();
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        break;
                        case -1: {
                            pdialog.dismiss();
                            Toast.makeText(LuyinJilv.this, "网络异常", 2).show();
                        }
                        break;
                        case -4:
                            // The progress dialog stays up here and is dismissed when the what 3
                            // reply arrives.
                            refreshToken(msg.arg1);
                            break;
                        default:
                            // Any other ResultNo closes the dialog and ends both list animations
                            // so the list is not left spinning.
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
                    // Only a successful refresh saves the token and repeats the request. Any other
                    // result ends the flow after the dismiss above.
                    if (JsonObject.getInt("ResultNo") == 1) {
                        RefreshTokenUtil.SaveToken(JsonObject.toString(), LuyinJilv.this);
                        getLYList(msg.arg1, Access_Token, getCurrentTime());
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

        ;
    };

    /**
     * 请求成功后将json中的数据存储起来
     */
    private void JsonData(JSONArray jAdata) {
        try {
            // Any data makes the list visible and hides both empty-state views, even after an
            // earlier failure showed them.
            listView.setVisibility(View.VISIBLE);
            tv_wuwang.setVisibility(View.GONE);
            mNoSoundRecord.setVisibility(View.GONE);
            for (int i = 0; i < jAdata.length(); i++) {
                JSONObject jsonObject = jAdata.getJSONObject(i);
                LuYinJiLuData luYinJiLuData = new LuYinJiLuData();

                String beginTime = jsonObject.getString("BeginTime");
                String endTime = jsonObject.getString("EndTime");
                String evidenceCode = jsonObject.getString("EvidenceCode");
                // Rows without a view URL get placeholder text, which the detail screen still
                // loads into its WebView.
                if (jsonObject.has("EvidRecordViewUrl")) {
                    //说明有EvidRecordViewUrl
                    String EvidRecordViewUrl = jsonObject.getString("EvidRecordViewUrl");
                    luYinJiLuData.setEvidRecordViewUrl(EvidRecordViewUrl);
                } else {
                    //没有EvidRecordViewUrl
                    luYinJiLuData.setEvidRecordViewUrl("没有地址");
                }

                luYinJiLuData.setBeginTime(beginTime);
                luYinJiLuData.setEndTime(endTime);
                luYinJiLuData.setEvidenceCode(evidenceCode);

                lists.add(luYinJiLuData);
            }
            // The adapter is created on the first data and afterwards only notified, since it
            // shares lists.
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
        httpUtil = ImApplication.getHttpClient();
        sp = new SharePreferencesUtil(this);
        tv = (TextView) findViewById(R.id.tv);
        tv_wuwang = (TextView) findViewById(R.id.tv_wuwang);
        tv.setText("录音记录");
        mNoSoundRecord = (LinearLayout) findViewById(R.id.ll_nosound);
        listView = (CustomListView) findViewById(R.id.lv_list);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is shifted down by one before indexing, so position 1 maps
                // to the first record.
                LuYinJiLuData luYinJiLuData = lists.get(position - 1);
                Intent intent = new Intent(LuyinJilv.this, LuYinJiLuXQ.class);
                // The key "EvicenceCode" is spelled to match what LuYinJiLuXQ reads from its
                // intent.
                intent.putExtra("EvicenceCode", luYinJiLuData.getEvidenceCode());
                intent.putExtra("EvidRecordViewUrl", luYinJiLuData.getEvidRecordViewUrl());

                startActivity(intent);

            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0 with the default page size.
        StartIndex = 0;
        Length = 10;
        getLYList(3, Access_Token, getCurrentTime());
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Moves the window one page forward, e.g. from 0 to 10, before asking for the next rows.
        StartIndex = StartIndex + Length;
        getLYList(2, Access_Token, getCurrentTime());
    }

    class MyAdapter extends BaseAdapter {

        private List<LuYinJiLuData> lists;
        private Context context;

        public MyAdapter(Context context, List<LuYinJiLuData> lists) {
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

            // Inflates a row only when none is being recycled, and caches its text views in a
            // holder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.luyinjilv_item, null);
                holder.tv_BeginTime = (TextView) convertView.findViewById(R.id.tv_BeginTime);
                holder.tv_EndTime = (TextView) convertView.findViewById(R.id.tv_EndTime);
                holder.tv_EvidenceCode = (TextView) convertView.findViewById(R.id.tv_EvidenceCode);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LuYinJiLuData luYinJiLuData = lists.get(position);
            holder.tv_BeginTime.setText(luYinJiLuData.getBeginTime());
            holder.tv_EndTime.setText(luYinJiLuData.getEndTime());
            holder.tv_EvidenceCode.setText(luYinJiLuData.getEvidenceCode());

            return convertView;
        }

    }

    /**
     * Caches a row's three text views so recycled rows skip findViewById.
     */
    class ViewHolder {

        public TextView tv_BeginTime, tv_EndTime, tv_EvidenceCode;
    }

}
