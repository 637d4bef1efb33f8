/*
 * Shows the circles the user has joined as a paged list, lets them pick one, and opens
 * CreateTopicActivity with it. getData posts the shared parameter map and the response lands in
 * success or faild. Those methods use the map's "time" value to tell a first-page load, which
 * replaces the rows, from a load-more, which appends them. An "action_circle" broadcast only sets
 * a flag, and the list reloads from page one at the next onResume. When the list is empty, the tip
 * text is shown and opens JoinCircleActivity.
 */
package com.obvotec.house.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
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
import com.obvotec.house.adapter.ChoiceCircleAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ChoiceCircleActivity extends BaseActivity implements MoreListView.OnMoreRefresh,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private MoreScrollListView listView;
    private SwipeRefreshLayout swipeRefresh;

    private ListScrollView listScrollView;
    private TopLayoutView topLayout;
    private TextView tipText;

    private ArrayList<CircleRel> beans;
    private ChoiceCircleAdapter adapter;
    /**
     * Paging parameters shared by getData, onRefresh, loadMore, onResume, success and faild. A
     * "time" of 0 marks a first-page request, and both callbacks branch on it.
     */
    private HashMap<String, Object> map;

    /**
     * Set by the broadcast receiver and cleared in onResume, so the reload runs when the screen is
     * visible rather than while it is in the background.
     */
    private boolean delayRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_circle);
        initViews();
        initLogic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delayRefresh) {
            Prompt.showLoadingDialog(R.string.loading, this);
            // Reset to the first page so success clears the old rows instead of appending
            // duplicates.
            map.put("time", 0);
            map.put("pageno", 1);
            getData();
            delayRefresh = false;
        }
    }

    private void initLogic() {
        topLayout.setParameter(this, "选择话题要归属的圈子");
        topLayout.addRightText("确定", "rightBtn");
        topLayout.setOnClickListener(this);
        listView.setScrollView(listScrollView);
        map = new HashMap<String, Object>();
        map.put("limit", ObvoTec.PAGE_LIMIT); // 每次获取的数量
        map.put("sort", -1); // 排序,-1倒序

        map.put("time", 0); // 时间戳,0为第一次
        map.put("pageno", 1); // 页码，从1开始
        beans = new ArrayList<>();
        adapter = new ChoiceCircleAdapter(this, beans, this);
        listView.setAdapter(adapter);
        listView.setOnMoreRefresh(this);
        tipText.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);
        String tipStr = "还未加入如何圈子哦，去<font color='#38A1DB'>加入圈子</font>";
        tipText.setText(Html.fromHtml(tipStr));
        Prompt.showLoadingDialog(R.string.loading, this);
        // The receiver is registered here for the activity's whole life and is unregistered in
        // onDestroy.
        getData();
        registerBroadcast();
    }

    /**
     * 获取数据
     */
    private void getData() {
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circle-app.example/circle/listjoin.html");
        louRequest.setParams(map);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        // The response is delivered back to this activity's success or faild.
        louRequest.setResult(this);
        louRequest.execute();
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
                delayRefresh = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering is paired with registerBroadcast in initLogic, which runs once per
        // onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (MoreScrollListView) findViewById(R.id.listView);
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        listScrollView = (ListScrollView) findViewById(R.id.listScrollView);
        tipText = (TextView) findViewById(R.id.tipText);
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        Type type = new TypeToken<ArrayList<CircleRel>>() {
        }.getType();
        // The response body is parsed as a JSON array of CircleRel.
        ArrayList<CircleRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);
        // "time" still 0 means this answers an initial, pull-to-refresh or resume reload. Old rows
        // are dropped and the swipe spinner stops. The empty view is attached only here, so the
        // tip does not show before the first load.
        if (map.get("time").equals(0)) {
            beans.clear();
            swipeRefresh.setRefreshing(false);
            listView.setEmptyView(tipText);
        }
        if (tempBeans != null && !tempBeans.isEmpty()) {
            beans.addAll(tempBeans);
            // A full page (size at least PAGE_LIMIT) keeps load-more enabled. A shorter or empty
            // page turns it off.
            listView.setRefreshMore(tempBeans.size() >= ObvoTec.PAGE_LIMIT);
        } else {
            listView.setRefreshMore(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void faild(Request req, int status, String message) {
        super.faild(req, status, message);
        // The spinner is stopped and the tip attached only for first-page failures. A failed
        // load-more leaves the rows as they were.
        if (map.get("time").equals(0)) {
            swipeRefresh.setRefreshing(false);
            listView.setEmptyView(tipText);
        }
    }

    @Override
    public void loadMore() {
        // With no rows there is no last item to page from.
        if (beans == null || beans.isEmpty())
            return;

        CircleRel rel = beans.get(beans.size() - 1);
        // The page number is read back through toString and incremented, for example 1 becomes 2.
        // The last row's create time becomes the "time" cursor, which also makes success append
        // rather than replace.
        int pageno = Integer.valueOf(map.get("pageno").toString()) + 1;
        map.put("time", rel.getCreate_time());
        map.put("pageno", pageno);
        getData();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh shows no loading dialog because the swipe spinner is already visible.
        map.put("time", 0);
        map.put("pageno", 1);
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is cleared and then only the tapped one is set to 1, so at most one circle is
        // selected.
        if (beans.size() > position) {
            for (CircleRel rel : beans) {
                rel.setSelStatus(0);
            }
            beans.get(position).setSelStatus(1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tipText:
                // The join screen is told which screen launched it through the "from" extra.
                Intent intent = new Intent(this, JoinCircleActivity.class);
                intent.putExtra("from", ChoiceCircleActivity.class.getName());
                startActivity(intent);
                break;
            // The first row with status 1 is taken. Since onItemClick allows only one selected
            // row, that row is the chosen circle.
            case Menu.NONE: // 顶部右侧按钮
                CircleRel selCircle = null;
                for (CircleRel crl : beans) {
                    if (crl.getSelStatus() == 1) {
                        selCircle = crl;
                        break;
                    }
                }
                if (selCircle == null) {
                    Toast.makeText(this, "请先选择圈子", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, CreateTopicActivity.class);
                    // Both the id and the whole CircleRel are passed to the topic screen.
                    intent.putExtra("circle_id", selCircle.getId());
                    intent.putExtra("circle", selCircle);
                    startActivity(intent);
                }
                break;
        }
    }
}
