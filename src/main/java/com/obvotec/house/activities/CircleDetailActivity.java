/*
 * Shows one circle's header details and a paged list of its topics, and lets the user share, join,
 * quit, manage or post in the circle. onCreate finds the views, then initLogic sends two POST
 * requests at once: circle detail and the first topic page. Every response comes back through
 * success or faild, which route it by request URL. circleBean stays null until the detail response
 * arrives, so the click handlers return early until then, and updateCircleStateView must not run
 * before it. Join state is read back from the button text, and changes are broadcast under
 * action_circle, which this screen's own receiver ignores.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.ListScrollView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TopicAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, MoreListView.OnMoreRefresh,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Parameters for the topic list request, reused for every page. A time of 0 asks for the
	 * newest page, and loadMore replaces it with the last loaded topic's update time to fetch the
	 * next one.
	 */
	private HashMap<String, Object> map;
	private TextView memberCntText, topicCntText, circleStateText, nameText, addressText, desText;
	private ImageView circleImgView, avatarImg, genderImg;
	private TopLayoutView topLayout;
	private MoreScrollListView listView;
	private ListScrollView listScrollView;
	private SwipeRefreshLayout swipeRefresh;
	private Button publishBtn;
	private ArrayList<TopicRel> beans;
	private TopicAdapter adapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * myUserid holds the stored session value and is empty when logged out. It is compared with
	 * the circle's customer id to tell whether the viewer owns the circle.
	 */
	private String myUserid, circleId;
	private SharePre sharePre;
	/**
	 * Filled only by the detail response in success, so it is null before that.
	 */
	private CircleRel circleBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		// initLogic uses the fields that initViews fills, so the views must be found first.
		initViews();
		initLogic();
	}

	private void initLogic() {
		this.sharePre = new SharePre(this);

		this.topLayout.setParameter(this, null);
		this.circleId = getIntent().getStringExtra("circle_id");
		this.myUserid = sharePre.getStrValue("session");
		this.imageLoader = ImageLoader.getInstance();

		this.map = new HashMap<String, Object>();
		map.put("circle_id", circleId);
		map.put("time", 0);
		map.put("limit", ObvoTec.PAGE_LIMIT);
		map.put("sort", -1);

		listView.setScrollView(listScrollView);
		swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);
		topLayout.addRightImg(R.mipmap.circle_icon_share, "rightImg1");
		topLayout.setOnClickListener(this);
		swipeRefresh.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMoreRefresh(this);
		beans = new ArrayList<TopicRel>();
		adapter = new TopicAdapter(this, beans);
		// The adapter holds the same beans list, so every later change to beans is followed by
		// notifyDataSetChanged.
		listView.setAdapter(adapter);
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.mipmap.topic_default_loading).showImageOnFail(R.mipmap.topic_default_loading)
				.showImageForEmptyUri(R.mipmap.topic_default_loading).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// One dialog covers both requests and is dismissed by whichever success arrives first.
		Prompt.showLoadingDialog(R.string.loading, this);
		getCircleDetail();
		getTopicData();
		registerBroadcast();
	}

	private void refreshExistView() {
		// A logged-out viewer sees the not-joined state, and the owner sees the manage state
		// without a request. Anyone else gets their state from the server through getExistState.
		if (TextUtils.isEmpty(myUserid))
			updateCircleStateView(0);
		else if (this.circleBean.getCustomer_id().equals(myUserid)) {
			this.circleStateText.setText("管理圈子");
			this.publishBtn.setVisibility(View.VISIBLE);
			this.circleStateText.setBackgroundResource(R.mipmap.circle_quit);
		} else {
			getExistState();
		}
	}

	private void dataToViews() {
		this.topLayout.setParameter(this, circleBean.getTitle());
		this.topicCntText.setText("全部话题（" + circleBean.getPost_cnt() + "）");
		this.addressText.setText(circleBean.getCity_name() + "｜" + circleBean.getRegion_name() + "｜"
				+ circleBean.getScope_name());

		nameText.setText(circleBean.getUser_name());

		if (TextUtils.isEmpty(this.circleBean.getUser_gender()))
			genderImg.setVisibility(View.INVISIBLE);
		else {
			genderImg.setVisibility(View.VISIBLE);
			if ("1".equals(this.circleBean.getUser_gender()))
				genderImg.setImageResource(R.mipmap.icon_male);
			else {
				genderImg.setImageResource(R.mipmap.icon_female);
			}
		}
		this.memberCntText.setText("查看所有成员（" + circleBean.getMember_cnt() + "）");
		this.desText.setText(circleBean.getDescribe());
		String avatarUrl = ObvoTec.getFitSizeUrl(circleBean.getUser_avatar(), "_65_65");
		String mainUrl = ObvoTec.getFitSizeUrl(circleBean.getMain_url(), "_200_200");
		imageLoader.displayImage(avatarUrl, avatarImg, ObvoTec.avatarOptions);
		imageLoader.displayImage(mainUrl, circleImgView, options);
	}

	/**
	 * The reply is handled in success, where its in_state value drives updateCircleStateView.
	 */
	private void getExistState() {
		HashMap<String, String> statusMap = new HashMap<String, String>();
		statusMap.put("circle_id", circleId);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.circles.example/circle/member/status.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(statusMap);
		louRequest.execute();
	}

	private void getCircleDetail() {
		HashMap<String, String> circleMap = new HashMap<String, String>();
		circleMap.put("circle_id", circleId);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.circles.example/circle/detail.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(circleMap);
		louRequest.execute();
	}

	/**
	 * operate is 1 to join and 0 to quit, as checkUserInfo passes it. The outcome is handled in
	 * success or faild.
	 */
	private void joinOrQuitCircle(int operate) {
		Prompt.showLoadingDialog("正在执行操作...", this);
		HashMap<String, Object> statusMap = new HashMap<String, Object>();
		statusMap.put("circle_id", circleId);
		statusMap.put("operate", operate);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.circles.example/circle/member/update.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(statusMap);
		louRequest.execute();
	}

	private void getTopicData() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.circles.example/circle/post/list.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.execute();
	}

	private void initViews() {
		this.topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		this.listView = (MoreScrollListView) findViewById(R.id.listView);

		this.memberCntText = (TextView) findViewById(R.id.memberCntText);
		this.topicCntText = (TextView) findViewById(R.id.topicCntText);
		this.circleStateText = (TextView) findViewById(R.id.circleStateText);
		this.nameText = (TextView) findViewById(R.id.nameText);
		this.addressText = (TextView) findViewById(R.id.addressText);
		this.desText = (TextView) findViewById(R.id.desText);

		this.circleImgView = (ImageView) findViewById(R.id.circleImgView);
		this.avatarImg = (ImageView) findViewById(R.id.avatarImg);
		this.genderImg = (ImageView) findViewById(R.id.genderImg);
		this.publishBtn = (Button) findViewById(R.id.publishBtn);

		this.listScrollView = (ListScrollView) findViewById(R.id.listScrollView);
	}

	/**
	 * Each request sets this activity as its result target, so the branches below pick the handler
	 * by comparing the request URL.
	 */
	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		if (req.getUrl().equals("https://api.circles.example/circle/member/status.html")) {
			// optInt returns 0 when in_state is missing, which updateCircleStateView shows as not
			// joined.
			int state = new JSONObject(data.toString()).optInt("in_state");
			updateCircleStateView(state);
		} else if ("https://api.circles.example/circle/member/update.html".equals(req.getUrl())) {
			if (!circleBean.getCustomer_id().equals(myUserid)) {
				// The button text is read before updateCircleStateView changes it. A join label
				// means the finished request was a join, so the screen flips to joined; any other
				// label means it was a quit.
				if (getString(R.string.circle_join).equals(circleStateText.getText())) {
					updateCircleStateView(1);
					sendCircleState(1);
					Toast.makeText(this, "加入圈子成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "退出圈子成功", Toast.LENGTH_LONG).show();
					updateCircleStateView(0);
					sendCircleState(0);
				}
			}
		} else if ("https://api.circles.example/circle/post/list.html".equals(req.getUrl())) {
			Type type = new TypeToken<ArrayList<TopicRel>>() {
			}.getType();
			ArrayList<TopicRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);
			// A time of 0 marks a first-page load, from onCreate or pull-to-refresh, so the old
			// list is replaced and the spinner stops. Pages loaded later are appended instead.
			if (map.get("time").equals(0)) {
				beans.clear();
				swipeRefresh.setRefreshing(false);
			}
			// An empty or unparsable page still refreshes the adapter, so a cleared list shows as
			// empty. It also turns off further loading.
			if (tempBeans == null || tempBeans.isEmpty()) {
				adapter.notifyDataSetChanged();
				listView.setRefreshMore(false);
				return;
			}

			beans.addAll(tempBeans);
			adapter.notifyDataSetChanged();
			// Only a full page suggests that more exist. For example, with a page limit of 20, a
			// reply of 20 topics keeps load-more on and a reply of 13 turns it off.
			listView.setRefreshMore(tempBeans.size() < ObvoTec.PAGE_LIMIT ? false : true);
		} else if ("https://api.circles.example/circle/detail.html".equals(req.getUrl())) {
			circleBean = HttpHelper.getGson().fromJson(data.toString(), CircleRel.class);
			dataToViews();
			// Detail must be bound before the state update, because updateCircleStateView reads
			// circleBean.
			updateCircleStateView(circleBean.getIn_state());
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action_circle".equals(action)) {
				String id = intent.getStringExtra("circle_id");
				// The broadcast is skipped when the circle is not loaded yet, when it names
				// another circle, or when it came from this screen (page circleDetail). A match
				// only ever switches the screen to joined.
				if (id != null && circleBean != null
						&& !"circleDetail".equals(intent.getStringExtra("page"))
						&& id.equals(circleBean.getId())) {
					updateCircleStateView(1);// 只有未加入圈子 的界面状态需要被广播更新
				}
			}
		}
	};

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_circle");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Tells other screens the new join state of this circle. The page extra lets this screen's own
	 * receiver skip the message.
	 */
	private void sendCircleState(int state) {
		Intent action = new Intent("action_circle");
		action.putExtra("circle_id", circleBean.getId());
		action.putExtra("page", "circleDetail");
		action.putExtra("in_state", state);
		action.putExtra("task", 5);
		sendBroadcast(action);
	}

	@Override
	public void faild(Request req, int status, String statusMessage) {
		// A failed first-page load must still stop the refresh spinner.
		if (map.get("time").equals(0))
			swipeRefresh.setRefreshing(false);
		// A 305 status from the join/quit request shows the circle as joined, without the base
		// class's failure handling.
		if ("https://api.circles.example/circle/member/update.html".equals(req.getUrl()) && status == 305) {
			Prompt.dismissLoadingDialog();
			updateCircleStateView(1);
		} else
			super.faild(req, status, statusMessage);
	}

	/**
	 * The owner always sees the manage state, whatever state is passed. For anyone else, 1 shows
	 * quit and the publish button, and any other value shows join and hides it.
	 */
	private void updateCircleStateView(int state) {
		if (this.circleBean.getCustomer_id().equals(myUserid)) {
			this.circleStateText.setText("管理圈子");
			this.publishBtn.setVisibility(View.VISIBLE);
			this.circleStateText.setBackgroundResource(R.mipmap.circle_quit);
		} else if (state == 1) {
			this.publishBtn.setVisibility(View.VISIBLE);
			this.circleStateText.setBackgroundResource(R.mipmap.circle_quit);
			this.circleStateText.setText(R.string.circle_quit);
		} else {
			this.publishBtn.setVisibility(View.GONE);
			this.circleStateText.setBackgroundResource(R.mipmap.circle_into);
			this.circleStateText.setText(R.string.circle_join);
		}
	}

	@Override
	public void onClick(View v) {
		// Until the detail has loaded, only back is handled, because every other case reads
		// circleBean.
		if (v.getId() != R.id.back && circleBean == null)
			return;
		Intent intent = null;
		switch (v.getId()) {
		// Matches a view whose id is Menu.NONE (0) and whose tag is the one given to addRightImg,
		// so other views without an id fall through.
		case Menu.NONE:// 分享
			if (!"rightImg1".equals(v.getTag())) break;
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("title", circleBean.getTitle());
			intent.putExtra("content", circleBean.getDescribe());
			intent.putExtra("url", LouUrl.getShareCircleUrl(circleBean.getId()));
			intent.putExtra("picUrl", circleBean.getMain_url());
			startActivity(intent);
			break;
		case R.id.circleStateText:
			// A logged-out user is sent to login, and the result code 2001 replays this action
			// from onActivityResult.
			if (TextUtils.isEmpty(sharePre.getStrValue("session"))) {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 2001);
			} else
				checkUserInfo();
			break;
		case R.id.userLyt:// 会长个人信息
			intent = new Intent(this, FriendDetailActivity.class);
			intent.putExtra("friend_id", circleBean.getCustomer_id());
			startActivity(intent);
			break;
		case R.id.memberCntLyt:// 成员数量
			intent = new Intent(this, MemberActivity.class);
			intent.putExtra("circle_id", circleBean.getId());
			startActivity(intent);
			break;
		case R.id.publishBtn:// 发布话题
			intent = new Intent(this, CreateTopicActivity.class);
			intent.putExtra("circle_id", circleBean.getId());
			startActivityForResult(intent, 1109);
			break;
		case R.id.back:// 返回
			finish();
			break;
		}
	}

	/**
	 * Chooses the action for the state button: the owner goes to the manager screen, a join label
	 * starts a join, and anything else starts a quit.
	 */
	private void checkUserInfo() {
		if (circleBean.getCustomer_id().equals(myUserid)) {
			Intent intent = new Intent(this, CircleManagerActivity.class);
			intent.putExtra("circle_id", circleBean.getId());
			intent.putExtra("memberCnt", circleBean.getMember_cnt());
			intent.putExtra("postCnt", circleBean.getPost_cnt());
			startActivity(intent);
		} else if (getString(R.string.circle_join).equals(circleStateText.getText())) {// 加入圈子
			UserBean userBean = sharePre.getUserBean();
			// A join is only sent once the stored profile has data. Otherwise the user is offered
			// the profile screen instead.
			if (userBean.dataIsEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
				builder.setMessage(R.string.tip_fill_pro);
				builder.setPositiveButton("去完善", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CircleDetailActivity.this, ProfileActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("暂不", null);
				builder.show();
			} else {
				joinOrQuitCircle(1);
			}
		} else {
			joinOrQuitCircle(0);
		}
	}

	@Override
	public void loadMore() {
		// Paging needs a last item whose update time can serve as the cursor.
		if (beans == null || beans.isEmpty())
			return;
		map.put("time", beans.get(beans.size() - 1).getUpdate_time());
		getTopicData();
	}

	@Override
	public void onRefresh() {
		// Resetting time to 0 makes success clear the list and stop the spinner.
		map.put("time", 0);
		getTopicData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the loaded topics are ignored, as are taps before the detail has loaded.
		if (beans.size() <= position || circleBean == null)
			return;
		// The viewer counts as inside the circle when they own it or when the button currently
		// offers quit, meaning they have joined.
		boolean insideCircle = circleBean.getCustomer_id().equals(myUserid)
				|| getString(R.string.circle_quit).equals(circleStateText.getText()) ? true : false;//相关操作是否启用
		
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("post_id", beans.get(position).getId());
		intent.putExtra("circle_id", circleBean.getId());
		intent.putExtra("insideCircle", insideCircle);
		startActivityForResult(intent, 1108);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch below expects a successful result, and the 1109 and 1108 branches also read
		// data from it.
		if(Activity.RESULT_OK != resultCode)
			return;
		if(1221 == requestCode)//更新圈子头部状态
			refreshExistView();
		else if(1109 == requestCode){//发布话题
			TopicRel topicRel = (TopicRel) data.getSerializableExtra("data");
			topicRel.setCircle_id(circleId);
			beans.add(0, topicRel);
			adapter.notifyDataSetChanged();
		}else if(1108 == requestCode){//删除话题
			String postid = data.getStringExtra("data");
			// The loop stops right after removing, because removing during a for-each and then
			// continuing would throw ConcurrentModificationException.
			for(TopicRel rel:beans){
				if(!postid.equals(rel.getId())) continue;
				beans.remove(rel);
				break;
			}
			adapter.notifyDataSetChanged();
		}else if(2001 == requestCode){//登陆成功执行管理圈子或加入圈子
			// After login the session value is read again, so checkUserInfo compares ownership
			// with the new user.
			myUserid = sharePre.getStrValue("session");
			checkUserInfo();
		}
	}
}
