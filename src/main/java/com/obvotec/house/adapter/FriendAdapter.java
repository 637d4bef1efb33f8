/*
 * Lists CircleRel entries as rows showing circle details together with the owning user's avatar,
 * name, gender icon and description. getView inflates and caches views in a ViewHolder once per
 * row view, then rebinds the text and gender state on each call. It starts two image loads per
 * row: a 65x65-sized avatar URL with the shared ObvoTec.avatarOptions, and a 200x200-sized main
 * URL with this adapter's options. No click handling is attached.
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
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CircleRel> beans;
	private ImageLoader imageLoader;
	/**
	 * Caches in memory and on disk, applies EXIF orientation, decodes as RGB_565, and uses
	 * friend_default_img while loading and for empty or failed URLs; it is used only for the main
	 * image.
	 */
	private final DisplayImageOptions options;
	
	public FriendAdapter(Activity act,ArrayList<CircleRel> beans){
		this.act = act;
		this.beans = beans;
		
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)  
        .cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.mipmap.friend_default_img)
        .showImageOnLoading(R.mipmap.friend_default_img)
        .showImageOnFail(R.mipmap.friend_default_img).bitmapConfig(Bitmap.Config.RGB_565)  
        .build();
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_friend_circle, parent, false);
			views.titleText = (TextView) convertView.findViewById(R.id.titleText);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			views.addressText = (TextView) convertView.findViewById(R.id.addressText);
			views.avatarImg = (ImageView) convertView.findViewById(R.id.avatarImg);
			views.nameText = (TextView) convertView.findViewById(R.id.nameText);
			views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
			views.memberText = (TextView) convertView.findViewById(R.id.memberText);
			views.desText = (TextView) convertView.findViewById(R.id.desText);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CircleRel bean = beans.get(position);
		views.titleText.setText(bean.getTitle());
		// The location line joins city, region and scope with a full-width bar, e.g. A｜B｜C.
		views.addressText.setText(bean.getCity_name()+"｜"+bean.getRegion_name()+"｜"+bean.getScope_name());
		views.memberText.setText("成员:"+bean.getMember_cnt());
		views.nameText.setText(bean.getUser_name());
		// An empty or null gender makes the icon INVISIBLE, which keeps its space in the layout,
		// unlike GONE.
		if(TextUtils.isEmpty(bean.getUser_gender())){
			views.genderImg.setVisibility(View.INVISIBLE);
		}
		else{
			views.genderImg.setVisibility(View.VISIBLE);
			// Only the string "1" picks the male icon; any other non-empty value picks the female
			// one.
			if("1".equals(bean.getUser_gender())){
				views.genderImg.setImageResource(R.mipmap.icon_male);
			}
			else{
				views.genderImg.setImageResource(R.mipmap.icon_female);
			}
		}
		views.desText.setText(bean.getDescribe());
		
		// Both URLs go through ObvoTec.getFitSizeUrl with a size suffix before loading.
		String avatarUrl = ObvoTec.getFitSizeUrl(bean.getUser_avatar(),"_65_65");
		String mainUrl = ObvoTec.getFitSizeUrl(bean.getMain_url(),"_200_200");
		
		imageLoader.displayImage(avatarUrl, views.avatarImg, ObvoTec.avatarOptions);
		
		imageLoader.displayImage(mainUrl, views.imageView, options);
		return convertView;
	}
	
	class ViewHolder {
		TextView titleText;
		TextView addressText;
		TextView memberText;
		TextView nameText;
		TextView desText;
		ImageView imageView;
		ImageView avatarImg;
		ImageView genderImg;
	}

}
