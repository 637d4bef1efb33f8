/*
 * Collects a tenant's renewal order, starting from a FillOrderBean passed in the intent, and
 * submits it. Setup marks the bean as a renewal, decrypts its phone and card fields for display,
 * and fires three POST requests for the coupon list, the handling-charge rate and the coupon
 * balance; all replies arrive in success, dispatched by URL. Input changes and the replies that
 * change price inputs call refreshPrice, which recomputes the payable total into the shared
 * orderBean. On confirm the sensitive fields are encrypted and the order is posted, and faild
 * decrypts them again so a retry starts from plain values.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.beans.CouponBean;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.beans.HandingBean;
import com.obvotec.house.beans.PayBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租客续租的填写信息
 */
public class TReletDetailActivity extends BaseActivity implements
		View.OnClickListener{

	private TopLayoutView topLayout;
	private TextView nameText;
	private TextView phoneNumberText;
	private TextView payType;
	private TextView payInfo;
	private TextView monthPrice;
	private EditText cashPlegeEdit;
	private EditText monthSumEdit;
	private TextView vipDesText;
	private TextView couponMoneyText;
	private TextView couponText;
	private TextView priceCntText;
	private TextView handChargeText;
	private TextView handlingMoneyText;
	private Button confirm;
	private PayBean payBean;
	private FillOrderBean orderBean;
	private ArrayList<CouponBean> couponBeans;
	/**
	 * Handling-charge rate from the procedures reply, applied as a percentage in refreshPrice;
	 * while it is 0 no handling fee is set or added.
	 */
	private double handingCharge;
	/**
	 * Amount returned by the coupon chooser; stays 0 until a selection comes back.
	 */
	private double pickedCouponMoney;
	/**
	 * Coupon balance from the couponmoney reply, subtracted from the total together with the
	 * picked coupons.
	 */
	private double couponBalance;
	private ImageView couponArrowIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_relect_detail);

		initViews();
		initLogic();
	}

	private void initLogic() {
		// The coupon row stays unclickable until success receives a non-empty coupon list.
		findViewById(R.id.couponLyt).setClickable(false);
		topLayout.setParameter(this, "续租详情");
		payBean = new PayBean();
		orderBean = (FillOrderBean) getIntent().getSerializableExtra("data");
		// The submitted order is flagged as a renewal and starts with no other fee, whatever the
		// passed bean held.
		orderBean.setIsRelet(1);
		orderBean.setCashPlege(0);
		// Watchers are attached before fillData, so its setText on monthSumEdit already updates
		// monthSum and the price.
		monthSumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field counts as zero months, which the confirm check then rejects.
				if (TextUtils.isEmpty(s)) {
					orderBean.setMonthSum(0);
				}else {
					orderBean.setMonthSum(Integer.valueOf(s.toString()));
				}
				refreshPrice();
			}
		});
		cashPlegeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A lone dot would make Double.valueOf throw, so it is treated like an empty
				// field.
				if (TextUtils.isEmpty(s) || ".".equals(s.toString())) {
					orderBean.setCashPlege(0);
				}else {
					orderBean.setCashPlege(Double.valueOf(s.toString()));
				}
				refreshPrice();
			}
		});
		fillData();
		// Replies are handled in success by URL, so these three requests may complete in any
		// order.
		getCoupon();
		getCharge();
		getCouponMoney();
	}
	//最大抵用优惠券金额
	private void getCouponMoney() {
		LouRequest request = new LouRequest(this);
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.setResult(this);
		request.setUrl("https://api.rental.example/charge/couponmoney.html");
		request.execute();
	}

	private void fillData(){
		// These fields arrive encrypted in the extra; they are decrypted here for display and
		// encrypted again only in commit.
		orderBean.setLdNumber(LouRSA.getLouRSA().decrypt(orderBean.getLdNumber()));
		try {
			// Card text is URL-decoded after decryption; if decoding throws, the field keeps its
			// encrypted value.
			orderBean.setLdCard(URLDecoder.decode(LouRSA.getLouRSA().decrypt(orderBean.getLdCard()), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		orderBean.settPhoneNumber(LouRSA.getLouRSA().decrypt(orderBean.gettPhoneNumber()));
		nameText.setText(orderBean.getLdName());
		phoneNumberText.setText(orderBean.getLdNumber());
		payType.setText(ObvoTec.getReceiverTypeName(orderBean.getReceiverType()));
		payInfo.setText(orderBean.getLdCard());
		monthPrice.setText(String.valueOf(orderBean.getMonthMoney()));
		monthSumEdit.setText(String.valueOf(orderBean.getMonthSum()));
		refreshPrice();
	}
	private void getCoupon() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setResult(this);
		louRequest.setUrl("https://api.rental.example/charge/coupon.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.execute();
	}
	private void getCharge() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/charge/procedures.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}
	@Override
	public void success(Request req,Object data) throws JSONException {
		// Replies are told apart by request URL; a URL not listed here is ignored.
		if ("https://api.rental.example/charge/coupon.html".equals(req.getUrl())) {	
			Type type = new TypeToken<ArrayList<CouponBean>>() {}.getType();
			couponBeans = HttpHelper.getGson().fromJson(data.toString(), type);
			if (couponBeans == null || couponBeans.isEmpty()) {
				couponText.setText("无优惠券");
			}else {
				findViewById(R.id.couponLyt).setClickable(true);//获取优惠券成功之后可以选取
				couponArrowIcon.setVisibility(View.VISIBLE);
				refreshPrice();
			}
		}else if ("https://api.rental.example/charge/procedures.html".equals(req.getUrl())) {
			// Handling rate, VIP text and charge description all come from this one reply.
			HandingBean bean = HttpHelper.getGson().fromJson(data.toString(), HandingBean.class);
			payBean.setVipDes(bean.getVipDes());
			vipDesText.setText(bean.getVipDes());
			handChargeText.setText(bean.getDescribe());
			handingCharge = bean.getHandlingHarge();
			refreshPrice();
		}else if ("https://api.rental.example/v2/order/submit.html".equals(req.getUrl())) {//判断是否认证：已认证跳转到订单详情，否则到提交成功页面
			Prompt.dismissLoadingDialog();
			Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
			
			JSONObject jsonObj = new JSONObject(data.toString());
			// optInt yields 0 when is_auth is absent, which routes to the success page.
			int auth = jsonObj.optInt("is_auth");
			if (auth == 1) {//去订单详情
				String id = jsonObj.optString("order_number");
				Intent intent = new Intent(this, TOrderDetailActivity.class);
				// The order number comes back encrypted and is decrypted before being handed to
				// the detail screen.
				intent.putExtra("id", LouRSA.getLouRSA().decrypt(id));
				startActivity(intent);
			}else {//去提交成功页面
				Intent intent = new Intent(this, TSuccessActivity.class);
				startActivity(intent);
			}
			// Result code 4444 is set for the caller before this screen closes.
			setResult(4444, null);
			finish();
		} else if ("https://api.rental.example/charge/couponmoney.html".equals(req.getUrl())) {
			try {
				couponBalance = new JSONObject(data.toString()).optDouble("coupon_money");
				// The balance is shown rounded to whole units; the row appears and the price
				// refreshes only when it is nonzero.
				couponMoneyText.setText("" + Math.round(couponBalance));
				if (couponBalance != 0) {
					findViewById(R.id.cmLyt).setVisibility(View.VISIBLE);
					refreshPrice();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2018 is the request code used when opening ChoiceCouponActivity; a cancelled pick leaves
		// the previous selection in place.
		if (requestCode == 2018 && RESULT_OK == resultCode) {
			orderBean.setCouponIds(data.getStringArrayListExtra("couponIds"));
			// The picked amount arrives as an int extra and falls back to 0 when absent.
			pickedCouponMoney = data.getIntExtra("couponCnt", 0);
			refreshPrice();
		}
	}

	@Override
	public void faild(Request req, int status, String message) {
		// A failed coupon-list fetch only shows the no-coupon text; other failures go to the
		// inherited handler.
		if ("https://api.rental.example/charge/coupon.html".equals(req.getUrl())) {
			couponText.setText("无优惠券");
		}else {
			super.faild(req, status, message);
		}
		// After a failed submit the button is re-enabled and the three fields encrypted in commit
		// are decrypted back, so the next commit does not encrypt them twice.
		if ("https://api.rental.example/v2/order/submit.html".equals(req.getUrl())) {
			confirm.setClickable(true);
			orderBean.settPhoneNumber(LouRSA.getLouRSA().decrypt(orderBean.gettPhoneNumber()));
			orderBean.setLdNumber(LouRSA.getLouRSA().decrypt(orderBean.getLdNumber()));
			orderBean.setLdCard(LouRSA.getLouRSA().decrypt(orderBean.getLdCard()));
		}
	}
	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		nameText = (TextView) findViewById(R.id.nameText);
		phoneNumberText = (TextView) findViewById(R.id.phoneNumberText);
		payType = (TextView) findViewById(R.id.payType);
		payInfo = (TextView) findViewById(R.id.payInfo);
		monthPrice = (TextView) findViewById(R.id.monthPrice);
		cashPlegeEdit = (EditText) findViewById(R.id.cashPlegeEdit);
		monthSumEdit = (EditText) findViewById(R.id.monthSum);
		vipDesText = (TextView) findViewById(R.id.vipDesText);
		handChargeText = (TextView) findViewById(R.id.handlingCharge);
		handlingMoneyText = (TextView) findViewById(R.id.handlingMoney);
		couponText = (TextView) findViewById(R.id.couponText);
		couponMoneyText = (TextView) findViewById(R.id.couponMoneyText);
		priceCntText = (TextView) findViewById(R.id.priceCnt);
		couponArrowIcon = (ImageView) findViewById(R.id.couponArrowIcon);
		confirm = (Button) findViewById(R.id.confirm);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Checks run in order: months entered, other fee at most 2000, then a nonzero payable
			// total; the first failing check shows a toast and aborts.
			if(orderBean.getMonthSum() == 0){
				Toast.makeText(this, "请输入支付月份", Toast.LENGTH_SHORT).show();
				return;
			}
			if (orderBean.getCashPlege() > 2000) {
				Toast.makeText(this, "其他费用不能大于2000!", Toast.LENGTH_SHORT).show();
				return;
			}
			// PriceCnt is 0 when the price is zero or the coupons cover it entirely, as set in
			// refreshPrice.
			if (orderBean.getPriceCnt() == 0) {
				Toast.makeText(this, R.string.tip_coupon_use, Toast.LENGTH_LONG).show();
				return;
			}
			// The button stays disabled until faild re-enables it or success closes the screen,
			// which blocks double submits.
			confirm.setClickable(false);
			commit();
			break;
		case R.id.couponLyt://去选择优惠券度			
			// The chooser's upper bound is the undiscounted rent plus the other fee, e.g. 1000 × 3
			// + 200 = 3200.
			double maxCoupon = orderBean.getMonthMoney() * orderBean.getMonthSum() + orderBean.getCashPlege();
			if (maxCoupon == 0) {
				Toast.makeText(TReletDetailActivity.this, R.string.tip_month_money, Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(this, ChoiceCouponActivity.class);
				intent.putExtra("couponBeans", couponBeans);
				intent.putExtra("maxCoupon", maxCoupon);
				startActivityForResult(intent, 2018);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void commit() {
		// Fields are encrypted in place on the shared bean, which is then sent whole as the
		// request params.
		orderBean.settPhoneNumber(LouRSA.getLouRSA().encrypt(orderBean.gettPhoneNumber()));
		orderBean.setLdNumber(LouRSA.getLouRSA().encrypt(orderBean.getLdNumber()));
		orderBean.setLdCard(LouRSA.getLouRSA().encrypt(orderBean.getLdCard()));
		
		Prompt.showLoadingDialog("正在提交...", this);
		LouRequest request = new LouRequest(this);
		request.setUrl("https://api.rental.example/v2/order/submit.html");
		request.setResult(this);
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.setParams(orderBean);
		request.execute();
	}
	private String getRedText(Object text){
		return "<font color='#e74c3a'>" + text + "</font>";
	}
	//刷新价格
	private void refreshPrice() {
		// The base price is months times monthly rent plus the other fee, e.g. 3 × 1000 + 200 =
		// 3200.
		double price = orderBean.getMonthSum()*orderBean.getMonthMoney() + orderBean.getCashPlege();
		double priceHandling = 0;
		if (handingCharge > 0) {
			// The rate is a percent rounded to cents: a price of 3200 at rate 0.6 gives
			// Math.round(1920) / 100 = 19.2.
			priceHandling = Math.round(price * handingCharge) / 100.0;
			orderBean.setHandlingMoney(priceHandling);
			handlingMoneyText.setText(String.valueOf(priceHandling));
		}
		// The total discount combines the picked coupons and the balance.
		double couponCnt = pickedCouponMoney + couponBalance;
		if (couponBeans != null && !couponBeans.isEmpty()) {
			if (pickedCouponMoney == 0) {
				couponText.setText(Html.fromHtml("您有" + getRedText("优惠券") + "，请选择使用"));
			}else {
				couponText.setText(Html.fromHtml(getRedText(orderBean.getCouponIds().size()) + "张优惠券，共抵扣" + getRedText(pickedCouponMoney) + "元"));
			}
		}
		// With a zero price, the coupon and order amounts already on the bean are left unchanged.
		if (price == 0) {
			priceCntText.setText("0");
			orderBean.setPriceCnt(0);
		}else {//单张优惠券、多张优惠券、无优惠券
			// Example: price 3200, picked 100 and balance 50 give priceCnt 3200 - 100 - 50 + 19.2
			// = 3069.2 and couponMoney 50.
			if (price >= couponCnt) {//优惠券足够抵扣
				orderBean.setPriceCnt(price - pickedCouponMoney - couponBalance + priceHandling);
				orderBean.setCouponMoney(couponBalance);
			}else {//优惠券不足抵扣
				double spread = couponCnt - price;//差价   目前优惠券没有找零情况  差价就废了
				orderBean.setPriceCnt(0);
				// Only the balance absorbs the excess: price 100, picked 80 and balance 50 give
				// spread 30, priceCnt 0 and couponMoney 20.
				orderBean.setCouponMoney(couponBalance - spread);
			}
			// The order price records the undiscounted amount, without handling.
			orderBean.setOrderPriceCnt(price);
			priceCntText.setText(ObvoTec.formatCurrency(orderBean.getPriceCnt()));
		}
	}
}
