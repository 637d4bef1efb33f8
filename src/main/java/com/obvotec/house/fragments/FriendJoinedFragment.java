/*
 * Lists circles: the joined circles when a session is stored, hot circles otherwise, loaded page
 * by page through LouRequest. getData posts the shared parameter map to the current url, and
 * success parses the JSON reply into CircleRel objects that replace or extend the list. A time
 * value of 0 marks a first-page load; loadMore sets time to the last item's create_time and
 * increments pageno. A "login_state" broadcast switches url and label and reloads at once, while
 * "action_circle" only sets delayRefresh, so the reload waits for the next onResume.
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
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.ListScrollView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.activities.CircleDetailActivity;
import com.obvotec.house.activities.JoinCircleActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.adapter.FriendAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.SharePre;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FriendJoinedFragment extends BaseFragment implements MoreListView.OnMoreRefresh,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, android.view.View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private MoreScrollListView listView;
    private FriendAdapter adapter;
    private ArrayList<CircleRel> beans;
    private View emptyView;
    /**
     * These request parameters are shared by every request. success and faild use its "time" entry
     * to tell a first-page load from a load-more.
     */
    private HashMap<String, Object> map;
    /**
     * Chosen by changeUrl according to the session, and it must be set before the first getData.
     */
    private String url;
    private SharePre sharePre;
    private TextView tipText;
    private ListScrollView listScrollView;

    //顶部默认显示的文字
    private TextView lableText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_joined, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initLogic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // delayRefresh is set by an "action_circle" broadcast, so the list reloads when the user
        // returns to this page.
        if (delayRefresh) {
            refreshData();
        }
    }

    private void initLogic() {

        listView.setScrollView(listScrollView);
        sharePre = new SharePre(getActivity());
        map = new HashMap<>();
        // The sort value put here is overwritten by changeUrl: 1 when logged out and -1 when
        // logged in.
        map.put("limit", ObvoTec.PAGE_LIMIT);
        map.put("sort", -1);
        map.put("time", 0);
        map.put("pageno", 1);

        // Must run after sharePre and map are created and after initViews, because it reads the
        // session and writes to the map and labels.
        changeUrl();

        beans = new ArrayList<CircleRel>();
        adapter = new FriendAdapter(getActivity(), beans);
        listView.setAdapter(adapter);
        listView.setOnMoreRefresh(this);
        tipText.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);

        //注册广播
        registerBroadcast();
    }

    private void changeUrl() {

        String session = sharePre.getStrValue("session");
        // Only a null session selects the logged-out branch with the hot-circle url and the login
        // hint.
        if (session == null) { //不登录
            url = "https://api.circles.example/circle/hot.html";
            lableText.setText("热门圈子");

            String tipStr = "<font color='#38A1DB'>登录</font>加入更多好玩的圈子";
            tipText.setText(Html.fromHtml(tipStr));
            map.put("sort", 1);
        } else {
            map.put("sort", -1);
            lableText.setText("已加入");
            url = "https://api.circles.example/circle/listjoin.html";
            // The hint text is cleared when logged in, but success still decides whether tipText
            // is visible.
            tipText.setText(null);
        }
    }

    @Override
    public void onLogicRefresh() {

        // A fetch starts only while nothing has been loaded, so selecting the page again in the
        // parent pager does not refetch. Any exception from showing the dialog or starting the
        // request is printed and swallowed.
        if (beans == null || beans.isEmpty()) {
            try {
                Prompt.showLoadingDialog(R.string.loading, getActivity());
                getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getData() {

        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl(url);
        louRequest.setParams(map);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        // This fragment receives the success or faild callback for the request.
        louRequest.setResult(this);
        louRequest.execute();
    }

    private void initViews() {

        View view = getView();

        lableText = (TextView) view.findViewById(R.id.lableText);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (MoreScrollListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        listScrollView = (ListScrollView) view.findViewById(R.id.listScrollView);
        tipText = (TextView) view.findViewById(R.id.tipText);

    }

    @Override
    public void success(Request req, Object data) throws JSONException {

        Prompt.dismissLoadingDialog();
        // The anonymous TypeToken subclass keeps the generic ArrayList<CircleRel> type for Gson.
        Type type = new TypeToken<ArrayList<CircleRel>>() {

        }.getType();

        ArrayList<CircleRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);

        // equals(0) compares against the Integer 0 stored by initLogic, onRefresh and refreshData.
        // After loadMore, "time" holds a create_time, so the old items are kept and the new ones
        // appended.
        if (map.get("time").equals(0)) {
            beans.clear();
            swipeRefresh.setRefreshing(false);

            if (listView.getEmptyView() == null) {
                listView.setEmptyView(emptyView);
            }

            // A first page shorter than the limit shows the hint. For example, with a limit of 10,
            // a reply of 4 circles shows tipText and a reply of 10 hides it.
            if (tempBeans != null && tempBeans.size() < ObvoTec.PAGE_LIMIT) {
                tipText.setVisibility(View.VISIBLE);
            } else tipText.setVisibility(View.GONE);
        }

        if (tempBeans != null && !tempBeans.isEmpty()) {
            beans.addAll(tempBeans);
            adapter.notifyDataSetChanged();
            // Load-more stays on only when a full page came back; a short page ends the paging.
            listView.setRefreshMore(tempBeans.size() >= ObvoTec.PAGE_LIMIT ? true : false);
        } else {
            // An empty reply still notifies the adapter, so a list cleared by a first-page load
            // redraws as empty.
            adapter.notifyDataSetChanged();
            listView.setRefreshMore(false);
        }
    }

    @Override
    public void faild(Request req, int status, String message) {

        super.faild(req, status, message);
        // Only a first-page load can have an active pull-refresh spinner to stop.
        if (map.get("time").equals(0)) {
            swipeRefresh.setRefreshing(false);
        }
        // The empty view is attached here too, so a failed first load still shows it.
        if (listView.getEmptyView() == null) {
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void loadMore() {

        if (beans != null && !beans.isEmpty()) {
            CircleRel rel = beans.get(beans.size() - 1);
            // pageno is stored as an Object, so it goes through toString and parse; for example, 1
            // becomes 2.
            int pageno = Integer.valueOf(map.get("pageno").toString()) + 1;
            // The last item's create_time becomes the cursor for the next page. With an empty list
            // no request is sent.
            map.put("time", rel.getCreate_time());
            map.put("pageno", pageno);
            getData();
        }
    }

    @Override
    public void onRefresh() {

        // Resetting time to 0 makes success clear the list instead of appending to it.
        map.put("time", 0);
        map.put("pageno", 1);
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or past the bean count are ignored, so they never index beans.
        if (beans.size() > position) {
            Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
            intent.putExtra("circle_id", beans.get(position).getId());
            startActivity(intent);
        }
    }

    private void registerBroadcast() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_state");
        intentFilter.addAction("action_circle");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void refreshData() {
        // The flag is cleared first so a later onResume does not reload again without a new
        // broadcast.
        delayRefresh = false;
        map.put("time", 0);
        map.put("pageno", 1);
        getData();
    }

    private boolean delayRefresh = false;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("login_state".equals(action)) {//登录成功刷新
                // changeUrl runs before the reload so the request uses the new url, sort and
                // label.
                changeUrl();
                refreshData();
            } else if ("action_circle".equals(action)) {
                delayRefresh = true;
            }
        }
    };

    @Override
    public void onDestroy() {

        // The receiver is unregistered from the same activity that registerBroadcast used.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tipText:
                String session = sharePre.getStrValue("session");
                // The hint leads to login when no session is stored, and to JoinCircleActivity
                // otherwise.
                if (session == null) {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                } else {
                    Intent intent = new Intent(getActivity(), JoinCircleActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }
}
