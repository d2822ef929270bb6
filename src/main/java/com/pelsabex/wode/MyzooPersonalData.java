/*
 * Shows the personal records menu. onCreate sets the layout, initview registers this activity as
 * the click listener of the back arrow and seven rows, and onClick maps each view id to the screen
 * it opens. The rows for settings, file records, call recordings, video records and photo records
 * start their activities directly, the recording row first requires a network connection, and the
 * back arrow closes the screen.
 */
package com.pelsabex.wode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.luyin.SoundRecord;
import com.pelsabex.util.InternetUtil;
import com.pelsabex.util.SharePreferencesUtil;

/**
 * 
 * 查询个人信息
 * 
 */
public class MyzooPersonalData extends Activity implements View.OnClickListener {

	private RoundImageView iv_head;
	private LinearLayout email, wenjian,ll_set, ll_grrenxinxi, ll_luyinjilv, ll_lvxiang, ll_paizhaolijv;
	private Dialog dialog;
	private LinearLayout layouthead;
	private ImageView iv_back;
	public static TextView tvemail;
	private View view;
	private SharePreferencesUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myzoon);
		initview();
		sp = new SharePreferencesUtil(this);

	}

	private void initview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 软件设置
		  ll_set = (LinearLayout) findViewById(R.id.ll_set);
		  ll_set.setOnClickListener(this);
		// 个人信息
		ll_grrenxinxi = (LinearLayout) findViewById(R.id.ll_grrenxinxi);
		ll_grrenxinxi.setOnClickListener(this);
		// 录音
		findViewById(R.id.ll_luyin).setOnClickListener(this);
		// 录音记录
		ll_luyinjilv = (LinearLayout) findViewById(R.id.ll_luyinjilv);
		ll_luyinjilv.setOnClickListener(this);
		// 照相记录
		ll_paizhaolijv = (LinearLayout) findViewById(R.id.ll_paizhaolijv);
		ll_paizhaolijv.setOnClickListener(this);
		// 录像记录
		ll_lvxiang = (LinearLayout) findViewById(R.id.ll_lvxiang);
		ll_lvxiang.setOnClickListener(this);
		// 文件记录
		wenjian=(LinearLayout) findViewById(R.id.wenjian);
		wenjian.setOnClickListener(this);
		

	}

	public void addOnClick() {

	}
	

	@Override
	public void onClick(View v) {
		// Every case compares the clicked view's id with a layout id, so a view whose id has no
		// case falls to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 录音
		case R.id.ll_luyin:
			// Recording opens only when InternetUtil.hasNet reports a connection; otherwise a
			// short toast asks the user to check the network and nothing else happens.
			if (InternetUtil.hasNet(MyzooPersonalData.this)) {
				Intent intent = new Intent(MyzooPersonalData.this, SoundRecord.class);// 软件录音功能
				startActivity(intent);
			} else {
				Toast.makeText(MyzooPersonalData.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
			break;
		// 个人信息
		case R.id.ll_grrenxinxi:
			// This screen opens itself. Because the running instance is already on top, the
			// single-top flag keeps it, and onCreate and initview do not run again for this click.
			Intent intent1 = new Intent(MyzooPersonalData.this, MyzooPersonalData.class);//个人信息。
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 已在个人信息页时不再叠加一份
			startActivity(intent1);
			break;
		// 软件设置
		case R.id.ll_set:
			startActivity(new Intent(MyzooPersonalData.this, MyzooSystemSettings.class));
			break;
		// 文件记录
		case R.id.wenjian:
			Intent ffs = new Intent(MyzooPersonalData.this, FileJiLu.class);//文件记录
			startActivity(ffs);
			break;
		// 通话录音记录
		case R.id.ll_luyinjilv:
			Intent cc =new Intent(MyzooPersonalData.this, LuyinJilv.class);//通话录音记录
			startActivity(cc);
			break;
		case R.id.ll_lvxiang://拍摄录像录音
			Intent ff =new Intent(MyzooPersonalData.this, LuXiangJiLv.class);//拍摄录像录音
			startActivity(ff);
			break;
		case R.id.ll_paizhaolijv://拍照记录
			Intent dd =new Intent(MyzooPersonalData.this, PaiZhaoJiLv.class);//拍照记录
       		startActivity(dd);
			break;
		default:
			break;
		}
	}

}
