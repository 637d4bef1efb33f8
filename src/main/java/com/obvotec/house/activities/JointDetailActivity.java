/*
 * Loads one shared-room listing by the "room_id" extra and fills the detail page with it.
 * initLogic posts the id to the house detail URL with this activity as the callback, so the reply
 * reaches success through BaseActivity. success parses it into bean and renders price, room type,
 * payment method, description, address, main image and the roomie list, and only then adds the
 * top-right share text. The share and landlord branches of onClick read bean, so they rely on
 * success having run first.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.adapter.RoomieAdapter;
import com.obvotec.house.beans.JointDetailBean;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 合租房源详情：房间信息、同住室友、房东入口和分享
 */
public class JointDetailActivity extends BaseActivity implements View.OnClickListener {

	private TopLayoutView topLayout;
	private ImageView imageView;
	private TextView price, text1, text2, roomDes, addressText, landlord;
	private ListView listView;
	/**
	 * Kept for the share URL and the landlord screen as well as for the request itself.
	 */
	private String roomId;
	private JointDetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_detail);
		initViews();
		initLogic();
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		imageView = (ImageView) findViewById(R.id.imageView);
		price = (TextView) findViewById(R.id.price);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		roomDes = (TextView) findViewById(R.id.roomDes);
		addressText = (TextView) findViewById(R.id.addressText);
		landlord = (TextView) findViewById(R.id.landlord);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initLogic() {
		topLayout.setParameter(this, "房源详情");
		roomId = getIntent().getStringExtra("room_id");
		// Dismissed in success; a failed request goes through BaseActivity.faild instead.
		Prompt.showLoadingDialog(R.string.loading, this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("room_id", roomId);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl(LouUrl.HOUSE_DETAIL_URL);
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		// Only the detail URL is handled; replies from any other request are ignored here.
		if (LouUrl.HOUSE_DETAIL_URL.equals(req.getUrl())) {
			bean = HttpHelper.getGson().fromJson(data.toString(), JointDetailBean.class);
			HouseConfig houseConfig = HouseConfig.getInstance(this);
			// Rent is rounded to a whole number, e.g. 1499.6 shows as 1500.
			price.setText(String.valueOf(Math.round(bean.getRoom_money())));
			// Room type, payment method, business type and direction arrive as codes and are shown
			// through HouseConfig.getValue.
			text1.setText(houseConfig.getValue(bean.getRoom_type()));
			text2.setText(houseConfig.getValue(bean.getPay_method()));
			// Gives text such as "[ type ] name - 15㎡ - direction", which the share branch later
			// reuses as its content.
			roomDes.setText("[ " + houseConfig.getValue(bean.getBusiness_type()) + " ] "
					+ bean.getRoom_name() + " - " + bean.getRoom_area()
					+ "㎡ - " + houseConfig.getValue(bean.getRoom_direction()));
			addressText.setText(bean.getRegion_name() + " - " + bean.getScope_name()
					+ " - " + bean.getEstate_name());
			// The landlord entry is made visible only for an is_auth value of 1, and nothing here
			// hides it again.
			if (bean.getIs_auth() == 1) {
				landlord.setVisibility(View.VISIBLE);
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.joint_default_img)
					.showImageOnFail(R.mipmap.joint_default_img)
					.showImageOnLoading(R.mipmap.joint_default_img).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(bean.getMain_img_path(), imageView, options);
			listView.setAdapter(new RoomieAdapter(this, bean.getRoomies()));
			// Added only after the data arrives, so bean is set by the time the share text can be
			// tapped.
			topLayout.addRightText("分享", "share");
			topLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Menu.NONE is 0, so this branch takes a clicked view whose id is 0.
		case Menu.NONE: // 顶部右侧"分享"
			Intent share = new Intent(this, ShareActivity.class);
			// The title joins the estate and room names; the url comes from LouUrl.getShareRoomUrl
			// for this room id.
			share.putExtra("title", bean.getEstate_name() + " " + bean.getRoom_name());
			share.putExtra("content", roomDes.getText().toString());
			share.putExtra("url", LouUrl.getShareRoomUrl(roomId));
			startActivity(share);
			break;
		case R.id.landlord:
			// Passes the estate name, owner id, room number and room id on to the landlord screen.
			Intent intent = new Intent(this, LandlordDetailActivity.class);
			intent.putExtra("address", bean.getEstate_name());
			intent.putExtra("ld_id", bean.getOwner_id());
			intent.putExtra("room_no", bean.getRoom_no());
			intent.putExtra("room_id", roomId);
			startActivity(intent);
			break;
		}
	}
}
