/*
 * Shows InformationMap entries as ListView rows of a title and its details. A two-field holder,
 * stored as the row's tag, caches the text views for recycled rows.
 */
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

public class InformationAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<InformationMap> informationList;

	/**
	 * Caches the title and details text views of one inflated row.
	 */
	class ViewHolder {
		public TextView mTitleTextView;
		public TextView mDetailsTextView;
	}

	public InformationAdpter(Context context,ArrayList<InformationMap> informationList){
		this.context=context;
		this.informationList=informationList;
	}
	@Override
	public int getCount() {
		return informationList.size();
	}

	@Override
	public Object getItem(int position) {
		return informationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Child views are looked up only on first inflation. Later binds read the holder back from
		// the row's tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.comboinformation_listview, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.tiaoshu);
			mViewHolder.mDetailsTextView = (TextView) convertView.findViewById(R.id.tiaoshu_textview);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row always shows the current position's
		// data.
		mViewHolder.mTitleTextView.setText(informationList.get(position).getTitle());
		mViewHolder.mDetailsTextView.setText(informationList.get(position).getDetails());
		
		return convertView;
	}

}
