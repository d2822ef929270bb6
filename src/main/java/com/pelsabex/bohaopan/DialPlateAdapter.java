/*
 * List adapter for call records that reuses row views through a ViewHolder kept as the view tag
 * and fills each row with name, number, a day label and the time. The day label compares the
 * yyyy-MM-dd string of the call time with today and with exactly 24 hours earlier, giving a today
 * or yesterday word, otherwise the date itself.
 */
package com.pelsabex.bohaopan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.CallRecordData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DialPlateAdapter extends BaseAdapter {

	private List<CallRecordData> callrecords;
	private LayoutInflater inflater;
	/**
	 * Keeps the caller's list itself without copying it, so later changes to that list show on the
	 * next redraw.
	 */
	public DialPlateAdapter(Context mContext,List<CallRecordData> callrecords) {
		this.callrecords = callrecords;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return callrecords.size();
	}

	@Override
	public Object getItem(int position) {
		return callrecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is offered; otherwise the holder from the tag
		// supplies the child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dialplate_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.day = (TextView) convertView.findViewById(R.id.tv_taday);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CallRecordData cord = callrecords.get(position);
		holder.name.setText(cord.getName());
		holder.number.setText(cord.getNumber());
		
		long calltime=cord.getDate();
		long currentTime=System.currentTimeMillis();
		Log.e("calltime", calltime+"");
		if (formatDay(calltime).equals(formatDay(currentTime))) {
			holder.day.setText("今天");
		} else if (formatDay(calltime).equals(formatDay(currentTime-24*60*60*1000))) {
			holder.day.setText("昨天");
		} else {
			holder.day.setText(formatDay(calltime));
		}
		
		holder.date.setText(formatTime(calltime));
		return convertView;
	}
	/**
	 * Uses the default locale and time zone, with a new formatter on each call.
	 */
	public String formatDay(long l){
		// 创建一个具有指定毫秒值的Date对象
		Date date = new Date(l);
		// 指定日期的显示格式
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
		// 初始化为long毫秒值的Date的格式设置
		String str = sfd.format(date);
		return str;
		
	}
	/**
	 * 24-hour clock, so a call at 13:05 shows "13:05", not "1:05".
	 */
	public String formatTime(long l){
	      // 创建一个具有指定毫秒值的Date对象
      Date date = new Date(l);
      // 指定日期的显示格式
      SimpleDateFormat sfd = new SimpleDateFormat("HH:mm");
      // 初始化为long毫秒值的Date的格式设置
      String str = sfd.format(date);
      return str;
      
	}

	public class ViewHolder {
		TextView name;
		TextView number;
		TextView day;
		TextView date;
		ImageView iv_type;
	}

}
