/*
 * Shows a landlord's profile and a paged, filterable list of comments about them. Two POST
 * requests start together from initLogic and both reply to success, which branches on the request
 * URL: one fills the profile views, the other fills the per-type counters and the list.
 * CommentPage is both the comment request body and the paging state: time 0 asks for a fresh first
 * page, loadMore sets it to the last comment's create time, and evaluate_type selects the tab. A
 * result from EvaluateActivity (1011) prepends the new comment and bumps the counters, and result
 * 1221 replays the tap stored in loginFor.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.ListScrollView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.CommentAdapter;
import com.obvotec.house.beans.CommentBean;
import com.obvotec.house.beans.LandlordRel;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LandlordDetailActivity extends BaseActivity implements MoreListView.OnMoreRefresh, View.OnClickListener {

	private TopLayoutView topLayout;
	private MoreScrollListView listView;
	private CommentPage page;
	private ArrayList<CommentBean> beans;
	private CommentAdapter adapter;
	private ImageView avatarView;
	private TextView ldNameText, ldGoodText, genderText, ageText, textNumber1, textNumber2, textNumber3, textNumberAll,
			goodLDText;
	private String ld_id;
	/**
	 * Ordered all, type 1, type 2, type 3, so that an index equals the evaluate_type it stands
	 * for.
	 */
	private TextView[] textViews;
	private ListScrollView scrollView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private HouseConfig houseConfig;
	private LandlordRel landlordBean;
	private int loginFor;// the view whose tap asked to log in (request 1221)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landlord);
		initViews();
		initLogic();
	}

	private void initLogic() {
		beans = new ArrayList<CommentBean>();
		topLayout.setParameter(this, "房东详情");
		houseConfig = HouseConfig.getInstance(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_avatar)
				.showImageOnFail(R.mipmap.default_avatar).showImageOnLoading(R.mipmap.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The same id keys the profile request and CommentPage's owner_id.
		ld_id = this.getIntent().getStringExtra("ld_id");
		page = new CommentPage(ld_id);
		// Only this request shows the loading dialog; success dismisses it on whichever response
		// comes first.
		getLandlordData(ld_id);
		getCommentData();
		adapter = new CommentAdapter(this, beans);
		listView.setAdapter(adapter);
		listView.setOnMoreRefresh(this);
	}

	private void getCommentData() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.setUrl("https://api.rental.example/owner/commentlist.html");
		// The CommentPage object itself is passed as the request parameters, so its field names
		// become the posted keys.
		louRequest.setParams(page);
		louRequest.execute();
	}

	private void getLandlordData(String ld_id) {
		Prompt.showLoadingDialog(R.string.loading, this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ld_id", ld_id);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setParams(map);
		louRequest.setUrl("https://api.rental.example/owner/info.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.execute();
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		avatarView = (ImageView) findViewById(R.id.avatarView);
		ldNameText = (TextView) findViewById(R.id.ldNameText);
		ldGoodText = (TextView) findViewById(R.id.ldGoodText);
		genderText = (TextView) findViewById(R.id.genderText);
		scrollView = (ListScrollView) findViewById(R.id.scrollView);
		ageText = (TextView) findViewById(R.id.ageText);
		textNumber1 = (TextView) findViewById(R.id.textNumber1);
		textNumber2 = (TextView) findViewById(R.id.textNumber2);
		textNumber3 = (TextView) findViewById(R.id.textNumber3);
		textNumberAll = (TextView) findViewById(R.id.textNumberAll);
		listView = (MoreScrollListView) findViewById(R.id.listView);
		goodLDText = (TextView) findViewById(R.id.goodLDText);

		TextView allText = (TextView) findViewById(R.id.allText);
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		TextView text3 = (TextView) findViewById(R.id.text3);
		textViews = new TextView[] { allText, text1, text2, text3 };

		listView.setScrollView(scrollView);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		// Dispatch compares the request URL with the literal used in getLandlordData, so the two
		// strings must change together.
		if ("https://api.rental.example/owner/info.html".equals(req.getUrl())) {
			landlordBean = HttpHelper.getGson().fromJson(data.toString(), LandlordRel.class);
			imageLoader.displayImage(landlordBean.getOwner_avatar(), avatarView, options);
			ldNameText.setText(landlordBean.getCustomer_name());
			String owner_gender = ObvoTec.getGender(landlordBean.getOwner_gender());
			// Gender 1 gets the male color and any other value gets the female color.
			if (landlordBean.getOwner_gender() == 1) {
				genderText.setBackgroundColor(getResources().getColor(R.color.male_color));
			} else {
				genderText.setBackgroundColor(getResources().getColor(R.color.female_color));
			}
			genderText.setText(owner_gender);
			// is_auth 1 shows both badge views, and any other value hides both.
			if (landlordBean.getIs_auth() == 1) {
				goodLDText.setVisibility(View.VISIBLE);
				ldGoodText.setVisibility(View.VISIBLE);
			} else {
				goodLDText.setVisibility(View.GONE);
				ldGoodText.setVisibility(View.GONE);
			}

			// The age field is a code resolved to display text through houseConfig.
			ageText.setText(houseConfig.getValue(landlordBean.getOwner_age()));
		} else if ("https://api.rental.example/owner/commentlist.html".equals(req.getUrl())) {
			JSONObject jsonObj = new JSONObject(data.toString());
			// optInt yields 0 for a missing key, so the total stays a plain sum, e.g. 3, 1 and
			// missing give 4.
			int evaluate_1 = jsonObj.optInt("evaluate_1");
			int evaluate_2 = jsonObj.optInt("evaluate_2");
			int evaluate_3 = jsonObj.optInt("evaluate_3");
			textNumber1.setText(String.valueOf(evaluate_1));
			textNumber2.setText(String.valueOf(evaluate_2));
			textNumber3.setText(String.valueOf(evaluate_3));
			textNumberAll.setText(String.valueOf(evaluate_1 + evaluate_2 + evaluate_3));

			Type type = new TypeToken<ArrayList<CommentBean>>() {
			}.getType();

			ArrayList<CommentBean> tempBeans = HttpHelper.getGson().fromJson(jsonObj.optString("evaluates"), type);
			// time == 0 means a fresh first page rather than a "load more"
			if (page.time == 0) {
				// On a first page the old entries are cleared, so switching tabs replaces the list
				// instead of appending to it.
				listView.setEmptyView(findViewById(R.id.emptyText));
				beans.clear();
			}
			if (tempBeans != null && !tempBeans.isEmpty()) {
				beans.addAll(tempBeans);
				adapter.notifyDataSetChanged();
				// More loading stays enabled only when the page came back full, i.e. at least
				// PAGE_LIMIT items.
				listView.setRefreshMore(tempBeans.size() >= ObvoTec.PAGE_LIMIT);
			} else {
				adapter.notifyDataSetChanged();
				listView.setRefreshMore(false);
			}
		}
	}

	@Override
	public void faild(Request req, int status, String message) {
		super.faild(req, status, message);
		// On failure the empty view is set so the list area still shows a message.
		listView.setEmptyView(findViewById(R.id.emptyText));
	}

	@Override
	public void onClick(View v) {
		// Every tapped id is remembered, so a login result under 1221 can replay the same tap.
		loginFor = v.getId();
		switch (v.getId()) {
		case R.id.allText:
			// Each tab resets time to 0 so that success clears the list, and sets evaluate_type to
			// the tab's index in textViews, which refreshEvaluateViews relies on.
			page.time = 0;
			page.evaluate_type = 0;
			Prompt.showLoadingDialog(R.string.loading, this);
			getCommentData();
			refreshEvaluateViews();
			break;
		case R.id.text1:
			page.time = 0;
			page.evaluate_type = 1;
			Prompt.showLoadingDialog(R.string.loading, this);
			getCommentData();
			refreshEvaluateViews();
			break;
		case R.id.text2:
			page.time = 0;
			page.evaluate_type = 2;
			Prompt.showLoadingDialog(R.string.loading, this);
			getCommentData();
			refreshEvaluateViews();
			break;
		case R.id.text3:
			page.time = 0;
			page.evaluate_type = 3;
			Prompt.showLoadingDialog(R.string.loading, this);
			getCommentData();
			refreshEvaluateViews();
			break;
		case R.id.callBtn:
			// Calling requires the profile to have loaded, since callLandlord reads landlordBean.
			if (landlordBean != null && ObvoTec.isLogin(this, null)) {
				callLandlord();
			}
			break;
		case R.id.evaluateText:
			if (ObvoTec.isLogin(this, null)) {
				// The incoming intent is reused, so its extras travel to EvaluateActivity together
				// with ld_id.
				Intent intent = this.getIntent();
				intent.setClass(this, EvaluateActivity.class);
				intent.putExtra("ld_id", ld_id);
				this.startActivityForResult(intent, 1011);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1011) {
				int e_type = data.getIntExtra("evaluate_type", -1);
				// The new comment is inserted at the top only when the current tab shows its type
				// or shows all types.
				if (page.evaluate_type == e_type || page.evaluate_type == 0) {
					beans.add(0, (CommentBean) data.getSerializableExtra("data"));
					adapter.notifyDataSetChanged();
				}
				// The total always grows by one, and a per-type counter grows only for types 1 to
				// 3.
				plusOne(textNumberAll);
				if (e_type == 1) {
					plusOne(textNumber1);
				} else if (e_type == 2) {
					plusOne(textNumber2);
				} else if (e_type == 3) {
					plusOne(textNumber3);
				}

			} else if (requestCode == 1221) {
				// Replays the click on the view whose tap led to the login.
				onClick(findViewById(loginFor));
			}
		}
	}

	private void callLandlord() {
		final String number;
		// The telephone field is preferred, and owner_number is used only when the telephone is
		// empty; either value is decrypted with LouRSA.
		if (TextUtils.isEmpty(landlordBean.getTelephone())) {
			number = LouRSA.getLouRSA().decrypt(landlordBean.getOwner_number());
		} else {
			number = LouRSA.getLouRSA().decrypt(landlordBean.getTelephone());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			builder.setMessage("电话：" + URLDecoder.decode(number, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The call is recorded with the number, the room_id extra from the launching
				// intent, and the owner's id and name before the dialer starts.
				ObvoTec.statistic(LandlordDetailActivity.this, number, getIntent().getStringExtra("room_id"),
						landlordBean.getOwner_id(), landlordBean.getCustomer_name());
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void plusOne(TextView textView) {
		// Parses the counter's current text, which success set to an integer.
		int cur = Integer.valueOf(textView.getText().toString());
		textView.setText(String.valueOf(cur + 1));
	}

	// Request parameters for the comment list; paging is keyed by the last comment's create time.
	class CommentPage {
		/**
		 * Zero means the first page; otherwise it holds the create time of the last comment
		 * already shown.
		 */
		long time;
		int limit = ObvoTec.PAGE_LIMIT;
		String owner_id;
		/**
		 * Sent as -1 on every request, since nothing here changes it.
		 */
		int sort = -1;
		/**
		 * 0 means all types, and 1 to 3 select a single comment type.
		 */
		int evaluate_type;

		public CommentPage(String owner_id) {
			this.owner_id = owner_id;
		}
	}

	private void refreshEvaluateViews() {
		for (int i = 0; i < textViews.length; i++) {
			// The selected tab gets white text on the selected background, and every other tab
			// gets the normal style.
			if (i == page.evaluate_type) {
				textViews[i].setTextColor(Color.WHITE);
				textViews[i].setBackgroundResource(R.mipmap.filter_bg_sel);
			} else {
				textViews[i].setTextColor(getResources().getColor(R.color.dark_black));
				textViews[i].setBackgroundResource(R.mipmap.filter_bg_nor);
			}
		}
	}

	@Override
	public void loadMore() {
		// Paging needs at least one comment to take the cursor from; the current evaluate_type is
		// kept, so more comments of the same tab are fetched.
		if (beans != null && !beans.isEmpty()) {
			CommentBean rel = beans.get(beans.size() - 1);
			page.time = rel.getCreate_time();
			getCommentData();
		}
	}

}
