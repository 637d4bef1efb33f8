/*
 * Shows a circle's members in a paging grid, lets the user switch into a removal mode to delete
 * members, and sends a text notice for the circle. initLogic builds one query map that every list
 * request reuses, plus a placeholder tile with customer id "-" that is kept after the real
 * members. getData, deleteMember and notiMember all post through LouRequest with this fragment as
 * the result, and success tells the three replies apart by URL. The "time" entry in the map is the
 * paging cursor: 0 loads the first page and clears the list, and loadMore sets it from the last
 * real member. A confirmed deletion broadcasts "circle_manmager_noti" with memberCnt -1.
 */
package com.obvotec.house.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreGridView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.ManagerMemberAdapter;
import com.obvotec.house.beans.MemberRel;
import com.obvotec.house.logic.LouRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ManagerMemberFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MoreGridView.OnMoreRefresh {
    /**
     * Query for the member list, reused on every page; "time" is the cursor, and the Integer 0
     * means first page.
     */
    private HashMap<String,Object> membersMap;
    /**
     * Sent as "limit" and given to the grid; a page shorter than this ends paging.
     */
    private int pageSize = 25;
    private MoreGridView gridview;
    private ArrayList<MemberRel> beans;
    private ManagerMemberAdapter adapter;
    private String circle_id;
    /**
     * Extra grid tile rather than a member; its customer id "-" is how onItemClick recognises it,
     * and its name flips between "移出成员" and "取消" with the removal mode.
     */
    private MemberRel removeMemberBean;
    private EditText replyEdit;
    private TextView sendReplyBtn;

    public ManagerMemberFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up first, because initLogic wires listeners onto them and getView()
        // only returns a view after onCreateView.
        initViews();
        initLogic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_member,container,false);
    }

    private void initLogic() {
        // The circle id comes from the hosting activity's intent and is sent with the list, delete
        // and notice requests.
        circle_id = getActivity().getIntent().getStringExtra("circle_id");
        beans = new ArrayList<>();
        membersMap = new HashMap<>();
        membersMap.put("circle_id",circle_id);
        membersMap.put("time",0);
        membersMap.put("limit",pageSize);
        membersMap.put("sort",1);
        removeMemberBean = new MemberRel();
        removeMemberBean.setCustomer_id("-");
        removeMemberBean.setUser_name("移出成员");
        adapter = new ManagerMemberAdapter(getActivity(),beans);
        gridview.setOnMoreRefresh(this);
        gridview.setPageSize(pageSize);
        gridview.setAdapter(adapter);
        // Paging stays off until success sees a full page.
        gridview.setRefreshMore(false);
        // Dismissed in success once any reply arrives.
        Prompt.showLoadingDialog(R.string.loading,getActivity());
        gridview.setOnItemClickListener(this);
        getData();
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the button at two or more non-blank characters, the same
                // threshold onClick enforces; the button stays clickable either way.
                if(s.toString().trim().length() > 1) {
                    sendReplyBtn.setTextColor(getResources().getColor(R.color.app_color));
                } else {
                    sendReplyBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });
    }

    private void getData() {
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.circle-app.example/circle/member/list.html");
        // Replies come back to success, which picks the branch by comparing the request URL.
        louRequest.setResult(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(membersMap);
        louRequest.execute();
    }

    private void initViews() {
        View view = getView();
        sendReplyBtn = (TextView) view.findViewById(R.id.sendReplyBtn);
        gridview = (MoreGridView) view.findViewById(R.id.gridview);
        replyEdit = (EditText) view.findViewById(R.id.replyEdit);
        view.findViewById(R.id.sendReplyBtn).setOnClickListener(this);
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        Prompt.dismissLoadingDialog();
        if("https://api.circle-app.example/circle/member/list.html".equals(req.getUrl())) {
            Type type = new TypeToken<ArrayList<MemberRel>>(){}.getType();
            ArrayList<MemberRel> tempBenas = HttpHelper.getGson().fromJson(data.toString(),type);
            // A first page or refresh replaces the list; later pages append.
            if(membersMap.get("time").equals(0)) beans.clear();
            if(tempBenas != null && !tempBenas.isEmpty()) {
                // The placeholder is taken out and appended again after the new members so it
                // stays the last tile and is not duplicated.
                beans.remove(removeMemberBean);
                beans.addAll(tempBenas);
                beans.add(removeMemberBean);
                adapter.notifyDataSetChanged();
                // With pageSize 25, a reply of 25 members keeps paging on, while 12 members turns
                // it off.
                gridview.setRefreshMore(tempBenas.size() < pageSize ? false : true);
            } else {
                // An empty first page leaves the list empty, with no placeholder tile.
                adapter.notifyDataSetChanged();
                gridview.setRefreshMore(false);
            }
        } else if("https://api.circle-app.example/circle/member/delete.html".equals(req.getUrl())){
            Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_LONG).show();
            for(MemberRel rel : beans) {
                // The mark carries the id that deleteMember sent, so only the matching member is
                // dropped; breaking right after the remove stops the loop before the modified list
                // is iterated again.
                if(req.getMark().equals(rel.getCustomer_id())) {
                    beans.remove(rel);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Tells listeners that the member count dropped by one.
            Intent intent = new Intent("circle_manmager_noti");
            intent.putExtra("memberCnt",-1);
            getActivity().sendBroadcast(intent);
        } else if("https://api.circle-app.example/circle/membernotice.html".equals(req.getUrl())) {
            // The input is cleared only after the server accepted the notice.
            replyEdit.setText(null);
            Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendReplyBtn:
                String content = replyEdit.getText().toString();
                // A blank or one-character notice (after trimming) is rejected before any request.
                if(TextUtils.isEmpty(content) || content.trim().length() < 2) {
                    Toast.makeText(getActivity(),"至少2个字哦",Toast.LENGTH_SHORT).show();
                    return ;
                }
                notiMember(content);
                break;
        }
    }

    private void notiMember(String content){
        Prompt.showLoadingDialog("正在发送通知...",getActivity());
        HashMap<String,String> map = new HashMap<>();
        map.put("circle_id",circle_id);
        map.put("content",content);
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.circle-app.example/circle/membernotice.html");
        louRequest.setParams(map);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes beans directly, so the placeholder sits at the last position.
        final MemberRel memberRel = beans.get(position);
        // Tapping the placeholder toggles the adapter between status 1 (removal mode, label "取消")
        // and 0 (normal, label "移出成员").
        if("-".equals(memberRel.getCustomer_id())){
            if(adapter.getStatus() == 1) {
                adapter.setStatus(0);
                memberRel.setUser_name("移出成员");
            } else {
                adapter.setStatus(1);
                memberRel.setUser_name("取消");
            }
            adapter.notifyDataSetChanged();
        } else if(adapter.getStatus() == 1 && memberRel.getUser_level() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("你确定要删除该成员吗？");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteMember(memberRel.getCustomer_id());
                }
            });
            builder.setNegativeButton(R.string.cancel,null);
            builder.show();
        }
    }

    private void deleteMember(String id) {
        Prompt.showLoadingDialog("正在删除中...",getActivity());
        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",id);
        map.put("circle_id",circle_id);
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.circle-app.example/circle/member/delete.html");
        louRequest.setParams(map);
        // The id is kept as the mark so success can find the row to remove.
        louRequest.setMark(id);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    @Override
    public void loadMore() {
        // For example, 25 members plus the placeholder give size 26, so the cursor comes from
        // index 24.
        if(beans != null && !beans.isEmpty()){
            Toast.makeText(getActivity(),"加载更多中...",Toast.LENGTH_SHORT).show();
            // the last entry is the "remove member" placeholder, so page from the one before it
            membersMap.put("time",beans.get(beans.size() - 2).getCreate_time());
            getData();
        }
    }

}
