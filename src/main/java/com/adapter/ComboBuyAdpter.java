/*
 * Fills ListView rows with combo purchase items. Each row shows the SKU name as its title, a
 * description, and a logo fetched from the item's URL by Universal Image Loader. A private holder
 * caches the three child views on each inflated row.
 */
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
	 * Holds the row's child views so that a recycled row avoids repeated findViewById calls. It is
	 * created only when a row is first inflated.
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
		return combolist.size();
	}

	@Override
	public Object getItem(int position) {
		return combolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// The holder is built and attached only for freshly inflated rows. Recycled rows reuse the
		// holder stored in their tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.combo_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.combo_title);
			mViewHolder.mDetailsTextView = (TextView) convertView.findViewById(R.id.combo_details);
			mViewHolder.mImageView =(ImageView) convertView.findViewById(R.id.combo_imageview);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) convertView.getTag();
		}
		mViewHolder.mTitleTextView.setText(combolist.get(position).getSkuName());
		mViewHolder.mDetailsTextView.setText(combolist.get(position).getDesc());
		// The image is requested on every bind, including for recycled rows, so each row asks
		// ImageLoader for the logo of its current position.
		ImageLoader.getInstance().displayImage(combolist.get(position).getSkuLogoUrl(),mViewHolder.mImageView);
		return convertView;
	}

}
