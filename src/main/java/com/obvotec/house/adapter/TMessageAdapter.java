/*
 * Shows a list of NotifyRel items as a title and a time string each, reusing inflated rows through
 * a ViewHolder stored in the row tag. One Calendar, created at construction, is passed to
 * ObvoTec.getDateTimeStr for every row.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.NotifyRel;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class TMessageAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<NotifyRel> beans;
	private Calendar calendar;

	public TMessageAdapter(Activity act, ArrayList<NotifyRel> beans) {
		this.act = act;
		this.beans = beans;
		// A single Calendar shared by all rows, so getView does not create one per call.
		calendar = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_t_message, parent, false);
			views.textView = (TextView) convertView.findViewById(R.id.textView);
			views.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		
		NotifyRel bean = beans.get(position);
		views.textView.setText(bean.getTitle());
		// The notify date is passed without the 1000L scaling that the other adapters here apply
		// to their time fields, with false as the flag.
		views.time.setText(ObvoTec.getDateTimeStr(calendar, bean.getNotifyDate(),false));
		
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		TextView time;
	}
}
