/*
 * Shows recharge records in a ListView, one row per record. Each row holds the payment method,
 * amount, recharge time and a payment status label. A private holder caches the four text views on
 * each inflated row.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.RechargeRecordData;

import java.util.ArrayList;

public class RechargeRecordAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<RechargeRecordData> list;
	/**
	 * Holds the four text views of one row. It is attached as the row's tag so that recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
		private TextView mPayWayTextView;
		private TextView mPayMoneyTextView;
		private TextView mPayTimeTextView;
		private TextView mPayStatusTextView;
	}
	public RechargeRecordAdpter(Context context,ArrayList<RechargeRecordData> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated and its holder built only when the ListView has no row to recycle.
		if(convertView== null){
			convertView = LayoutInflater.from(context).inflate(R.layout.recharge_record_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mPayWayTextView = (TextView) convertView.findViewById(R.id.pay_way);
			mViewHolder.mPayMoneyTextView = (TextView) convertView.findViewById(R.id.pay_money);
			mViewHolder.mPayTimeTextView = (TextView) convertView.findViewById(R.id.pay_time);
			mViewHolder.mPayStatusTextView = (TextView) convertView.findViewById(R.id.pay_status);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) convertView.getTag();
		}
		mViewHolder.mPayWayTextView.setText(list.get(position).getPayWayName());
		mViewHolder.mPayMoneyTextView.setText(list.get(position).getAmount());
		mViewHolder.mPayTimeTextView.setText(list.get(position).getRechargeTime());
		
		// Payment status 0 is shown as unpaid, 1 as paid successfully and 2 as payment failed. Any
		// other value leaves the label a recycled row already had.
		if(list.get(position).getPayStatus()==0){
			mViewHolder.mPayStatusTextView.setText("未支付");
		}else if(list.get(position).getPayStatus()==1){
			mViewHolder.mPayStatusTextView.setText("支付成功");
		}else if(list.get(position).getPayStatus()==2){
			mViewHolder.mPayStatusTextView.setText("支付失败");
		}
		return convertView;
	}

}
