/*
 * Shows a swipeable gallery of the URL array passed as "imgUrls", starting at "imgIndex" and
 * titled with "name". A ViewPager is built in code and added to the parentLay layout. An inner
 * PagerAdapter inflates one zoomable page per URL and loads it through the shared ImageLoader,
 * while a page listener keeps the "n/total" counter in step with the page on screen.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnolin.framework.views.album.HackyViewPager;
import com.pelnolin.framework.views.album.PhotoView;
import com.obvotec.house.R;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Swipes through the image URLs "imgUrls" from "imgIndex", titled "name"; nothing is deleted.
 */
public class ImageBrowserActivity extends Activity implements View.OnClickListener {

    /**
     * Read once in onCreate and shared by the adapter, the counter text and the page listener; its
     * length is the page count.
     */
    private String[] imgs;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private TextView num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_image);
        imgs = getIntent().getStringArrayExtra("imgUrls");
        int index = getIntent().getIntExtra("imgIndex", 0);
        TopLayoutView topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        topLayoutView.setParameter(this, getIntent().getStringExtra("name"));
        num = (TextView) findViewById(R.id.num);
        // The counter is one-based: an index of 2 among 5 URLs shows "3/5".
        num.setText((index + 1) + "/" + imgs.length);

        imageLoader = ImageLoader.getInstance();
        // One options object for every page, caching each image in memory and on disk and decoding
        // it as RGB_565.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
                considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Built in code instead of taken from the layout, and appended to parentLay before the
        // adapter is set.
        ViewPager viewPager = new HackyViewPager(this);
        ((RelativeLayout) findViewById(R.id.parentLay)).addView(viewPager);
        viewPager.setAdapter(new SamplePagerAdapter());
        // Runs after setAdapter so the pager has pages to move to; the counter already shows this
        // index.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Same one-based format as the first counter text, so swiping from the first of 5
                // pages to the second shows "2/5".
                num.setText((position + 1) + "/" + imgs.length);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is inflated anew with no view reuse; destroyItem removes it again, and
            // since instantiateItem returns the page view itself as the key, isViewFromObject
            // compares by identity.
            View convertView = getLayoutInflater().inflate(R.layout.item_browser_image, null);
            PhotoView photoView = (PhotoView) convertView.findViewById(R.id.photoView);
            imageLoader.displayImage(imgs[position], photoView, options);
            container.addView(convertView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
