/*
 * Renders district names in a list. Rows whose bean reports isShow are drawn in the app colour on
 * white, and all others in dark text on the background colour. The highlight state lives in the
 * beans, so the caller changes which row stands out by updating those flags.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.AreaBean;

import java.util.ArrayList;

/**
 * Left list of districts; the shown one is drawn on white in the app colour.
 */
public class DistrictAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<AreaBean> beans;

	public DistrictAdapter(Activity act, ArrayList<AreaBean> beans) {
		this.act = act;
		this.beans = beans;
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
		ViewHolder views = null;
		// Inflates a row only when there is none to reuse, keeping its TextView in the tag for
		// later calls.
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_district, parent, false);
			views.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		AreaBean bean = beans.get(position);
		views.textView.setText(bean.getCname());
		// Both branches set the text and background colour, since a recycled row may still carry
		// the other style.
		if (bean.isShow()) {
			views.textView.setTextColor(act.getResources().getColor(R.color.app_color));
			views.textView.setBackgroundColor(Color.WHITE);
		} else {
			views.textView.setTextColor(act.getResources().getColor(R.color.dark_black));
			views.textView.setBackgroundColor(act.getResources().getColor(R.color.bg_color));
		}
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}

}
