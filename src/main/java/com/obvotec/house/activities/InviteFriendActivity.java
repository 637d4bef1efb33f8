/*
 * Shows one user's profile beside a paged list of circles, lets the viewer pick one circle, and
 * posts an invitation for that user to join it. initLogic reads the user from the intent, builds
 * the shared paging map and sends the first list request. success picks its branch by request URL:
 * it appends list pages to beans, or shows a toast and closes the screen once an invite succeeds.
 * loadMore moves the "time" cursor to the last loaded item, and onItemClick keeps a single row
 * marked and stores it in circleRel, which onClick requires before inviting.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.InviteFriendAdapter;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 邀请好友加入圈子
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener,MoreListView.OnMoreRefresh,AdapterView.OnItemClickListener {
    private TopLayoutView topLayout;
    private MoreListView listView;
    private ArrayList<CircleRel> beans;
    private TextView nameText, desText;
    private ImageView avatarImg, genderImg;
    private TextView ageText, jobText, xzText;
    private ImageLoader imageLoader;
    private InviteFriendAdapter adapter;
    /**
     * Paging parameters reused for every list request. "time" is 0 for the first page and is
     * otherwise the create time of the last loaded circle, and success clears the list only while
     * it is 0.
     */
    private HashMap<String, Object> map;
    private UserBean userBean;
    /**
     * The circle picked in the list; it stays null until a row is tapped, and onClick will not
     * send an invite while it is null.
     */
    private CircleRel circleRel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);

        // initViews has to run first, because initLogic and initFriendViews write into the views
        // it looks up.
        initViews();
        initLogic();
    }

    private void initLogic() {
        // The profile comes only from the intent, and initFriendViews reads its fields straight
        // away, so the launching screen must put a UserBean under "userBean".
        userBean = (UserBean) getIntent().getSerializableExtra("userBean");

        imageLoader = ImageLoader.getInstance();
        map = new HashMap<>();
        // 0 marks the first page; loadMore replaces it with a create time for each later page.
        map.put("time", 0);
        map.put("limit", ObvoTec.PAGE_LIMIT);
        map.put("sort", -1);

        topLayout.setParameter(this, "邀请Ta加入圈子");
        listView.setOnItemClickListener(this);
        listView.setOnMoreRefresh(this);
        beans = new ArrayList<>();
        adapter = new InviteFriendAdapter(this, beans);
        listView.setAdapter(adapter);
        // The dialog is closed in success, whichever response arrives first.
        Prompt.showLoadingDialog(R.string.loading, this);
        // imageLoader is assigned above because initFriendViews uses it to load the avatar.
        initFriendViews(userBean);
        getCircleData();
    }

    //获取圈子数据
    private void getCircleData() {
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circlehome.example/circle/listjoin.html");
        // The response comes back to this activity's success, which tells the request kinds apart
        // only by URL.
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(map);
        louRequest.execute();
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        listView = (MoreListView) findViewById(R.id.listView);
        nameText = (TextView)findViewById(R.id.nameText);
        desText = (TextView)findViewById(R.id.desText);
        avatarImg = (ImageView)findViewById(R.id.avatarImg);
        genderImg = (ImageView)findViewById(R.id.genderImg);
        ageText = (TextView)findViewById(R.id.ageText);
        jobText = (TextView)findViewById(R.id.jobText);
        xzText = (TextView)findViewById(R.id.xzText);
    }


    /**
     * 邀请加入
     * @param userId 用户id
     * @param circleID 圈子id
     */
    private void inviteJoin(String userId,String circleID) {
        Prompt.showLoadingDialog("正在邀请...", this);
        // A separate map, so an invite leaves the paging cursor in map unchanged.
        HashMap<String, String> inviteMap = new HashMap<>();
        inviteMap.put("user_id", userId);
        inviteMap.put("circle_id", circleID);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circlehome.example/circle/memberinvite.html");
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(inviteMap);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        if("https://api.circlehome.example/circle/listjoin.html".equals(req.getUrl())){
            Type type = new TypeToken<ArrayList<CircleRel>>() {}.getType();
            ArrayList<CircleRel> tempBeans = HttpHelper.getGson().fromJson(data.toString(), type);
            // A first-page response replaces the list, while any later page is appended to what is
            // already loaded.
            if (map.get("time").equals(0)) {
                beans.clear();
            }
            if (tempBeans != null && !tempBeans.isEmpty()) {
                beans.addAll(tempBeans);
                adapter.notifyDataSetChanged();
                // A page of PAGE_LIMIT items or more keeps load-more on. For example, if the limit
                // were 10, a page of 7 would turn it off.
                listView.setRefreshMore(tempBeans.size() < ObvoTec.PAGE_LIMIT ? false : true);
            } else {
                // The adapter is still notified so that a first page that came back empty clears
                // rows already on screen.
                adapter.notifyDataSetChanged();
                listView.setRefreshMore(false);
            }
        }else if("https://api.circlehome.example/customer/viewinfo.html".equals(req.getUrl())){
            UserBean bean = HttpHelper.getGson().fromJson(data.toString(),UserBean.class);
            initFriendViews(bean);
        }else if("https://api.circlehome.example/circle/memberinvite.html".equals(req.getUrl())){
            Toast.makeText(this,"邀请成功",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 初始化邀请好友视图
     */
    private void initFriendViews(UserBean bean) {
        nameText.setText(bean.getName());
        imageLoader.displayImage(bean.getAvatar(),avatarImg, ObvoTec.avatarOptions);
        desText.setText(bean.getDescribe());

        // Sex "1" shows the male icon and any other non-empty value shows the female icon; an
        // empty value leaves the layout's own image.
        if(!TextUtils.isEmpty(bean.getSex())){
            if("1".equals(bean.getSex())){
                genderImg.setImageResource(R.mipmap.icon_male);
            }else {
                genderImg.setImageResource(R.mipmap.icon_female);
            }
        }

        // Each type code is turned into display text by HouseConfig, and its label is shown only
        // when the code is non-empty; otherwise the label keeps the visibility set by the layout.
        HouseConfig config = HouseConfig.getInstance(this);
        if(!TextUtils.isEmpty(bean.getAge_type_no())){
            ageText.setText(config.getValue(bean.getAge_type_no()));
            ageText.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(bean.getJob_type_no())){
            jobText.setText(config.getValue(bean.getJob_type_no()));
            jobText.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(bean.getConst_type_no())){
            xzText.setText(config.getValue(bean.getConst_type_no()));
            xzText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inviteBtn:
                if(circleRel == null){
                    Toast.makeText(this,"请先选择邀请的圈子",Toast.LENGTH_LONG).show();
                }else {
                    // The invite pairs the profile's user id with the selected circle's id.
                    inviteJoin(userBean.getId(),circleRel.getId());
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void loadMore() {
        // With nothing loaded there is no last item to take a cursor from, so no request is sent.
        if (beans != null && !beans.isEmpty()) {
            CircleRel rel = beans.get(beans.size() - 1);
            map.put("time", rel.getCreate_time());
            getCircleData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the data, such as a footer row, are ignored.
        if (position < beans.size()) {
            // Clearing every flag before setting the tapped one leaves exactly one circle marked.
            for(CircleRel rel : beans){
                rel.setSelStatus(0);
            }
            circleRel = beans.get(position);
            circleRel.setSelStatus(1);
            adapter.notifyDataSetChanged();
        }
    }
}
