package com.pelsabex.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import com.pelsabex.main.MainActivity;

import java.util.ArrayList;

public class GlobalStatus {
    /**
     * view历史栈
     */
    private static final ArrayList<View> VIEW_HISTORY_STACK = new ArrayList<View>();


    /**
     * 根据对应的id获取当前的view
     * @param clazz
     * @param mainActivity
     * @param id
     * @return
     */
    @SuppressLint("UseSparseArrays")
	public static View inflateView(Class<? extends View> clazz,MainActivity mainActivity, Integer id){
		View view = ImApplication.VIEW_MAPPER.get(id);
		if (view == null) {
			try {
				view = clazz.getConstructor(MainActivity.class).newInstance(mainActivity);
			} catch (Exception e) {
				Log.e("GlobalStatus_Exception", e.toString());
				e.printStackTrace();
			}
			ImApplication.VIEW_MAPPER.put(id, view);
		}
		return view;
    }

    /**
     * 移除并返回list集合中最后一个对象
     * @return
     */
    public static View popHistoryView() {
        return VIEW_HISTORY_STACK.size() <= 0 ? null : VIEW_HISTORY_STACK.remove(VIEW_HISTORY_STACK.size() - 1);
    }

    /**
     * 压入一个view
     * @param v
     */
    public static void pushHistoryView(View v) {
        VIEW_HISTORY_STACK.add(v);
    }
    
    /**
	 * 移除所有view
	 */
	public static void removeAllView(){
		ImApplication.VIEW_MAPPER.clear();
	}
	
	/**
	 * 移除某一个View
	 */
	public static void removeOneView(int num){
		ImApplication.VIEW_MAPPER.remove(num);
	}
	
}
