/*
 * Hosts a two-tab phone screen that switches between a contacts fragment and a dial-pad fragment
 * inside the framecontent container. Each tab click does two things: stateView recolours the
 * bottom bar, and showFragment hides every attached fragment before showing or adding the chosen
 * one. Fragments are created once and reused, and are found again by tag after the activity is
 * recreated. callByDialPlate lets the contacts side switch to the dial pad and place a call
 * through it.
 */
package com.pelsabex.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.bohaopan.DialPlate;
import com.pelsabex.lianxiren.ContactPerson;

public class PhoneActivity extends FragmentActivity implements View.OnClickListener{
	
	private FrameLayout mContentLayout;
	private FragmentTransaction transaction;
	private DialPlate mDialPlate;
	private ContactPerson mContactPerson;
	
	private TextView shouyetv;
	private ImageView shouyeiv;
	
	private TextView lianxirentv;
	private ImageView lianxireniv;
	
	private TextView bahaopantv;
	private ImageView bahaopaniv;
	
	private TextView wodetv;
	private ImageView wodeiv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		initView();
		// The contacts tab is selected first.
		stateView(R.id.lianxirenll);
		showFragment(1);
	}
	private void initView() {
		mContentLayout = (FrameLayout) findViewById(R.id.framecontent);
		findViewById(R.id.shouyell).setOnClickListener(this);
		findViewById(R.id.bahaopanll).setOnClickListener(this);
		findViewById(R.id.lianxirenll).setOnClickListener(this);
		findViewById(R.id.wodell).setOnClickListener(this);
		shouyetv = (TextView) findViewById(R.id.shouyetv);
		shouyeiv = (ImageView) findViewById(R.id.shouyeiv);
		
		lianxirentv = (TextView) findViewById(R.id.lianxirentv);
		lianxireniv = (ImageView) findViewById(R.id.lianxireniv);
		
		bahaopantv = (TextView) findViewById(R.id.bahaopantv);
		bahaopaniv = (ImageView) findViewById(R.id.bahaopaniv);
		
		wodetv = (TextView) findViewById(R.id.wodetv);
		wodeiv = (ImageView) findViewById(R.id.wodeiv);
	}

	@Override
	public void onClick(View v) {
		// Only the dial-pad and contacts tabs switch content; clicks on the other two tabs reach
		// the default branch and do nothing.
		switch (v.getId()) {
		case R.id.bahaopanll:
			DialPlate.showBohaopan(2);
			stateView(R.id.bahaopanll);
			showFragment(2);
			break;
		case R.id.lianxirenll:
			stateView(R.id.lianxirenll);
			showFragment(1);
			break;
		default:
			break;
		}
	}

	/**状态*/
	private void stateView(Integer id) {
		// Exactly one tab gets the highlighted colour and active icon, and the other three get the
		// grey colour and inactive icons; the highlighted tab is chosen by the clicked layout id.
		switch (id) {
		case R.id.shouyell:
			shouyetv.setTextColor(Color.parseColor("#00469c"));
			shouyeiv.setBackgroundResource(R.drawable.zhuye);
			
			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);

			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);
			
			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);
			break;
			
		case R.id.bahaopanll:
			bahaopantv.setTextColor(Color.parseColor("#00469c"));
			bahaopaniv.setBackgroundResource(R.drawable.bhao);
			
			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);
			
			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);
			
			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);
			break;
			
		case R.id.lianxirenll:
			lianxirentv.setTextColor(Color.parseColor("#00469c"));
			lianxireniv.setBackgroundResource(R.drawable.lxren);
			
			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);
			
			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);
			
			wodetv.setTextColor(Color.parseColor("#BEBEBE"));
			wodeiv.setBackgroundResource(R.drawable.wodes);
			break;
			
			
		case R.id.wodell:
			wodetv.setTextColor(Color.parseColor("#00469c"));
			wodeiv.setBackgroundResource(R.drawable.wode);
			
			bahaopantv.setTextColor(Color.parseColor("#BEBEBE"));
			bahaopaniv.setBackgroundResource(R.drawable.bhaos);
			
			shouyetv.setTextColor(Color.parseColor("#BEBEBE"));
			shouyeiv.setBackgroundResource(R.drawable.zhuyes);
			
			lianxirentv.setTextColor(Color.parseColor("#BEBEBE"));
			lianxireniv.setBackgroundResource(R.drawable.lxrens);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 联系人呼叫:切换到拨号盘,由拨号盘的呼叫拨打该号码
	 */
	public void callByDialPlate(String number) {
		// This method highlights the dial pad and queues its display.
		stateView(R.id.bahaopanll);
		showFragment(2);
		// Runs the queued transaction at once, so a DialPlate created by showFragment is attached
		// before callNumber is used on it.
		getSupportFragmentManager().executePendingTransactions();
		mDialPlate.callNumber(number);
	}

	/**
	 * 显示fragmnet
	 */
	public void showFragment(int index) {
		FragmentManager fragmgr = getSupportFragmentManager();
		// 页面重建时取回FragmentManager恢复的Fragment,不再重复添加
		if (mContactPerson == null) {
			mContactPerson = (ContactPerson) fragmgr.findFragmentByTag("ContactPerson");
		}
		if (mDialPlate == null) {
			mDialPlate = (DialPlate) fragmgr.findFragmentByTag("DialPlate");
		}
		FragmentTransaction ft = fragmgr.beginTransaction();
		// 设置隐藏当前显示的Fragment,以最快速度显示以前的Fragment
		hideFragments(ft);
		// 依次处理将要显示的Fragment
		switch (index) {
		// Index 1 is contacts and index 2 is the dial pad; any other index only hides both.
		case 1:
			// 如果通讯录不为空则显示，若空则创建并添加
			if (mContactPerson != null) {
				ft.show(mContactPerson);
			} else {
				mContactPerson = new ContactPerson();
				// The tag given here is the one findFragmentByTag looks up above.
				ft.add(R.id.framecontent, mContactPerson, "ContactPerson");
			}

			break;
		case 2:
			if (mDialPlate != null) {
				ft.show(mDialPlate);
			} else {
				mDialPlate = new DialPlate();
				ft.add(R.id.framecontent, mDialPlate, "DialPlate");
			}
			break;

		default:
			break;
		}
		ft.commit();
	}

	/**
	 * 隐藏所有Fragment
	 * @param ft
	 */
	public void hideFragments(FragmentTransaction ft) {
		// 如果存在，就全部隐藏
		if (mContactPerson != null) {
			ft.hide(mContactPerson);
		}
		if (mDialPlate != null) {
			ft.hide(mDialPlate);
		}
	}
}
