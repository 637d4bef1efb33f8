/*
 * Shows the cname of each AreaBean in a plain text list, reusing rows through a ViewHolder kept in
 * the view tag. No row is highlighted, and getItem returns the bean at the given position.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.AreaBean;

import java.util.ArrayList;

/**
 * Right list of the plates of the chosen district.
 */
public class PlateAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<AreaBean> beans;

	public PlateAdapter(Activity act, ArrayList<AreaBean> beans) {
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
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_plate, parent, false);
			views.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		// Only the name is bound, so a recycled row just has its text replaced.
		views.textView.setText(beans.get(position).getCname());
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}

}
