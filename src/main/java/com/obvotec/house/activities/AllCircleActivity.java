/*
 * Shows a paged list of circles fetched by POST and lets the user join or leave each one. The map
 * field carries the paging parameters. time 0 marks a first load or refresh, which clears the list
 * on success; loadMore sets time to the last item's create time and advances pageno. A join-button
 * click sends an update request. On success the matching items take the new in_state, and an
 * "action_circle" broadcast tells other screens. The receiver applies broadcasts from other
 * screens and skips its own. It is registered in initLogic and unregistered in onDestroy.
 */
package com.obvotec.house.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.JoinCircleAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AllCircleActivity extends BaseActivity implements MoreListView.OnMoreRefresh,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private MoreListView listView;
	private JoinCircleAdapter adapter;
	private ArrayList<CircleRel> beans;
	private TopLayoutView topLayout;
	/**
	 * Paging parameters reused by every list request; loadMore and onRefresh change them in place.
	 */
	private HashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_circle);
		initViews();
		initLogic();
	}

	private void initLogic() {
		topLayout.setParameter(this, "加入圈子");

		map = new HashMap<String, Object>();
		map.put("limit", ObvoTec.PAGE_LIMIT);
		map.put("sort", -1);
		// time 0 and pageno 1 request the first page.
		map.put("time", 0);
		map.put("pageno", 1);

		beans = new ArrayList<CircleRel>();
		adapter = new JoinCircleAdapter(this, beans, this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnMoreRefresh(this);

		registerBroadcast();

		// success dismisses this dialog once the response arrives.
		Prompt.showLoadingDialog(R.string.loading, this);
		getData();
	}

	private void getData() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.homes.example/circle/alllistjoin.html");
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	private void initViews() {
		listView = (MoreListView) findViewById(R.id.listView);
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		if ("https://api.homes.example/circle/alllistjoin.html".equals(req.getUrl())) {
			Type type = new TypeToken<ArrayList<CircleRel>>() {
			}.getType();
			@SuppressWarnings("unchecked")
			ArrayList<CircleRel> tempBeans = (ArrayList<CircleRel>) HttpHelper
					.getGson().fromJson(data.toString(), type);

			// Only while time still equals Integer 0 (first load or refresh) is the list replaced;
			// later pages are appended.
			if (map.get("time").equals(0)) {
				beans.clear();
			}
			if (tempBeans != null && !tempBeans.isEmpty()) {
				beans.addAll(tempBeans);
				adapter.notifyDataSetChanged();
				// A full page (size >= PAGE_LIMIT) may have more after it, so load-more stays on.
				// A short or empty page turns it off.
				listView.setRefreshMore(tempBeans.size() >= ObvoTec.PAGE_LIMIT);
			} else {
				listView.setRefreshMore(false);
			}
		} else if ("https://api.homes.example/circle/member/update.html".equals(req.getUrl())) {
			Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
			// This local map is the update request's own params (circle_id, operate), not the
			// paging map field.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) req
					.getParams();
			String circle_id = (String) map.get("circle_id");
			int operate = (Integer) map.get("operate");
			// Every item with that id takes the new state.
			for (CircleRel rel : beans) {
				if (circle_id.equals(rel.getId())) {
					rel.setIn_state(operate);
				}
			}
			adapter.notifyDataSetChanged();

			Intent action = new Intent("action_circle");
			// Tagging the broadcast with this class name lets this screen's receiver ignore its
			// own update.
			action.putExtra("page", AllCircleActivity.class.getName());
			action.putExtra("circle_id", circle_id);
			action.putExtra("in_state", operate);
			sendBroadcast(action);
		}
	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_circle");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_circle".equals(action)) {
				String page = AllCircleActivity.class.getName();
				// Skips this screen's own broadcast, which success has already applied.
				if (page.equals(intent.getStringExtra("page"))) {
					return;
				}
				String id = intent.getStringExtra("circle_id");
				if (id == null || beans == null) {
					return;
				}
				// -1 if the sender gave no in_state.
				int in_state = intent.getIntExtra("in_state", -1);
				// Stops at the first item with a matching id.
				for (CircleRel rel : beans) {
					if (id.equals(rel.getId())) {
						rel.setIn_state(in_state);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in initLogic.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void faild(Request req, int status, String message) {
		super.faild(req, status, message);
		// A failed first load or refresh turns off load-more; a failed later page leaves it as it
		// is.
		if (map.get("time").equals(0)) {
			listView.setRefreshMore(false);
		}
	}

	@Override
	public void loadMore() {
		// Needs at least one item to take a create time from; with an empty list nothing is
		// requested.
		if (beans != null && !beans.isEmpty()) {
			CircleRel rel = beans.get(beans.size() - 1);
			// For example, pageno 1 becomes 2, and time becomes the last item's create time.
			int pageno = Integer.valueOf(map.get("pageno").toString()) + 1;
			map.put("time", rel.getCreate_time());
			map.put("pageno", pageno);
			getData();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting time to 0 makes the next success clear and replace the list.
		map.put("time", 0);
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the data rows are ignored.
		if (position < beans.size()) {
			CircleRel circleRel = beans.get(position);
			// the adapter reports a join-button click with id -2
			if (id == -2L) {
				// Toggles membership: in_state 1 sends operate 0, and any other state sends
				// operate 1.
				if (circleRel.getIn_state() == 1) {
					joinCircle(circleRel.getId(), 0);
				} else {
					joinCircle(circleRel.getId(), 1);
				}
			} else if (parent.getId() == R.id.listView) {
				Intent intent = new Intent(this, CircleDetailActivity.class);
				intent.putExtra("circle_id", circleRel.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Shows a progress dialog and posts circle_id and operate. The result returns to success,
	 * which matches it by URL.
	 */
	private void joinCircle(String circle_id, int operate) {
		Prompt.showLoadingDialog("正在执行操作...", this);
		HashMap<String, Object> statusMap = new HashMap<String, Object>();
		statusMap.put("circle_id", circle_id);
		statusMap.put("operate", operate);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.homes.example/circle/member/update.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(statusMap);
		louRequest.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cardView:
			// Opening the create screen also closes this one.
			Intent intent = new Intent(this, CreateCircleActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}	
	}
}
