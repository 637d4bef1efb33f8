/*
 * Lists popular circles page by page, lets the user join or leave each one, and opens a circle's
 * detail screen when its row is tapped. getData posts the shared paging map. A list response fills
 * beans, and a join/leave response updates the matching circle's in_state and broadcasts
 * "action_circle" with task 5. A receiver listens for the same action from initLogic until
 * onDestroy. Task 1 closes the screen, and other tasks copy the sent in_state onto the circle
 * whose id matches. A link to the full circle list appears when the first page comes back shorter
 * than PAGE_LIMIT.
 */
package com.obvotec.house.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.obvotec.house.adapter.JoinCircleAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 加入圈子页面
 */
public class JoinCircleActivity extends BaseActivity implements MoreListView.OnMoreRefresh,SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{
    private TopLayoutView topLayout;
    private MoreScrollListView listView;
    private ListScrollView listScrollView;
    private ArrayList<CircleRel> beans;
    private JoinCircleAdapter adapter;
    /**
     * Paging state: the "time" cursor, a "pageno" counter, the page limit and the sort order.
     * loadMore and onRefresh change it between requests.
     */
    private HashMap<String,Object> map;
    private TextView tipText;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action_circle".equals(action)){
                // A missing task reads as -1; only task 1 closes this screen.
                int task = intent.getIntExtra("task",-1);
                if(task == 1){
                    finish();
                }else {
                    String id = intent.getStringExtra("circle_id");
                    // Intents with no circle_id, such as the task 5 broadcast this screen sends
                    // itself, leave the list unchanged.
                    if(id != null && beans != null){
                        // A missing in_state is stored as -1.
                        int in_state = intent.getIntExtra("in_state",-1);
                        for(CircleRel rel : beans){
                            if(id.equals(rel.getId())){
                                rel.setIn_state(in_state);
                                // Only the first circle with a matching id is updated.
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_circle);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayout.setParameter(this,"加入圈子");

        map = new HashMap<>();
        map.put("limit",ObvoTec.PAGE_LIMIT);
        map.put("sort",1);
        map.put("time",0);
        // pageno starts at 1 and loadMore adds one for each page. onRefresh resets time but leaves
        // pageno as it is.
        map.put("pageno",1);
        beans = new ArrayList<>();
        adapter = new JoinCircleAdapter(this,beans, this);
        listView.setAdapter(adapter);
        listView.setOnMoreRefresh(this);
        listView.setOnItemClickListener(this);
        tipText.setOnClickListener(this);
        String tipStr = "<font color='#38A1DB'>查看全部圈子</font>";
        // The HTML font tag colours the link text through Html.fromHtml.
        tipText.setText(Html.fromHtml(tipStr));

        Prompt.showLoadingDialog(R.string.loading,this);
        getData();
        // Registered here and unregistered in onDestroy, so each receiver registration has a
        // matching release.
        registerBroadcast();
    }

    /**
     * 获取热门圈子的数据
     */
    private void getData() {
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circlehome.example/circle/joinhot.html");
        louRequest.setParams(map);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    private void initViews() {
        listView = (MoreScrollListView)findViewById(R.id.listView);
        topLayout = (TopLayoutView)findViewById(R.id.topLayout);
        tipText = (TextView)findViewById(R.id.tipText);
        listScrollView = (ListScrollView)findViewById(R.id.listScrollView);
        // The list is tied to its surrounding scroll view before any data is set.
        listView.setScrollView(listScrollView);
    }





    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        if("https://api.circlehome.example/circle/joinhot.html".equals(req.getUrl())){
            Type type = new TypeToken<ArrayList<CircleRel>>() {}.getType();
            ArrayList<CircleRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);
            // On a first page the list is cleared and the tip visibility is chosen. A short page,
            // including an empty one, shows the link, while a null result hides it.
            if (map.get("time").equals(0)) {
                beans.clear();
                if(tempBeans != null && tempBeans.size() < ObvoTec.PAGE_LIMIT){
                    tipText.setVisibility(View.VISIBLE);
                }else {
                    tipText.setVisibility(View.GONE);
                }
            }
            if (tempBeans != null && !tempBeans.isEmpty()) {
                beans.addAll(tempBeans);
                adapter.notifyDataSetChanged();
                // A full page keeps load-more on; a shorter page means there is nothing left to
                // fetch.
                listView.setRefreshMore(tempBeans.size() < ObvoTec.PAGE_LIMIT ? false : true);
            } else {
                listView.setRefreshMore(false);
            }
        }else if("https://api.circlehome.example/circle/member/update.html".equals(req.getUrl())){
            //加入圈子/取消加入圈子的操作成功
            Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
            // The circle id and the operation are read back from this request's own params, where
            // joinCircle stored a String and an int. This local map shadows the paging field.
            HashMap<String,Object> map = (HashMap)req.getParams();
            String circle_id = (String)map.get("circle_id");
            int operate = (int)map.get("operate");
            for(CircleRel rel : beans){
                if(circle_id.equals(rel.getId())){
                    // operate becomes the new in_state, so 1 marks the circle joined and 0 marks
                    // it left.
                    rel.setIn_state(operate);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // task 5 lets other screens listening for action_circle learn that membership changed.
            Intent action = new Intent("action_circle");
            action.putExtra("task", 5);
            sendBroadcast(action);
        }
    }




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

    @Override
    public void faild(Request req, int status, String message) {
        super.faild(req, status, message);
        // A failed request on the first page turns load-more off, so an empty list does not keep
        // asking for more.
        if (map.get("time").equals(0)) {
            listView.setRefreshMore(false);
        }
    }

    @Override
    public void loadMore() {
        if (beans != null && !beans.isEmpty()) {
            CircleRel rel = beans.get(beans.size() - 1);
            // The value is stored as an Object, so it is parsed from its text form; for example,
            // pageno 1 becomes 2 for the next request.
            int pageno = Integer.valueOf(map.get("pageno").toString()) + 1;
            map.put("time", rel.getCreate_time());
            map.put("pageno",pageno);
            getData();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting time makes success treat the reply as a first page and clear the list first.
        map.put("time",0);
        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tipText:
                Intent intent = new Intent(this,AllCircleActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * @param id -2 代表是加入/取消加入
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the loaded circles, such as a footer row, are ignored.
        if (position >= beans.size()) return;
        CircleRel circleRel = beans.get(position);
        // An id of -2 is the join/leave action. A circle with in_state 1 is left (operate 0), and
        // any other state is joined (operate 1).
        if(id == -2){
            if(circleRel.getIn_state() == 1){
                joinCircle(circleRel.getId(),0);
            }else {
                joinCircle(circleRel.getId(),1);
            }
        }else if (parent.getId() == R.id.listView) {
            Intent intent = new Intent(this, CircleDetailActivity.class);
            intent.putExtra("circle_id", circleRel.getId());
            startActivity(intent);
        }
    }

    /**
     * 加入圈子/取消加入圈子
     * @param circle_id 圈子id
     * @param operate 操作   0 取消加入  1 加入
     */
    private void joinCircle(String circle_id,int operate) {
        Prompt.showLoadingDialog("正在执行操作...", this);
        // A map of Objects keeps operate an int, which success casts back after the reply.
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put("circle_id", circle_id);
        statusMap.put("operate", operate);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circlehome.example/circle/member/update.html");
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(statusMap);
        louRequest.execute();
    }


}
