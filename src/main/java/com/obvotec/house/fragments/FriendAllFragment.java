/*
 * Shows a hot list and a paged new list of topics, both fetched by one POST request, with
 * swipe-to-refresh and load-more on the new list. One parameter map (limit, sort, time, pageno)
 * serves every request: refreshes reset it to the first page, while loadMore advances pageno and
 * uses the last new topic's update time as a cursor. success rebuilds the hot list only for page 1
 * and appends new topics for later pages. A broadcast receiver reacts to login, circle and topic
 * events by reloading at once, deferring a reload to onResume, removing a deleted topic, or
 * updating the reply count.
 */
package com.obvotec.house.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.ListScrollView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.activities.ChoiceCircleActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.MyRepliesActivity;
import com.obvotec.house.activities.TopicDetailActivity;
import com.obvotec.house.adapter.NewTopicAdapter;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.SharePre;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for load-more, swipe refresh, item clicks on both lists and
 * button clicks, and receives request results through BaseFragment.
 */
public class FriendAllFragment extends BaseFragment implements MoreListView.OnMoreRefresh,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private SwipeRefreshLayout swipeRefresh;
	private MoreScrollListView newListView;
	/**
	 * Reused by every request. pageno and time carry paging state from one call to the next, and
	 * success and faild read them to tell a first-page response from a later one.
	 */
	private HashMap<String, Object> map;
	private NewTopicAdapter newAdapter, hotAdapter;
	private ArrayList<TopicRel> newBeans, hotBeans;
	private TextView tipText, replyCntText;
	private View newLyt;
	private ListView hotListView;
	private SharePre sharePre;

	/**
	 * Set by a circle broadcast so that the next onResume reloads from page 1; refreshData clears
	 * it again.
	 */
	private boolean delayRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_all, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, because initLogic attaches adapters and listeners to the views
		// it looks up.
		initViews();
		initLogic();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(delayRefresh) {
			refreshData();
		}
	}

	private void initLogic() {
		sharePre = new SharePre(getActivity());

		map = new HashMap<>();
		// Start state: page 1 with time 0, which marks a first-page request; sort -1 is sent as
		// is.
		map.put("limit", ObvoTec.PAGE_LIMIT);
		map.put("sort", -1);
		map.put("time", 0);
		map.put("pageno", 1);

		newBeans = new ArrayList<>();
		hotBeans = new ArrayList<>();
		// Both lists use the same adapter class, but each wraps its own list, so they are cleared
		// and refilled independently.
		newAdapter = new NewTopicAdapter(getActivity(), newBeans);

		hotAdapter = new NewTopicAdapter(getActivity(), hotBeans);

		hotListView.setAdapter(hotAdapter);
		newListView.setAdapter(newAdapter);
		newListView.setOnMoreRefresh(this);
		swipeRefresh.setOnRefreshListener(this);
		newListView.setOnItemClickListener(this);
		hotListView.setOnItemClickListener(this);
		swipeRefresh.setColorScheme(R.color.blur_light,
				R.color.app_color, R.color.blur_light, R.color.app_color);

		// Registered on the activity here and unregistered in onDestroy, giving one removal for
		// each registration.
		registerBroadcast();

		refreshReplyCnt();

		// The dialog is dismissed at the top of success.
		Prompt.showLoadingDialog(R.string.loading, getActivity());
		getData();
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_state");
		intentFilter.addAction("action_circle");
		intentFilter.addAction("action_topic_msg");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A circle change only marks a reload for the next onResume. A login change reloads at
			// once, because the reply count is read per user and the empty-list tip depends on the
			// session.
			if("action_circle".equals(action)) {
				delayRefresh = true;
			} else if("login_state".equals(action)) {
				refreshReplyCnt();
				refreshData();
			} else if("action_topic_msg".equals(action)) {
				int task = intent.getIntExtra("task", -1);
				// task 1: a topic was deleted, drop it from both lists
				if(task == 1) {
					String id = intent.getStringExtra("data");
					// The break right after remove leaves the loop before the iterator would throw
					// ConcurrentModificationException, so at most the first matching topic is
					// dropped from each list.
					for(TopicRel rel : newBeans) {
						if(rel.getId().equals(id)) {
							newBeans.remove(rel);
							newAdapter.notifyDataSetChanged();
							break;
						}
					}
					for(TopicRel rel : hotBeans) {
						if(rel.getId().equals(id)) {
							hotBeans.remove(rel);
							hotAdapter.notifyDataSetChanged();
							break;
						}
					}
				} else if(task == 4) {
					// task 4: the reply count changed
					refreshReplyCnt();
				}
			}
		}
	};

	private void refreshData() {
		// Clears the deferred flag and resets to page 1, so the response is handled as a fresh
		// first page.
		delayRefresh = false;
		map.put("time", 0);
		map.put("pageno", 1);
		getData();
	}

	private void refreshReplyCnt() {
		// The count is stored per user. With 0 the bare label is shown, and with 3, for example,
		// the label reads 回复  (3).
		int replyCnt = sharePre.getIntWithUser("replyCnt", 0);
		if(replyCnt == 0) {
			replyCntText.setText("回复");
		} else {
			replyCntText.setText("回复  (" + replyCnt + ")");
		}
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered on the activity in initLogic before the fragment is torn
		// down.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void getData() {
		// First-page and next-page loads all go through this same request; only the map contents
		// differ, and this fragment is set as the result callback.
		LouRequest request = new LouRequest(getActivity());
		request.setUrl("https://api.rental-app.example/circle/post/hotnew.html");
		request.setParams(map);
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.setResult(this);
		request.execute();
	}

	private void initViews() {
		View view = getView();
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefresh);
		newListView = (MoreScrollListView) view.findViewById(R.id.listView);
		tipText = (TextView) view.findViewById(R.id.tipText);
		ListScrollView scrollView = (ListScrollView) view.findViewById(R.id.scrollView);
		newLyt = view.findViewById(R.id.newLyt);
		replyCntText = (TextView) view.findViewById(R.id.replyCntText);
		hotListView = (ListView) view.findViewById(R.id.hotListView);

		newListView.setScrollView(scrollView);

		view.findViewById(R.id.publishBtn).setOnClickListener(this);
		view.findViewById(R.id.replyBtn).setOnClickListener(this);

		tipText.setOnClickListener(this);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		// The response carries both lists under hot_list and new_list; optString yields an empty
		// string when a key is missing.
		JSONObject jsonObject = new JSONObject(data.toString());
		String hotJSON = jsonObject.optString("hot_list");
		String newJSON = jsonObject.optString("new_list");

		Type type = new TypeToken<ArrayList<TopicRel>>(){}.getType();
		ArrayList<TopicRel> nTempBeans = HttpHelper.getGson().fromJson(newJSON, type);

		// pageno holds a boxed Integer, so equals(1) matches only first-page responses. Only those
		// replace the hot list, clear the new list and stop the swipe spinner.
		if(map.get("pageno").equals(1)) {
			hotBeans.clear();
			ArrayList<TopicRel> hTempBeans = HttpHelper.getGson().fromJson(hotJSON, type);
			// Gson returns null when hot_list is missing or empty; the hot list then stays empty.
			if(hTempBeans != null)
				hotBeans.addAll(hTempBeans);
			hotAdapter.notifyDataSetChanged();
			newBeans.clear();
			swipeRefresh.setRefreshing(false);
		}
		// An empty page 1 hides the list and shows the tip instead. An empty later page only turns
		// off load-more and keeps the topics already shown.
		if (nTempBeans == null || nTempBeans.isEmpty()) {
			if(map.get("pageno").equals(1)) {
				newLyt.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				showNoData();
			}
			newAdapter.notifyDataSetChanged();
			newListView.setRefreshMore(false);
		} else {
			newBeans.addAll(nTempBeans);
			newAdapter.notifyDataSetChanged();
			// A full page (size at least PAGE_LIMIT) keeps load-more on, while a shorter page
			// turns it off.
			newListView.setRefreshMore(nTempBeans.size() >= ObvoTec.PAGE_LIMIT);
			newLyt.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
		}
	}

	private void showNoData() {
		// Without a session the tip invites login with a coloured word, and tapping it opens
		// login. With a session the tip is blank.
		if(sharePre.getStrValue("session") == null) {
			String tipStr = "<font color='#38A1DB'>"
					+ "登录" + "</font>" + "后获取更多话题";
			tipText.setText(Html.fromHtml(tipStr));
		} else {
			tipText.setText(null);
		}
	}

	@Override
	public void faild(Request req, int code, String reason) {
		super.faild(req, code, reason);
		// time is 0 only for first-page requests, so only a failed refresh stops the swipe
		// spinner.
		if (map.get("time").equals(0)) {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void loadMore() {
		// With no topics there is no last update time to page from, so nothing is requested.
		if (newBeans == null || newBeans.isEmpty()) {
			return;
		}
		TopicRel rel = newBeans.get(newBeans.size() - 1);
		// pageno goes through toString and back to an int, so a stored 2 becomes 3. The last
		// topic's update time becomes the cursor for the next page.
		int pageno = Integer.valueOf(map.get("pageno").toString()) + 1;
		map.put("time", rel.getUpdate_time());
		map.put("pageno", pageno);
		getData();
	}

	@Override
	public void onRefresh() {
		// Same reset as refreshData but without clearing delayRefresh, so a pending circle reload
		// still runs on the next onResume.
		map.put("time", 0);
		map.put("pageno", 1);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicRel topicRel = null;
		if(parent.getId() == R.id.listView) {
			// The size check ignores positions beyond the loaded topics in the new list.
			if(newBeans.size() > position) {
                topicRel = newBeans.get(position);
			}
		} else if(parent.getId() == R.id.hotListView) {
			topicRel = hotBeans.get(position);
		}
		if(topicRel != null) {
			// Only the circle id and post id go to the detail screen, not the TopicRel itself.
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("circle_id", topicRel.getCircle_id());
			intent.putExtra("post_id", topicRel.getId());
			intent.putExtra("needLoad", true);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tipText:
				if(sharePre.getStrValue("session") == null) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.publishBtn:
				if(sharePre.getStrValue("session") == null) {
					intent = new Intent(getActivity(), LoginActivity.class);
					// Login is started from the parent fragment with request code 3031 (3032 for
					// replies), so that parent receives the result, not this fragment.
					getParentFragment().startActivityForResult(intent, 3031);
					// Returning here skips the circle choice until the user has logged in.
					return;
				}
				intent = new Intent(getActivity(), ChoiceCircleActivity.class);
				startActivity(intent);
				break;
			case R.id.replyBtn:
				if(sharePre.getStrValue("session") == null) {
					intent = new Intent(getActivity(), LoginActivity.class);
					getParentFragment().startActivityForResult(intent, 3032);
				} else {
					intent = new Intent(getActivity(), MyRepliesActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
}
