/*
 * Shows the account balance and lets the user choose or type a recharge amount, then creates a
 * recharge order on the server and opens OnLinePayActivity to pay it. Each network call runs on
 * the shared executor and reports to MyHandler by message code, and a -4 result from the order or
 * balance request triggers refreshToken. The flag field records which of those two requests was
 * last started, so a successful refresh knows whether to resend the order or reload the balance.
 * The amount to send lives in jsondata, which the preset tiles and the amount field's TextWatcher
 * rebuild. After a successful payment, OnLinePayActivity starts this screen again with a "result"
 * extra.
 */
package com.pelsabex.zhifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsabex.R;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.HttpUtil;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.RefreshTokenUtil;
import com.pelsabex.util.SharePreferencesUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线充值
 *
 */
@ContentView(R.layout.online_recharge_linearyout)
public class OnlineRechargeActivity extends Activity {

    @ViewInject(R.id.iv_back)
    private ImageView mBackImageView;
    @ViewInject(R.id.textView1)
    private TextView mOneTextView;
    @ViewInject(R.id.textView2)
    private TextView mTwoTextView;
    @ViewInject(R.id.textView3)
    private TextView mThreeTextView;
    @ViewInject(R.id.money_one)
    private TextView mMoneyOne;
    @ViewInject(R.id.money_two)
    private TextView mMoneyTwo;
    @ViewInject(R.id.money_three)
    private TextView mMoneyThree;
    @ViewInject(R.id.online_money_one)
    private RelativeLayout mOnLineOne;
    @ViewInject(R.id.online_money_two)
    private RelativeLayout mOnLineTwo;
    @ViewInject(R.id.online_money_three)
    private RelativeLayout mOnLineThree;
    @ViewInject(R.id.balanceamount_textview)
    private TextView mBalanceAmountTextView;
    @ViewInject(R.id.online_money_edittext)
    private EditText mMoneyEditText;
    @ViewInject(R.id.online_commit_button)
    private Button mCommitButton;

    /**
     * Shown on commit and dismissed when the order request ends. During a token refresh it stays
     * up until the retried order finishes or the refresh fails.
     */
    private ProgressDialog dialog;
    protected MyHandler handler;
    private SharePreferencesUtil sp;
    private String Access_Token;
    private HttpUtil httputil;
    private String result;
    /**
     * True right after a commit, false once getUserInfo starts. The what 2 branch reads it to pick
     * which request to repeat after a new token is saved.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Registers the TextWatcher before any amount is set, so every later setText on the amount
        // field also rebuilds jsondata.
        ChangeOnClick();
        initdata();
    }


    public void initdata() {
        httputil = ImApplication.getHttpClient();
        sp = new SharePreferencesUtil(getApplicationContext());
        Access_Token = sp.get("Access_Token");
        handler = new MyHandler();
        // Balance request. Its reply arrives as what 3, and since getUserInfo clears flag, a -4
        // reply leads to the balance being reloaded after the refresh.
        getUserInfo(Access_Token);
        // Present only when OnLinePayActivity starts this screen after a payment; showMsg turns it
        // into a toast.
        result = getIntent().getStringExtra("result");
        if (result != null) {
            showMsg(result);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 5 matches no tile, so all three go back to unselected; the amount field keeps its text.
        ResetView(5);
        getUserInfo(Access_Token);
    }


    /**
     * Recharge request body with Access_Token and RechargeAmount as a string. It is replaced, not
     * edited, whenever the amount changes, and posts adds the stored token to it.
     */
    private JSONObject jsondata;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.online_commit_button:
                // Not cancelable, so it stays until a handler branch dismisses it.
                dialog = ProgressDialog.show(OnlineRechargeActivity.this, null, "Loading...", true,
                        false);
                posts(jsondata);
                // Set after posts is submitted, but the reply is handled later on this same main
                // thread, so flag is already true if that reply leads to a token refresh.
                flag = true;
                break;
            case R.id.online_money_one:
                ResetView(1);
                // setText fires afterTextChanged synchronously, and that already builds jsondata
                // with "50"; the block below then builds an equal object again. The 100 and 500
                // tiles work the same way.
                mMoneyEditText.setText("50");
                jsondata = new JSONObject();
                try {
                    jsondata.putOpt("Access_Token", Access_Token);
                    jsondata.putOpt("RechargeAmount", "50");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.online_money_two:
                ResetView(2);
                mMoneyEditText.setText("100");
                jsondata = new JSONObject();
                try {
                    jsondata.putOpt("Access_Token", Access_Token);
                    jsondata.putOpt("RechargeAmount", "100");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.online_money_three:
                ResetView(3);
                mMoneyEditText.setText("500");
                jsondata = new JSONObject();
                try {
                    jsondata.putOpt("Access_Token", Access_Token);
                    jsondata.putOpt("RechargeAmount", "500");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * POST数据到服务器
     *
     * @param jsonObject 充值请求数据
     */
    private void posts(final JSONObject jsonObject) {
        // The reply goes to handler as what 1, and any exception, including a null body, goes as
        // what -1 so the dialog is closed.
        ImApplication.executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    jsonObject.put("Access_Token", sp.get("Access_Token")); // 令牌刷新后用已保存的新令牌重发
                    String str = httputil
                            .getString("https://www.pay-service.example/AppService/authRechargeCreate",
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
     * 重置在线充值的View
     */
    public void ResetView(int selected) {

        // Every tile is reset first, so at most one ends up highlighted; a value other than 1, 2
        // or 3 leaves none highlighted.
        mOnLineOne.setBackgroundResource(R.drawable.online_button_fasle);
        mOnLineTwo.setBackgroundResource(R.drawable.online_button_fasle);
        mOnLineThree.setBackgroundResource(R.drawable.online_button_fasle);
        mOneTextView.setTextColor(getResources().getColor(R.color.online_button));
        mTwoTextView.setTextColor(getResources().getColor(R.color.online_button));
        mThreeTextView.setTextColor(getResources().getColor(R.color.online_button));
        mMoneyOne.setTextColor(getResources().getColor(R.color.online_button));
        mMoneyTwo.setTextColor(getResources().getColor(R.color.online_button));
        mMoneyThree.setTextColor(getResources().getColor(R.color.online_button));
        switch (selected) {
            case 1:
                mOnLineOne.setBackgroundResource(R.drawable.online_button_ture);
                mOneTextView.setTextColor(getResources().getColor(R.color.white));
                mMoneyOne.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                mOnLineTwo.setBackgroundResource(R.drawable.online_button_ture);
                mTwoTextView.setTextColor(getResources().getColor(R.color.white));
                mMoneyTwo.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                mOnLineThree.setBackgroundResource(R.drawable.online_button_ture);
                mThreeTextView.setTextColor(getResources().getColor(R.color.white));
                mMoneyThree.setTextColor(getResources().getColor(R.color.white));
                break;
        }

    }

    /**
     * 监听EditText的变化
     */
    public void ChangeOnClick() {
        mMoneyEditText.addTextChangedListener(new TextWatcher() {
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
                // Any non-empty text becomes the amount exactly as typed, for example "35" gives
                // RechargeAmount "35". The commit button is visible only while the field has text.
                if (s.length() > 0) {
                    mCommitButton.setVisibility(View.VISIBLE);
                    jsondata = new JSONObject();
                    try {
                        jsondata.putOpt("Access_Token", Access_Token);
                        jsondata.putOpt("RechargeAmount", s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("=========", s.toString());
                } else {
                    // Empty text hides commit and unhighlights all three tiles, the same as
                    // ResetView with no selection; jsondata keeps its last value.
                    mCommitButton.setVisibility(View.GONE);
                    mOnLineOne.setBackgroundResource(R.drawable.online_button_fasle);
                    mOnLineTwo.setBackgroundResource(R.drawable.online_button_fasle);
                    mOnLineThree.setBackgroundResource(R.drawable.online_button_fasle);
                    mOneTextView.setTextColor(getResources().getColor(R.color.online_button));
                    mTwoTextView.setTextColor(getResources().getColor(R.color.online_button));
                    mThreeTextView.setTextColor(getResources().getColor(R.color.online_button));
                    mMoneyOne.setTextColor(getResources().getColor(R.color.online_button));
                    mMoneyTwo.setTextColor(getResources().getColor(R.color.online_button));
                    mMoneyThree.setTextColor(getResources().getColor(R.color.online_button));
                }

            }
        });
    }

    /**
     * Created in initdata on the main thread. what 1 carries the authRechargeCreate reply, -1 a
     * recharge or token refresh request that threw, 2 the token refresh reply, and 3 the user info reply.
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
                        // ResultMsg carries the order number, which OnLinePayActivity reads back
                        // as salesOrderNo; Money is the amount field text and is used there only
                        // for display.
                        Intent intent = new Intent(getApplicationContext(), OnLinePayActivity.class);
                        intent.putExtra("ResultMsg", jsonObject.getString("ResultMsg"));
                        intent.putExtra("Money", mMoneyEditText.getText().toString());
                        startActivity(intent);
                        dialog.dismiss();
                    } else if (ResultNo == -4) {
                        // The dialog stays up; because flag is true, a successful refresh resends
                        // jsondata from the what 2 branch.
                        refreshToken();
                    } else {
                        Toast.makeText(OnlineRechargeActivity.this,
                                jsonObject.getString("ResultMsg"), 2).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } else if (msg.what == -1) {
                Toast.makeText(OnlineRechargeActivity.this, "网络异常", 2).show();
                // dialog is null when the failure comes from a balance refresh before any commit,
                // so it is checked before dismissing.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (msg.what == 2) {
                String str = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(str);
                    String ResultMsg = json.getString("ResultMsg");
                    int ResultNos = json.getInt("ResultNo");
                    // A failed refresh shows the server message and closes the dialog if one was
                    // opened.
                    if (ResultNos != 1) {
                        Toast.makeText(OnlineRechargeActivity.this,
                                ResultMsg, 2).show();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        RefreshTokenUtil.SaveToken(str, getApplicationContext());
                        // true resends the recharge order, and posts reads the token saved just
                        // above; false reloads the balance with the same saved token.
                        if (flag) {
                            posts(jsondata);
                        } else if (!flag) {
                            getUserInfo(sp.get("Access_Token"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            } else if (msg.what == 3) {
                String str = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(str);
                    int ResultNo = json.getInt("ResultNo");
                    if (ResultNo == 1) {
                        // Data holds a JSON object encoded as a string, so it is parsed a second
                        // time. BalanceAmount is shown with the 元 suffix, for example "12.50"
                        // becomes "12.50元"; TotalAmount is only logged.
                        String strs = json.getString("Data");
                        JSONObject jsonData = new JSONObject(strs);
                        String BalanceAmount = jsonData.getString("BalanceAmount");
                        mBalanceAmountTextView.setText(BalanceAmount + "元");
                        Log.e("======", BalanceAmount);
                        String TotalAmount = jsonData.getString("TotalAmount");
                        Log.e("======", TotalAmount);
                    } else if (ResultNo == -4) {
                        // flag is false here unless a commit has run since the balance request, so
                        // a successful refresh normally reloads the balance.
                        refreshToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The reply arrives as what 2. If the request throws, what -1 is sent.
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
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
            Log.e("======", "adasdasdad");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void getUserInfo(String Access_Token) {
        // Cleared before the request, so a token refresh that follows repeats this call rather
        // than the recharge order.
        flag = false;
        final JSONObject jsonObjects = new JSONObject();
        try {
            jsonObjects.put("Access_Token", Access_Token);
            ImApplication.executorService.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        String str = httputil
                                .getString(HttpManager.UserInfo,
                                        jsonObjects);
                        Message message = new Message();
                        message.what = 3;
                        message.obj = str;
                        handler.sendMessage(message);
                        Log.e("======", str);
                    } catch (ClientProtocolException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the "result" extra, a pay_result value, to a toast; any other value shows nothing.
     */
    public void showMsg(String title) {
        if (title.equals("success")) {
            Toast.makeText(OnlineRechargeActivity.this, "支付成功", 2).show();
        } else if (title.equals("fail")) {
            Toast.makeText(OnlineRechargeActivity.this, "支付失败", 2).show();
        } else if (title.equals("cancel")) {
            Toast.makeText(OnlineRechargeActivity.this, "你取消支付了", 2).show();
        } else if (title.equals("invalid")) {
            Toast.makeText(OnlineRechargeActivity.this, "支付插件未安装", 2).show();
        }
    }
}
