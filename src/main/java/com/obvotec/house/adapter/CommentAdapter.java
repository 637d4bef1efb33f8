/*
 * Renders CommentBean entries as rows with an author line, the comment text and an optional
 * address. The author line joins either an anonymous label or the customer name with the formatted
 * creation time in full-width brackets. Views are cached in a ViewHolder tag and rebound on
 * recycling, and a shared Calendar is passed to the date formatter.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.CommentBean;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class CommentAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CommentBean> beans;
	private Calendar calendar;
	
	public CommentAdapter(Activity act,ArrayList<CommentBean> beans){
		this.act = act;
		this.beans = beans;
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
		ViewHolder views = null;
		if(convertView == null){
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_evaluate, parent, false);
			views.addressText = (TextView) convertView.findViewById(R.id.addressText);
			views.contentText = (TextView) convertView.findViewById(R.id.contentText);
			views.nameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CommentBean bean = beans.get(position);
		// create_time is scaled by 1000L from seconds to milliseconds in long arithmetic before
		// formatting.
		String time = ObvoTec.getDateTimeStr(calendar, bean.getCreate_time()*1000L,false);
		// Only is_anonymous == 1 hides the name; every other value shows getCustomer_name().
		if(bean.getIs_anonymous() == 1){
			views.nameText.setText("匿名用户［"+time+"］");
		}
		else{
			views.nameText.setText(bean.getCustomer_name()+"［"+time+"］");
		}
		
		views.contentText.setText(bean.getContent());
		
		// The address is shown only when is_anonymous_address is 0. Visibility is set in both
		// branches because a recycled row may have been hidden by an earlier entry.
		if(bean.getIs_anonymous_address() == 0){
			views.addressText.setVisibility(View.VISIBLE);
			views.addressText.setText(bean.getAddress());
		}
		else{
			views.addressText.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView addressText;
		TextView contentText;
		TextView nameText;
	}

}
