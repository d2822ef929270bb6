/*
 * Lets the user pick Alipay or WeChat for a sales order, then hands the charge the server issues
 * to the Ping++ payment screen. initData reads the order number and display amount from the
 * launching Intent and the token from the sp store. Tapping a channel builds the request in
 * jsonObject, and the commit button submits it on the shared executor. Replies come back to the
 * main thread through MyHandler as code 1 (order reply), -1 (request threw) or 2 (token refresh
 * reply); a successful refresh saves the token and resends the same jsonObject. onActivityResult
 * turns a successful payment into a return to OnlineRechargeActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;
import com.pelsabex.R;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.RefreshTokenUtil;
import com.pelsabex.util.SharePreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付列表页
 *
 */
@ContentView(R.layout.online_pay_linearyout)
public class OnLinePayActivity extends Activity {

    @ViewInject(R.id.alipay_btn)
    private ImageView mAlipayImageView;
    @ViewInject(R.id.iv_back)
    private ImageView mBackImageView;
    @ViewInject(R.id.weixin_btn)
    private ImageView mWeiXinImageView;
    @ViewInject(R.id.alipay_linearlayout)
    private LinearLayout mAlipayLinearLayout;
    @ViewInject(R.id.weixin_linearlayout)
    private LinearLayout mWeiXinLinearLayout;
    @ViewInject(R.id.name_textview)
    private TextView mNameTextView;
    @ViewInject(R.id.money_textview)
    private TextView mMoneyTextView;

    /**
     * Created in initData on the main thread, so handleMessage runs on the UI thread; the worker
     * runnables in posts and refreshToken only send messages to it.
     */
    private MyHandler handler;
    private SharePreferencesUtil sp;
    /**
     * Passed to startActivityForResult for the payment screen; onActivityResult ignores results
     * that carry any other request code.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Read once in initData and copied into each request that ResetBtn builds; posts overwrites it
     * with the currently stored token before sending.
     */
    private String Access_Token;
    private HttpUtil httputil;
    /**
     * Comes from the "ResultMsg" extra, which OnlineRechargeActivity fills from its order reply,
     * and is sent as salesOrderNo.
     */
    private String salesOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which writes to the injected TextViews.
        ViewUtils.inject(this);
        initData();
    }

    public void initData() {
        PingppLog.DEBUG = true;
        sp = new SharePreferencesUtil(this);
        String name = sp.get("Name");
        if (name != null) {
            mNameTextView.setText(name);
        }
        // Display only; the amount is not put into the payment request.
        String Money = getIntent().getStringExtra("Money");
        Log.e("======", String.valueOf(Money));// 没有Money时Log不接受null
        if (Money != null) {
            mMoneyTextView.setText(Money);
        }
        salesOrderNo = getIntent().getStringExtra("ResultMsg");
        httputil = ImApplication.getHttpClient();
        // Replaces the sp created above with one bound to the application context; every later
        // token read, in posts and refreshToken, goes through this instance.
        sp = new SharePreferencesUtil(getApplicationContext());
        Access_Token = sp.get("Access_Token");
        handler = new MyHandler();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Unchecks both channel icons when the user comes back to this screen; jsonObject is not
        // cleared, so commit still sends the last chosen channel.
        ResetBtn(0);
    }

    /**
     * Request body for the chosen channel; null until ResetBtn(1) or ResetBtn(2) runs, which the
     * commit branch checks before posting.
     */
    private JSONObject jsonObject;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.alipay_linearlayout:
                ResetBtn(1);
                break;
            case R.id.weixin_linearlayout:
                ResetBtn(2);
                break;
            case R.id.online_commit_button:
                // A missing or empty request means no channel has been picked yet, so a toast asks
                // the user to choose one.
                if (jsonObject != null && jsonObject.length() > 0) {
                    posts(jsonObject);
                } else {
                    Toast.makeText(this, "请选择支付方式", 2).show();
                }
                break;
        }
    }

    /**
     * Unchecks both icons, then checks one and rebuilds jsonObject: 1 gives payWay and channel
     * "alipay", 2 gives "wx". Any other value, such as the 0 from onRestart, only unchecks.
     * subject is the name currently shown in mNameTextView.
     */
    public void ResetBtn(int selected) {
        mAlipayImageView.setImageResource(R.drawable.combo_false);
        mWeiXinImageView.setImageResource(R.drawable.combo_false);
        switch (selected) {
            case 1:
                mAlipayImageView.setImageResource(R.drawable.combo_true);
                Log.i("ddd", "111");
                // A new object on each selection, so switching channel leaves no old payWay or
                // channel value behind.
                jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("payWay", "alipay");
                    jsonObject.putOpt("salesOrderNo", salesOrderNo);
                    jsonObject.putOpt("subject", mNameTextView.getText());
                    jsonObject.putOpt("body", "mybody");
                    jsonObject.putOpt("channel", "alipay");
                    jsonObject.putOpt("Access_Token", Access_Token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                mWeiXinImageView.setImageResource(R.drawable.combo_true);
                Log.i("ddd", "111");
                jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("payWay", "wx");
                    jsonObject.putOpt("salesOrderNo", salesOrderNo);
                    jsonObject.putOpt("subject", mNameTextView.getText());
                    jsonObject.putOpt("body", "mybody");
                    jsonObject.putOpt("channel", "wx");
                    jsonObject.putOpt("Access_Token", Access_Token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    /**
     * Runs the request on the executor thread and reports the reply as what 1 or any exception as
     * what -1. The passed object itself is mutated, so a resend after a token refresh reuses every
     * field and only swaps in the new token.
     */
    private void posts(final JSONObject jsonObject) {
        ImApplication.executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    jsonObject.put("Access_Token", sp.get("Access_Token")); // 令牌刷新后用已保存的新令牌重发
                    String str = httputil
                            .getString("https://www.pay-service.example/AppService/authPayxx",
                                    jsonObject);
                    Log.e("=========", str);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = str;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = -1;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches on msg.what. For code 1, ResultNo 1 means ResultMsg holds the charge for
     * PaymentActivity, -4 starts a token refresh, -3 shows ResultMsg with a paid notice, and any
     * other value shows ResultMsg as an error. Code -1 shows a network error, and code 2 handles
     * the refresh reply.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String str = (String) msg.obj;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    int ResultNo = jsonObject.getInt("ResultNo");
                    if (ResultNo == 1) {
                        Intent intent = new Intent(OnLinePayActivity.this, PaymentActivity.class);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
                                jsonObject.getString("ResultMsg"));
                        // The payment outcome returns through onActivityResult under
                        // REQUEST_CODE_PAYMENT.
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    } else if (ResultNo == -4) {
                        refreshToken();
                    } else if (ResultNo == -3) {
                        Toast.makeText(OnLinePayActivity.this, jsonObject.getString("ResultMsg") + "已成功支付", 2).show();
                    } else {
                        Toast.makeText(OnLinePayActivity.this,
                                jsonObject.getString("ResultMsg"), 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -1) {
                Toast.makeText(OnLinePayActivity.this, "网络异常", 2).show();
            } else if (msg.what == 2) {
                String str = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(str);
                    String ResultMsg = json.getString("ResultMsg");
                    int ResultNos = json.getInt("ResultNo");
                    // A refresh reply other than 1 only shows its message; the order request is
                    // not resent.
                    if (ResultNos != 1) {
                        Toast.makeText(OnLinePayActivity.this,
                                ResultMsg, 2).show();
                    } else {
                        RefreshTokenUtil.SaveToken(str, getApplicationContext());
                        // jsonObject here is the activity field, since the local of that name
                        // lives only in the what 1 branch; posts reloads the token just saved, so
                        // the same order request is sent again with it.
                        posts(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK is read, and the returned Intent is expected to carry a
                // pay_result string in its extras.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");

                // On success the user goes to OnlineRechargeActivity with the result, where its
                // showMsg reports it, and this screen closes; every other result is reported here.
                if (result.equals("success")) {
                    Intent intent = new Intent(getApplicationContext(), OnlineRechargeActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                    finish();
                } else {
                    showMsg(result);
                }
            }
        }
    }

    /**
     * Maps a pay_result value to a toast; a value other than the four shown produces no toast.
     */
    public void showMsg(String title) {
        if (title.equals("success")) {
            Toast.makeText(OnLinePayActivity.this, "支付成功", 2).show();
        } else if (title.equals("fail")) {
            Toast.makeText(OnLinePayActivity.this, "支付失败", 2).show();
        } else if (title.equals("cancel")) {
            Toast.makeText(OnLinePayActivity.this, "你取消支付了", 2).show();
        } else if (title.equals("invalid")) {
            Toast.makeText(OnLinePayActivity.this, "支付插件未安装", 2).show();
        }
    }

    /**
     * Sends the stored Refresh_Token and the device id on the executor; the reply comes back as
     * what 2. If the request throws, the exception is only printed and handler gets no message.
     */
    public void refreshToken() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
            jsonObject.put("DeviceId", ImApplication.DeviceId);
            ImApplication.executorService.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        String str = httputil
                                .getString(HttpManager.refreshtoken,
                                        jsonObject);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = str;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.e("======", "adasdasdad");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
