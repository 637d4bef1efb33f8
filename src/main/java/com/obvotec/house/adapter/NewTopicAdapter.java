/*
 * Binds TopicRel topics to item_new_topic rows: the circle title and image, the topic title, the
 * reply count with a heat icon picked by thresholds, an optional main image and a relative time
 * text from ObvoTec.getGapTime. Two Calendar fields are shared across binds. curCalendar is set
 * once at construction, so every gap is measured from when the adapter was created. targetCalendar
 * is overwritten with each row's update time just before it is used. All images share one set of
 * display options.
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
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 话题列表adapter
 */
public class NewTopicAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<TopicRel> beans;

    private Calendar curCalendar;
    private Calendar targetCalendar;

    /**
     * The main image uses a 120x120 suffix, while the circle image in getView uses a fixed 65x65
     * suffix.
     */
    private String mainImgSize = "_120_120";
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public NewTopicAdapter(Activity act, ArrayList<TopicRel> beans) {
        this.act = act;
        this.beans = beans;
        curCalendar = Calendar.getInstance();
        targetCalendar = Calendar.getInstance();
        imageLoader = ImageLoader.getInstance();
        // 图片load过程中，图片的设置
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.mipmap.topic_default_loading)
                .showImageOnFail(R.mipmap.topic_default_loading)
                .showImageForEmptyUri(R.mipmap.topic_default_loading)
                .cacheOnDisk(true).considerExifParams(true)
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
        ViewHolder views;
        if (convertView == null) {
            views = new ViewHolder();
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.item_new_topic, parent, false);
            views.evaluateText = (TextView) convertView
                    .findViewById(R.id.evaluateText);
            views.titleText = (TextView) convertView.findViewById(R.id.titleText);
            views.mainImg = (ImageView) convertView.findViewById(R.id.mainImg);
            views.avatarImg = (ImageView) convertView
                    .findViewById(R.id.avatarImg);
            views.nameText = (TextView) convertView.findViewById(R.id.nameText);
            views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
            views.replyHeatImg = (ImageView) convertView
                    .findViewById(R.id.replyHeatImg);
            views.updateTimeText = (TextView) convertView
                    .findViewById(R.id.updateTimeText);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }

        TopicRel bean = beans.get(position);
        views.nameText.setText(bean.getCircel_title());
        // Prefixing "" turns the count into a String, because setText with an int would be read as
        // a string resource id.
        views.evaluateText.setText("" + bean.getReplay_cnt());
        views.titleText.setText(bean.getTitle());

        // 显示热度的图片
        if(bean.getReplay_cnt() < 10){
            // The thresholds are: below 10 uses the small icon, 10 to 99 the middle one and 100 or
            // more the large one; for example, 42 replies give the middle icon.
            views.replyHeatImg.setImageResource(R.mipmap.circle_samll_reply);
        }else if(bean.getReplay_cnt() < 100){
            views.replyHeatImg.setImageResource(R.mipmap.circle_middle_reply);
        }else{
            views.replyHeatImg.setImageResource(R.mipmap.circle_many_reply);
        }

        // avatarImg shows the circle's main image, not the poster's.
        String avatarUrl = ObvoTec.getFitSizeUrl(bean.getCircle_main_url(), "_65_65");
        imageLoader.displayImage(avatarUrl, views.avatarImg, options);

        // An empty or null main URL hides the image; the other branch has to make it visible again
        // because rows are recycled.
        if (TextUtils.isEmpty(bean.getMain_url())){
            views.mainImg.setVisibility(View.GONE);
        }else{
            views.mainImg.setVisibility(View.VISIBLE);
            String mainUrl = ObvoTec.getFitSizeUrl(bean.getMain_url(), mainImgSize);
            imageLoader.displayImage(mainUrl, views.mainImg, options);
        }

        // The update time is in seconds; multiplying by 1000L makes the product a long, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms instead of overflowing an int.
        targetCalendar.setTimeInMillis(bean.getUpdate_time() * 1000L);
        views.updateTimeText.setText(ObvoTec.getGapTime(curCalendar,
                targetCalendar));
        return convertView;
    }

    class ViewHolder {
        TextView evaluateText;
        TextView titleText;
        ImageView avatarImg;
        ImageView genderImg;
        TextView nameText;
        ImageView mainImg;
        ImageView replyHeatImg;
        TextView updateTimeText;
    }
}
