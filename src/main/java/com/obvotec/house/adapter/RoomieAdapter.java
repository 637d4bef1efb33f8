/*
 * Fills a list with one row per RoomieBean from a fixed array, reusing inflated rows through a
 * ViewHolder kept in the row's tag. Each row shows the room name and an area line whose direction
 * text is looked up through HouseConfig. Rows with status 2 show the arrow and state text on a
 * light green background. Every other row shows renter text from getRoomieInfo or
 * ObvoTec.getGender on white.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.JointDetailBean.RoomieBean;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;

public class RoomieAdapter extends BaseAdapter {
	private Activity act;
	private RoomieBean[] beans;
	private HouseConfig houseConfig;

	public RoomieAdapter(Activity act, RoomieBean[] beans) {
		this.act = act;
		this.beans = beans;
		// Resolved once here and shared by getView and getRoomieInfo for turning stored codes into
		// display text.
		houseConfig = HouseConfig.getInstance(act);
	}

	@Override
	public int getCount() {
		return beans.length;
	}

	@Override
	public Object getItem(int position) {
		return beans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_roomie, parent, false);
			views.roomIndexText = (TextView) convertView.findViewById(R.id.roomIndexText);
			views.roomDesText = (TextView) convertView.findViewById(R.id.roomDesText);
			views.roomStateText = (TextView) convertView.findViewById(R.id.roomStateText);
			views.checkInText = (TextView) convertView.findViewById(R.id.checkInText);
			views.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		RoomieBean bean = beans[position];
		views.roomIndexText.setText(bean.getRoom_name());
		views.roomDesText.setText(bean.getRoom_area() + "㎡－" + houseConfig.getValue(bean.getRoom_direction()));
		// Both branches set every visibility and the background, because a recycled row still
		// carries whatever the previous bean left on it.
		if(bean.getStatus()==2){
			views.arrow.setVisibility(View.VISIBLE);
			views.roomStateText.setVisibility(View.VISIBLE);
			views.checkInText.setVisibility(View.GONE);
			convertView.setBackgroundColor(act.getResources().getColor(R.color.light_green));
		}else{
			views.arrow.setVisibility(View.GONE);
			views.roomStateText.setVisibility(View.GONE);
			views.checkInText.setVisibility(View.VISIBLE);
			// Sex values 0 and 1 get the colored HTML label from getRoomieInfo; any other value
			// falls back to plain gender text.
			if(bean.getRenter_sex()==0 || bean.getRenter_sex()==1){
				views.checkInText.setText(getRoomieInfo(bean));
			}else{
				views.checkInText.setText(ObvoTec.getGender(bean.getRenter_sex()));
			}
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}
	
	/**
	 * Wraps the gender text in a font tag whose color depends only on whether renter_sex is 0. It
	 * appends a separator and the looked-up age when the age field is non-empty, then parses the
	 * whole string with Html.fromHtml.
	 */
	private Spanned getRoomieInfo(RoomieBean bean){
		StringBuilder builder = new StringBuilder();
		if(bean.getRenter_sex()==0){
			builder.append("<font color='#ff80c0'>");
		}else{
			builder.append("<font color='#3398da'>");
		}
		builder.append(ObvoTec.getGender(bean.getRenter_sex()));
		builder.append("</font>");
		if(!TextUtils.isEmpty(bean.getRenter_age())){
			builder.append("－");
			builder.append(houseConfig.getValue(bean.getRenter_age()));
		}
		return Html.fromHtml(builder.toString());
	}

	class ViewHolder {
		TextView roomIndexText;
		TextView roomDesText;
		TextView roomStateText;
		TextView checkInText;
		ImageView arrow;
	}

}
