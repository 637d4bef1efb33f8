/*
 * Binds MemberRel entries to item_member rows: a name, an optional gender icon, a level label for
 * level-1 members and an avatar loaded through the shared ImageLoader. Rows reuse inflated views
 * through a ViewHolder held in the view's tag. Every field and visibility is therefore set in both
 * directions on each bind, so values from an earlier entry never carry over.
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
import com.obvotec.house.beans.MemberRel;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 成员adapter
 *
 */
public class MemberAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<MemberRel> beans;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MemberAdapter(Activity act, ArrayList<MemberRel> beans) {
        this.act = act;
        this.beans = beans;
        imageLoader = ImageLoader.getInstance();
        // One options object serves every row: the default avatar appears while loading, on
        // failure and for an empty URI, with memory and disk caching and RGB_565 decoding to save
        // memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_avatar)
                .showImageOnFail(R.mipmap.default_avatar)
                .showImageForEmptyUri(R.mipmap.default_avatar).cacheInMemory(true)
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
                    R.layout.item_member, parent, false);

            views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            views.levelText = (TextView) convertView.findViewById(R.id.levelText);
            views.nameText = (TextView) convertView.findViewById(R.id.nameText);
            views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }

        MemberRel bean = beans.get(position);
        views.nameText.setText(bean.getUser_name());
        // An empty or null gender hides the icon; "1" picks the male icon and any other non-empty
        // value picks the female one.
        if(TextUtils.isEmpty(bean.getUser_gender())){
            views.genderImg.setVisibility(View.GONE);
        }else{
            views.genderImg.setVisibility(View.VISIBLE);
            if("1".equals(bean.getUser_gender())){
                views.genderImg.setImageResource(R.mipmap.icon_male);
            }else{
                views.genderImg.setImageResource(R.mipmap.icon_female);
            }
        }

        // Only level 1 shows the level label; both branches are needed because a recycled row may
        // have shown it for its previous entry.
        if(bean.getUser_level()==1){
            views.levelText.setVisibility(View.VISIBLE);
        }else{
            views.levelText.setVisibility(View.GONE);
        }
        // The avatar path gets the fixed 230x230 suffix through ObvoTec.getFitSizeUrl, and each
        // bind requests the image again for the row's current member.
        String avatarUrl = ObvoTec.getFitSizeUrl(bean.getUser_avatar(), "_230_230");
        imageLoader.displayImage(avatarUrl,views.imageView, options);

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView levelText;
        TextView nameText;
        ImageView genderImg;
    }
}
