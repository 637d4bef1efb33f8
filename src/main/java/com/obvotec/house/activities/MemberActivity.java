/*
 * Shows the members of one circle in a grid and loads them page by page. Paging uses a time cursor
 * kept in the shared request map: 0 fetches the first page, and loadMore sets it to the last
 * loaded member's create time. success clears the list only when the cursor is 0, appends the page
 * and enables further loading only when a full page arrived. Tapping a member opens that member's
 * detail screen.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreGridView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.MemberAdapter;
import com.obvotec.house.beans.MemberRel;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MoreGridView.OnMoreRefresh {

    private TopLayoutView topLayout;
    private MoreGridView gridview;
    private ArrayList<MemberRel> beans;
    private MemberAdapter adapter;
    /**
     * Request parameters reused by every getData call; only "time" changes between pages.
     */
    private HashMap<String, Object> map;
    /**
     * Used as the request limit, as the grid's page size and as the threshold for offering more
     * pages, so these three stay in step.
     */
    private int pageSize = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initViews();
        initLogic();
    }

    private void initLogic() {
        String circle_id = getIntent().getStringExtra("circle_id");
        beans = new ArrayList<MemberRel>();
        map = new HashMap<String, Object>();
        map.put("circle_id", circle_id);
        map.put("time", 0);
        map.put("limit", pageSize);
        map.put("sort", 1);
        topLayout.setParameter(this, "成员列表");
        gridview.setOnItemClickListener(this);
        gridview.setOnMoreRefresh(this);
        adapter = new MemberAdapter(this, beans);
        gridview.setPageSize(pageSize);
        gridview.setAdapter(adapter);
        // Loading more stays off until the first response shows whether a full page arrived.
        gridview.setRefreshMore(false);
        Prompt.showLoadingDialog(R.string.loading, this);
        getData();
    }

    private void getData() {
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.house.example/circle/member/list.html");
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(map);
        louRequest.execute();
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        gridview = (MoreGridView) findViewById(R.id.gridview);
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        Type type = new TypeToken<ArrayList<MemberRel>>() {
        }.getType();
        ArrayList<MemberRel> tempBenas = HttpHelper.getGson().fromJson(data.toString(), type);
        // The cursor is still the Integer 0 only for the first page, so a reload replaces the
        // list, while pages after loadMore are appended.
        if (map.get("time").equals(0)) {
            beans.clear();
        }
        if (tempBenas == null || tempBenas.isEmpty()) {
            adapter.notifyDataSetChanged();
            gridview.setRefreshMore(false);
        } else {
            beans.addAll(tempBenas);
            adapter.notifyDataSetChanged();
            // Example: with pageSize 25, a page of 25 members keeps loading more on, while 10
            // members turns it off because the end has been reached.
            gridview.setRefreshMore(tempBenas.size() >= pageSize ? true : false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String customer_id = beans.get(position).getCustomer_id();
        if ("-".equals(customer_id)) {// 占位的数据，不操作
            return;
        } else {
            Intent intent = new Intent(this, FriendDetailActivity.class);
            // The member's customer id is passed under the key "friend_id".
            intent.putExtra("friend_id", customer_id);
            startActivity(intent);
        }
    }

    @Override
    public void loadMore() {
        // With no loaded members there is no create time to use as the cursor, so no request is
        // made.
        if (beans != null && !beans.isEmpty()) {
            Toast.makeText(this, "加载更多中...", Toast.LENGTH_SHORT).show();
            map.put("time", beans.get(beans.size() - 1).getCreate_time());
            getData();
        }
    }
}
