/*
 * Shows one circle post with its paged replies, and lets the user reply, share, delete their own
 * post or join the post's circle. onCreate binds the views first and then runs initLogic, which
 * sends the detail request and the first reply-list request. Every server response comes back to
 * success or faild, which pick the branch by the request URL. replyMap holds the reply paging
 * state across calls: a "time" of 0 means the first page, and loadMore sets it to the create time
 * of the last loaded reply. toReplyBean chooses whom the next reply is sent to.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.tools.Tools;
import com.pelnolin.framework.views.ListScrollView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.ImageGridAdapter;
import com.obvotec.house.adapter.ReplyListAdapter;
import com.obvotec.house.beans.ReplyBean;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, MoreListView.OnMoreRefresh,
		AdapterView.OnItemClickListener {

	private TopLayoutView topLayout;
	private ImageLoader imageLoader;

	private MoreScrollListView listView;
	private GridView gridView;
	private TextView emptyText;

	private ImageView avatarImg, genderImg;
	private TextView nameText, replyCntText;
	private TextView updateTimeText, titleText, contentText;

	private EditText replyEdit;
	private InputMethodManager imm;
	private Handler handler;
	private ListScrollView listScrollView;

	/**
	 * Null until the detail response arrives. Several click paths check it before use.
	 */
	private TopicRel topicRel;
	private TextView sendReplyBtn;
	private String postID;

	private ReplyListAdapter adapter;
	private ArrayList<ReplyBean> beans;
	/**
	 * Reused for every reply-list request, so its "time" value acts as the paging cursor.
	 */
	private HashMap<String, Object> replyMap;
	/**
	 * Null means the reply goes to the post author. Otherwise it holds the reply row being
	 * answered.
	 */
	private ReplyBean toReplyBean;
	private SharePre sharePre;
	private String circle_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		initViews();
		initLogic();
	}

	/**
	 * Asks whether the user is a member of the given circle. The answer is handled by the
	 * member-status branch of success, which switches the bottom layout.
	 */
	private void getExistState(String id) {
		HashMap<String, String> statusMap = new HashMap<>();
		statusMap.put("circle_id", id);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/circle/member/status.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(statusMap);
		louRequest.execute();
	}

	private void initLogic() {
		sharePre = new SharePre(this);
		// Both ids come from the launching intent. Without "post_id", the detail and reply
		// requests are sent with a null post id.
		postID = getIntent().getStringExtra("post_id");

		circle_id = getIntent().getStringExtra("circle_id");

		// The tag is how onClick tells this share icon apart from the delete icon under the
		// Menu.NONE case.
		topLayout.addRightImg(R.mipmap.circle_icon_share, "rightImg1");
		topLayout.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Bound to the main looper, so runnables posted here run on the UI thread.
		handler = new Handler(getMainLooper());

		imageLoader = ImageLoader.getInstance();
		replyMap = new HashMap<String, Object>();
		replyMap.put("post_id", postID);
		// A time of 0 tells success to clear the list before adding the page. Otherwise the page
		// is appended.
		replyMap.put("time", 0);
		replyMap.put("limit", ObvoTec.PAGE_LIMIT);
		replyMap.put("sort", 1);

		topLayout.setParameter(this, "话题");

		listView.setOnMoreRefresh(this);
		beans = new ArrayList<ReplyBean>();
		listView.setScrollView(listScrollView);
		adapter = new ReplyListAdapter(this, beans, this);
		listView.setAdapter(adapter);
		adapter.setType(1);
		listView.setOnItemClickListener(this);

		replyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The colour turns active only when more than one non-space character is typed,
				// which matches the two-character minimum checked in onClick.
				if (s.toString().trim().length() > 1) {
					sendReplyBtn.setTextColor(getResources().getColor(R.color.app_color));
				} else {
					sendReplyBtn.setTextColor(getResources().getColor(R.color.dark_gray));
				}
			}
		});

		// One loading dialog covers both requests below. It is dismissed by whichever response
		// reaches success first.
		Prompt.showLoadingDialog(R.string.loading, this);
		getTopicDetail(postID);
		getReplyList();
	}

	/**
	 * Shows the reply bar for members and the join bar for everyone else. Exactly one of the two
	 * is visible after each call.
	 */
	private void setLytStyle(boolean insideCircle){
		if(insideCircle){
			findViewById(R.id.replyLyt).setVisibility(View.VISIBLE);
			findViewById(R.id.joinedLyt).setVisibility(View.GONE);
		}else {
			findViewById(R.id.replyLyt).setVisibility(View.GONE);
			findViewById(R.id.joinedLyt).setVisibility(View.VISIBLE);
		}
	}

	private void getTopicDetail(String postID) {
		HashMap<String, String> detailMap = new HashMap<String, String>();
		detailMap.put("post_id", postID);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/circle/post/detail.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(detailMap);
		louRequest.execute();
	}

	private void getReplyList() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/circle/post/replaylist.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(replyMap);
		louRequest.execute();
	}

	/**
	 * Posted through handler after a reply succeeds, so the scroll runs on a later pass of the
	 * main loop instead of inside the response handler.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			listScrollView.fullScroll(View.FOCUS_DOWN);
		}
	};

	private void joinCircle() {
		Prompt.showLoadingDialog("正在请求中...", this);
		HashMap<String, Object> statusMap = new HashMap<>();
		statusMap.put("circle_id", circle_id);
		// The "operate" value 1 is sent with the circle id when joining.
		statusMap.put("operate", 1);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/circle/member/update.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(statusMap);
		louRequest.execute();
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		listView = (MoreScrollListView) findViewById(R.id.listView);
		gridView = (GridView) findViewById(R.id.gridView);

		nameText = (TextView) findViewById(R.id.nameText);
		replyCntText = (TextView) findViewById(R.id.replyCntText);

		avatarImg = (ImageView) findViewById(R.id.avatarImg);
		genderImg = (ImageView) findViewById(R.id.genderImg);
		updateTimeText = (TextView) findViewById(R.id.updateTimeText);

		contentText = (TextView) findViewById(R.id.contentText);
		titleText = (TextView) findViewById(R.id.titleText);
		replyEdit = (EditText) findViewById(R.id.replyEdit);
		emptyText = (TextView) findViewById(R.id.emptyText);
		sendReplyBtn = (TextView) findViewById(R.id.sendReplyBtn);
		listScrollView = (ListScrollView) findViewById(R.id.listScrollView);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		// Runs for every response, including the reply-list page and the join call.
		Prompt.dismissLoadingDialog();
		if ("https://api.house-app.example/circle/post/replaylist.html".equals(
				req.getUrl())) {
			Type type = new TypeToken<ArrayList<ReplyBean>>() {
			}.getType();
			ArrayList<ReplyBean> tempBenas = HttpHelper.getGson().fromJson(
					data.toString(), type);

			// A cursor of 0 means a first load, so earlier rows are dropped. After loadMore the
			// cursor is non-zero and the new page is appended.
			if (Long.valueOf(replyMap.get("time").toString()) == 0) {
				beans.clear();
				listView.setEmptyView(emptyText);
			}

			if (tempBenas != null && !tempBenas.isEmpty()) {
				beans.addAll(tempBenas);
				adapter.notifyDataSetChanged();
				// A full page keeps "load more" enabled. A page shorter than PAGE_LIMIT, or an
				// empty one, turns it off.
				listView.setRefreshMore(tempBenas.size() >= ObvoTec.PAGE_LIMIT);
			} else {
				adapter.notifyDataSetChanged();
				listView.setRefreshMore(false);
			}
		} else if ("https://api.house-app.example/circle/post/detail.html".equals(
				req.getUrl())) {
			topicRel = HttpHelper.getGson().fromJson(data.toString(),
					TopicRel.class);

			titleText.setText(topicRel.getTitle());
			nameText.setText(topicRel.getUser_name());
			contentText.setText(topicRel.getDescribe());
			replyCntText.setText("全部回复（" + topicRel.getReplay_cnt() + "）");

			// in_state 1 means the user already belongs to the circle.
			if(topicRel.getIn_state() == 1){
				setLytStyle(true);
			} else {
				setLytStyle(false);
			}

			// Only when the stored session value equals the post's customer id is the delete icon
			// added, tagged "rightImg2" for onClick.
			String selfId = new SharePre(this).getStrValue("session");
			if (topicRel.getCustomer_id().equals(selfId)) {
				topLayout.addRightImg(R.mipmap.icon_nav_del, "rightImg2");
				topLayout.setOnClickListener(this);
			}

			String avatarUrl = ObvoTec.getFitSizeUrl(topicRel.getUser_avatar(), "_65_65");
			imageLoader.displayImage(avatarUrl, avatarImg, ObvoTec.avatarOptions);

			if (TextUtils.isEmpty(topicRel.getUser_gender())) {
				genderImg.setVisibility(View.INVISIBLE);
			} else {
				genderImg.setVisibility(View.VISIBLE);

				if ("1".equals(topicRel.getUser_gender())) {
					genderImg.setImageResource(R.mipmap.icon_male);
				} else {
					genderImg.setImageResource(R.mipmap.icon_female);
				}
			}

			// Create time is multiplied by 1000 to get milliseconds. The 1000L literal keeps the
			// multiplication in long arithmetic.
			String time = getDateTimeStr(topicRel.getCreate_time() * 1000L);
			updateTimeText.setText(time);

			// The image grid is set up only when the post has at least one image URL.
			if (topicRel.getImage_urls() != null
					&& topicRel.getImage_urls().length > 0) {
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new ImageGridAdapter(this, topicRel
						.getImage_urls(), imageLoader));
				gridView.setOnItemClickListener(this);
			}
		} else if ("https://api.house-app.example/v2/circle/post/replay.html".equals(
				req.getUrl())) {
			// Reply succeeded: the input is cleared, the view scrolls to the bottom and the
			// keyboard is hidden.
			replyEdit.setText(null);
			handler.post(runnable);
			imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
			Toast.makeText(this, "回复成功", Toast.LENGTH_LONG).show();

			// optString yields an empty string when "replay_list" is missing, so that case skips
			// the list update.
			String replyList = new JSONObject(data.toString())
					.optString("replay_list");

			if (!TextUtils.isEmpty(replyList)) {
				Type type = new TypeToken<ArrayList<ReplyBean>>() {
				}.getType();
				ArrayList<ReplyBean> tempBenas = HttpHelper.getGson().fromJson(
						replyList, type);
				if (tempBenas != null && !tempBenas.isEmpty()) {
					beans.addAll(tempBenas);
					adapter.notifyDataSetChanged();

					// The shown reply count grows by the number of replies returned, not by
					// exactly one.
					topicRel.setReplay_cnt(topicRel.getReplay_cnt()
							+ tempBenas.size());
					replyCntText.setText("全部回复（" + topicRel.getReplay_cnt() + "）");
				}
			}
		} else if("https://api.house-app.example/circle/member/update.html".equals(req.getUrl())){
			// After a successful join, the layout switches to the reply bar directly, without
			// asking for member status again.
			findViewById(R.id.replyLyt).setVisibility(View.VISIBLE);
			findViewById(R.id.joinedLyt).setVisibility(View.GONE);

			// Broadcasts the new membership, with in_state 1 and task 5, for any registered
			// receiver of "action_circle".
			Intent action = new Intent("action_circle");
			action.putExtra("circle_id", topicRel.getCircle_id());
			action.putExtra("in_state", 1);
			action.putExtra("task", 5);
			sendBroadcast(action);

		} else if("https://api.house-app.example/circle/member/status.html".equals(req.getUrl())) {
			JSONObject jsonObject = new JSONObject(data.toString());
			boolean insideCircle = jsonObject.optInt("in_state") == 1;
			setLytStyle(insideCircle);
		} else if("https://api.house-app.example/circle/post/delete.html".equals(req.getUrl())) {
			// The deleted post id goes back to the caller as the activity result and is also
			// broadcast with task 1 on "action_topic_msg".
			Toast.makeText(this, "删除帖子成功", Toast.LENGTH_LONG).show();
			Intent dataInt = new Intent();
			dataInt.putExtra("data", postID);
			setResult(RESULT_OK, dataInt);
			this.finish();

			Intent action = new Intent("action_topic_msg");
			action.putExtra("task", 1);
			action.putExtra("data", postID);
			sendBroadcast(action);
		}
	}

	/**
	 * Formats a millisecond timestamp as month-day hour:minute followed by a fixed suffix. The
	 * year is added in front only when it differs from the current year.
	 */
	private String getDateTimeStr(long time) {
		// The current year is read before setTimeInMillis overwrites the calendar with the post
		// time.
		Calendar calendar = Calendar.getInstance();
		// 得到当前年
		int nowYear = calendar.get(Calendar.YEAR);
		// 得到设置时间
		calendar.setTimeInMillis(time);

		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at zero, so 1 is added to get the usual month number.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day_Month = calendar.get(Calendar.DAY_OF_MONTH);
		StringBuilder dateStr = new StringBuilder();

		if (nowYear != year) {
			dateStr.append(year).append("-");
		}

		dateStr.append(Tools.addZero(month)).append("-")
				.append(Tools.addZero(day_Month));

		dateStr.append(" ")
				.append(Tools.addZero(calendar.get(Calendar.HOUR_OF_DAY)))
				.append(":")
				.append(Tools.addZero(calendar.get(Calendar.MINUTE)))
				.append("发布");

		return dateStr.toString();
	}
	
	@Override
	public void faild(Request req, int status, String message) {
		// A failed reply-list load still attaches the empty view, so the list area is not left
		// blank.
		if ("https://api.house-app.example/circle/post/replaylist.html"
						.equals(req.getUrl())) {
			listView.setEmptyView(emptyText);
		} else if("https://api.house-app.example/circle/member/update.html".equals(req.getUrl())){
			// Status 305 on a join is taken to mean the user is already a member. The reply bar is
			// shown and the base error handling is skipped.
			if(status == 305){
				//已加入 设置并显示
				setLytStyle(true);
				return;
			}
		}

		// Every other failure goes to the base class's handling.
		super.faild(req, status, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.userLyt:
			if (topicRel == null) {
				break;
			}
			Intent intent = new Intent(this, FriendDetailActivity.class);
			intent.putExtra("friend_id", topicRel.getCustomer_id());
			startActivity(intent);
			break;
		case R.id.sendReplyBtn:
			String content = replyEdit.getText().toString();
			// Same two-character minimum after trimming as the send button colour check.
			if (TextUtils.isEmpty(content) || content.trim().length() < 2) {
				Toast.makeText(this, "至少回复2个字哦", Toast.LENGTH_SHORT).show();
				return;
			}

			sendReply(content);
			break;
		// Tapping the post body clears any reply target, so the next reply goes to the author.
		case R.id.contentText:
			toReplyBean = null;
			showReplyEdit("楼主");
			break;
		// Clicks from the title bar's added icons come here, and the view tag chooses between
		// share and delete.
		case Menu.NONE:
			if (topicRel != null) {
				if ("rightImg1".equals(v.getTag())) {
					intent = new Intent(this, ShareActivity.class);
					intent.putExtra("title", topicRel.getTitle());
					intent.putExtra("content", topicRel.getDescribe());
					intent.putExtra("url", LouUrl.getSharePostUrl(topicRel.getId()));
					if (topicRel.getImage_urls() != null
							&& topicRel.getImage_urls().length > 0)
						intent.putExtra("picUrl", topicRel.getImage_urls()[0]);
					startActivity(intent);
				} else if ("rightImg2".equals(v.getTag())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("你确定要删除吗?");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteTopic(postID);
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.show();
				}
			}
			break;
			// Without a stored session, login is opened for request code 3001, and
			// onActivityResult resumes the join after a successful login.
			case R.id.joinedBtn:
				if(TextUtils.isEmpty(sharePre.getStrValue("session"))){
					intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 3001);
				} else {
					checkUserInfo();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode && requestCode == 3001){
			checkUserInfo();
		}
	}

	/**
	 * An incomplete profile stops the join and offers the profile screen. Otherwise the join
	 * request is sent.
	 */
	private void checkUserInfo() {
		UserBean userBean = sharePre.getUserBean();
		if(userBean.dataIsEmpty()) {
			// 如果用户资料为不完整
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(R.string.tip_fill_pro);
			builder.setPositiveButton("去完善", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TopicDetailActivity.this, ProfileActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("暂不", null);
			builder.show();
			return;
		} else {
			joinCircle();
		}
	}

	private void deleteTopic(String id) {
		Prompt.showLoadingDialog("正在删除中...", this);
		HashMap<String, String> delMap = new HashMap<>();
		delMap.put("post_id", id);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/circle/post/delete.html");
		louRequest.setResult(this);
		louRequest.setMark(id);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(delMap);
        louRequest.execute();
	}

	private void sendReply(String content) {
		HashMap<String, Object> map = new HashMap<>();

		map.put("post_id", postID);
		// Sends the reply_position of the last loaded reply, or 0 when none are loaded.
		map.put("reply_position", beans.isEmpty() ? 0 : beans.get(beans.size()-1).getReply_position());
		map.put("reply_content", content);
		// A reply to a reply carries that row's id as parent_id and its author as customer_id. A
		// reply to the post names the post author.
		if (toReplyBean != null) {
			map.put("parent_id", toReplyBean.getId());
			map.put("customer_id", toReplyBean.getCustomer_id());
		} else {
			map.put("customer_id", topicRel.getCustomer_id());
		}

		Prompt.showLoadingDialog(R.string.loading, this);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.house-app.example/v2/circle/post/replay.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.execute();
	}

	@Override
	public void loadMore() {
		// Paging needs at least one loaded reply, because the cursor is that reply's create time.
		if (beans != null && !beans.isEmpty()) {
			replyMap.put("time", beans.get(beans.size() - 1).getCreate_time());
			getReplyList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A call with a null parent and id 1 is treated as tapping reply on row position. Taps on
		// the image grid open the image browser at the tapped index.
		if (parent == null && id == 1) {// 回复
			toReplyBean = beans.get(position);
			showReplyEdit(toReplyBean.getUser_name());
		} else if (parent != null && parent.getId() == R.id.gridView) {// 点击图片
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("imgIndex", position);
			intent.putExtra("imgUrls", topicRel.getImage_urls());
			intent.putExtra("name", "话题");
			startActivity(intent);
		}
	}

	/**
	 * The hint shows the reply target. The keyboard is forced open only if the edit box actually
	 * takes focus.
	 */
	private void showReplyEdit(String user_name) {
		replyEdit.setHint("回复" + user_name + "：");
		if (replyEdit.requestFocus())
			imm.showSoftInput(replyEdit, InputMethodManager.SHOW_FORCED);
	}
}
