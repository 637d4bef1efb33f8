/*
 * Lays out OrderTrackerBean rows as a numbered timeline, reusing rows through a tagged ViewHolder.
 * Each row shows its 1-based position and the memo. When isuse is 1 the row gets a green style and
 * a bracketed time; other rows are gray with no time. A connector view is hidden on the final row
 * only.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.OrderTrackerBean;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class TOrderTrackerAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<OrderTrackerBean> beans;
	private Calendar calendar;

	public TOrderTrackerAdapter(Activity act, ArrayList<OrderTrackerBean> beans) {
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
		ViewHolder views;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_t_order_tracker, parent, false);
			views.number = (TextView) convertView.findViewById(R.id.number1);
			views.textView = (TextView) convertView.findViewById(R.id.text1);
			views.time = (TextView) convertView.findViewById(R.id.time);
			views.line = convertView.findViewById(R.id.line);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		OrderTrackerBean bean = beans.get(position);
		// The number comes from the position, not the bean, so the first row reads 1 and the fifth
		// reads 5.
		views.number.setText(String.valueOf(position + 1));
		views.textView.setText(bean.getMemo());
		if(bean.getIsuse()==1){
			// A create time of 0 leaves the time blank instead of formatting it. Any other value
			// is scaled by 1000L and wrapped in parentheses.
			if(bean.getCreate_time()==0){
				views.time.setText(null);
			}else{
				views.time.setText("(" + ObvoTec.getDateTimeStr(calendar, bean.getCreate_time() * 1000L, true) + ")");
			}
			views.number.setBackgroundResource(R.drawable.paid_green_bg);
			views.textView.setTextColor(act.getResources().getColor(R.color.green));
		}else{
			views.time.setText(null);
			views.number.setBackgroundResource(R.drawable.paid_gray_bg);
			views.textView.setTextColor(act.getResources().getColor(R.color.label_color));
		}
		// Comparing with getCount()-1 hides the line under the last row. The else branch is needed
		// because a recycled row may have been last before. With 4 beans, only position 3 hides
		// it.
		if(position == getCount()-1){
			views.line.setVisibility(View.GONE);
		}else{
			views.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView number;
		TextView textView;
		TextView time;
		View line;
	}
}
