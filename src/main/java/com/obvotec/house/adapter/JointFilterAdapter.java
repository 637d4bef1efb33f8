/*
 * Renders any list of IFilterBean implementations as filter chips, each showing getText(). A chip
 * whose getShowType() is 1 is drawn selected, with filter_bg_sel and white text; every other value
 * is drawn normal, with filter_bg_nor and dark_black text. Views are inflated once per row and
 * reused through a ViewHolder tag.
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
import com.obvotec.house.beans.IFilterBean;

import java.util.ArrayList;

public class JointFilterAdapter extends BaseAdapter {
	private Activity act;
	/**
	 * The wildcard lets one adapter serve lists of any IFilterBean type; entries can be read but
	 * not added through this reference.
	 */
	private ArrayList<? extends IFilterBean> beans;
	
	public JointFilterAdapter(Activity act,ArrayList<? extends IFilterBean> beans){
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_joint_filter, parent, false);
			views.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		IFilterBean filterBean = beans.get(position);
		views.textView.setText(filterBean.getText());
		// Background and text colour are both reset on every bind so a recycled chip never keeps
		// the selected look.
		if(filterBean.getShowType() == 1){
			views.textView.setBackgroundResource(R.mipmap.filter_bg_sel);
			views.textView.setTextColor(Color.WHITE);
		}
		else{
			views.textView.setBackgroundResource(R.mipmap.filter_bg_nor);
			views.textView.setTextColor(act.getResources().getColor(R.color.dark_black));
		}
		
		return convertView;
	}

	
	class ViewHolder {
		TextView textView;
	}
}
