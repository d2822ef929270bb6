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

/**
 * Lists recharge records with payment method, amount, time and payment status.
 */
public class RechargeRecordAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<RechargeRecordData> list;
	/**
	 * Caches the four TextViews of a row so recycled rows skip findViewById.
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
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids shift when the list changes order.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder mViewHolder;
		if(arg1== null){
			arg1 = LayoutInflater.from(context).inflate(R.layout.recharge_record_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mPayWayTextView = (TextView) arg1.findViewById(R.id.pay_way);
			mViewHolder.mPayMoneyTextView = (TextView) arg1.findViewById(R.id.pay_money);
			mViewHolder.mPayTimeTextView = (TextView) arg1.findViewById(R.id.pay_time);
			mViewHolder.mPayStatusTextView = (TextView) arg1.findViewById(R.id.pay_status);
			arg1.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) arg1.getTag();
		}
		mViewHolder.mPayWayTextView.setText(list.get(arg0).getPayWayName());
		mViewHolder.mPayMoneyTextView.setText(list.get(arg0).getAmount());
		mViewHolder.mPayTimeTextView.setText(list.get(arg0).getRechargeTime());
		
		// Pay status codes: 0 is unpaid, 1 is success, 2 is failure. For any other code the status
		// view keeps the text from the recycled row's previous record.
		if(list.get(arg0).getPayStatus()==0){
			mViewHolder.mPayStatusTextView.setText("未支付");
		}else if(list.get(arg0).getPayStatus()==1){
			mViewHolder.mPayStatusTextView.setText("支付成功");
		}else if(list.get(arg0).getPayStatus()==2){
			mViewHolder.mPayStatusTextView.setText("支付失败");
		}
		return arg1;
	}

}
