/*
 * Shows the user's profile summary (name, phone, avatar) from the stored UserBean and routes taps
 * on the menu entries to their screens. The summary is filled in onResume only while the static
 * isNeedRefresh flag is set. initLogic sets it so the first resume fills the views, and
 * setIsNeedRefresh lets other code request a refill on the next resume. Logout and the version
 * check are network requests whose replies arrive in success and faild. Logout also clears the
 * local login and broadcasts "login_state", which PayFragment's receiver uses to reload its page.
 */
package com.obvotec.house.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.DownLoadApk;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.CircleImageView;
import com.obvotec.house.R;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.MyCouponActivity;
import com.obvotec.house.activities.ProfileActivity;
import com.obvotec.house.activities.TOrderListActivity;
import com.obvotec.house.activities.TakeCouponActivity;
import com.obvotec.house.beans.UpdateRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TMineFragment extends BaseFragment implements View.OnClickListener{
    private TextView nameText, phoneNumberText;
    private SharePre sharePre;
    private ImageLoader imageLoader;
    private CircleImageView avatarImg;
    /**
     * Static, so it is shared by every instance and outlives a single fragment; set through
     * initLogic or setIsNeedRefresh.
     */
    private static boolean isNeedRefresh;

    public TMineFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so sharePre, imageLoader and the views are
        // already set here.
        if(isNeedRefresh){
            // Cleared before the refill so each request refreshes the views once.
            isNeedRefresh = false;
            UserBean userBean = sharePre.getUserBean();
            nameText.setText(userBean.getName());
            phoneNumberText.setText(userBean.getPhoneNumber());
            String avatarUrl = ObvoTec.getFitSizeUrl(userBean.getAvatar(), "_230_230");
            imageLoader.displayImage(avatarUrl, avatarImg, ObvoTec.avatarOptions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_t_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initLogic();
    }

    private void initLogic() {
        // Guarantees the first onResume fills the profile views.
        isNeedRefresh = true; //初始化一次
        sharePre = new SharePre(getActivity());
        imageLoader = ImageLoader.getInstance();
    }

    private void initViews() {
        View view = getView();
        avatarImg = (CircleImageView) view.findViewById(R.id.avatarImg);
        nameText = (TextView) view.findViewById(R.id.nameText);
        phoneNumberText = (TextView) view.findViewById(R.id.phoneNumberText);
        view.findViewById(R.id.quitBtn).setOnClickListener(this);
        view.findViewById(R.id.aboutLyt).setOnClickListener(this);
        view.findViewById(R.id.versionBtn).setOnClickListener(this);
        view.findViewById(R.id.howUseLyt).setOnClickListener(this);
        view.findViewById(R.id.myCouponLyt).setOnClickListener(this);
        view.findViewById(R.id.myOrderLyt).setOnClickListener(this);
        view.findViewById(R.id.takeCouponLyt).setOnClickListener(this);
        view.findViewById(R.id.profileLyt).setOnClickListener(this);
    }

    private void logout() {
        // The loading dialog is dismissed in success or in faild for the logout URL.
        Prompt.showLoadingDialog("正在退出...", getActivity());
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setUrl("https://api.housing-portal.example/customer/logout.html");
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
        // Local login state is cleared right after the request is queued, without waiting for the
        // server's reply.
        ObvoTec.logout(getActivity(), sharePre);
        Intent broadIntent = new Intent("login_state");
        // PayFragment's receiver reacts to the action alone and reloads its page; it does not read
        // this extra.
        broadIntent.putExtra("login_state", false);
        getActivity().sendBroadcast(broadIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.quitBtn: //注销
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("您确定要退出吗?");
                alert.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
                break;
            case R.id.profileLyt: //用户资料
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.myOrderLyt: //我的订单
                intent = new Intent(getActivity(), TOrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.myCouponLyt: //我的优惠券
                intent = new Intent(getActivity(), MyCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.takeCouponLyt: //领取优惠券
                // When isLogin returns false the coupon screen is not started here.
                if(!ObvoTec.isLogin(getActivity(), TakeCouponActivity.class)) break;
                intent = new Intent(getActivity(), TakeCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.howUseLyt: //使用介绍
                intent = new Intent(getActivity(), Html5Activity.class);
                intent.putExtra("url", "https://m.housing-portal.example/app/?device=iphone&temp=instructions");
                startActivity(intent);
                break;
            case R.id.aboutLyt: //关于
                intent = new Intent(getActivity(), Html5Activity.class);
                intent.putExtra("url", "https://m.housing-portal.example/app/index.php?device=android&temp=about");
                startActivity(intent);
                break;
            case R.id.versionBtn: //版本更新
                // success dismisses this dialog first, whatever the response.
                Prompt.showLoadingDialog("正在检查更新...", getActivity());
                LouRequest request = new LouRequest(getActivity());
                request.setUrl("https://api.housing-portal.example/status/version.html");
                request.setReqStyle(Request.ReqStyle.REQ_GET);
                request.setResult(this);
                request.execute();
                break;
        }
    }

    @Override
    public void faild(Request req, int status, String message) {
        // A failed logout only closes the dialog, since the local logout has already happened;
        // other failures use the base handler.
        if("https://api.housing-portal.example/customer/logout.html".equals(req.getUrl())){
            Prompt.dismissLoadingDialog();
        } else{
            super.faild(req, status, message);
        }
    }

    @Override
    public void success(Request req, Object data) {
        // Dismissed for every successful response, logout and version check alike.
        Prompt.dismissLoadingDialog();
        if("https://api.housing-portal.example/customer/logout.html".equals(req.getUrl())){

        }
        if(req.getUrl().equals("https://api.housing-portal.example/status/version.html")){
            final UpdateRel upRel = HttpHelper.getGson().fromJson(data.toString(), UpdateRel.class);
            // Update type 0 offers an optional update and 1 a forced one; any other value means
            // the app is current and only shows a toast.
            if(upRel.getUpdateType() == 0 || upRel.getUpdateType() == 1){
                AlertDialog.Builder msgDialog = new AlertDialog.Builder(getActivity());
                msgDialog.setTitle("升级提示");
                msgDialog.setMessage(upRel.getContent());
                msgDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownLoadApk loadApk = new DownLoadApk(getActivity(), R.mipmap.ic_launcher);
                        // DownLoadApk downloads from the URL in the version response, using the
                        // launcher icon.
                        loadApk.execute(upRel.getUrl());
                    }
                });
                if(upRel.getUpdateType() == 1){ //强制更新
                    // For a forced update the dialog can't be dismissed; the only alternative to
                    // upgrading is closing the activity.
                    msgDialog.setCancelable(false);
                    msgDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                } else{
                    msgDialog.setNegativeButton("暂不", null);
                }
                msgDialog.show();
            } else{
                Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets other screens mark the profile as changed so the next onResume reloads it from
     * sharePre.
     */
    public static void setIsNeedRefresh(boolean isNeedRefresh) {
        TMineFragment.isNeedRefresh = isNeedRefresh;
    }
}
