/*
 * Lists the user's coupons page by page and redeems new ones by code, keeping a running balance
 * shown at the top. The field map holds the paging params: time 0 asks for the first page, and
 * loadMore replaces it with the last loaded coupon's time to fetch the next page. Both the list
 * reply and the exchange reply land in success, which tells them apart by URL and updates the
 * shared beans list and the balance total.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TakeCouponAdapter;
import com.obvotec.house.beans.TakeCouponBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeCouponActivity extends BaseActivity implements View.OnClickListener,MoreListView.OnMoreRefresh{

	private TopLayoutView topLayout;
	private MoreListView listView;
	private TextView couponCntText;
	private EditText couponEdit;
	private ArrayList<TakeCouponBean> beans;
	private TakeCouponAdapter adapter;
	private HashMap<String, Object> map;
	/**
	 * Running coupon balance, set from each list reply and increased by each redeemed coupon.
	 */
	private double couponMoneyCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_coupon);
		initViews();
		initLogic();
	}

	private void initLogic() {
		// Paging params reused by every list request; only time changes afterwards.
		map = new HashMap<String, Object>();
		map.put("year", 0);
		map.put("time", 0);
		map.put("limit", ObvoTec.PAGE_LIMIT);
		map.put("sort", -1);
		topLayout.setParameter(this, "抢优惠");
		listView.setOnMoreRefresh(this);
		beans = new ArrayList<TakeCouponBean>();
		adapter = new TakeCouponAdapter(this, beans);
		listView.setAdapter(adapter);
		
		Prompt.showLoadingDialog(R.string.loading, this);
		getCouponts();
	}
	private void getCouponts() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/charge/couponlist.html");
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.execute();
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		listView = (MoreListView) findViewById(R.id.listView);
		couponCntText = (TextView) findViewById(R.id.couponCntText);
		couponEdit = (EditText) findViewById(R.id.couponEdit);
	}
	@Override
	public void success(Request req, Object data) throws JSONException {
		// The loading dialog is dismissed for either reply before branching.
		Prompt.dismissLoadingDialog();
		if ("https://api.rental.example/charge/couponlist.html".equals(req.getUrl())) {
			JSONObject jsonObj = new JSONObject(data.toString());	
			couponMoneyCnt = jsonObj.optDouble("coupon_money_cnt");
			refreshCouponCnt();
			Type type = new TypeToken<ArrayList<TakeCouponBean>>() {}.getType();
			ArrayList<TakeCouponBean> tempBenas = HttpHelper.getGson().fromJson(jsonObj.optString("coupons"), type);
			// A time of 0 marks a first-page load, so earlier items are dropped before adding.
			if (Long.valueOf(map.get("time").toString()) == 0) {
				beans.clear();
			}
			if (tempBenas == null || tempBenas.isEmpty()) {
				adapter.notifyDataSetChanged();
				listView.setRefreshMore(false);
			}else {
				beans.addAll(tempBenas);
				adapter.notifyDataSetChanged();
				// More pages are offered only when this page was full; a short or empty page ends
				// paging.
				listView.setRefreshMore(tempBenas.size() >= ObvoTec.PAGE_LIMIT ? true : false);
			}
		}else if ("https://api.rental.example/charge/couponexchange.html".equals(req.getUrl())) {
			Toast.makeText(this, "兑换成功", Toast.LENGTH_SHORT).show();
			TakeCouponBean bean = HttpHelper.getGson().fromJson(data.toString(), TakeCouponBean.class);
			// The redeemed coupon's amount is added locally and the coupon is shown first, without
			// reloading the list.
			couponMoneyCnt += bean.getCoupon_money();
			beans.add(0, bean);
			adapter.notifyDataSetChanged();
			refreshCouponCnt();
		}
	}
	private void refreshCouponCnt(){
		couponCntText.setText(Html.fromHtml("优惠余额<font color='#e74c3a'>" + Math.round(couponMoneyCnt) + "元</font>"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			String couponCode = couponEdit.getText().toString();
			if (TextUtils.isEmpty(couponCode)) {
				Toast.makeText(this, "请输入优惠码", Toast.LENGTH_SHORT).show();
				return;
			}
			takeCoupon(couponCode);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void takeCoupon(String couponCode) {
		Prompt.showLoadingDialog(R.string.loading, this);
		// This local map holds only the code and leaves the paging map untouched.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("coupon_code", couponCode);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/charge/couponexchange.html");
		louRequest.setParams(map);
		louRequest.setResult(this);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.execute();
	}

	@Override
	public void loadMore() {
		// Nothing loads while the list is empty, since there is no last coupon time to page from.
		if (beans != null && !beans.isEmpty()) {
			map.put("time", beans.get(beans.size()-1).getCoupon_time());
			getCouponts();
		}
	}
}
