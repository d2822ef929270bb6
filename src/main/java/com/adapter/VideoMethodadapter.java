/*
 * Binds VideoModel records to ListView rows using the same row layout as the recording list. Each
 * row shows start and finish times, an address, a coloured upload status, and the file name after
 * its last underscore. The recording's duration in seconds is logged on every bind. refresh
 * replaces the list and triggers a redraw.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.VideoModel;
import com.pelsabex.util.FileUtil;
import com.pelsabex.util.ui.ViewHolder;

import java.util.List;

public class VideoMethodadapter extends BaseAdapter {

	private Context context;
	private List<VideoModel> videoModels;

	/**
	 * Only the context and the list are stored.
	 */
	public VideoMethodadapter(Context context, List<VideoModel> videoModels,
			ListView listView) {
		this.context = context;
		this.videoModels = videoModels;
	}

	@Override
	public int getCount() {
		return videoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return videoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contentitem, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is re-tagged on every bind, because a recycled row keeps the tag from its
		// earlier position.
		LinearLayout llMian = holder.getLinearLayout(R.id.luy);

		llMian.setTag(position);
		TextView tvstartDate = holder.getTextView(R.id.startDate);
		TextView tvfinshDate = holder.getTextView(R.id.finshDate);
		TextView tvfilename = holder.getTextView(R.id.fileName);
		TextView tvAdress = holder.getTextView(R.id.adress);
		TextView tvisUpdate = holder.getTextView(R.id.tv_lx_isupdate);
		tvstartDate.setText(FileUtil.getTime(videoModels.get(position)
				.getStartDate()));
		tvfinshDate.setText(FileUtil.getTime(videoModels.get(position)
				.getFinshDate()));
		// Integer division truncates the duration. For example, 95500 ms is logged as 95 seconds.
		Log.e("tag", "时长: "+ (videoModels.get(position).getTimeMillis()/1000L)+"秒");
		tvfilename.setText(videoModels.get(position).getFileName());
		tvAdress.setText(videoModels.get(position).getAdress());
		// Status 1 is shown green as uploaded, 2 red as not uploaded and -1 blue as uploading. Any
		// other value leaves the previous text and colour.
		if (videoModels.get(position).getIsUpdate() == 1) {
			tvisUpdate.setText("已上传");
			tvisUpdate.setTextColor(0xFF00FF00);
		} else if (videoModels.get(position).getIsUpdate() == 2) {
			tvisUpdate.setText("未上传");
			tvisUpdate.setTextColor(0xFFFF0000);
		} else if (videoModels.get(position).getIsUpdate() == -1) {
			tvisUpdate.setText("正在上传");
			tvisUpdate.setTextColor(0xFF0000FF);
		}
		String strName = videoModels.get(position).getFileName();
		// lastIndexOf returns -1 when there is no underscore, so the full name is kept. For
		// example, "vid_a_b.mp4" shows "b.mp4" and overwrites the full name set above.
		int topt = strName.lastIndexOf("_");
		tvfilename.setText(strName.substring(topt + 1, strName.length()));
		
		return convertView;
	}

	/**
	 * Replaces the list reference and notifies the ListView so that getCount and getView run again
	 * against the new data.
	 */
	public void refresh(List<VideoModel> videoModels) {
		this.videoModels = videoModels;
		this.notifyDataSetChanged();
	}

}
