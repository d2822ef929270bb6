package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.InformationMap;

import java.util.ArrayList;

/**
 * Shows the title and details of each InformationMap entry in a two-line row.
 */
public class InformationAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<InformationMap> combolist;

	/**
	 * Holds the two TextViews so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView mTitleTextView;
		public TextView mDetailsTextView;
	}

	public InformationAdpter(Context context,ArrayList<InformationMap> combolist){
		this.context=context;
		// The list is kept by reference, so later changes appear only after notifyDataSetChanged.
		this.combolist=combolist;
	}
	@Override
	public int getCount() {
		return combolist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return combolist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder mViewHolder;
		if(arg1==null){
			arg1 = LayoutInflater.from(context).inflate(R.layout.comboinformation_listview, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleTextView = (TextView) arg1.findViewById(R.id.tiaoshu);
			mViewHolder.mDetailsTextView = (TextView) arg1.findViewById(R.id.tiaoshu_textview);
			arg1.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) arg1.getTag();
		}
		mViewHolder.mTitleTextView.setText(combolist.get(arg0).getTitle());
		mViewHolder.mDetailsTextView.setText(combolist.get(arg0).getDetails());
		
		return arg1;
	}

}
