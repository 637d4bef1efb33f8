/*
 * Hosts a WebView that shows the mobile home page and takes over every link it tries to open,
 * choosing an action from the link's "type" query value: look up the latest order, open an H5 page
 * that needs login, or open an H5 page directly. Actions that need login start LoginActivity for a
 * result, and onActivityResult resumes them by request code. Order lookups post to the
 * recent-order endpoint, and success stores the parsed order in newestOrderBean. It then either
 * routes the user by order status or, for the silent startup check, only offers payment. A
 * broadcast receiver, registered in initViews and unregistered in onDestroy, reloads the page on
 * login changes and when the network comes back.
 */
package com.obvotec.house.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.TOrder1Activity;
import com.obvotec.house.activities.TOrderDetailActivity;
import com.obvotec.house.activities.TReletActivity;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayFragment extends BaseFragment{
    private WebView webView;
    private SharePre sharePre;
    /**
     * Only the startup check in initLogic reads this field; link handling reads the stored session
     * from sharePre directly.
     */
    private String session;
    /**
     * Latest parsed recent-order response; the dialog click handlers read it when tapped, so they
     * act on whichever response arrived last.
     */
    private FillOrderBean newestOrderBean;
    /**
     * Link saved when a type "1" link needs login first, reopened from onActivityResult under
     * CODE_H5.
     */
    private String markUrl;

    public PayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be set up first because loadPage in initLogic calls webView.loadUrl.
        initViews();
        initLogic();
    }

    private void initLogic() {
        sharePre = new SharePre(getActivity());
        session = sharePre.getStrValue("session");
        // A null mark marks the silent check: success only prompts when the order awaits payment,
        // and faild swallows its errors.
        if(!TextUtils.isEmpty(session)) getNewestOrder(null);
        loadPage();
    }

    private void getNewestOrder(String mark) {
        LouRequest louRequest = new LouRequest(getActivity());
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        // success and faild compare this exact URL string to recognise the response.
        louRequest.setUrl("https://api.housing-portal.example/order/recently.html");
        // The mark tells the silent startup check (null) apart from a user-triggered lookup
        // ("nextPage").
        louRequest.setMark(mark);
        louRequest.setResult(this);
        louRequest.execute();
    }

    private void initViews() {
        webView = (WebView) getView().findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        // Every navigation goes through UrlListener, which always returns true, so the WebView
        // never follows a link itself.
        webView.setWebViewClient(new UrlListener());
        registerBroadcast();
    }

    private void loadPage(){
        String numberPhone = sharePre.getStrValue("phoneNumber");
        // The stored phone number is appended as the mobile value; with none stored the URL ends
        // in "mobile=", which onActivityResult later fills in.
        String url = "https://m.housing-portal.example/app/?device=android&temp=fq_index&mobile=";
        if(!TextUtils.isEmpty(numberPhone)) url+=numberPhone;
        webView.loadUrl(url);
    }

    private void registerBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_state");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the host activity, so onDestroy must unregister it from the same activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("login_state".equals(action)){
                loadPage();
            } else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager mConnectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo=mConnectivityManager.getActiveNetworkInfo();
                // Reloads only when there is an active network that reports itself available; a
                // lost connection does nothing.
                if(mNetworkInfo!=null && mNetworkInfo.isAvailable()) loadPage();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void loadNewstOrder() {
        Prompt.showLoadingDialog(R.string.loading, getActivity());
        // The "nextPage" mark makes success route through toOrderPage instead of the silent
        // payment prompt.
        getNewestOrder("nextPage");
    }

    /**
     * Request codes for LoginActivity results: CODE_ORDER resumes the order lookup, CODE_H5
     * reopens the saved link.
     */
    private static final int CODE_ORDER = 2001;
    private static final int CODE_H5 = 2000;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login returns a result other than RESULT_OK, so the pending action
        // is dropped.
        if(resultCode==getActivity().RESULT_OK){
            if(requestCode == CODE_H5){
                String number = sharePre.getStrValue("phoneNumber");
                // If the saved link lacks an 11-digit mobile value, the stored number is inserted
                // after every "mobile="; e.g. "...&mobile=" with 12345678901 stored becomes
                // "...&mobile=12345678901".
                Pattern pattern = Pattern.compile("mobile=[0-9]{11}");
                Matcher matcher = pattern.matcher(markUrl);
                if(!matcher.find()){
                    if(!TextUtils.isEmpty(number)) markUrl = markUrl.replace("mobile=","mobile="+number);
                }
                toH5Page(markUrl);
            } else if(requestCode == CODE_ORDER){
                loadNewstOrder();
            }
        }
    }

    private void toH5Page(String url){
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void success(Request req, Object data) {
        if("https://api.housing-portal.example/order/recently.html".equals(req.getUrl())){
            Prompt.dismissLoadingDialog();
            // The response body is parsed from data.toString() as JSON into the order bean.
            newestOrderBean = HttpHelper.getGson().fromJson(data.toString(), FillOrderBean.class);
            if("nextPage".equals(req.getMark())){
                toOrderPage();
            } else{
                // Status 2 is the awaiting-payment status marked in toOrderPage; other statuses
                // give no prompt on the silent check.
                if(newestOrderBean!=null && newestOrderBean.getOrderStatus() == 2) toPayOrder();
            }
        }
    }

    @Override
    public void faild(Request req, int status, String message) {
        // Failures of the silent startup check (empty mark) are ignored; all other failures go to
        // the base handler.
        if("https://api.housing-portal.example/order/recently.html".equals(req.getUrl()) && TextUtils.isEmpty(req.getMark())){
        } else{
            super.faild(req, status, message);
        }
    }

    private void toPayOrder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("您有一笔订单尚未完成支付，\n是否立即前往支付?");
        alertDialog.setPositiveButton("立即支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), TOrderDetailActivity.class);
                // The order id is decrypted with LouRSA before being handed to the detail screen.
                intent.putExtra("id", LouRSA.getLouRSA().decrypt(newestOrderBean.getOrderId()));
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("暂不支付", null);
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the field tracks logins made on other screens.
        session = sharePre.getStrValue("session");
    }

    private void toOrderPage() {
        // No order or no order id means there is nothing to resume, so the user goes to the
        // new-order screen.
        if(newestOrderBean == null || TextUtils.isEmpty(newestOrderBean.getOrderId())){
            Intent intent = new Intent(getActivity(), TOrder1Activity.class);
            startActivity(intent);
        } else {
            if(newestOrderBean.getOrderStatus() == 2){ //待支付
                toPayOrder();
            } else if(newestOrderBean.getOrderStatus() == 0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("您有一笔订单还未处理，\n要去看看吗?");
                alertDialog.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), TOrderDetailActivity.class);
                        intent.putExtra("id", LouRSA.getLouRSA().decrypt(newestOrderBean.getOrderId()));
                        startActivity(intent);
                    }
                });
                alertDialog.setNegativeButton("暂不", null);
                alertDialog.show();
            } else if(newestOrderBean.getOrderStatus() == 6){ //续租
                Intent intent = new Intent(getActivity(), TReletActivity.class);
                // The whole bean is passed to the relet screen under "data".
                intent.putExtra("data", newestOrderBean);
                startActivity(intent);
            }
        }
    }

    class UrlListener extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            // Without this, the sanitizer would not return values for parameters that were never
            // registered, such as "type".
            sanitizer.setAllowUnregisteredParamaters(true);
            if(!TextUtils.isEmpty(url)){
                String type = sanitizer.getValue("type");
                if("0".equals(type)){ //查订单
                    if(TextUtils.isEmpty(sharePre.getStrValue("session"))){
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // After login, onActivityResult with CODE_ORDER runs the order lookup.
                        startActivityForResult(intent, CODE_ORDER);
                    } else{
                        loadNewstOrder();
                    }
                } else if("1".equals(type)){ //登录后跳转H5
                    if(TextUtils.isEmpty(sharePre.getStrValue("session"))){
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, CODE_H5);
                        // Saved so onActivityResult can reopen this link once login succeeds.
                        markUrl = url;
                    } else{
                        toH5Page(url);
                    }
                } else if("2".equals(type)){ //跳转H5
                    toH5Page(url);
                }
            }
            // Returning true for every URL, including empty ones and unknown types, stops the
            // WebView loading it; unmatched links are ignored.
            return true;
        }
    }
}
