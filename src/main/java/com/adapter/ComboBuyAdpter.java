package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsabex.R;
import com.pelsabex.entity.ComboBuyData;

import java.util.ArrayList;

/**
 * base流量包adapter
 */
public class ComboBuyAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<ComboBuyData> combolist;

	/**
	 * Caches the child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public TextView mTitleTextView;
		public TextView mDetailsTextView;
		public ImageView mImageView;
	}

	public ComboBuyAdpter(Context context,ArrayList<ComboBuyData> combolist){
		this.context=context;
		this.combolist=combolist;
	}
	@Override
	public int getCount() {
		// combolist must be non-null; an empty list shows no rows.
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
			arg1 = LayoutInflater.from(context).inflate(R.layout.combo_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleTextView = (TextView) arg1.findViewById(R.id.combo_title);
			mViewHolder.mDetailsTextView = (TextView) arg1.findViewById(R.id.combo_details);
			mViewHolder.mImageView =(ImageView) arg1.findViewById(R.id.combo_imageview);
			arg1.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) arg1.getTag();
		}
		mViewHolder.mTitleTextView.setText(combolist.get(arg0).getSkuName());
		mViewHolder.mDetailsTextView.setText(combolist.get(arg0).getDesc());
		// ImageLoader ties each request to its ImageView, so a recycled row ends up showing the
		// newest logo URL instead of an older one.
		ImageLoader.getInstance().displayImage(combolist.get(arg0).getSkuLogoUrl(),mViewHolder.mImageView);
		return arg1;
	}

}
