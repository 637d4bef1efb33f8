/*
 * Displays TakeCouponBean rows with a rounded money amount, the coupon source text and one or two
 * date lines, reusing rows through a tagged ViewHolder. Dates are formatted by
 * ObvoTec.getDateTimeStr with a Calendar shared by all rows.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.TakeCouponBean;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class TakeCouponAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<TakeCouponBean> beans;
	private Calendar calendar;

	public TakeCouponAdapter(Activity act, ArrayList<TakeCouponBean> beans) {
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_take_coupon, parent, false);
			views.couponMoneyText = (TextView) convertView.findViewById(R.id.couponMoneyText);
			views.couponTitleText = (TextView) convertView.findViewById(R.id.couponTitleText);
			views.couponTimeText = (TextView) convertView.findViewById(R.id.couponTimeText);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		
		TakeCouponBean bean = beans.get(position);
		
		// Math.round drops the fraction, rounding half up, so 49.5 shows as 50 and 49.4 as 49.
		// Concatenating with an empty string passes text to setText rather than a number, which
		// setText would take as a resource id.
		views.couponMoneyText.setText(""+Math.round(bean.getCoupon_money()));
		views.couponTitleText.setText(bean.getCoupon_from());
		
		StringBuilder builder = new StringBuilder();
		builder.append("领取日期 ");
		builder.append(ObvoTec.getDateTimeStr(calendar, bean.getCoupon_time()*1000L, false));
		
		// An effective date of 0 leaves out the second line, so such a coupon shows only its claim
		// date. Otherwise a newline separates the two dates.
		if(bean.getEffectivedate()!=0){
			builder.append("\n有效期至 ");
			builder.append(ObvoTec.getDateTimeStr(calendar, bean.getEffectivedate()*1000L, false));
		}
		
		views.couponTimeText.setText(builder.toString());

		return convertView;
	}

	class ViewHolder {
		TextView couponMoneyText;
		TextView couponTitleText;
		TextView couponTimeText;
	}
}
