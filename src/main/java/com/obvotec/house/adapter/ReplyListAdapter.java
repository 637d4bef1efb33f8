/*
 * Binds ReplyBean replies to item_reply rows: author name, gender, avatar, content, floor label,
 * an optional quoted parent reply and a relative time. Taps on the reply button and on the quoted
 * text are not handled here. They are passed on to the OnItemClickListener given to the
 * constructor, with the row position and an id that tells which view was tapped. Tapping the
 * author area opens FriendDetailActivity directly. The type field, set through setType, changes
 * the layout: with 0 the floor label is hidden and the quote is always shown. setType must
 * therefore be called before rows are first inflated.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.activities.FriendDetailActivity;
import com.obvotec.house.beans.ReplyBean;
import com.obvotec.house.logic.ObvoTec;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 回复列表adapter
 */
public class ReplyListAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<ReplyBean> beans;

    private ImageLoader imageLoader;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Calendar curCalendar;
    private Calendar tarCalendar;
    /**
     * The default is 0; it is read when a row is inflated and again on every bind.
     */
    private int type;

    /***
     * @param onItemClickListener 广播的类型（id）：1为回复，2为引用
     */
    public ReplyListAdapter(Activity act, ArrayList<ReplyBean> beans,
                            AdapterView.OnItemClickListener onItemClickListener) {
        this.act = act;
        this.beans = beans;
        this.onItemClickListener = onItemClickListener;
        imageLoader = ImageLoader.getInstance();
        curCalendar = Calendar.getInstance();
        tarCalendar = Calendar.getInstance();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder views;
        if (convertView == null) {
            views = new ViewHolder();
            convertView = LayoutInflater.from(act).inflate(
                    R.layout.item_reply, parent, false);

            views.avatarImg = (ImageView) convertView
                    .findViewById(R.id.avatarImg);
            views.nameText = (TextView) convertView.findViewById(R.id.nameText);
            views.genderImg = (ImageView) convertView.findViewById(R.id.genderImg);
            views.contentText = (TextView) convertView.findViewById(R.id.contentText);
            views.quoteContent = (TextView) convertView.findViewById(R.id.quoteContent);
            views.updateTimeText = (TextView) convertView
                    .findViewById(R.id.updateTimeText);
            views.replyBtn = (ImageView) convertView.findViewById(R.id.replyBtn);
            views.posText = (TextView) convertView.findViewById(R.id.posText);
            views.userLyt = convertView.findViewById(R.id.userLyt);


            // This runs only when a row is created; recycled rows keep the visibility they got
            // then, and nothing in getView makes posText visible again.
            if (type == 0) {
                views.posText.setVisibility(View.GONE);
            }

            convertView.setTag(views);
        } else {
            views = (ViewHolder) convertView.getTag();
        }
        ReplyBean bean = beans.get(position);
        views.contentText.setText(bean.getReply_content());

        views.nameText.setText(bean.getUser_name());

        if(TextUtils.isEmpty(bean.getUser_gender())){
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout when no gender is
            // given.
            views.genderImg.setVisibility(View.INVISIBLE);
        }else{
            views.genderImg.setVisibility(View.VISIBLE);
            if("1".equals(bean.getUser_gender())){
                views.genderImg.setImageResource(R.mipmap.icon_male);
            }else{
                views.genderImg.setImageResource(R.mipmap.icon_female);
            }
        }

        // Position 1 gets a fixed label; every other position shows its number followed by a fixed
        // suffix, so 3 shows as "3" plus that suffix.
        if (bean.getReply_position() == 1) {
            views.posText.setText("沙发");
        } else {
            views.posText.setText(bean.getReply_position() + "楼");
        }

        String avatarUrl = ObvoTec.getFitSizeUrl(bean.getUser_avatar(), "_65_65");
        // Uses the shared static ObvoTec.avatarOptions instead of options built in this adapter.
        imageLoader.displayImage(avatarUrl, views.avatarImg,
                ObvoTec.avatarOptions);

        // The quote is hidden only when the parent id is empty and type is not 0; with type 0 it
        // is always shown, built from the parent's user name and content even if those are empty.
        if (TextUtils.isEmpty(bean.getParent_id())
                && type != 0) {
            views.quoteContent.setVisibility(View.GONE);
        } else {
            views.quoteContent.setText(bean.getParent_user_name() + "：" + bean.getParent_content());
            views.quoteContent.setVisibility(View.VISIBLE);
        }



        // The create time is in seconds and becomes milliseconds as a long; the gap is measured
        // against curCalendar, which was fixed when the adapter was constructed.
        tarCalendar.setTimeInMillis(bean.getCreate_time() * 1000L);
        views.updateTimeText.setText(ObvoTec.getGapTime(curCalendar, tarCalendar));

        // Fresh listeners are attached on each bind and capture this bind's final position, which
        // replaces the listeners from the row's previous item; the parent and view arguments
        // passed on are null, so the receiver can rely only on the position and the id.
        views.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击回复，广播1
                onItemClickListener.onItemClick(null, null, position, 1);

            }
        });
        views.quoteContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击引用的内容，广播2
                onItemClickListener.onItemClick(null, null, position, 2);
            }
        });
        views.userLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, FriendDetailActivity.class);
                // The bean is looked up again by index at tap time, so the intent gets whatever
                // item holds that position when the tap happens.
                intent.putExtra("friend_id", beans.get(position).getCustomer_id());
                act.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView avatarImg;
        TextView nameText;
        ImageView genderImg;
        TextView contentText;
        TextView quoteContent;
        TextView updateTimeText;
        TextView posText;
        ImageView replyBtn;
        View userLyt;
    }

    /**
     * No redraw happens here, and the floor label is hidden only on inflation, so this must be
     * called before the list first asks for views.
     */
    public void setType(int type) {

        this.type = type;
    }
}
