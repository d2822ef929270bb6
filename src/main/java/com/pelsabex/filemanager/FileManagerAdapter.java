/*
 * Shows a list of FileManagerBean entries, each as a type icon, the file name and a check box.
 * Directories get the folder icon and no check box. The adapter reads the given list directly.
 * refresh swaps in a new list and redraws.
 */
package com.pelsabex.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsabex.R;

import java.util.List;

/**
 * 文件浏览列表:类型图标、文件名,选中的文件显示勾选
 */
public class FileManagerAdapter extends BaseAdapter {
	private Context context;
	private List<FileManagerBean> fileManagerBeans;

	public FileManagerAdapter(Context context, List<FileManagerBean> fileManagerBeans) {
		this.context = context;
		this.fileManagerBeans = fileManagerBeans;
	}

	/**
	 * The new list replaces the held one, and notifyDataSetChanged makes the ListView ask getCount
	 * and getView again.
	 */
	public void refresh(List<FileManagerBean> fileManagerBeans) {
		this.fileManagerBeans = fileManagerBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fileManagerBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return fileManagerBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused without a holder, so each call repeats the findViewById
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filemanageritem, parent, false);
		}
		FileManagerBean bean = fileManagerBeans.get(position);
		ImageView imageType = (ImageView) convertView.findViewById(R.id.image_type);
		imageType.setImageResource(bean.getFile().isDirectory() ? R.drawable.folder : R.drawable.file);
		((TextView) convertView.findViewById(R.id.text_name)).setText(bean.getFile().getName());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_ischoose);
		// Hiding the box on directories means only files show a choice; the checked state below is
		// still applied to every row.
		checkBox.setVisibility(bean.getFile().isDirectory() ? View.GONE : View.VISIBLE);
		// The checked state is set on every call because a recycled row would otherwise keep the
		// previous file's tick.
		checkBox.setChecked(bean.isChoose());
		return convertView;
	}
}
