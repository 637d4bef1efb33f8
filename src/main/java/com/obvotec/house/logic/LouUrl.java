/*
 * Holds the backend, image-host and mobile-web URL constants used across the app, plus a few
 * static helpers that build share links or fire requests. Each endpoint constant is its base host
 * plus a path, so moving a host means changing one base constant, except for the fully literal
 * ones. getVerCode and exchangeKey each build a LouRequest, set params, URL and POST style, attach
 * a callback and then execute. exchangeKey reads and writes the "Conf" preferences through
 * SharePre, so a token saved there stops later calls from resending it.
 */
package com.obvotec.house.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;

import java.util.HashMap;

import org.json.JSONException;

public class LouUrl {

    /**
     * Ends with a slash, so every path appended to it starts without one; all API constants below
     * that use it are fixed when the class is initialised.
     */
    public static final String BASE_API_URL = "https://api.rentals.example/";
    /**
     * Prefix for the upload endpoints (topic pictures, ID card, contract, avatar); these paths end
     * in "app/upload" with no ".html" suffix.
     */
    public static final String BASE_IMG_URL = "https://img.rentals.example/";
    /**
     * Used only by the share-link builders below, which add a path and an ".html" suffix.
     */
    public static final String BASE_WAP_URL = "https://m.sharehouse.example/";

    /**
     * The path spelling "citys" is part of the server route and must be kept as is.
     */
    public static final String CITIES_URL = BASE_API_URL + "common/citys.html";

    public static final String DISTRICT_URL = BASE_API_URL + "common/districts.html";
    public static final String HOUSE_LIST_URL = BASE_API_URL + "house/list.html";
    public static final String HOUSE_CONFIG_URL = BASE_API_URL + "house/config.html";
    public static final String HOUSE_FILTER_URL = BASE_API_URL + "house/select.html";
    public static final String NEWEST_ORDER_URL = BASE_API_URL + "order/recently.html";
    public static final String HOUSE_DETAIL_URL = BASE_API_URL + "house/detail.html";
    public static final String HOUSE_LANDLORD_URL = BASE_API_URL + "owner/info.html";
    public static final String HANDING_CHARGE_URL = BASE_API_URL + "charge/procedures.html";
    public static final String HOUSE_COMMENT_LIST_URL = BASE_API_URL + "owner/commentlist.html";
    /**
     * Endpoints with a "v2/" segment are addressed under that versioned path, unlike their
     * neighbours.
     */
    public static final String COMMIT_ORDER_URL = BASE_API_URL + "v2/order/submit.html";
    public static final String ORDER_STATUS_URL = BASE_API_URL + "order/statuslist.html";
    public static final String PAY_ZHIFUBAO_URL = BASE_API_URL + "pay/alipaysign.html";
    public static final String PAY_WX_URL = BASE_API_URL + "v2/pay/weixin.html";
    public static final String PAY_FQ_URL = BASE_API_URL + "pay/installment.html";

    public static final String ZHIFUBAO_NOTIFY_URL = BASE_API_URL + "pay/alipaynotify.html";
    /**
     * Endpoint that exchangeKey posts the token to; its path "status/versions.html" differs by one
     * letter from VERSION_URL's "status/version.html".
     */
    public static final String EXCHANGE_URL = BASE_API_URL + "status/versions.html";
    public static final String HOUSE_CALL_STATISTIC_URL = BASE_API_URL + "v2/callback/rentercall.html";

    public static final String FRIEND_POST_URL = BASE_API_URL + "circle/member/postlist.html";
    public static final String MY_POST_URL = BASE_API_URL + "circle/post/myjoinlist.html";    //我的发帖
    public static final String CIRCLE_MY_REPLIES = BASE_API_URL + "circle/post/myreplaylist.html";    //我的回复
    public static final String CIRCLE_MEMBER_STATUS_URL = BASE_API_URL + "circle/member/status.html";
    public static final String INVITE_CIRCLE_URL = BASE_API_URL + "circle/memberinvite.html"; //直接邀请加入
    public static final String REPLY_TOPIC_URL = BASE_API_URL + "v2/circle/post/replay.html"; //回复
    public static final String REPLY_LIST_URL = BASE_API_URL + "circle/post/replaylist.html"; //回复列表
    public static final String TOPIC_DETAIL_URL = BASE_API_URL + "circle/post/detail.html"; //帖子详情
    public static final String TOPIC_UPLOAD_URL = BASE_IMG_URL + "circle/topic/app/upload";         //上传话题图片
    public static final String UPLOAD_CARD = BASE_IMG_URL + "order/card/app/upload";         //身份证上传
    public static final String UPLOAD_CONTRACT = BASE_IMG_URL + "order/pact/app/upload";     //租赁合同上传

    /**
     * 版本相关
     */
    public static final String VERSION_URL = BASE_API_URL + "status/version.html";

    //修改用户头像
    public static final String UPLOAD_AVATAR = BASE_IMG_URL + "head/app/upload";

    //好友邀请
    public static final String NOTI_MEMBER_URL = BASE_API_URL + "circle/membernotice.html";


    //批量申请加入圈子
    public static final String CIRCLE_JOIN_URL = BASE_API_URL + "circle/listjoin.html";

    //地区全局配置
    public static final String LOCATION_URL = BASE_API_URL + "location/regionscopes.html";

    //帖子列表
    public static final String CIRCLE_POST_LIST_URL = BASE_API_URL + "circle/post/list.html";
    //发帖子
    public static final String CREATE_POST_URL = BASE_API_URL + "circle/post/create.html";
    //创建圈子
    public static final String CREATE_CIRCLE_URL = BASE_API_URL + "circle/create.html";


    //用户退出接口
    public static final String LOGOUT_URL = BASE_API_URL + "customer/logout.html";
    public static final String CIRCLE_DETAIL_URL = BASE_API_URL + "circle/detail.html";
    public static final String CIRCLE_HOT_URL = BASE_API_URL + "circle/hot.html";
    public static final String CIRCLE_MEMBER_URL = BASE_API_URL + "circle/member/list.html";
    public static final String CIRCLE_ALL_URL = BASE_API_URL + "circle/alllistjoin.html";
    public static final String ONLINE_CITIES_URL = BASE_API_URL + "common/onlinecity.html"; //已开通的城市列表
    public static final String CIRCLR_JOINHOT_URL = BASE_API_URL + "circle/joinhot.html";
    /**
     * A full literal rather than BASE_IMG_URL plus a path, so changing BASE_IMG_URL does not move
     * this upload URL.
     */
    public static final String CIRCLE_UPLOAD_URL = "https://img.rentals.example/circle/circle/app/upload";
    public static final String LOGIN_URL = BASE_API_URL + "customer/login.html";
    public static final String BANNER_URL = BASE_API_URL + "status/ad.html";
    public static final String CIRCLE_JOIN_QUIT_URL = BASE_API_URL + "circle/member/update.html";
    public static final String VER_CODE_URL = BASE_API_URL + "common/sendcode.html";




    public static final String PROVINCE_URL = BASE_API_URL + "common/provinces.html";
    public static final String FRIEND_DETAIL_URL = BASE_API_URL + "customer/viewinfo.html";
    public static final String NEW_HOT_POST_URL = BASE_API_URL + "circle/post/hotnew.html";
    /**
     * Resolves to the same path, customer/modify.html, as UPDATE_ME_INFO, so either constant
     * reaches the same endpoint.
     */
    public static final String MOFITY_PROFILE_URL = BASE_API_URL + "customer/modify.html";
    public static final String UPDATE_MOBILE_URL = BASE_API_URL + "customer/updatemobile.html";
    public static final String DELETE_MEMBER_URL = BASE_API_URL + "circle/member/delete.html";
    public static final String DELETE_TOPIC_URL = BASE_API_URL + "circle/post/delete.html";

    public static final String UNIONPAY_URL = BASE_API_URL + "pay/unionpay.html";    //银联支付
    public static final String LANDLORD_EVALUATE_URL = BASE_API_URL + "owner/submitcomment.html";    //房东评价

    public static final String UPDATE_ME_INFO = BASE_API_URL + "customer/modify.html";    //修改个人信息

    //h5相关
    public static final String HTML5_ABOUT_URL = "https://m.rentals-web.example/app/index.php?device=android&temp=about";
    /**
     * These pages live on a separate web host; the temp query value selects the page, and the
     * device value is android for the about and terms pages but iphone for the others.
     */
    public static final String HTML5_PUBLISH_URL = "https://m.rentals-web.example/app/?device=iphone&temp=publish_room";
    public static final String HTML5_HOW_USE = "https://m.rentals-web.example/app/?device=iphone&temp=instructions";
    public static final String HTML5_TERMS_URL = "https://m.rentals-web.example/app/index.php?device=android&temp=terms";
    public static final String HTML5_LABEL_URL = "https://m.rentals-web.example/app/?device=iphone&temp=label";
    public static final String HTML5_COUPON_RULE_URL = "https://m.rentals-web.example/app/?device=iphone&temp=activity";


    public static final String COUPON_URL = BASE_API_URL + "charge/coupon.html";
    public static final String COUPON_MARK_URL = BASE_API_URL + "charge/couponlist.html";
    public static final String COUPON_TAKE_URL = BASE_API_URL + "charge/couponexchange.html";
    public static final String COUPON_MINE_URL = BASE_API_URL + "charge/couponcode.html";
    public static final String COUPON_MONEY_URL = BASE_API_URL + "charge/couponmoney.html";


    //我的租房相关接口
    public static final String T_ORDER_LSIT_URL = BASE_API_URL + "order/list.html";
    /**
     * Order endpoints for the user's rentals; the list constant above them keeps its misspelt name
     * LSIT.
     */
    public static final String T_CANCEL_ORDER_URL = BASE_API_URL + "order/cancel.html";
    public static final String T_ORDER_DETAIL_URL = BASE_API_URL + "order/detail.html";//租房详情

    /**
     * Sends the phone number as the single POST parameter "phoneNumber"; the response is not
     * handled here and goes straight to the caller's onDataResult.
     */
    public static void getVerCode(Activity act, OnDataResult onDataResult, String number) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNumber", number);
        LouRequest req = new LouRequest(act);
        req.setParams(params);
        req.setUrl(LouUrl.VER_CODE_URL);
        // The style is set before execute, because the request reads its settings when it runs.
        req.setReqStyle(Request.ReqStyle.REQ_POST);
        req.setResult(onDataResult);
        req.execute();
    }

    /**
     * 分享帖子的url
     */
    public static String getSharePostUrl(String t_id) {
        // Example: t_id "42" gives BASE_WAP_URL + "share/post/42.html"; a null id is joined as the
        // text "null" by string concatenation.
        return BASE_WAP_URL + "share/post/" + t_id + ".html";
    }

    /**
     * 分享圈子的url
     */
    public static String getShareCircleUrl(String c_id) {
        // Same pattern as the post link, under "share/circle/".
        return BASE_WAP_URL + "share/circle/" + c_id + ".html";
    }

    /**
     * 分享房源详情
     */
    public static String getShareRoomUrl(String room_id) {
        // Room links use the "roomDetail/" path with no "share/" segment.
        return BASE_WAP_URL + "roomDetail/" + room_id + ".html";
    }

    /**
     * Runs the exchange at most until one call succeeds: once TOKEN_ID is stored, later calls do
     * nothing. A failed call stores nothing, so the next call tries again.
     */
    public static void exchangeKey(Context context, final String token) {
        final SharePre sharePre = new SharePre(context);
        // TextUtils.isEmpty treats both a missing value (null) and "" as not yet sent.
        if (TextUtils.isEmpty(sharePre.getStrValue(SharePre.TOKEN_ID))) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Token_id", token);
            // The private key string from LouRSA is turned into bytes with the platform default
            // charset and then Base64-encoded; Base64.DEFAULT adds line breaks into the encoded
            // text.
            map.put("priKey", Base64.encodeToString(LouRSA.getPriKey().getBytes(), Base64.DEFAULT));
            LouRequest req = new LouRequest(context);
            req.setUrl(LouUrl.EXCHANGE_URL);
            req.setParams(map);
            req.setResult(new OnDataResult() {
                // Any response that reaches dataResult counts as a completed exchange; its content
                // is only logged.
                @Override
                public void dataResult(Request req, Object data) {
                    Prompt.printLog("token传送到服务器", "dataResult:" + data);
                    // Saving the token here is what makes the guard above skip every later
                    // exchange.
                    sharePre.set(SharePre.TOKEN_ID, token);
                }

                // Failure only logs the status and message, so TOKEN_ID stays empty.
                @Override
                public void faild(Request req, int status, String msg) {
                    Prompt.printLog("token传送到服务器", " :status" + status + "-msg:" + msg);
                }

                // Left empty, so any handling the framework routes to success has no effect for
                // this request.
                @Override
                public void success(Request req, Object object) throws JSONException {

                }
            });
            // The style is set after the callback but before execute, so the request goes out as a
            // POST.
            req.setReqStyle(Request.ReqStyle.REQ_POST);
            req.execute();
        }

    }

}
