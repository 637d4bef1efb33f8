/*
 * Lists CircleRel entries for choosing whom to invite. Each row shows circle details, the user's
 * avatar, name and gender, and an invite-state icon taken from selStatus. Views are inflated once,
 * cached in a ViewHolder tag and rebound on recycling. The adapter attaches no click handling, so
 * any change to the selection must come from outside and be followed by a refresh of the list.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class InviteFriendAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CircleRel> beans;
	private ImageLoader imageLoader;
	/**
	 * Sets only memory and disk caching, EXIF orientation and RGB_565 decoding, with no
	 * placeholder drawables; it is used for both the avatar and the main image.
	 */
	private final DisplayImageOptions options;
	
	public InviteFriendAdapter(Activity act,ArrayList<CircleRel> beans){
		this.act = act;
		this.beans = beans;
		
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)  
        .cacheOnDisk(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)  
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_invite_friend, parent, false);
			views.titleText = (TextView) convertView.findViewById(R.id.titleText);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			views.addressText = (TextView) convertView.findViewById(R.id.addressText);
			views.avatarImg = (ImageView) convertView.findViewById(R.id.avatarImg);
			views.nameText = (TextView) convertView.findViewById(R.id.nameText);
			views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
			views.memberText = (TextView) convertView.findViewById(R.id.memberText);
			views.desText = (TextView) convertView.findViewById(R.id.desText);
			views.inviteStateImg = (ImageView) convertView.findViewById(R.id.inviteStateImg);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CircleRel bean = beans.get(position);
		views.titleText.setText(bean.getTitle());
		views.addressText.setText(bean.getCity_name()+"｜"+bean.getRegion_name()+"｜"+bean.getScope_name());
		views.memberText.setText("成员:"+bean.getMember_cnt());
		views.nameText.setText(bean.getUser_name());
		// Empty gender hides the icon but keeps its space; the string "1" is male, and any other
		// non-empty value is female.
		if(TextUtils.isEmpty(bean.getUser_gender())){
			views.genderImg.setVisibility(View.INVISIBLE);
		}
		else{
			views.genderImg.setVisibility(View.VISIBLE);
			if("1".equals(bean.getUser_gender())){
				views.genderImg.setImageResource(R.mipmap.icon_male);
			}
			else{
				views.genderImg.setImageResource(R.mipmap.icon_female);
			}
		}
		// selStatus 1 shows invite_sel and any other value shows invite_nor. Both branches run so
		// a recycled row never keeps the previous icon.
		if(bean.getSelStatus() == 1){
			views.inviteStateImg.setImageResource(R.mipmap.invite_sel);
		}
		else{
			views.inviteStateImg.setImageResource(R.mipmap.invite_nor);
		}
		views.desText.setText(bean.getDescribe());
		// Unlike the other adapters, the avatar and main URLs are passed to the loader unchanged,
		// with no size suffix added.
		imageLoader.displayImage(bean.getUser_avatar(), views.avatarImg, options);
		imageLoader.displayImage(bean.getMain_url(), views.imageView, options);
		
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
		ImageView inviteStateImg;
	}

}
