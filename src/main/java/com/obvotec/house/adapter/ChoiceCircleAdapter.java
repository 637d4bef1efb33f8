/*
 * Binds a caller-owned list of CircleRel entries to selectable rows, each with a title, a location
 * line, a member count, a thumbnail and a toggle. getView inflates a row once and caches its child
 * views in a ViewHolder tag. It then rebinds that holder whenever the row view is recycled. A tap
 * anywhere on a row goes to the listener given to the constructor, together with the row position.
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
import android.widget.ToggleButton;

import com.obvotec.house.R;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChoiceCircleAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<CircleRel> beans;
	private ImageLoader imageLoader;
	/**
	 * Built once and used for every row: images are cached in memory and on disk, EXIF orientation
	 * is applied, and bitmaps are decoded as RGB_565. friend_default_img stands in for an empty
	 * URL, during loading and after a failure.
	 */
	private final DisplayImageOptions options;
	private AdapterView.OnItemClickListener itemClickListener;
	
	public ChoiceCircleAdapter(Activity act,ArrayList<CircleRel> beans,AdapterView.OnItemClickListener onItemClickListener){
		this.act = act;
		this.beans = beans;
		this.itemClickListener = onItemClickListener;
		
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
		// The position doubles as the id, so ids follow list order and shift when entries move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views = null;
		if(convertView == null){
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_choice_circle, parent, false);
			views.titleText = (TextView) convertView.findViewById(R.id.titleText);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			views.addressText = (TextView) convertView.findViewById(R.id.addressText);
			views.memberText = (TextView) convertView.findViewById(R.id.memberText);
			views.checkbox = (ToggleButton) convertView.findViewById(R.id.checkbox);
			convertView.setTag(views);
		}
		else{
			views = (ViewHolder) convertView.getTag();
		}
		
		CircleRel bean = beans.get(position);
		views.titleText.setText(bean.getTitle());
		views.addressText.setText(bean.getCity_name()+"｜"+bean.getRegion_name()+"｜"+bean.getScope_name());
		views.memberText.setText("成员:"+bean.getMember_cnt());
		
		String mainUrl = ObvoTec.getFitSizeUrl(bean.getMain_url(),"_200_200");
		imageLoader.displayImage(mainUrl, views.imageView, options);
		
		// Both branches set the toggle because a recycled row may still show the previous entry's
		// state; any selStatus other than 1 shows unchecked.
		if(bean.getSelStatus() == 1){
			views.checkbox.setChecked(true);
		}
		else{
			views.checkbox.setChecked(false);
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The parent and view arguments are null and the id is 0, so the listener can rely
				// only on the position. A new listener is set on every bind, so a recycled row
				// reports its current position.
				itemClickListener.onItemClick(null,null,position,0);
			}
			
		});
		
		return convertView;
	}
	
	class ViewHolder {
		TextView titleText;
		TextView addressText;
		TextView memberText;
		ImageView imageView;
		ToggleButton checkbox;
	}

}
