/*
 * Lists a circle's posts with pull-to-refresh and paging, opens a post's detail on tap, and
 * deletes a post after a long-press confirmation. One query map is reused for every list request,
 * and its "time" entry is the cursor: 0 reloads from the start, otherwise it holds the last loaded
 * post's update time. getTopicData and deleteTopic post through LouRequest with this fragment as
 * the result; success and faild pick their branch by request URL. The refresh spinner is stopped
 * and the empty view attached when "time" is 0, and a deletion broadcasts "circle_manmager_noti"
 * with topicCnt -1.
 */
package com.obvotec.house.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.activities.TopicDetailActivity;
import com.obvotec.house.adapter.TopicAdapter;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ManagerTopicFragment extends BaseFragment implements View.OnClickListener,
        MoreListView.OnMoreRefresh, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private MoreListView listView;
    private TopicAdapter adapter;
    private ArrayList<TopicRel> beans;
    private View emptyView;
    public ManagerTopicFragment() {
    }
    /**
     * Query for the post list, reused by first load, refresh and loadMore.
     */
    private HashMap<String,Object> map;
    private String circleID;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews must run first since initLogic attaches listeners and the adapter to the views
        // it finds.
        initLogic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_circle,container,false);
    }

    private void initLogic() {
        circleID = getActivity().getIntent().getStringExtra("circle_id");
        map = new HashMap<>();
        map.put("circle_id",circleID);
        map.put("time",0);
        // The same limit decides in success whether another page may exist.
        map.put("limit",ObvoTec.PAGE_LIMIT);
        map.put("sort",-1);
        swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);
        swipeRefresh.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMoreRefresh(this);
        beans = new ArrayList<>();
        adapter = new TopicAdapter(getActivity(),beans);
        listView.setAdapter(adapter);
        // First load with time 0, so success clears the list and attaches the empty view.
        getTopicData();
    }

    private void getTopicData() {
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.circle-app.example/circle/post/list.html");
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(map);
        louRequest.execute();
    }

    private void initViews() {
        View view = getView();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (MoreListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        // The long-press listener is set here, while the other listeners are set in initLogic.
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        if("https://api.circle-app.example/circle/post/list.html".equals(req.getUrl())) {
            Type type = new TypeToken<ArrayList<TopicRel>>(){}.getType();
            ArrayList<TopicRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(),type);
            // Only a first page or refresh clears the list, stops the spinner and attaches the
            // empty view, so the empty view is set only after a reply has arrived.
            if(map.get("time").equals(0)){
                beans.clear();
                swipeRefresh.setRefreshing(false);
                listView.setEmptyView(emptyView);
            }
            if(tempBeans != null && !tempBeans.isEmpty()) {
                beans.addAll(tempBeans);
                adapter.notifyDataSetChanged();
                // With a limit of, say, 20, a reply of 20 posts keeps paging on and 7 posts turns
                // it off.
                listView.setRefreshMore(tempBeans.size() < ObvoTec.PAGE_LIMIT ? false : true);
            } else {
                adapter.notifyDataSetChanged();
                listView.setRefreshMore(false);
            }
        } else if("https://api.circle-app.example/circle/post/delete.html".equals(req.getUrl())) {
            Toast.makeText(getActivity(),"删除帖子成功",Toast.LENGTH_LONG).show();
            for (TopicRel topic : beans) {
                // The mark is the post id that deleteTopic sent, identifying which row to drop.
                if(topic.getId().equals(req.getMark())){
                    // Breaking right after the remove ends the loop before the changed list is
                    // iterated again.
                    beans.remove(topic);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Tells listeners that the post count dropped by one.
            Intent intent = new Intent("circle_manmager_noti");
            intent.putExtra("topicCnt",-1);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void faild(Request req, int status, String message) {
        super.faild(req, status, message);
        // Any failed request while the cursor is 0 stops the refresh spinner.
        if(map.get("time").equals(0)) {
            swipeRefresh.setRefreshing(false);
        }
        if("https://api.circle-app.example/circle/post/list.html".equals(req.getUrl())) {
            // A failed list request still attaches the empty view.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void loadMore() {
        if(beans != null && !beans.isEmpty()){
            // Pages by the update time of the last loaded post; unlike the member grid there is no
            // placeholder to skip.
            map.put("time",beans.get(beans.size() - 1).getUpdate_time());
            getTopicData();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor to 0 makes success replace the list instead of appending.
        map.put("time",0);
        getTopicData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of beans open nothing.
        if(beans.size() > position) {
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("post_id",beans.get(position).getId());
            intent.putExtra("circle_id",circleID);
            intent.putExtra("insideCircle",true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if(beans.size() <= position) {
            // Returning false leaves the long press unconsumed when no post sits at that position.
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("你确定要删除这个话题吗?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read when the dialog is confirmed, from the post at that position at
                // that moment.
                String id = beans.get(position).getId();
                deleteTopic(id);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
        return true;
    }

    private void deleteTopic(String id) {
        Prompt.showLoadingDialog("正在删除中...",getActivity());
        HashMap<String,String> delMap = new HashMap<>();
        delMap.put("post_id",id);
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.circle-app.example/circle/post/delete.html");
        louRequest.setResult(this);
        // The mark lets success find and remove the same post after the server confirms.
        louRequest.setMark(id);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(delMap);
        louRequest.execute();
    }

}
