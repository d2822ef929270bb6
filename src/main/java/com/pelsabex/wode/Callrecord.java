package com.pelsabex.wode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsabex.R;
import com.pelsabex.util.SharePreferencesUtil;
import com.pelsabex.util.ui.MySlipSwitch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user switch a carrier setting by dialing a code built from the stored virtualNo; the
 * chosen state is kept as "PhoneSet" in preferences.
 */
public class Callrecord extends Activity implements View.OnClickListener{
	private ImageView iv;
	private MySlipSwitch main_kaiqi;
	private SharePreferencesUtil sp;
	private String phone,PhoneSet;
	private Map<String, String> map;
	String ydOpen;
	String ydClose;
	String ltOpen;
	String ltClose;
	String dxOpen;
	String dxClose;
	private TextView open,close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myzoo_call_recorder);
		sp=new SharePreferencesUtil(this);
		phone=sp.get("PhoneNo");
		PhoneSet=sp.get("PhoneSet");
		// 移动
		ydOpen = "**67*021" + sp.get("virtualNo") + "%23";
	
		// 联通
		ltOpen = "*40021*" + sp.get("virtualNo") + "%23";
	
		// 电信
		dxOpen = "*90021" + sp.get("virtualNo");
	
		// 移动
		ydClose = "%23%2367%23";
		// 联通
		ltClose = "%2340%23";
		
		// 电信
		dxClose = "*900";
	
	
		initview();
	}

	private void initview() {
		iv=(ImageView) findViewById(R.id.imageView2);
		iv.setOnClickListener(this);
		 main_kaiqi=(MySlipSwitch)findViewById(R.id.main_kaiqi);
	        //设置开关图片
		 main_kaiqi.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);
	        //设定监听器
		 main_kaiqi.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				
				// Without a bound number there is nothing to classify, so nothing is dialed and
				// the stored state is left unchanged.
				if(!TextUtils.isEmpty(phone)){
					if(isSwitchOn){
					// The state is stored before dialing, so the switch shows it on the next visit
					// even if the call never completes.
					map=new HashMap<String, String>();
				    map.put("PhoneSet", "true");
					sp.add(map);
					settingOpen(getMobileType(phone));
					
				}else{
					map=new HashMap<String, String>();
				    map.put("PhoneSet", "false");
					sp.add(map);
			
					settingClose(getMobileType(phone));
					}}else{
						Toast.makeText(Callrecord.this, "未绑定手机号 或者 手机号为空 ", 2).show();
					}
			}
			
		});
		 // Any other value leaves the switch at its layout default.
		 if(PhoneSet.equals("false")){
			 main_kaiqi.setSwitchState(false);
		 }else if(PhoneSet.equals("true")){
			 main_kaiqi.setSwitchState(true);
		 }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2:
				finish();
			break;

		}

	}
	/**
	* 根据手机号码判断手机类型 1：代表电信，2：代表联通，3：代表移动
	*/
	public String getMobileType(String mobile) {
	// 以0或+860开头的号码，去掉第一个0及其之前的部分
		if (mobile.startsWith("0") || mobile.startsWith("+860")) {
			// Drops everything up to and including the first '0': "+8601381234567" becomes
			// "1381234567". At least four characters must remain or substring throws.
			mobile = mobile.substring(mobile.indexOf("0") + 1,
			mobile.length());
		}
	List<String> chinaUnicom = Arrays.asList("130", "131", "132", "133",
	"145", "155", "156", "185", "186");
	List<String> chinaMobile1 = Arrays.asList("135", "136", "137", "138",
	"139", "147", "150", "151", "152", "157", "158", "159", "182",
	"183", "184", "187", "188");
	List<String> chinaMobile2 = Arrays.asList("1340", "1341", "1342",
	"1343", "1344", "1345", "1346", "1347", "1348");
	
	// "2" is checked first. "134" counts as "3" only when followed by 0–8, and any unmatched
	// prefix, 1349 included, falls to "1".
	boolean bolChinaUnicom = chinaUnicom.contains(mobile.substring(0, 3));
	boolean bolChinaMobile1 = chinaMobile1.contains(mobile.substring(0, 3));
	boolean bolChinaMobile2 = chinaMobile2.contains(mobile.substring(0, 4));
	return bolChinaUnicom ? "2" : (bolChinaMobile1 || bolChinaMobile2) ?
			"3"
	: "1";

	}

	public void settingOpen(String phoneType) {
	
		Log.e("phoneType", phoneType);
		String result = "";
		if (phoneType.equals("1")) {
			// 电信
			result = dxOpen;
			
		} 
		if(phoneType.equals("2")) {
			// 联通
			result = ltOpen;
			
		} 
		if(phoneType.equals("3")) {
			// 移动
			result = ydOpen;
			
		} 
		// '#' is already written as %23, so Uri.parse keeps it in the number instead of reading it
		// as a fragment. ACTION_CALL dials at once and needs CALL_PHONE.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
		+ result));
		startActivity(intent);
	}

	public void settingClose(String phoneType) {

		Log.e("phoneType", phoneType);
		String result = "";
		if (phoneType.equals("1")) {
			// 电信
			result = dxClose;
		} 
		if (phoneType.equals("2")) {
			// 联通
			result = ltClose;
		} 
		if (phoneType.equals("3")) {
			// 移动
			result = ydClose;

		} 
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ result));
		startActivity(intent);
	}

}
