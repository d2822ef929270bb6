/*
 * Lists the stored contacts, loaded from the xUtils database and ordered by alpha each time the
 * view is created. A section letter is shown above the first contact of each group. Tapping a row
 * passes that contact's number to the hosting activity's callByDialPlate. The fragment must
 * therefore sit inside a PhoneActivity.
 */
package com.pelsabex.lianxiren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pelsabex.R;
import com.pelsabex.entity.PersonData;
import com.pelsabex.main.PhoneActivity;
import com.pelsabex.util.ImApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录:欢迎页导入的联系人,按首字母分组;点击联系人通过拨号盘的语音保全呼叫
 */
public class ContactPerson extends Fragment implements AdapterView.OnItemClickListener {
	private List<PersonData> persons = new ArrayList<PersonData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contactperson, container, false);
		try {
			// The false argument sorts ascending, which puts contacts with the same letter next to
			// each other; the letter headers in getView depend on that order.
			persons = ImApplication.db.findAll(Selector.from(PersonData.class).orderBy("alpha", false));
		} catch (DbException e) {
			// On a database error, persons keeps its earlier value, an empty list on first
			// creation, so the empty view is shown.
			e.printStackTrace();
		}
		ListView listView = (ListView) rootView.findViewById(R.id.personslist);
		// The empty view takes the list's place whenever the adapter reports no rows.
		listView.setEmptyView(rootView.findViewById(R.id.rl_wulianxiren));
		listView.setAdapter(new PersonAdapter());
		listView.setOnItemClickListener(this);
		return rootView;
	}

	/**
	 * The position indexes persons directly because this list has no header rows. The cast throws
	 * if the host activity is not a PhoneActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((PhoneActivity) getActivity()).callByDialPlate(persons.get(position).getNumber());
	}

	/**
	 * Inner adapter reading the fragment's persons field, so a reassigned list is what the next
	 * getView call sees.
	 */
	class PersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contactperson_item, parent, false);
			}
			PersonData person = persons.get(position);
			TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
			// 每组的第一个联系人显示字母
			boolean first = position == 0 || !persons.get(position - 1).getAlpha().equals(person.getAlpha());
			// Example: alphas A, A, B show the letter on rows 0 and 2 and hide it on row 1.
			alpha.setVisibility(first ? View.VISIBLE : View.GONE);
			// The text is set even when hidden, so a recycled row never shows a stale letter once
			// it becomes visible.
			alpha.setText(person.getAlpha());
			((TextView) convertView.findViewById(R.id.name)).setText(person.getName());
			((TextView) convertView.findViewById(R.id.number)).setText(person.getNumber());
			return convertView;
		}
	}
}
