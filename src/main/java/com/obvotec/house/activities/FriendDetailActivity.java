/*
 * Shows another user's profile and a paged list of topics tied to that user. On start it fires two
 * POST requests together, one for the profile and one for the first topic page, and success tells
 * them apart by URL to fill either the header views or the list. When the viewed id matches the
 * stored session value, the list switches to the topics the current user joined. Paging goes
 * through the shared map: time is 0 for the first page and afterwards the update time of the last
 * loaded topic. Tapping a topic opens its detail for a result, and a deletion reported back
 * removes that topic from the list.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.obvotec.house.adapter.TopicAdapter;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener, MoreListView.OnMoreRefresh, AdapterView.OnItemClickListener{

	private ListScrollView listScrollView;
	private Button inviteBtn;
	private MoreScrollListView listView;
	private TopicAdapter adapter;
	private ArrayList<TopicRel> beans;
	private TopLayoutView topLayout;
	/**
	 * Request parameters for the topic list, reused for every page; only time changes between
	 * calls.
	 */
	private HashMap<String, Object> map;
	/**
	 * postUrl picks which topic list is loaded and is also the key success uses to spot topic
	 * responses; selfId is the stored session value, compared with friend_id as the current user's
	 * id.
	 */
	private String postUrl, selfId;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView nameText, desText, ageText, jobText, xzText, tagText;
	private ImageView avatarImg, genderImg;
	private UserBean userBean;
	private TextView emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		initViews();
		initLogic();
	}
	
	@SuppressWarnings("unchecked")
	private void initLogic() {
		// The intent must carry friend_id, since it is dereferenced below.
		String friend_id = getIntent().getStringExtra("friend_id");
		imageLoader = ImageLoader.getInstance();
		map = new HashMap<String, Object>();
		map.put("user_id", friend_id);
		map.put("time", 0);
		map.put("limit", ObvoTec.PAGE_LIMIT);
		map.put("sort", -1);
		
		// Stays unclickable until the profile arrives, because the invite screen receives
		// userBean.
		inviteBtn.setClickable(false);
		topLayout.setParameter(this, "租友详情");
		listView.setScrollView(listScrollView);
		listView.setOnItemClickListener(this);
		listView.setOnMoreRefresh(this);
		beans = new ArrayList<TopicRel>();
		adapter = new TopicAdapter(this, beans);
		listView.setAdapter(adapter);
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.mipmap.default_avatar)
		.showImageOnFail(R.mipmap.default_avatar)
		.showImageForEmptyUri(R.mipmap.default_avatar)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		selfId = new SharePre(this).getStrValue("session");
		postUrl = "https://api.rental.example/circle/member/postlist.html";
		// Invite is offered only to a logged-in user looking at someone else.
		if(!TextUtils.isEmpty(selfId) && !friend_id.equalsIgnoreCase(selfId)){
			inviteBtn.setVisibility(View.VISIBLE);
		}
		// viewing one's own profile lists the joined topics instead
		if(friend_id.equalsIgnoreCase(selfId)){
			postUrl = "https://api.rental.example/circle/post/myjoinlist.html";
			tagText.setText("参与的话题");
			emptyView.setText("没有参与任何话题");
		}else{
			tagText.setText("TA发表的话题");
			emptyView.setText("没有发表的话题");
		}
		// Both requests share this dialog, and the first response to reach success dismisses it.
		Prompt.showLoadingDialog(R.string.loading, this);
		getFriendData(friend_id);
		// postUrl must be settled before this call, since success compares the request URL with
		// it.
		getTopicData();
	}
	private void getFriendData(String id){
		HashMap<String, String> friendMap = new HashMap<String, String>();
		friendMap.put("customer_id", id);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/customer/viewinfo.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(friendMap);
		louRequest.execute();
	}
	private void getTopicData(){
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl(postUrl);
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.execute();
	}
	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		listView = (MoreScrollListView) findViewById(R.id.listView);
		nameText = (TextView) findViewById(R.id.nameText);
		desText = (TextView) findViewById(R.id.desText);
		avatarImg = (ImageView) findViewById(R.id.avatarImg);
		genderImg = (ImageView) findViewById(R.id.genderImg);
		inviteBtn = (Button) findViewById(R.id.inviteBtn);
		listScrollView = (ListScrollView) findViewById(R.id.listScrollView);
		ageText = (TextView) findViewById(R.id.ageText);
		jobText = (TextView) findViewById(R.id.jobText);
		xzText = (TextView) findViewById(R.id.xzText);
		tagText = (TextView) findViewById(R.id.tagText);
		emptyView = (TextView) findViewById(R.id.emptyView);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		if(postUrl.equals(req.getUrl())){
			Type type = new TypeToken<ArrayList<TopicRel>>(){
			}.getType();
			ArrayList<TopicRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);
			// A time of 0 means this is the first page, so old rows are dropped and the empty-view
			// message is attached once a first answer exists.
			if(map.get("time").equals(0)){
				beans.clear();
				addEmptyView();
			}
			// An empty page still refreshes the list, which may have just been cleared, and stops
			// further paging.
			if(tempBeans == null || tempBeans.isEmpty()){
				adapter.notifyDataSetChanged();
				listView.setRefreshMore(false);
				return;
			}
			beans.addAll(tempBeans);
			adapter.notifyDataSetChanged();
			// A short page means the end: with a limit of 10, a page of 7 turns load-more off,
			// while a full page of 10 keeps it on.
			listView.setRefreshMore(tempBeans.size()<ObvoTec.PAGE_LIMIT?false:true);
		}else if("https://api.rental.example/customer/viewinfo.html".equals(req.getUrl())){
			inviteBtn.setClickable(true);
			userBean = HttpHelper.getGson().fromJson(data.toString(), UserBean.class);
			nameText.setText(userBean.getName());
			imageLoader.displayImage(userBean.getAvatar(), avatarImg, options);
			desText.setText(userBean.getDescribe());
			// Sex "1" shows the male icon and any other non-empty value the female one; an empty
			// value leaves the image unchanged.
			if(!TextUtils.isEmpty(userBean.getSex())){
				if("1".equals(userBean.getSex())){
					genderImg.setImageResource(R.mipmap.icon_male);
				}else{
					genderImg.setImageResource(R.mipmap.icon_female);
				}
			}
			// Each non-empty type code is turned into its label through HouseConfig and its text
			// view is made visible; empty codes leave their views as they were.
			HouseConfig config = HouseConfig.getInstance(this);
			if(!TextUtils.isEmpty(userBean.getAge_type_no())){
				ageText.setText(config.getValue(userBean.getAge_type_no()));
				ageText.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(userBean.getJob_type_no())){
				jobText.setText(config.getValue(userBean.getJob_type_no()));
				jobText.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(userBean.getConst_type_no())){
				xzText.setText(config.getValue(userBean.getConst_type_no()));
				xzText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	public void faild(Request req, int errorCode, String msg) {
		// A failed request still attaches the empty view so the list shows its message instead of
		// nothing.
		super.faild(req, errorCode, msg);
		addEmptyView();
	}
	private void addEmptyView() {
		// Attached only once; later calls find it already set.
		if(listView.getEmptyView() == null){
			listView.setEmptyView(emptyView);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.inviteBtn:
			Intent intent = new Intent(this, InviteFriendActivity.class);
			intent.putExtra("userBean", userBean);
			startActivity(intent);
			break;
		case R.id.avatarImg:
			// no profile yet (still loading, or it failed): there is no avatar to show
			if(userBean == null)
				break;
			String[] strs = new String[]{userBean.getAvatar()};
			Intent intent2 = new Intent(this, ImageBrowserActivity.class);
			intent2.putExtra("imgIndex", 0);
			intent2.putExtra("imgUrls", strs);
			intent2.putExtra("name", "头像");
			startActivity(intent2);
			break;
		}
	}
	@Override
	public void loadMore() {
		// With no rows there is no last update time to page from.
		if(beans == null || beans.isEmpty()){
			return;
		}
		map.put("time", beans.get(beans.size()-1).getUpdate_time());
		getTopicData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("post_id", beans.get(position).getId());
		intent.putExtra("circle_id", beans.get(position).getCircle_id());
		// insideCircle is true whenever a session value exists.
		intent.putExtra("insideCircle", !TextUtils.isEmpty(selfId));
		startActivityForResult(intent, 4001);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 4001){
			//话题已删除
			String postid = data.getStringExtra("data");
			// Breaking right after remove keeps the for-each iterator from advancing over the
			// changed list.
			for(TopicRel rel:beans){
				if(postid.equals(rel.getId())){
					beans.remove(rel);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
