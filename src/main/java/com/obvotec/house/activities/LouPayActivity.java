/*
 * Pays for one order, described by a PayBean passed in the intent's data extra, with a method
 * chosen by mutually exclusive toggles. Confirm picks UnionPay, WeChat, installment or, when none
 * of those is checked, Alipay. Each method posts the RSA-encrypted order id to its own endpoint,
 * and success matches the reply by URL and hands the returned fields to the matching SDK or, for
 * installments, to a web page. Results come back by three routes: Alipay through the Handler given
 * to ExternalPartner, UnionPay through onActivityResult and WeChat through onNewIntent, and each
 * success route ends in toSuccessPage.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.pelnolin.framework.alipay.ExternalPartner;
import com.pelnolin.framework.alipay.Result;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.PayBean;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LouPayActivity extends BaseActivity implements View.OnClickListener {

	// 支付对象
	private ExternalPartner externalPartner;
	/**
	 * Created during field initialization with this activity as context; registerApp is called in
	 * initLogic and again before each WeChat request.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private ToggleButton zfbPayCheck;
	private ToggleButton wxPayCheck;
	private ToggleButton upPayCheck;
	private ToggleButton fqPayCheck;

	/**
	 * Read from the data extra in initLogic; every price label and the order id come from it, so
	 * the extra must be present.
	 */
	private PayBean payBean;
	/**
	 * 消息处理Handler
	 */
	private Handler handler;

	/**
	 * 原价
	 */
	private TextView originalPrice;
	/**
	 * 银卡和金卡。
	 */
	private TextView handlingMoney;
	/**
	 * 使用的优惠券价格 。
	 */
	private TextView couponMoneyText;
	/**
	 * 总计价格
	 */
	private TextView priceCnt;
	/**
	 * 不同房源不同银卡说法
	 */
	private TextView vipDesText;
	/**
	 * 不同房源不同金卡说法
	 */
	private TextView handlingCharge;
	private TopLayoutView topLayout;

	/**
	 * 支付宝提示语。
	 */
	private TextView zfbPayText;

	/**
	 * 微信提示语
	 */
	private TextView wxPayText;

	/**
	 * 银联提示语。
	 */
	private TextView ylPayText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initViews();
		initLogic();
	}

	private void initLogic() {

		// Html.fromHtml renders the font tag, so the credit-card limit shows in red.
		zfbPayText.setText(Html.fromHtml("信用卡额度≤<font color='#e74c3a'>2000</font>，借记卡额度≤5万"));

		wxPayText.setText(Html.fromHtml("信用卡额度≤<font color='#e74c3a'>5万</font>，借记卡额度≤5万"));

		ylPayText.setText(Html.fromHtml("信用卡额度≤<font color='#e74c3a'>2万</font>，借记卡额度≤2万"));

		topLayout.setParameter(this, "支付");
		msgApi.registerApp("YOUR_WX_APP_ID"); // 将应用的appId注册到微信
		payBean = (PayBean) getIntent().getSerializableExtra("data");
		originalPrice.setText(String.valueOf(payBean.getOrderPriceCnt()));

		vipDesText.setText(String.valueOf(payBean.getVipDes()));

		handlingCharge.setText(String.valueOf(payBean.getHandlingDescribe()));
		priceCnt.setText(String.valueOf(payBean.getPriceCnt())); // 总计。

		handlingMoney.setText(payBean.getHandlingMoney() + " 元");
		double couponMoney = payBean.getCouponMoney();
		// The conditional mixes int 0 with a double, so 0 is promoted: a zero coupon shows "0.0
		// 元", and any other value is negated, e.g. 20.0 shows "-20.0 元".
		couponMoneyText.setText((couponMoney == 0 ? 0 : -couponMoney) + " 元");
		// Bound to the main looper so results posted by ExternalPartner can update the UI.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message what 1 carries the Alipay result string, which Result parses to get
					// its status.
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						toSuccessPage();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(LouPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							if (TextUtils.equals(resultStatus, "6001")) {
								// Status 6001 is also recorded as stat event 1000 before the same
								// failure toast that other codes get.
								StatService.onEvent(LouPayActivity.this, "1000", "支付宝", 1);
								Toast.makeText(LouPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LouPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case 2:
					// Message what 2 shows msg.obj as a check result.
					Toast.makeText(LouPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};

		// Must follow the handler's creation, because ExternalPartner is given that handler for
		// its replies.
		externalPartner = new ExternalPartner(this, handler);
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		zfbPayCheck = (ToggleButton) findViewById(R.id.zfbPayCheck);
		wxPayCheck = (ToggleButton) findViewById(R.id.wxPayCheck);
		upPayCheck = (ToggleButton) findViewById(R.id.upPayCheck);
		fqPayCheck = (ToggleButton) findViewById(R.id.fqPayCheck);
		originalPrice = (TextView) findViewById(R.id.originalPrice);
		handlingMoney = (TextView) findViewById(R.id.handlingMoney);
		couponMoneyText = (TextView) findViewById(R.id.couponMoneyText);
		priceCnt = (TextView) findViewById(R.id.priceCnt);
		vipDesText = (TextView) findViewById(R.id.vipDesText);
		zfbPayText = (TextView) findViewById(R.id.zfbPayText);
		wxPayText = (TextView) findViewById(R.id.wxPayText);
		ylPayText = (TextView) findViewById(R.id.ylPayText);
		handlingCharge = (TextView) findViewById(R.id.handlingCharge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// The toggles are tested in this order, so UnionPay wins over WeChat, and WeChat over
			// installment. When none of the three is checked, Alipay is used, even if zfbPayCheck
			// is off too.
			if (upPayCheck.isChecked()) {
				// 银行卡支付
				toPayByUnionpay();
			} else if (wxPayCheck.isChecked()) {
				// 微信支付
				toPayByWX();
			} else if (fqPayCheck.isChecked()) {
				// 分期支付
				toPayByFQ();
			} else {
				ExternalPartner.Product product = new ExternalPartner.Product();
				product.desc = "房租费用";
				product.subject = payBean.getLdName(); // 物品名
				// The amount is the total price turned into a string by concatenation.
				product.amount = payBean.getPriceCnt() + "";
				product.order_no = payBean.getOrderId();
				product.notify_url = "https://api.rent-service.example/pay/alipaynotify.html";
				// 支付宝支付
				toPayByZFB(product);
			}

			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * @goto 分期支付
	 */
	private void toPayByFQ() {
		// Only the encrypted order id is sent; success turns the returned web_url into an
		// Html5Activity page.
		HashMap<String, Object> map = new HashMap<>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(payBean.getOrderId()));
		Prompt.showLoadingDialog("准备支付...", this);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rent-service.example/pay/installment.html");
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	/**
	 * @goto 微信支付
	 */
	private void toPayByWX() {

		HashMap<String, Object> map = new HashMap<>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(payBean.getOrderId()));
		Prompt.showLoadingDialog("准备支付...", this);

		LouRequest louRequest = new LouRequest(this);
		// success compares the reply against this exact v2 URL.
		louRequest.setUrl("https://api.rent-service.example/v2/pay/weixin.html");
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	/**
	 * @goto 支付宝支付
	 * @param product
	 */
	private void toPayByZFB(ExternalPartner.Product product) {
		// The order string built from product is sent Base64-encoded for the server to sign. It is
		// also kept as the request mark, so success can join it with the returned sign.
		String orderInfo = externalPartner.getOrderInfo(product);
		HashMap<String, Object> map = new HashMap<>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(product.order_no)); // 订单号
		// The amount is sent unencrypted beside the encrypted order number.
		map.put("amount", payBean.getPriceCnt());
		map.put("signing", Base64.encodeToString(orderInfo.getBytes(), Base64.DEFAULT));
		Prompt.showLoadingDialog("准备支付...", this);

		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rent-service.example/pay/alipaysign.html");
		louRequest.setParams(map);
		louRequest.setMark(orderInfo);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		// Dismisses the loading dialog for every reply, then dispatches on the request URL. A
		// reply body that is not a JSON object makes the JSONObject constructor throw
		// JSONException.
		Prompt.dismissLoadingDialog();
		if ("https://api.rent-service.example/pay/unionpay.html".equals(req.getUrl())) {
			// 银联支付
			Class<PayActivity> c = PayActivity.class;
			// The transaction number tn from the reply starts the UnionPay plugin; its result
			// arrives in onActivityResult.
			String tn = new JSONObject(data.toString()).optString("tn");
			UPPayAssistEx.startPayByJAR(this, c, null, null, tn, "00");
		} else if ("https://api.rent-service.example/pay/alipaysign.html".equals(req.getUrl())) {
			// 支付宝支付
			String sign = new JSONObject(data.toString()).optString("sign");
			// Joins the order string kept as mark with the server's sign into pay info; the
			// outcome returns through the handler as what 1.
			externalPartner.pay(externalPartner.getPayInfo(req.getMark().toString(), sign)); // 支付宝支付
		} else if ("https://api.rent-service.example/v2/pay/weixin.html".equals(req.getUrl())) {
			// 微信支付
			JSONObject jsonObj = new JSONObject(data.toString());
			msgApi.registerApp("YOUR_WX_APP_ID"); // 将应用的appId注册到微信
			// The prepay id, nonce, timestamp and sign come from the reply, while app id, partner
			// id and package are fixed; the outcome reaches onNewIntent.
			PayReq payReq = new PayReq();
			payReq.appId = "YOUR_WX_APP_ID";
			payReq.partnerId = "YOUR_WX_PARTNER_ID"; // 商户号，是商户在微信申请的商户id
			payReq.prepayId = jsonObj.optString("prepayid");
			payReq.packageValue = "Sign=WXPay";
			payReq.nonceStr = jsonObj.optString("noncestr");// 随机字符串
			payReq.timeStamp = jsonObj.optString("timestamp");
			payReq.sign = jsonObj.optString("sign");
			msgApi.sendReq(payReq); // 向微信发起支付请求
		} else if ("https://api.rent-service.example/pay/installment.html".equals(req.getUrl())) {
			// 分期支付

			String webUrl = new JSONObject(data.toString()).optString("web_url");
			Intent intent = new Intent(this, Html5Activity.class);
			intent.putExtra("url", webUrl);
			// Flags the order detail screen for refresh, opens the installment page and closes
			// this screen.
			TOrderDetailActivity.setIsNeedRefresh(true);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * @goto 银联支付
	 * */
	private void toPayByUnionpay() {
		HashMap<String, String> map = new HashMap<>();
		map.put("order_number", LouRSA.getLouRSA().encrypt(payBean.getOrderId()));
		Prompt.showLoadingDialog("正在准备支付..,", this);
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rent-service.example/pay/unionpay.html");
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}

	// 只能一个选
	public void singleChecked(View view) {
		// Clears all four toggles, then checks only the one matching the clicked row. A view with
		// any other id leaves none checked, which confirm treats as Alipay.
		wxPayCheck.setChecked(false);
		zfbPayCheck.setChecked(false);
		upPayCheck.setChecked(false);
		fqPayCheck.setChecked(false);
		if (R.id.upLayt == view.getId()) {
			upPayCheck.setChecked(true);
		} else if (R.id.wxLyt == view.getId()) {
			wxPayCheck.setChecked(true);
		} else if (R.id.zfbLyt == view.getId()) {
			zfbPayCheck.setChecked(true);
		} else if (R.id.fqLyt == view.getId()) {
			fqPayCheck.setChecked(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent is ignored. Otherwise pay_result must be present, since it is
		// compared directly, and values other than success, fail or cancel do nothing.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				// 成功
				toSuccessPage();
			} else if (str.equalsIgnoreCase("fail")) {
				// fail
				Toast.makeText(this, "支付失败！", Toast.LENGTH_SHORT).show();
			} else if (str.equalsIgnoreCase("cancel")) {
				// Cancel is recorded under the same event id 1000 as the Alipay case, labelled for
				// UnionPay.
				StatService.onEvent(this, "1000", "银联", 1);
				Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// wxCode defaults to -1 when absent, so only an explicit 0 opens the success page; every
		// other code is only logged.
		int wxCode = intent.getIntExtra("wxCode", -1);
		String wxMsg = intent.getStringExtra("wxMsg");
		Prompt.printLog("微信", "wxCode:" + wxCode + "-wxMsg:" + wxMsg);
		if (0 == wxCode) {
			// 跳转支付成功页
			toSuccessPage();
		}
	}

	private void toSuccessPage() {
		// Opens TSuccessActivity with type paySuc and finishes, so pressing back does not return
		// to the payment screen.
		Intent intent = new Intent(this, TSuccessActivity.class);
		intent.putExtra("type", "paySuc");
		startActivity(intent);
		finish();
	}
}
