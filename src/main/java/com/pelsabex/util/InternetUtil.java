package com.pelsabex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class InternetUtil extends BroadcastReceiver {
    
	/**
	 * 网络可用性判断
	 */
	public static boolean hasNet(Context context){
		boolean netState;
		ConnectivityManager cv = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cv.getActiveNetworkInfo();
		if(info == null){
			netState=false;
			Log.e("NetState_No", "当前无网络");
		}else{
			netState=true;
			Log.e("NetState_Yes", "当前有网络");
		}
		return netState;
	}
	
	/*
	 * 网络状态判断
	 * */
	public static void getNetState(Context context){
		ConnectivityManager cv = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cv.getActiveNetworkInfo();
		if(info == null){
			Log.e("null", "当前无网络");
		}else{
			//网络状态
			//WIFI
			if(info.getType()==ConnectivityManager.TYPE_WIFI){
				Log.e("wifi", "当前是wifi");
			}else if(info.getType()==ConnectivityManager.TYPE_MOBILE){
				Log.e("手机网络", "当前是手机网络");
				///手机
				int netState=info.getSubtype();
				switch (netState) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					Log.e("2g", "当前2g");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					Log.e("3g", "当前3g");
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					Log.e("4g", "当前4g");
					break;
				default:
					break;
				}
			}
		}
	}

	
	/*
	 * 监听网络变化
	 * */
	@Override
	public void onReceive(Context context, Intent intent) {
		//获得网络连接服务的实例
		ConnectivityManager connectManager =( ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
	    if (activeNetInfo == null) {
	       Log.e("activeNetInfo", "无网络");
	    }else if(activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI){
	    	Log.e("activeNetInfo", "有网络");
	    }
	}
}
