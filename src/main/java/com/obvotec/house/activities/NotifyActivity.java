/*
 * Sets up a notification list screen on the fragment_friend layout, with swipe-to-refresh and
 * load-more. initViews finds the swipe layout and list, then initLogic binds an empty NotifyRel
 * list through TMessageAdapter and prepares the paging parameters. The screen itself is registered
 * as both the refresh and the load-more listener.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.views.MoreListView;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TMessageAdapter;
import com.obvotec.house.beans.NotifyRel;
import com.obvotec.house.logic.ObvoTec;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,MoreListView.OnMoreRefresh{
    private SwipeRefreshLayout swipeRefresh;
    private MoreListView listView;

    /**
     * Integer-only request parameters: userType 2, "time" 0 as the starting cursor, limit
     * PAGE_LIMIT and sort -1.
     */
    private HashMap<String,Integer> map;
    private ArrayList<NotifyRel> beans;
    private TMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend);
        // Must run before initLogic, which attaches listeners and the adapter to the views found
        // here.
        initViews();
        initLogic();
    }

    private void initLogic() {
        beans = new ArrayList<>();
        adapter = new TMessageAdapter(this,beans);
        map = new HashMap<>();
        map.put("userType",2);
        map.put("time",0);
        map.put("limit",ObvoTec.PAGE_LIMIT);
        map.put("sort",-1);
        swipeRefresh.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnMoreRefresh(this);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void loadMore() {

    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (MoreListView) findViewById(R.id.listView);
    }

    @Override
    public void success(Request request, Object result) throws JSONException {
        // Expects a JSON object with a "count" number and a "data" array.
        JSONObject object = new JSONObject(result.toString());
        int total = object.optInt("count");
        String array = object.optJSONArray("data").toString();
    }

}
