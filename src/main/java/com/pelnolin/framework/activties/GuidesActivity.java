/*
 * Shows a swipeable sequence of full-screen guide images, and when the user taps the last one it
 * opens another activity and closes itself. The launching intent supplies an int array of drawable
 * ids under TAG_IMGS and a Class under TO_PAGE. The inner adapter builds one page per id and sends
 * image taps back to toNextPage.
 */
package com.pelnolin.framework.activties;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnolin.framework.R;

import java.io.Serializable;

public class GuidesActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	public static final String TAG_IMGS = "imgs";
	public static final String TO_PAGE = "toPage";

	private ViewPager pager;
	private int[] imgs;
	private Serializable toPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		// initViews must run first, because initLogic sets the adapter on the pager that initViews
		// looks up.
		initLogic();
	}

	private void initLogic() {
		// This extra must be present, since getCount reads its length.
		imgs = getIntent().getIntArrayExtra(TAG_IMGS);
		toPage = getIntent().getSerializableExtra(TO_PAGE);

		pager.setAdapter(new SamplePagerAdapter());
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {	}

	@Override
	public void onClick(View v) {}

	private void toNextPage() {
		Intent intent;
		// toPage is cast to Class, so the TO_PAGE extra has to be a Class object.
		intent = new Intent(GuidesActivity.this,(Class<?>) toPage);
		startActivity(intent);
		// Finishing removes the guide from the back stack once the next screen starts.
		finish();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setOnPageChangeListener(this);
	}

	class SamplePagerAdapter extends PagerAdapter implements View.OnClickListener{

		private ImageView imageView;

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View convertView = getLayoutInflater().inflate(R.layout.item_guides, null);
			imageView = (ImageView) convertView.findViewById(R.id.imageview);
			imageView.setImageResource(imgs[position]);
			imageView.setOnClickListener(this);
			// The position tag tells onClick which page was tapped.
			imageView.setTag(position);

			container.addView(convertView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself, so an identity comparison
			// matches each page to its key.
			return view == object;
		}

		@Override
		public void onClick(View v) {
			Integer pos = Integer.valueOf(v.getTag().toString());
			// Only the last page acts: with three images, only a tap on position 2 leaves the
			// guide.
			if (pos == imgs.length - 1) {
				toNextPage();
			}
		}

	}
}
