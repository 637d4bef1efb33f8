/*
 * Shows an array of image URLs as a grid, loading each cell through the ImageLoader passed in. One
 * DisplayImageOptions object is built in the constructor and reused for every cell. It shows the
 * same placeholder while loading, on failure and for an empty URL, and caches each image in memory
 * and on disk.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvotec.house.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of remote images, one cell per URL.
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity act;
	private String[] urls;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageGridAdapter(Activity act, String[] urls, ImageLoader imageLoader) {
		this.act = act;
		this.urls = urls;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.topic_default_loading)
				.showImageOnFail(R.mipmap.topic_default_loading)
				.showImageForEmptyUri(R.mipmap.topic_default_loading)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the URL string at this position.
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views = null;
		// Inflates a cell only when there is none to reuse; the ImageView is kept in the tag.
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_grid_image, parent, false);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		// A recycled cell is simply given the new URL, and the placeholder covers it while that
		// image loads.
		imageLoader.displayImage(urls[position], views.imageView, options);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}

}
