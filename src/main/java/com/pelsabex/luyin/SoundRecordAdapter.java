/*
 * Shows one row per Sound: the calling and called numbers joined by an arrow, the duration through
 * FileUtil.FormatMiss, and the call time as the Sound supplies it. RefreshListView swaps in a
 * whole new list and redraws.
 */
package com.pelsabex.luyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.entity.Sound;
import com.pelsabex.util.FileUtil;

import java.util.List;

/**
 * 通话录音列表:主叫、被叫号码,通话时长与通话时间
 */
public class SoundRecordAdapter extends BaseAdapter {
	private Context context;
	private List<Sound> sounds;

	public SoundRecordAdapter(Context context, List<Sound> sounds) {
		this.context = context;
		this.sounds = sounds;
	}

	/**
	 * Replaces the held list; notifyDataSetChanged then makes the ListView ask getCount and
	 * getView for the new one.
	 */
	public void RefreshListView(List<Sound> sounds) {
		this.sounds = sounds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sounds.size();
	}

	@Override
	public Object getItem(int position) {
		return sounds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled without a holder, so every call looks up the three text views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		// The duration goes to FormatMiss, which reads it as seconds, so 125 shows as 00:02:05.
		Sound sound = sounds.get(position);
		((TextView) convertView.findViewById(R.id.tv_number)).setText(sound.getCallingNumber() + " → " + sound.getCalledNumber());
		((TextView) convertView.findViewById(R.id.tv_taday)).setText(FileUtil.FormatMiss(sound.getDuration()));
		((TextView) convertView.findViewById(R.id.tv_date)).setText(sound.getCallTime());
		return convertView;
	}
}
