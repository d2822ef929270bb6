/*
 * Builds the personal-area panel that MainActivity embeds. The view inflates its layout into
 * itself, fills the name, card number and phone number labels from values stored through
 * SharePreferencesUtil, and turns six rows into buttons that each open another screen.
 * Construction drives everything: each constructor calls initialize, which inflates the layout and
 * then calls initview, which finds the views, reads the stored values and finally calls
 * addOnClick. The click handlers start their screens through the mainActivity field, which only
 * the MainActivity constructor assigns.
 */
package com.pelsabex.wode;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.main.MainActivity;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.zhifu.ComboBuyActivity;
import com.pelsabex.zhifu.ComboInformationActivity;
import com.pelsabex.zhifu.OnlineRechargeActivity;
import com.pelsabex.zhifu.RechargeRecordActivity;

public class MyZoon extends RelativeLayout implements View.OnClickListener {
	private View rootView;
	private MainActivity mainActivity;
	private TextView tvName,tvCardNo,tvPhoneNo;
	private LinearLayout mComboBuyLinearLayout;//套餐购买
	private LinearLayout mOnlineLinearLayout;//在线充值提现
	private LinearLayout mInformationLinearLayout;//套餐资讯贵宾介绍
	private LinearLayout mChargeLogLinearyout;//充值记录
	private LinearLayout mUseLinearyout;//个人信息
	private LinearLayout mSettingLinearyout;//软件设置
	
	private SharePreferencesUtil sp;

	public MyZoon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public MyZoon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Passes the activity's base context to the superclass, so the getContext() calls used to
	 * build the intents return that context, while the layout itself is inflated with the
	 * activity.
	 */
	public MyZoon(MainActivity mainActivity) {
		super(mainActivity.getBaseContext());
		this.mainActivity = mainActivity;
		initialize(mainActivity);
	}

	public void initialize(Context context) {
		// With this view given as root, the layout is attached as this view's child and inflate
		// returns the root, so rootView refers to this view itself.
		rootView = inflate(context, R.layout.myzoo_personal_data, this);
		initview();
	}
	
	private void initView(){
		
	}
	private void initview(){
	  sp=new SharePreferencesUtil(getContext());
	  tvName=(TextView) findViewById(R.id.tvName);//名字
	  tvCardNo=(TextView) findViewById(R.id.tvCardNo);//卡号
	  tvPhoneNo=(TextView) findViewById(R.id.tvPhoneNo);//电话号码
	  
	 mComboBuyLinearLayout= (LinearLayout) findViewById(R.id.buy_combo_linearlayout);//套餐购买 
	 mOnlineLinearLayout= (LinearLayout) findViewById(R.id.online_recharge_linearlayout);//在线充值提现 
	 mInformationLinearLayout= (LinearLayout) findViewById(R.id.combo_news_linearlayout);//套餐资讯贵宾介绍  
	 mChargeLogLinearyout= (LinearLayout) findViewById(R.id.recharge_log_linearlayout);//充值记录
	mUseLinearyout= (LinearLayout) findViewById(R.id.use_case_linearlayout);//使用范例  个人信息
	 mSettingLinearyout=(LinearLayout) findViewById(R.id.ll_set);//软件设置
	 
	 // The labels show exactly what is stored under these keys; nothing is formatted or checked
	 // here.
	 String Name=sp.get("Name");//名字
	 sp.get("Account");//账户
	 String CardNo=sp.get("CardNo");//卡号
	 String PhoneNo=sp.get("PhoneNo");//电话号码
	 tvName.setText(Name);//名字
	 tvCardNo.setText(CardNo);//卡号
	 tvPhoneNo.setText(PhoneNo);//电话号码
	 
	 addOnClick();
		 
		
	}
	/**
	 * Each row gets its own anonymous listener, so these clicks never reach this class's onClick.
	 * The last two rows open the personal data and system settings screens in this package.
	 */
	public void addOnClick(){
        mComboBuyLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(),ComboBuyActivity.class);
				mainActivity.startActivity(intent);
				
			}
		});
        mOnlineLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(),OnlineRechargeActivity.class);
				mainActivity.startActivity(intent);
				
			}
		});
        mInformationLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(),ComboInformationActivity.class);
				mainActivity.startActivity(intent);
				
			}
		});
        mChargeLogLinearyout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(),RechargeRecordActivity.class);
				mainActivity.startActivity(intent);
				
			}
		});
        mUseLinearyout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getContext(),MyzooPersonalData.class);//个人信息
				mainActivity.startActivity(intent);
				
			}
		});
        mSettingLinearyout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sr =new Intent(getContext(),MyzooSystemSettings.class);//软件设置
				mainActivity.startActivity(sr);
				
			}
		});
        
        
	}

	/**
	 * Has only a default branch, so any view routed here is ignored. No view in this class is
	 * registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
