/*
 * Shows a swipeable, zoomable gallery of images passed in by the caller, lets the user delete
 * them, and returns the remaining list. The incoming list may end with an entry whose browser path
 * is empty; it is held aside so the pager shows only real images, and it is appended back when
 * results are returned. Deletion edits the imgs list that SamplePagerAdapter reads directly, and
 * index tracks the current page for both the counter label and deletion. On back, the list is
 * returned only if its size changed from originalSize.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.album.HackyViewPager;
import com.pelnolin.framework.views.album.PhotoView;
import com.obvotec.house.R;
import com.obvotec.house.beans.IBrowserImage;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UploadBrowserImageActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys for the caller; TAG_IMGS carries a serializable list of IBrowserImage.
     */
    public static final String TAG_IMGS = "imgUrls";
    public static final String TAG_INDEX = "imgIndex";
    public static final String TAG_NAME = "name";

    private RelativeLayout parentLay;
    private ViewPager viewPager;
    private TextView name, num;

    private ArrayList<IBrowserImage> imgs;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int index;

    private TopLayoutView topLayoutView;
    private SamplePagerAdapter adapter;
    /**
     * The trailing entry with an empty browser path, if one was passed; null otherwise.
     */
    private IBrowserImage markBrowser;
    /**
     * Count of displayable images at start; a smaller size at exit means something was deleted.
     */
    private int originalSize;

    private String nameStr;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_image);
        initView();
        initLogic();
    }

    private void initView() {
        nameStr = getIntent().getStringExtra("name");
        index = getIntent().getIntExtra("imgIndex", 0);
        parentLay = (RelativeLayout) findViewById(R.id.parentLay);
        // The pager is built in code and added to parentLay rather than taken from the layout.
        viewPager = new HackyViewPager(this);
        parentLay.addView(viewPager);
        name = (TextView) findViewById(R.id.name);
        num = (TextView) findViewById(R.id.num);
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
    }

    private void initLogic() {
        topLayoutView.setParameter(this, "图片浏览");
        imgs = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        // Caches in memory and on disk, honours EXIF orientation, and decodes as RGB_565, which
        // uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
                considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ArrayList<? extends IBrowserImage> tempList = (ArrayList<? extends IBrowserImage>)
                getIntent().getSerializableExtra(TAG_IMGS);

        // Only the last element is checked: [a, b, e] where e has an empty path becomes imgs [a,
        // b], with e kept in markBrowser.
        IBrowserImage iBrowserImage = tempList.get(tempList.size() - 1);
        if (TextUtils.isEmpty(iBrowserImage.getBrowserPath())) {
            tempList.remove(iBrowserImage);
            markBrowser = iBrowserImage;
        }
        imgs.addAll(tempList);
        originalSize = imgs.size();
        // The label is one-based, so index 0 of 3 shows "1/3".
        num.setText((index + 1) + "/" + imgs.size());
        name.setText(nameStr);
        topLayoutView.addRightImg(R.mipmap.icon_nav_del, "rightImg1");
        topLayoutView.setOnClickListener(this);
        adapter = new SamplePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the visible page, since the delete action removes
                // imgs.get(index).
                index = position;
                num.setText(position + 1 + "/" + imgs.size());
                name.setText(nameStr);
                Prompt.printLog("onPageSelected", "pos:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == Menu.NONE) {
            imgs.remove(index);
            // Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild
            // its pages so the removed image disappears.
            adapter.notifyDataSetChanged();

            if (imgs.size() == 0) {
                onBackPressed();
                return;
            }

            if (imgs.size() == 0)
                topLayoutView.getRightByTag("rightImg1").setVisibility(View.GONE);
            // If the last image was removed, step back one: with 3 images at index 2, deleting
            // leaves 2 images at index 1, shown as "2/2".
            if (index == imgs.size())
                index--;
            Prompt.printLog("onClick", "pos:" + index);

            if (imgs.size() == 0)
                num.setText("0/0");
            else
                num.setText(index + 1 + "/" + imgs.size());
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the size is compared, so an unchanged count returns RESULT_CANCELED with no data.
        if (originalSize == imgs.size()) {
            setResult(RESULT_CANCELED, null);
        } else {
            // Re-appends the held entry so the caller gets its list back minus the deleted images.
            if (markBrowser != null)
                imgs.add(markBrowser);
            adapter.notifyDataSetChanged();
            Intent data = new Intent();
            data.putExtra("data", imgs);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View convertView = getLayoutInflater().inflate(R.layout.item_browser_image,
                    null);
            final PhotoView photoView = (PhotoView) convertView.findViewById(R.id.photoView);
            // Each page is inflated fresh and loads its image through the shared loader and
            // options.
            imageLoader.displayImage(imgs.get(position).getBrowserPath(), photoView, options);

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

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
            // re-creates them all.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
