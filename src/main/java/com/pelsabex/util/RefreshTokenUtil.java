package com.pelsabex.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenUtil {

	private static HttpUtil httputil;
	private static SharePreferencesUtil sp;
	
	//CountListener: 传入数据回调接口,每次刷新回调自己的调用者
	public static void refreshToken(final Context context,final ReturnResultsListener CountListener){
		httputil = ImApplication.getHttpClient();
		sp = new SharePreferencesUtil(context);
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Refresh_Token", sp.get("Refresh_Token"));
			jsonObject.put("DeviceId", ImApplication.DeviceId);
			ImApplication.executorService.submit(new Runnable() {
				@Override
				public void run() {
						try {
							String s = httputil.getString(HttpManager.refreshtoken,jsonObject);
							JSONObject json = new JSONObject(s);
							int ResultNo = json.getInt("ResultNo");
							String ResultMsg = json.getString("ResultMsg");
							if(ResultNo==1)
							{
								//成功	保存Token
								SaveToken(s,context);
								CountListener.ReturnResultsSuccess();
							}else{
								//失败
								CountListener.ReturnResultsFail(ResultMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CountListener.ReturnResultsFail("网络异常");
						}
					}
				});
			Log.e("======", "adasdasdad");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 保存Token
	 * @param s
	 */
	public static void SaveToken(String s,Context context){
		sp = new SharePreferencesUtil(context);
		try {
			int Expirein;String Access_Token,Refresh_Token;
			JSONObject json = new JSONObject(s);
			String ResultMsg = json.getString("ResultMsg");
			int ResultNo = json.getInt("ResultNo");
			String Data = json.getString("Data");
			JSONObject jsonData = new JSONObject(Data);
			Log.e("======",ResultMsg);
			Access_Token = jsonData.getString("Access_Token");
			Refresh_Token = jsonData.getString("Refresh_Token");
			Expirein = jsonData.getInt("Expirein");
			Map<String ,String > map = new HashMap<String, String>();
			map.put("Access_Token", Access_Token);
			map.put("Refresh_Token", Refresh_Token);
			map.put("Expirein", String.valueOf(Expirein));
			sp.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/*
	 * 此接口可以让其他类调用。时使用this
	 * 注册接口
	 * */
	public interface ReturnResultsListener{
		//成功执行方法
		void ReturnResultsSuccess();
		//失败执行方法
		void ReturnResultsFail(String Msg);
		
	}
}
