/*
 * Builds topic list rows from TopicRel beans: author name, avatar, optional gender icon, title,
 * optional main image, reply count with a three-level heat icon, and a relative update time. Rows
 * are reused through a tagged ViewHolder. Images load through Universal Image Loader, avatars with
 * ObvoTec.avatarOptions and main images with this adapter's own options. Relative time comes from
 * ObvoTec.getGapTime comparing the two Calendars the adapter keeps.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class TopicAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<TopicRel> beans;
	/**
	 * curCalendar is set once at construction and never moved, so every gap time is measured from
	 * when the adapter was created. targetCalendar is overwritten for each row in getView.
	 */
	private Calendar curCalendar;
	private Calendar targetCalendar;
	private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * Size suffix handed to ObvoTec.getFitSizeUrl for main images; avatars use _65_65 instead.
     */
    private String mainImgSize = "_120_120";

	public TopicAdapter(Activity act, ArrayList<TopicRel> beans) {
		this.act = act;
		this.beans = beans;
		curCalendar = Calendar.getInstance();
		targetCalendar = Calendar.getInstance();
		imageLoader = ImageLoader.getInstance();
		// Main images are cached in memory and on disk and decoded as RGB_565, which takes two
		// bytes per pixel instead of four. The same placeholder shows while loading, on failure
		// and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.mipmap.topic_default_loading)
				.showImageOnFail(R.mipmap.topic_default_loading)
				.showImageForEmptyUri(R.mipmap.topic_default_loading)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_topic,
					parent, false);
			views.evaluateText = (TextView) convertView
					.findViewById(R.id.evaluateText);
			views.titleText = (TextView) convertView.findViewById(R.id.titleText);
			views.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
			views.avatarImg = (ImageView) convertView
					.findViewById(R.id.avatarImg);
			views.nameText = (TextView) convertView.findViewById(R.id.nameText);
			views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
			views.replyHeatImg = (ImageView) convertView.findViewById(R.id.replyHeatImg);
			views.updateTimeText = (TextView) convertView.findViewById(R.id.updateTimeText);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		TopicRel bean = beans.get(position);
		views.nameText.setText(bean.getUser_name());
		views.evaluateText.setText(""+bean.getReplay_cnt());
		views.titleText.setText(bean.getTitle());
		// An empty gender hides the icon with INVISIBLE, which keeps its space. A value of "1"
		// picks the male icon, and any other non-empty value picks the female icon.
		if(TextUtils.isEmpty(bean.getUser_gender())){
			views.genderImg.setVisibility(View.INVISIBLE);
		}else{
			views.genderImg.setVisibility(View.VISIBLE);
			if("1".equals(bean.getUser_gender())){
				views.genderImg.setImageResource(R.mipmap.icon_male);
			}else{
				views.genderImg.setImageResource(R.mipmap.icon_female);
			}
		}
		// The count falls into three bands: under 10, 10 to 99, and 100 or more. For example, 42
		// replies gets the middle icon.
		if(bean.getReplay_cnt()<10){
			views.replyHeatImg.setImageResource(R.mipmap.circle_samll_reply);
		}else if(bean.getReplay_cnt()<100){
			views.replyHeatImg.setImageResource(R.mipmap.circle_middle_reply);
		}else{
			views.replyHeatImg.setImageResource(R.mipmap.circle_many_reply);
		}
		String avatarUrl = ObvoTec.getFitSizeUrl(bean.getUser_avatar(), "_65_65");
		imageLoader.displayImage(avatarUrl, views.avatarImg,
				ObvoTec.avatarOptions);
		// Rows without a main URL hide the image with GONE so the row collapses. Setting VISIBLE
		// in the other branch undoes that on a recycled row.
		if(TextUtils.isEmpty(bean.getMain_url())){
			views.mainImg.setVisibility(View.GONE);
		}else{
			views.mainImg.setVisibility(View.VISIBLE);
			String mainUrl = ObvoTec.getFitSizeUrl(bean.getMain_url(), mainImgSize);
			imageLoader.displayImage(mainUrl, views.mainImg, options);
		}
		// The 1000L factor makes the product long before it reaches setTimeInMillis, so an int
		// update time does not overflow.
		targetCalendar.setTimeInMillis(bean.getUpdate_time()*1000L);
		
		views.updateTimeText.setText(ObvoTec.getGapTime(curCalendar, targetCalendar));
		
		return convertView;
	}

	class ViewHolder {
		TextView evaluateText;
		TextView titleText;
		ImageView mainImg;
		ImageView avatarImg;
		TextView nameText;
		ImageView genderImg;
		ImageView replyHeatImg;
		TextView updateTimeText;
	}
}
