/*
 * Shows the user's replies as a paged list and lets them answer one or open its topic. On start it
 * resets a stored reply counter, broadcasts task 4 on action_topic_msg, cancels notification 1,
 * then loads the first page. Paging shares one parameter map whose "time" entry is the cursor: 0
 * means first page or refresh, otherwise it is the create time of the last loaded item. Both the
 * list request and the send-reply request report back to success and faild, which tell them apart
 * by URL. Item clicks with id 1 pick a reply to answer, and id 2 opens its topic.
 */
package com.obvotec.house.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.ReplyListAdapter;
import com.obvotec.house.beans.ReplyBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRepliesActivity extends BaseActivity implements View.OnClickListener, MoreListView.OnMoreRefresh ,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    private TopLayoutView topLayout;
    private MoreListView listView;

    /**
     * The adapter is built over this same list, so later code changes it in place and calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<ReplyBean> beans;
    private ReplyListAdapter adapter;
    private EditText replyEdit;
    private View replyLyt;
    private SwipeRefreshLayout swipeRefresh;
    private TextView sendReplyBtn;

    /**
     * Set by onItemClick when id is 1 and read by sendReply for the post, parent and customer ids.
     */
    private ReplyBean toReplyBean;
    /**
     * Reused for every list request; success and faild compare its "time" entry to 0 to tell a
     * first page from a next page.
     */
    private HashMap<String,Object> replyMap;
    private InputMethodManager imm;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_replies);
        initViews();
        initLogic();
    }

    private void initLogic() {
        // Opening this screen resets the stored counter "replyCnt" to 0 and tells any
        // action_topic_msg receiver about it with task 4.
        new SharePre(this).setWithUser("replyCnt",0);
        Intent intent = new Intent("action_topic_msg");
        intent.putExtra("task", 4);
        sendBroadcast(intent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        replyMap = new HashMap<>();
        replyMap.put("time",0);
        replyMap.put("limit",ObvoTec.PAGE_LIMIT);
        replyMap.put("sort",-1);
        topLayout.setParameter(this,"回复");
        listView.setOnMoreRefresh(this);
        beans = new ArrayList<>();
        adapter = new ReplyListAdapter(this,beans,this);
        listView.setAdapter(adapter);
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 1 character after trimming means at least 2, the same minimum onClick
                // checks; for example " a " trims to "a", length 1, so the button stays gray.
                if(s.toString().trim().length()>1){
                    sendReplyBtn.setTextColor(getResources().getColor(R.color.app_color));
                }else{
                    sendReplyBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });
        // The dialog is dismissed at the start of success.
        Prompt.showLoadingDialog(R.string.loading, this);
        getReplyList();
    }

    /**
     * Serves the first load, pull-to-refresh and load-more alike; only replyMap's "time" differs
     * between them.
     */
    private void getReplyList(){
        LouRequest request = new LouRequest(this);
        request.setUrl("https://api.listing-service.example/circle/post/myreplaylist.html");
        request.setResult(this);
        request.setReqStyle(Request.ReqStyle.REQ_POST);
        request.setParams(replyMap);
        request.execute();
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        listView = (MoreListView) findViewById(R.id.listView);
        replyEdit = (EditText) findViewById(R.id.replyEdit);
        replyLyt = findViewById(R.id.replyLyt);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        sendReplyBtn = (TextView) findViewById(R.id.sendReplyBtn);
        emptyView = findViewById(R.id.emptyView);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.blur_light, R.color.app_color, R.color.blur_light, R.color.app_color);
    }

    @Override
    public void success(Request request, Object result) throws JSONException {
        Prompt.dismissLoadingDialog();
        // Both requests call back here, so the URL decides which branch handles the result.
        if("https://api.listing-service.example/circle/post/myreplaylist.html".equals(request.getUrl())){
            Type type = new TypeToken<ArrayList<ReplyBean>>(){}.getType();
            ArrayList<ReplyBean> tempBenas = HttpHelper.getGson().fromJson(result.toString(),type);
            // A zero cursor means first load or refresh, so old items are cleared before new ones
            // are added. The empty view is attached only now, after the first response.
            if(replyMap.get("time").equals(0)){
                beans.clear();
                listView.setEmptyView(emptyView);
                swipeRefresh.setRefreshing(false);
            }
            if(tempBenas==null || tempBenas.isEmpty()){
                adapter.notifyDataSetChanged();
                listView.setRefreshMore(false);
            }else{
                beans.addAll(tempBenas);
                adapter.notifyDataSetChanged();
                // Only a full page allows more loading; with a limit of 10, a page of 7 turns
                // load-more off.
                listView.setRefreshMore(tempBenas.size()<ObvoTec.PAGE_LIMIT?false:true);
            }
        }else if("https://api.listing-service.example/v2/circle/post/replay.html".equals(request.getUrl())){
            replyEdit.setText(null);
            replyLyt.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
            Toast.makeText(this,"回复成功",Toast.LENGTH_LONG).show();
            // The reply response may carry "replay_list"; any replies parsed from it go at the end
            // of the list without a reload.
            String replyList = new JSONObject(result.toString()).optString("replay_list");
            if(!TextUtils.isEmpty(replyList)){
                Type type = new TypeToken<ArrayList<ReplyBean>>(){}.getType();
                ArrayList<ReplyBean> tempBenas = HttpHelper.getGson().fromJson(replyList,type);
                if(tempBenas!=null && !tempBenas.isEmpty()){
                    beans.addAll(tempBenas);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void faild(Request request, int errorCode, String errorMsg) {
        super.faild(request, errorCode, errorMsg);
        // Only a failed first page stops the spinner and shows the empty view; a failed next page
        // leaves the list as it is.
        if(replyMap.get("time").equals(0)) {
            swipeRefresh.setRefreshing(false);
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sendReplyBtn:
                String content = replyEdit.getText().toString();
                // Empty input, or fewer than 2 characters after trimming, is rejected with a toast
                // and nothing is sent.
                if(TextUtils.isEmpty(content) || content.trim().length()<2){
                    Toast.makeText(this,"至少回复2个字哦",Toast.LENGTH_SHORT).show();
                }else{
                    sendReply(content);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    private void sendReply(String content){
        HashMap<String,Object> map = new HashMap<>();
        map.put("post_id",toReplyBean.getPost_id());
        // reply_position is always -1; parent_id and customer_id come from the reply picked in
        // onItemClick.
        map.put("reply_position",-1);
        map.put("reply_content",content);
        if(toReplyBean != null ) {
            map.put("parent_id", toReplyBean.getId());
            map.put("customer_id",toReplyBean.getCustomer_id());
        }
        Prompt.showLoadingDialog(R.string.loading,this);
        LouRequest request = new LouRequest(this);
        request.setUrl("https://api.listing-service.example/v2/circle/post/replay.html");
        request.setResult(this);
        request.setReqStyle(Request.ReqStyle.REQ_POST);
        request.setParams(map);
        request.execute();
    }

    @Override
    public void loadMore() {
        // With nothing loaded there is no last item to take a cursor from.
        if(beans == null || beans.isEmpty()) return;
        // The cursor moves to the last loaded item's create time, so the next request continues
        // after it while "time" stays non-zero.
        replyMap.put("time",beans.get(beans.size()-1).getCreate_time());
        getReplyList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is a code chosen by the adapter, not a row id: 1 means reply, 2 means open the
        // topic.
        if(id == 1){
            toReplyBean = beans.get(position);
            replyEdit.setHint("回复"+toReplyBean.getUser_name()+"：");
            // The reply bar and keyboard appear only if the edit field actually takes focus.
            if(replyEdit.requestFocus()) {
                replyLyt.setVisibility(View.VISIBLE);
                imm.showSoftInput(replyEdit, InputMethodManager.SHOW_FORCED);
            }
        }else if(id == 2){
            ReplyBean bean = beans.get(position);
            Intent intent = new Intent(this,TopicDetailActivity.class);
            intent.putExtra("post_id",bean.getPost_id());
            intent.putExtra("circle_id",bean.getCircle_id());
            // Passes the post and circle ids with insideCircle set to true.
            intent.putExtra("insideCircle",true);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Setting the cursor back to 0 makes success clear the list and stop the refresh spinner.
        replyMap.put("time",0);
        getReplyList();
    }


}
