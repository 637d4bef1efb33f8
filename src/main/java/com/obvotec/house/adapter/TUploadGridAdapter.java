/*
 * Draws a grid of ImageBean entries for upload. A bean with a file path shows that image, and one
 * with a null path shows the add text on an empty cell. Images load through the ImageLoader passed
 * in; they are cached in memory only and replaced by the dark gray colour when a load fails.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.ImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of images to upload; a bean without a file path is drawn as the "add" cell.
 */
public class TUploadGridAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<ImageBean> beans;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public TUploadGridAdapter(Activity act, ArrayList<ImageBean> beans, ImageLoader imageLoader) {
		this.act = act;
		this.beans = beans;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.color.dark_gray)
				.cacheInMemory(true).considerExifParams(true)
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
		ViewHolder views = null;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_upload_grid, parent, false);
			views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			views.addText = (TextView) convertView.findViewById(R.id.addText);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		ImageBean bean = beans.get(position);
		// Only a null path marks the add cell; an empty path would still go to the loader.
		if (bean.getFilePath() == null) {
			// Cancels any load still running for a recycled cell so it cannot fill the add cell
			// later.
			imageLoader.cancelDisplayTask(views.imageView);
			views.imageView.setImageDrawable(null);
			views.addText.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly because a recycled add cell would otherwise leave it visible.
			views.addText.setVisibility(View.GONE);
			imageLoader.displayImage(bean.getFilePath(), views.imageView, options);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView addText;
	}

}
