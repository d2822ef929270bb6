package com.pelsabex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharePreferencesUtil {
	//存贮集合
    private SharedPreferences sp;
    //存贮集合
	private SharedPreferences.Editor editor;
	private String name = "RenKeMakingCall";
	private int mode = Context.MODE_PRIVATE;
	/**
	 * 使用默认的名字
	 * @param context
	 */
	public SharePreferencesUtil(Context context){
		sp = context.getSharedPreferences(name, mode);
		editor = sp.edit();
	}
	/**
	 * 使用指定的名字和模式
	 * @param context
	 * @param name
	 * @param mode
	 */
	public SharePreferencesUtil(Context context, String name, int mode){
		sp = context.getSharedPreferences(name, mode);
		editor = sp.edit();
	}
	
	/**
	 * 添加数据  
	 * @param values
	 */
	public void add(Map<String,String> values){
		Set<String> keys = values.keySet();
		for(String key:keys){
			editor.putString(key, values.get(key));
		}
		editor.commit();
	}
	
	/**
	 * 删除所有的数据
	 * @throws Exception
	 */
	public void deleteAll() throws Exception {
		editor.clear();
		editor.commit();
	}
	/**
	 * 删除
	 * @param key
	 */
	public void delete(String key){
		editor.remove(key);
		editor.commit();
	}
	
	/**根据key值得到Value
	 * 
	 * @return
	 */
	public String get(String str){
		String value = "";
		if(sp!= null){
			value = sp.getString(str, "");
		}
		return value;
	}
	
	/**
	 * 获得Eidtor
	 * @return
	 */
	public SharedPreferences.Editor getEditor(){
		return editor;
	}
}
