/*
 * Feeds a ListView with one row per call record, showing its name and number. Rows are read
 * straight from the list passed in at construction. The adapter never copies or changes that list,
 * so its count and rows follow whatever the list holds when the view asks. The owner must call
 * notifyDataSetChanged after changing the list.
 */
package com.pelsabex.bohaopan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.CallRecordData;

import java.util.ArrayList;

/**
 * Adapter for the dial-pad prefix search results, showing name and number only.
 */
public class DialplateSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CallRecordData> searchRecords;
    public DialplateSearchAdapter(Context mContext, ArrayList<CallRecordData> searchRecords) {
		inflater = LayoutInflater.from(mContext);
		// Holds the caller's list itself, so DialPlate's clear-and-refill of searchRecords changes
		// what this adapter reports.
		this.searchRecords=searchRecords;
	}
	@Override
	public int getCount() {
		return searchRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return searchRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with a record when the list
		// changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their holder, and both fields are reset on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialplateserch_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvs_name);
			holder.number = (TextView) convertView.findViewById(R.id.tvs_number);
			// The holder is kept as the row's tag so that a recycled row skips both findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(searchRecords.get(position).getName());
		holder.number.setText(searchRecords.get(position).getNumber());
		return convertView;
	}
	/**
	 * Caches the two text views of one row so they are looked up only when the row is first
	 * inflated.
	 */
	public class ViewHolder {
		TextView name;
		TextView number;
	}

}
