/*
 * Shows a list of CouponBean entries as rows with a rounded amount, a source title, a receive
 * date, an optional expiry date and a selected or unselected state icon. Rows are inflated once
 * and their views are cached in a ViewHolder tag for reuse. There is no click handling here, and
 * the selection state is only read from each bean.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.CouponBean;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.Calendar;

public class ChoiceCouponAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CouponBean> beans;
	/**
	 * A single Calendar is shared by every bind and handed to ObvoTec.getDateTimeStr, so rows must
	 * be bound on one thread.
	 */
	private Calendar calendar;
	
	public ChoiceCouponAdapter(Activity act,ArrayList<CouponBean> beans){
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_take_coupon, parent,false);
			views.couponMoneyText = (TextView) convertView.findViewById(R.id.couponMoneyText);
			views.couponTitleText = (TextView) convertView.findViewById(R.id.couponTitleText);
			views.couponTimeText = (TextView) convertView.findViewById(R.id.couponTimeText);
			views.couponStateImg = (ImageView) convertView.findViewById(R.id.couponStateImg);
			// The state icon is made visible once, at inflation; later binds only change its
			// image.
			views.couponStateImg.setVisibility(View.VISIBLE);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CouponBean bean = beans.get(position);
		// Math.round rounds half up, so 9.5 shows as 10 and 9.4 as 9.
		views.couponMoneyText.setText(""+Math.round(bean.getCoupon_money()));
		views.couponTitleText.setText(bean.getCoupon_from());
		StringBuilder strBuilder = new StringBuilder();
		// Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so a value such
		// as 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
		strBuilder.append("领取日期 ").append(ObvoTec.getDateTimeStr(calendar, bean.getCoupon_time()*1000L, false));
		
		// An effectivedate of 0 means no expiry line, so the text then has a single line.
		if(bean.getEffectivedate() != 0){
			strBuilder.append("\n有效期至 ").append(ObvoTec.getDateTimeStr(calendar, bean.getEffectivedate()*1000L, false));
		}
		
		if(bean.getSeleted() == 1){
			views.couponStateImg.setImageResource(R.mipmap.coupon_sel);
		}
		else{
			views.couponStateImg.setImageResource(R.mipmap.coupon_nor);
		}
		views.couponTimeText.setText(strBuilder.toString());
		return convertView;
	}
	
	class ViewHolder {
		TextView couponMoneyText;
		TextView couponTitleText;
		TextView couponTimeText;
		ImageView couponStateImg;
	}

}
