/*
 * Binds MemberRel entries to item_manager_member rows that show an avatar, a name, a gender icon
 * and a level label, plus a delete icon in managing mode. The mode is held in status and changed
 * through setStatus. getView reads it at bind time, so a change shows only after the rows are
 * bound again, for example after notifyDataSetChanged. An entry whose customer id is "-" is a
 * placeholder: it shows a button image instead of an avatar and never gets a delete icon.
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
 * 管理成员adapter
 *
 */
public class ManagerMemberAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<MemberRel> beans;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Only the value 1 is tested in getView; any other value behaves like the normal state.
     */
    private int status = 0;//0为不管理，1为管理状态


    public ManagerMemberAdapter(Activity act, ArrayList<MemberRel> beans) {
        this.act = act;
        this.beans = beans;
        imageLoader = ImageLoader.getInstance();
        // The default avatar is shown while loading, on failure and for an empty URI; images are
        // cached in memory and on disk and decoded as RGB_565.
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
                    R.layout.item_manager_member, parent, false);

            views.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            views.levelText = (TextView) convertView.findViewById(R.id.levelText);
            views.nameText = (TextView) convertView.findViewById(R.id.nameText);
            views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);

            views.delIcon = (ImageView) convertView.findViewById(R.id.delIcon);
            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }

        MemberRel bean = beans.get(position);
        views.nameText.setText(bean.getUser_name());
        // An empty or null gender hides the icon, "1" shows the male icon and any other non-empty
        // value shows the female icon.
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

        //是房东
        if(bean.getUser_level()==1){
            // Level-1 members show the level label and never get a delete icon, whatever the mode.
            views.delIcon.setVisibility(View.GONE);
            views.levelText.setVisibility(View.VISIBLE);
        }else{
            // The delete icon needs managing mode and a real member, so the "-" placeholder stays
            // without one even in managing mode.
            if (status==1 && !"-".equals(bean.getCustomer_id())) {
                views.delIcon.setVisibility(View.VISIBLE);
            }else {
                views.delIcon.setVisibility(View.GONE);
            }
            views.levelText.setVisibility(View.GONE);
        }

        //设置头像
        if("-".equals(bean.getCustomer_id())){
            //占位项，显示按钮图标
            imageLoader.cancelDisplayTask(views.imageView);
            // The earlier cancelDisplayTask stops a pending avatar load left over from this
            // recycled row's previous entry, which could otherwise finish later and replace this
            // button image.
            views.imageView.setImageResource(R.mipmap.manager_del_btn);
        }else {
            //有头像
            String avatarUrl = ObvoTec.getFitSizeUrl(bean.getUser_avatar(), "_230_230");
            // The avatar is requested with the 230x230 suffix through ObvoTec.getFitSizeUrl.
            imageLoader.displayImage(avatarUrl,views.imageView, options);

        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView levelText;
        TextView nameText;
        ImageView genderImg;
        ImageView delIcon;
    }

    /**
     * No redraw happens here; the adapter has to be notified afterwards for the delete icons to
     * change.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
