/*
 * Shows JointCityRel entries as single-text rows with the city name. Opened cities (opened == 1)
 * are coloured dark_black and all others dark_gray. Row views are inflated once and reused through
 * a ViewHolder tag.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.JointCityRel;

import java.util.ArrayList;

public class JointCityAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<JointCityRel> beans;
	
	public JointCityAdapter(Activity act,ArrayList<JointCityRel> beans){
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
		if(convertView == null){
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_joint_city, parent,false);
			views.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		JointCityRel jointCityRel = beans.get(position);
		// Null entries are skipped rather than dereferenced.
		if(jointCityRel != null){
			views.textView.setText(jointCityRel.getCity_name());
			// The colour is set in both branches because a recycled row may still carry the
			// previous city's colour.
			if(jointCityRel.getOpened() == 1){
				views.textView.setTextColor(act.getResources().getColor(R.color.dark_black));
			}
			else{
				views.textView.setTextColor(act.getResources().getColor(R.color.dark_gray));
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView textView;
	}

}
