/*
 * Lists every image path from the external MediaStore in a grid, newest modified first. Tapping a
 * cell toggles it in the selection, up to the limit passed as image_count. The title bar's right
 * text returns the selection as the images extra with RESULT_OK, while the back view finishes
 * without setting a result. The adapter reads items and selected directly, so each change to
 * selected is followed by notifyDataSetChanged to redraw the check boxes.
 */
package com.obvotec.house.views.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvotec.house.R;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the device's images; picks up to "image_count" of them and returns them as "images"
 * (ArrayList of ImageItem).
 */
public class ImageGridActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ArrayList<ImageItem> items = new ArrayList<>();
	private ArrayList<ImageItem> selected = new ArrayList<>();
	private int imageCount;
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		// Defaults to 0 when the extra is missing, so no image can be selected and every tap on an
		// unselected cell shows the limit toast.
		imageCount = getIntent().getIntExtra("image_count", 0);
		TopLayoutView topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		topLayout.setParameter(this, "相册");
		topLayout.addRightText("完成", "rightBtn");
		// TopLayoutView applies this listener to right views added both before and after the call,
		// so this line needs no fixed order with addRightText.
		topLayout.setOnClickListener(this);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				items.add(new ImageItem(cursor.getString(0)));
			}
			cursor.close();
		}

		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// TopLayoutView gives each right view id Menu.NONE, so this case is the right text added
		// in onCreate.
		case Menu.NONE:
			Intent data = new Intent();
			data.putExtra("images", selected);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = items.get(position);
		// ImageItem defines no equals, so contains and remove match by identity; this works
		// because selected holds the same instances that items holds.
		if (selected.contains(item)) {
			selected.remove(item);
		} else if (selected.size() < imageCount) {
			selected.add(item);
		} else {
			// Limit reached: returns before notifyDataSetChanged because nothing changed.
			Toast.makeText(this, "最多选择" + imageCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		adapter.notifyDataSetChanged();
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, so the image and check state are set on every call to
				// show the current item.
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = items.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
					(ImageView) convertView.findViewById(R.id.image));
			((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(item));
			return convertView;
		}
	}
}
