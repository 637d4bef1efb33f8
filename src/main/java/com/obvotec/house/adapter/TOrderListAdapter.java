/*
 * Renders TOrderListRel rows with an order amount line, a status label and a creation time,
 * reusing rows through a tagged ViewHolder. Both text lines are built as HTML font markup and
 * parsed with Html.fromHtml. Order status 2 picks one color set and every other status picks
 * another. Amount formatting and status text come from ObvoTec.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.TOrderListRel;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class TOrderListAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<TOrderListRel> beans;
	private Calendar calendar;

	public TOrderListAdapter(Activity act, ArrayList<TOrderListRel> beans) {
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_t_order_list, parent, false);
			views.orderText = (TextView) convertView.findViewById(R.id.orderText);
			views.time = (TextView) convertView.findViewById(R.id.time);
			views.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		TOrderListRel bean = beans.get(position);

		// Status 2 colors both the amount and the status label with #e74c3c. Other statuses use
		// #666666 for the amount and #aaaaaa for the label, and both branches set both texts so a
		// recycled row keeps no stale color.
		if (bean.getOrderStatus() == 2) {
			views.orderText.setText(Html.fromHtml("订单金额<font color='#e74c3c'>" + ObvoTec.formatCurrency(bean.getPriceCnt()) + "</font>元"));
			views.status.setText(Html.fromHtml("<font color='#e74c3c'>"+ObvoTec.getTextOrderStatus(bean.getOrderStatus())+"</font>"));
		} else {
			views.orderText.setText(Html.fromHtml("订单金额<font color='#666666'>" + ObvoTec.formatCurrency(bean.getPriceCnt()) + "</font>元"));
			views.status.setText(Html.fromHtml("<font color='#aaaaaa'>"+ObvoTec.getTextOrderStatus(bean.getOrderStatus())+"</font>"));
		}
		
		// The long literal 1000L makes the multiplication long. Even an int create time of
		// 1,500,000,000 scales to 1,500,000,000,000 instead of overflowing past 2,147,483,647.
		views.time.setText(ObvoTec.getDateTimeStr(calendar, bean.getCreateTime() * 1000L, true));
		return convertView;
	}

	class ViewHolder {
		TextView orderText;
		TextView status;
		TextView time;
	}
}
