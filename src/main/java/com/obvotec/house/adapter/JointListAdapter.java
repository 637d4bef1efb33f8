/*
 * Binds a list of JointBean rooms to item_joint_list rows and reuses inflated rows through a
 * ViewHolder kept in each row's tag. Each bind fills in the price, the room type and payment
 * labels, a description and an address line, an optional coupon badge and a photo. The photo comes
 * through the shared ImageLoader at a size worked out once from the screen in the constructor. The
 * adapter is also the click listener for two views: the landlord label and the tag area above the
 * photo. The landlord label carries its row's bean as its tag, so onClick can open that landlord's
 * details, while the tag area opens a web page.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.framework.tools.SystemInfo;
import com.obvotec.house.R;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.LandlordDetailActivity;
import com.obvotec.house.beans.JointBean;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 合租列表adapter
 *
 */
public class JointListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity act;
    private ArrayList<JointBean> beans;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private HouseConfig houseConfig = null;
    private String imageSize;

    public JointListAdapter(Activity act, ArrayList<JointBean> beans) {
        this.act = act;
        this.beans = beans;
        imageLoader = ImageLoader.getInstance();
        houseConfig = HouseConfig.getInstance(act);
        // Empty URI, failed load and loading in progress all show the same default room image, and
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.joint_default_img)
                .showImageOnFail(R.mipmap.joint_default_img)
                .showImageOnLoading(R.mipmap.joint_default_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        SystemInfo systemInfo = new SystemInfo();
        DisplayMetrics dm = systemInfo.getDisplayMetrics(act);
        // The size suffix is 80% of the screen width and height, rounded; for example, a 1080x1920
        // screen gives "_864_1536", which getView passes with every photo path to
        // ObvoTec.getFitSizeUrl. It is worked out only once, so it keeps the values read here.
        imageSize = "_" + Math.round(dm.widthPixels * 0.8) + "_"
                + Math.round(dm.heightPixels * 0.8);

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
                    R.layout.item_joint_list, parent, false);
            views.text1 = (TextView) convertView.findViewById(R.id.text1);
            views.text2 = (TextView) convertView.findViewById(R.id.text2);
            views.text3 = (TextView) convertView.findViewById(R.id.text3);
            views.price = (TextView) convertView.findViewById(R.id.price);
            views.landlord = (TextView) convertView.findViewById(R.id.landlord);
            views.roomDes = (TextView) convertView.findViewById(R.id.roomDes);
            views.addressText = (TextView) convertView.findViewById(R.id.addressText);
            views.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            views.couponMoneyText = (TextView) convertView
                    .findViewById(R.id.couponMoneyText);

            views.tagLyt = convertView.findViewById(R.id.tagLyt);
            views.spaceView = convertView.findViewById(R.id.spaceView);

            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the gap view is set in both branches; only the first row hides it,
        // so the list has no gap before its first item.
        if (position == 0) {
            views.spaceView.setVisibility(View.GONE);
        } else {
            views.spaceView.setVisibility(View.VISIBLE);
        }
        JointBean bean = beans.get(position);
        // Math.round turns the rent into a whole number for display, for example 1499.5 shows as
        // 1500.
        views.price.setText(String.valueOf(Math.round(bean.getRoom_money())));
        views.text1.setText(houseConfig.getValue(bean.getRoom_type()));
        views.text2.setText(houseConfig.getValue(bean.getPay_method()));

        // Feature tag 1 gives a fixed label; any other value clears the text so that a recycled
        // row does not keep the previous room's label.
        if (bean.getFeature_tag() == 1) {
            // 随心退
            views.text3.setText("随心退");
        } else {
            views.text3.setText(null);
        }

        if (bean.getIs_auth() == 1) {
            views.landlord.setVisibility(View.VISIBLE);
        } else {
            views.landlord.setVisibility(View.GONE);
        }

        views.roomDes.setText(getRoomDes(bean));

        views.addressText.setText(getAddress(bean));
        // A coupon of 0 hides the badge; otherwise the amount is rounded and wrapped in fixed
        // text, so 20.4 shows as 20.
        if (bean.getBusiness_coupon() == 0) {
            views.couponMoneyText.setVisibility(View.GONE);
        } else {
            views.couponMoneyText.setVisibility(View.VISIBLE);
            views.couponMoneyText.setText("减"+Math.round(bean.getBusiness_coupon())+"元");
        }

        // The bean is stored on the landlord view at every bind, so after recycling, onClick reads
        // the room that is shown in this row now and not the one the row first held.
        views.landlord.setTag(bean);

        views.landlord.setOnClickListener(this);
        String imgUrl = ObvoTec.getFitSizeUrl(bean.getMain_img_path(), imageSize);
        imageLoader.displayImage(imgUrl, views.imageView, options);
        // tagLyt shares this adapter's listener; onClick treats any view id other than the
        // landlord label as this tag area.
        views.tagLyt.setOnClickListener(this);
        return convertView;
    }

    /**
     * Joins region, scope and estate names with " - "; through string concatenation, a null part
     * appears as the text "null".
     */
    private String getAddress(JointBean bean) {
        return bean.getRegion_name() + " - " + bean.getScope_name()
                + " - " + bean.getEstate_name();
    }

    /**
     * 获取房源描述
     */
    private String getRoomDes(JointBean bean) {
        // Builds text such as "[ type ] name - 20㎡ - direction", where business type and direction
        // codes become text through houseConfig.getValue and the area is printed as it is.
        return "[ " + houseConfig.getValue(bean.getBusiness_type()) + " ] "
                + bean.getRoom_name() + " - " + bean.getRoom_area()
                + "㎡ - " + houseConfig.getValue(bean.getRoom_direction());
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView price;
        TextView addressText;
        TextView landlord;
        TextView roomDes;
        ImageView imageView;
        TextView couponMoneyText;// 满减的文字

        //imageView上部的标签
        View tagLyt;

        View spaceView;
    }

    @Override
    public void onClick(View v) {
        // Only the landlord label and tagLyt are given this listener in getView, so the else
        // branch handles the tag area and opens Html5Activity on a fixed page address.
        if (R.id.landlord == v.getId()) {
            JointBean bean = (JointBean) v.getTag();

            Intent intent = new Intent(act, LandlordDetailActivity.class);
            // The estate name, owner id, room number and room id go into the intent under string
            // keys that the receiving activity has to read by the same names.
            intent.putExtra("address", bean.getEstate_name());
            intent.putExtra("ld_id", bean.getOwner_id());
            intent.putExtra("room_no", bean.getRoom_no());
            intent.putExtra("room_id", bean.getRoom_id());
            act.startActivity(intent);
        } else {
            Intent intent = new Intent(act, Html5Activity.class);
            intent.putExtra("url", "https://m.rentalapp.example/app/?device=iphone&temp=label");
            act.startActivity(intent);
        }
    }
}
