/*
 * Shows CircleRel entries as rows with a title, a location line, a member count, a 200x200-sized
 * thumbnail and a join or cancel button. The button image follows getIn_state(). A tap on the
 * button is reported to the listener passed to the constructor, with the row position. Views are
 * inflated once, cached in a ViewHolder tag and rebound whenever a row view is recycled.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class JoinCircleAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CircleRel> beans;
	private ImageLoader imageLoader;
	private final DisplayImageOptions options;
	/**
	 * Receives button taps from every row; it is dereferenced without a check, so it must not be
	 * null when a button is tapped.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	
	public JoinCircleAdapter(Activity act,ArrayList<CircleRel> beans,AdapterView.OnItemClickListener onItemClickListener){
		this.act = act;
		this.beans = beans;
		this.itemClickListener = onItemClickListener;
		
		imageLoader = ImageLoader.getInstance();
		
		// Memory and disk caching, EXIF orientation and RGB_565 decoding, with friend_default_img
		// shown for an empty URL, while loading and on failure.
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
			convertView = LayoutInflater.from(act).inflate(R.layout.item_join_circle, parent, false);
			views.titleText = (TextView) convertView.findViewById(R.id.titleText);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			views.addressText = (TextView) convertView.findViewById(R.id.addressText);
			views.memberText = (TextView) convertView.findViewById(R.id.memberText);
			views.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CircleRel bean = beans.get(position);
		views.titleText.setText(bean.getTitle());
		// The location line joins city, region and scope with a full-width bar.
		views.addressText.setText(bean.getCity_name()+"｜"+bean.getRegion_name()+"｜"+bean.getScope_name());
		views.memberText.setText("成员:"+bean.getMember_cnt());
		
		String mainUrl = ObvoTec.getFitSizeUrl(bean.getMain_url(),"_200_200");
		imageLoader.displayImage(mainUrl, views.imageView, options);
		
		// in_state 1 shows the cancel image and any other value shows the join image; both
		// branches run because views are recycled.
		if(bean.getIn_state() == 1){
			views.checkbox.setImageResource(R.mipmap.join_circle_cancel);
		}
		else{
			views.checkbox.setImageResource(R.mipmap.join_circle_join);
		}
		// id -2 marks a click on the join/cancel button rather than the row
		views.checkbox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Parent and view are passed as null, so the listener can use only the position
				// and the id. The listener is replaced on each bind so the position matches the
				// entry now shown.
				itemClickListener.onItemClick(null, null, position,-2);
			}
			
		});
		
		return convertView;
	}
	
	class ViewHolder {
		TextView titleText;
		TextView addressText;
		TextView memberText;
		ImageView imageView;
		ImageView checkbox;
	}

}
