/*
 * Collects the first step of a rent payment order: city, district, address, monthly rent, number
 * of months, other fees, contract photos and coupons, and keeps a running total. A shared
 * TextWatcher copies typed amounts into orderBean. Picker screens return city, district, images
 * and chosen coupons through onActivityResult. Three POST requests fetch the coupon list, the
 * handling charge and the coupon balance, and their replies arrive in success. Changes to price
 * inputs call refreshPrice, which writes the handling fee, coupon money and totals back into
 * orderBean, and confirm checks the inputs in a fixed order before passing orderBean to
 * TOrder2Activity.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.beans.CouponBean;
import com.obvotec.house.beans.DistrictBean;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.beans.HandingBean;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付房租第一步：房屋、租金、合同照片和优惠券，下一步填写收款和租客信息
 */
public class TOrder1Activity extends BaseActivity implements View.OnClickListener {

	private TopLayoutView topLayout;
	private TextView cityText;
	private TextView districtText;
	private EditText addressEdit;
	private EditText monthMoneyEdit;
	private EditText monthSumEdit;
	private EditText cashPlegeEdit;
	private TextView contractText;
	private TextView vipDesText;
	private TextView couponMoneyText;
	private TextView couponText;
	private TextView priceCntText;
	private TextView handChargeText;
	private TextView handlingMoneyText;
	private ImageView couponArrowIcon;
	/**
	 * Order being built; it carries the amounts, place, image ids, coupon ids and computed totals
	 * that confirm sends to step two.
	 */
	private FillOrderBean orderBean;
	/**
	 * Null until the coupon list reply arrives; refreshPrice updates the coupon text only when it
	 * holds at least one coupon.
	 */
	private ArrayList<CouponBean> couponBeans;
	private ArrayList<ImageBean> contractImgs, enterpriseImgs;
	/**
	 * Id of the chosen city, kept apart from orderBean so a new pick can be compared with it and
	 * passed to the district picker.
	 */
	private String cityId;
	/**
	 * Percent rate from the procedures reply; refreshPrice divides by 100 when it applies it.
	 */
	private double handingCharge;
	/**
	 * Coupon total returned by the coupon chooser; 0 until a coupon is picked.
	 */
	private double pickedCouponMoney;
	/**
	 * Balance from the couponmoney reply, which refreshPrice adds on top of any picked coupons.
	 */
	private double couponBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_order_1);

		initViews();
		initLogic();
	}

	private void initLogic() {
		// Disabled until the coupon list reply holds at least one coupon.
		findViewById(R.id.couponLyt).setClickable(false);
		topLayout.setParameter(this, "付房租");
		orderBean = new FillOrderBean();
		contractImgs = new ArrayList<ImageBean>();
		enterpriseImgs = new ArrayList<ImageBean>();
		// One watcher serves the three amount fields and re-reads all of them on any change, so
		// orderBean never keeps an old value from a field that did not change.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				orderBean.setMonthMoney(number(monthMoneyEdit));
				// The month count is truncated to an int, so "2.5" counts as 2.
				orderBean.setMonthSum((int) number(monthSumEdit));
				orderBean.setCashPlege(number(cashPlegeEdit));
				refreshPrice();
			}
		};
		monthMoneyEdit.addTextChangedListener(watcher);
		monthSumEdit.addTextChangedListener(watcher);
		cashPlegeEdit.addTextChangedListener(watcher);
		// Shows the zero state before any reply; the replies below recompute it when they change a
		// price input.
		refreshPrice();
		getCoupon();
		getCharge();
		getCouponMoney();
	}

	/**
	 * Empty text and a lone "." count as 0, so a half-typed number does not reach Double.valueOf;
	 * "12." parses as 12.0.
	 */
	private static double number(EditText edit) {
		String text = edit.getText().toString();
		return TextUtils.isEmpty(text) || ".".equals(text) ? 0 : Double.valueOf(text);
	}

	//最大抵用优惠券金额
	private void getCouponMoney() {
		LouRequest request = new LouRequest(this);
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.setResult(this);
		request.setUrl("https://api.rental.example/charge/couponmoney.html");
		request.execute();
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
	public void success(Request req, Object data) throws JSONException {
		// Replies are told apart by URL because all three requests share this callback.
		if ("https://api.rental.example/charge/coupon.html".equals(req.getUrl())) {
			Type type = new TypeToken<ArrayList<CouponBean>>() {}.getType();
			couponBeans = HttpHelper.getGson().fromJson(data.toString(), type);
			// A null or empty list leaves the coupon row unclickable.
			if (couponBeans == null || couponBeans.isEmpty()) {
				couponText.setText("无优惠券");
			}else {
				findViewById(R.id.couponLyt).setClickable(true);//获取优惠券成功之后可以选取
				couponArrowIcon.setVisibility(View.VISIBLE);
				refreshPrice();
			}
		}else if ("https://api.rental.example/charge/procedures.html".equals(req.getUrl())) {
			HandingBean bean = HttpHelper.getGson().fromJson(data.toString(), HandingBean.class);
			vipDesText.setText(bean.getVipDes());
			handChargeText.setText(bean.getDescribe());
			// Stored as a percent and folded into the total by refreshPrice.
			handingCharge = bean.getHandlingHarge();
			refreshPrice();
		} else if ("https://api.rental.example/charge/couponmoney.html".equals(req.getUrl())) {
			// When the balance is 0, the coupon money row stays hidden and the total is not
			// recomputed.
			couponBalance = new JSONObject(data.toString()).optDouble("coupon_money");
			couponMoneyText.setText("" + Math.round(couponBalance));
			if (couponBalance != 0) {
				findViewById(R.id.cmLyt).setVisibility(View.VISIBLE);
				refreshPrice();
			}
		}
	}

	@Override
	public void faild(Request req, int status, String message) {
		// A failed coupon list only shows that there are no coupons; every other failure goes to
		// the shared handling in BaseActivity.
		if ("https://api.rental.example/charge/coupon.html".equals(req.getUrl())) {
			couponText.setText("无优惠券");
		}else {
			super.faild(req, status, message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Step two is checked before the RESULT_OK test because it answers with its own result
		// code; any other code from it leaves this screen open.
		if (requestCode == 1011) {
			// 第二步提交成功
			if (resultCode == 4444) {
				finish();
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2001) {
			CityBean bean = (CityBean) data.getSerializableExtra("data");
			// 换了城市，已选的区域作废
			if (!bean.getCityId().equals(cityId)) {
				cityId = bean.getCityId();
				orderBean.setCityName(bean.getCityName());
				cityText.setText(bean.getCityName());
				orderBean.setDistrictName(null);
				districtText.setText(null);
			}
		} else if (requestCode == 2002) {
			DistrictBean bean = (DistrictBean) data.getSerializableExtra("data");
			orderBean.setDistrictName(bean.getAZName());
			districtText.setText(bean.getAZName());
		} else if (requestCode == 2003) {
			// Both lists are replaced by what the upload screen returns, and only entries with an
			// id are counted and stored as ids.
			contractImgs = (ArrayList<ImageBean>) data.getSerializableExtra(TOrderUploadImgActivity.TAG_CONTRACT);
			enterpriseImgs = (ArrayList<ImageBean>) data.getSerializableExtra(TOrderUploadImgActivity.TAG_ENTERPRISE);
			ArrayList<String> contractIds = getImgIds(contractImgs);
			ArrayList<String> enterpriseIds = getImgIds(enterpriseImgs);
			orderBean.setContractImgIds(contractIds);
			orderBean.setEnterpriseImgIds(enterpriseIds);
			contractText.setText("合同" + contractIds.size() + "张，名片/工牌" + enterpriseIds.size() + "张");
		} else if (requestCode == 2018) {
			orderBean.setCouponIds(data.getStringArrayListExtra("couponIds"));
			// Read as an int, defaulting to 0 when the chooser sends no total.
			pickedCouponMoney = data.getIntExtra("couponCnt", 0);
			refreshPrice();
		}
	}

	/**
	 * 已上传图片的id，末尾的添加占位没有id
	 */
	private ArrayList<String> getImgIds(ArrayList<ImageBean> imgs) {
		// Keeps the list order and drops entries whose id is null or empty.
		ArrayList<String> ids = new ArrayList<String>();
		for (ImageBean bean : imgs) {
			if (!TextUtils.isEmpty(bean.getImgId())) {
				ids.add(bean.getImgId());
			}
		}
		return ids;
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		cityText = (TextView) findViewById(R.id.cityText);
		districtText = (TextView) findViewById(R.id.districtText);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		monthMoneyEdit = (EditText) findViewById(R.id.monthMoneyEdit);
		monthSumEdit = (EditText) findViewById(R.id.monthSum);
		cashPlegeEdit = (EditText) findViewById(R.id.cashPlegeEdit);
		contractText = (TextView) findViewById(R.id.contractText);
		vipDesText = (TextView) findViewById(R.id.vipDesText);
		handChargeText = (TextView) findViewById(R.id.handlingCharge);
		handlingMoneyText = (TextView) findViewById(R.id.handlingMoney);
		couponText = (TextView) findViewById(R.id.couponText);
		couponMoneyText = (TextView) findViewById(R.id.couponMoneyText);
		priceCntText = (TextView) findViewById(R.id.priceCnt);
		couponArrowIcon = (ImageView) findViewById(R.id.couponArrowIcon);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cityLyt:
			intent = new Intent(this, CityActivity.class);
			intent.putExtra("title", "选择城市");
			intent.putExtra("hintText", "城市");
			startActivityForResult(intent, 2001);
			break;
		case R.id.districtLyt:
			// The district picker needs the city id, so a city has to be chosen first.
			if (cityId == null) {
				Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, DistrictActivity.class);
			intent.putExtra("title", "选择区域");
			intent.putExtra("hintText", "区域");
			intent.putExtra("cityId", cityId);
			startActivityForResult(intent, 2002);
			break;
		case R.id.uploadLyt:
			intent = new Intent(this, TOrderUploadImgActivity.class);
			intent.putExtra(TOrderUploadImgActivity.TAG_CONTRACT, contractImgs);
			intent.putExtra(TOrderUploadImgActivity.TAG_ENTERPRISE, enterpriseImgs);
			startActivityForResult(intent, 2003);
			break;
		case R.id.couponLyt://去选择优惠券
			// The coupon cap is the order amount before fees, e.g. 2000 rent for 3 months plus 500
			// other fees gives 6500; with no amounts typed it is 0 and the chooser does not open.
			double maxCoupon = orderBean.getMonthMoney() * orderBean.getMonthSum() + orderBean.getCashPlege();
			if (maxCoupon == 0) {
				Toast.makeText(TOrder1Activity.this, R.string.tip_month_money, Toast.LENGTH_SHORT).show();
			}else {
				intent = new Intent(this, ChoiceCouponActivity.class);
				intent.putExtra("couponBeans", couponBeans);
				intent.putExtra("maxCoupon", maxCoupon);
				startActivityForResult(intent, 2018);
			}
			break;
		case R.id.confirm:
			// Checks run in this order and stop at the first failure with a toast; the trimmed
			// address is stored in orderBean before the amount checks run.
			if (TextUtils.isEmpty(orderBean.getCityName())) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(orderBean.getDistrictName())) {
				Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
				return;
			}
			String address = addressEdit.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			orderBean.setAddress(address);
			if (orderBean.getMonthMoney() == 0) {
				Toast.makeText(this, "请输入月租金", Toast.LENGTH_SHORT).show();
				return;
			}
			if (orderBean.getMonthSum() == 0) {
				Toast.makeText(this, "请输入支付月份", Toast.LENGTH_SHORT).show();
				return;
			}
			// Other fees of exactly 2000 are still accepted.
			if (orderBean.getCashPlege() > 2000) {
				Toast.makeText(this, "其他费用不能大于2000!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (getImgIds(contractImgs).isEmpty()) {
				Toast.makeText(this, "请上传租赁合同", Toast.LENGTH_SHORT).show();
				return;
			}
			// Rent and months are non-zero by this point, so a zero total means coupons covered
			// the whole order and the handling fee is also zero.
			if (orderBean.getPriceCnt() == 0) {
				Toast.makeText(this, R.string.tip_coupon_use, Toast.LENGTH_LONG).show();
				return;
			}
			intent = new Intent(this, TOrder2Activity.class);
			intent.putExtra("data", orderBean);
			startActivityForResult(intent, 1011);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private String getRedText(Object text){
		// Wraps a value in a red font tag for the Html.fromHtml calls in refreshPrice.
		return "<font color='#e74c3a'>" + text + "</font>";
	}

	/**
	 * 刷新价格：订单金额 = 月租金 * 月数 + 其他费用；手续费按订单金额的百分比；
	 * 总计 = 订单金额 - 优惠券（不找零）+ 手续费
	 */
	private void refreshPrice() {
		// Example: 3 months at 3000 plus 500 other fees gives 9500.
		double price = orderBean.getMonthSum()*orderBean.getMonthMoney() + orderBean.getCashPlege();
		// 百分比，保留到分
		double priceHandling = Math.round(price * handingCharge) / 100.0;
		orderBean.setHandlingMoney(priceHandling);
		handlingMoneyText.setText(String.valueOf(priceHandling));
		// Picked coupons and the coupon balance are spent together against the order amount.
		double couponCnt = pickedCouponMoney + couponBalance;
		if (couponBeans != null && !couponBeans.isEmpty()) {
			if (pickedCouponMoney == 0) {
				couponText.setText(Html.fromHtml("您有" + getRedText("优惠券") + "，请选择使用"));
			}else {
				couponText.setText(Html.fromHtml(getRedText(orderBean.getCouponIds().size()) + "张优惠券，共抵扣" + getRedText(pickedCouponMoney) + "元"));
			}
		}
		// With no amounts the total shows 0, and orderPriceCnt and couponMoney keep their earlier
		// values.
		if (price == 0) {
			priceCntText.setText("0");
			orderBean.setPriceCnt(0);
		}else {//单张优惠券、多张优惠券、无优惠券
			if (price >= couponCnt) {//优惠券足够抵扣
				// Example: an order of 9500 with 800 of coupons and a 142.5 fee gives 9500 - 800 +
				// 142.5 = 8842.5, and the whole balance is recorded as used.
				orderBean.setPriceCnt(price - couponCnt + priceHandling);
				orderBean.setCouponMoney(couponBalance);
			}else {//优惠券超过订单金额，差价不找零
				// Example: an order of 1000 against 800 picked plus a 300 balance gives a spread
				// of 100, so only the fee is owed and 200 of the balance is recorded as used.
				double spread = couponCnt - price;
				orderBean.setPriceCnt(priceHandling);
				orderBean.setCouponMoney(couponBalance - spread);
			}
			orderBean.setOrderPriceCnt(price);
			priceCntText.setText(ObvoTec.formatCurrency(orderBean.getPriceCnt()));
		}
	}
}
