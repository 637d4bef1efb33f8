/*
 * Shows one rent order by its plain order id from the Intent, encrypting the id for each request.
 * success handles both the detail reply, which fills the views and sets status-dependent UI, and
 * the cancel reply, which updates the status locally. Status 0 means under review, 2 payable, 1
 * cancelled, 3 rejected and 9 refunded; any other status is shown as paid. The static
 * isNeedRefresh flag lets other screens ask for a reload on the next resume, and confirm opens the
 * payment screen with a PayBean built from the loaded detail.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.PayBean;
import com.obvotec.house.beans.TOrderDetailRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.ScheduleView;
import com.obvotec.house.views.TopLayoutView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;

public class TOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; set through setIsNeedRefresh and cleared in onResume once a reload
	 * has started.
	 */
	private static boolean isNeedRefresh;
	private String id;
	private Button confirm;
	private ScheduleView scheduleView;
	private TopLayoutView topLayout;
	private TextView nameText, phoneNumberText, payType, payInfo, payerText, vipDesText, handlingCharge, couponText;
	private TextView monthPrice, cashPlege, monthSum, handlingMoney, priceCnt;
	private TOrderDetailRel detailRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_order_detail);
		initViews();
		initLogic();
	}

	private void initLogic() {
		id = getIntent().getStringExtra("id");
		topLayout.setParameter(this, "订单详情");
		getOrderDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already fetches, so a resume reloads only when the flag was set; if it was set
		// before creation, the order is fetched twice.
		if (isNeedRefresh) {
			getOrderDetail();
			isNeedRefresh = false;
		}
	}

	public static void setIsNeedRefresh(boolean refresh) {
		isNeedRefresh = refresh;
	}

	private void getOrderDetail() {
		Prompt.showLoadingDialog(R.string.loading, this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(id));
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rentsite.example/order/detail.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.setResult(this);
		louRequest.execute();
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		if ("https://api.rentsite.example/order/detail.html".equals(req.getUrl())) {
			// Gson maps the reply into detailRel, which the click handlers and refreshStatusView
			// read afterwards.
			detailRel = HttpHelper.getGson().fromJson(data.toString(), TOrderDetailRel.class);
			if (detailRel.getReceiverType() == 4) {
				payerText.setText("收款单位名");
			}
			nameText.setText(detailRel.getLdName());
			phoneNumberText.setText(LouRSA.getLouRSA().decrypt(detailRel.getLdNumber()));
			payType.setText(ObvoTec.getReceiverTypeName(detailRel.getReceiverType()));
			// The account is decrypted, then URL-decoded with the one-argument URLDecoder.decode.
			payInfo.setText(URLDecoder.decode(LouRSA.getLouRSA().decrypt(detailRel.getLdCard())));
			monthPrice.setText(String.valueOf(detailRel.getMonthMoney()));
			cashPlege.setText(String.valueOf(detailRel.getCashPlege()));
			monthSum.setText(String.valueOf(detailRel.getMonthSum()));
			vipDesText.setText(String.valueOf(detailRel.getVipDes()));
			handlingCharge.setText(String.valueOf(detailRel.getDescribe()));
			priceCnt.setText(String.valueOf(detailRel.getPriceCnt()));
			handlingMoney.setText(detailRel.getHandlingMoney() + " 元");
			couponText
					.setText((detailRel.getCouponMoney() == 0.0 ? 0.0 : -detailRel.getCouponMoney()) + " 元");
			refreshStatusView();
			// The cancel button appears only for statuses 0 and 2, and the tag lookup stops a
			// reload from adding a second one.
			if ((detailRel.getOrderStatus() == 0 || detailRel.getOrderStatus() == 2) && topLayout.getRightByTag("rightBtn") == null) {
				topLayout.addRightText("取消订单", "rightBtn");
				topLayout.setOnClickListener(this);
			}
			// Status 4 and above shows the tracking row; statuses 0, 2 and 3 show the schedule at
			// step 2 for 0 and step 3 otherwise; status 1 shows neither.
			if (detailRel.getOrderStatus() >= 4) {
				findViewById(R.id.topline).setVisibility(View.VISIBLE);
				findViewById(R.id.statusLyt).setVisibility(View.VISIBLE);
			} else if (detailRel.getOrderStatus() != 1) {
				scheduleView.setVisibility(View.VISIBLE);
				if (detailRel.getOrderStatus() == 0) {
					scheduleView.setStatus(2);
				} else {
					scheduleView.setStatus(3);
				}
			}
		} else if ("https://api.rentsite.example/order/cancel.html".equals(req.getUrl())) {
			// After cancelling, the UI is updated locally by setting status 1 and redrawing the
			// button, with no new detail request.
			scheduleView.setVisibility(View.GONE);
			Toast.makeText(this, "取消订单成功!", Toast.LENGTH_LONG).show();
			topLayout.getRightByTag("rightBtn").setVisibility(View.GONE);
			detailRel.setOrderStatus(1);
			refreshStatusView();
		}
	}

	/**
	 * Only status 2 makes confirm clickable; every other status disables it with a matching label.
	 */
	private void refreshStatusView() {
		if (detailRel.getOrderStatus() == 0) {
			setBtnEnableFalse("订单审核中，请稍后支付");
		} else if (detailRel.getOrderStatus() == 2) {
			setBtnEnableTrue("确认支付");
		} else if (detailRel.getOrderStatus() == 9) {
			setBtnEnableFalse("已退款");
		} else if (detailRel.getOrderStatus() == 1) {
			setBtnEnableFalse("订单已取消");
		} else if (detailRel.getOrderStatus() == 3) {
			setBtnEnableFalse("审核未通过");
		} else {
			setBtnEnableFalse("租金已支付");
		}
	}

	private void setBtnEnableFalse(String text) {
		confirm.setClickable(false);
		confirm.setBackgroundResource(R.color.btn_enable_false);
		confirm.setText(text);
	}

	private void setBtnEnableTrue(String text) {
		confirm.setClickable(true);
		confirm.setBackgroundResource(R.color.app_color);
		confirm.setText(text);
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		nameText = (TextView) findViewById(R.id.nameText);
		phoneNumberText = (TextView) findViewById(R.id.phoneNumberText);
		payType = (TextView) findViewById(R.id.payType);
		payInfo = (TextView) findViewById(R.id.payInfo);
		monthPrice = (TextView) findViewById(R.id.monthPrice);
		cashPlege = (TextView) findViewById(R.id.cashPlege);
		monthSum = (TextView) findViewById(R.id.monthSum);
		payerText = (TextView) findViewById(R.id.payerText);
		vipDesText = (TextView) findViewById(R.id.vipDesText);
		handlingCharge = (TextView) findViewById(R.id.handlingCharge);
		handlingMoney = (TextView) findViewById(R.id.handlingMoney);
		couponText = (TextView) findViewById(R.id.couponText);
		priceCnt = (TextView) findViewById(R.id.priceCnt);
		scheduleView = (ScheduleView) findViewById(R.id.scheduleView);
		confirm = (Button) findViewById(R.id.confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		// Passes the plain id; tracking gets no encrypted form.
		case R.id.statusLyt:
			Intent intent = new Intent(this, TOrderTrackActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		// Reachable only while status is 2, the one state where refreshStatusView makes confirm
		// clickable.
		case R.id.confirm:
			Intent rentIntent = new Intent(this, LouPayActivity.class);
			rentIntent.putExtra("data", transPayBean());
			startActivity(rentIntent);
			break;
		// the right text button added to the top layout has no id
		case Menu.NONE:
			if ("rightBtn".equals(v.getTag())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您确定要取消订单吗?");
				builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrder();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 2021 tells the caller the order is now cancelled; the back button in the top
		// layout also routes through here.
		if (detailRel != null && detailRel.getOrderStatus() == 1) {
			setResult(2021, null);
		}
		finish();
	}

	/**
	 * Copies the fee, coupon and payee fields from the loaded detail and adds the plain order id,
	 * so detailRel must be loaded first.
	 */
	private PayBean transPayBean() {
		PayBean payBean = new PayBean();
		payBean.setCouponMoney(detailRel.getCouponMoney());
		payBean.setHandlingMoney(detailRel.getHandlingMoney());
		payBean.setHandlingDescribe(detailRel.getDescribe());
		payBean.setLdName(detailRel.getLdName());
		payBean.setPriceCnt(detailRel.getPriceCnt());
		payBean.setOrderPriceCnt(detailRel.getOrderPriceCnt());
		payBean.setVipDes(detailRel.getVipDes());
		payBean.setOrderId(id);
		return payBean;
	}

	/**
	 * Sends the same encrypted order_number as the detail request; the reply is handled by the
	 * cancel branch of success.
	 */
	private void cancelOrder() {
		Prompt.showLoadingDialog("取消订单中...", this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(id));
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rentsite.example/order/cancel.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.setResult(this);
		louRequest.execute();
	}

}
