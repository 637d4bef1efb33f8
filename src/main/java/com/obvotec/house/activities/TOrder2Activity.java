/*
 * Rent-payment order form that gathers the payee's name, phone and account plus the tenant's name,
 * phone and SMS code, then posts them. The FillOrderBean received through the Intent is filled
 * field by field in onClick, with phone numbers and the account encrypted through LouRSA, and
 * commit sends it whole. The pay-type dialog sets receiverType, and that value decides how the
 * account field is checked. A 60-second CountDownTimer locks the code button after a code request.
 * Replies reach success or faild, matched by request URL; a submit success stores the new session,
 * opens the next screen and finishes.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.fragments.TMineFragment;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.BankFormatEditText;
import com.obvotec.house.views.TopLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

/** 提交房租支付订单 */
public class TOrder2Activity extends BaseActivity implements View.OnClickListener {
	private TopLayoutView topLayout;
	private EditText hNameEdit, hPhoneNumber, tNameEdit, tPhoneNumberEdit, tVerCodeEdit;
	private BankFormatEditText bankNumberEdit;
	private TextView tVerCodeBtn, readedClause, payTypeText, payTypePick, payeeText;
	private Button confirm;
	private CountDownTimer countDownTimer;
	/**
	 * Comes from the launching Intent extra "data", which must be present because initLogic calls
	 * a setter on it at once; onClick writes validated values into it and commit sends it as the
	 * request params.
	 */
	private FillOrderBean orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_order_2);
		initViews();
		initLogic();
	}

	private void initLogic() {
		SharePre sharePre = new SharePre(this);
		topLayout.setParameter(this, "付房租");
		readedClause.setText(ObvoTec.getTerms());
		orderBean = (FillOrderBean) getIntent().getSerializableExtra("data");
		// Starts as 2, the same value the first pay-type choice ("私人银行卡") sets, so the account
		// check matches that choice until the dialog changes it.
		orderBean.setReceiverType(2);
		tNameEdit.setText(sharePre.getStrValue("userName"));
		tPhoneNumberEdit.setText(sharePre.getStrValue("phoneNumber"));
		// 60000 ms total with 1000 ms ticks; onTick shows whole seconds left, e.g. 59400 ms / 1000
		// = 59, giving "59 s".
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tVerCodeBtn.setText((millisUntilFinished / 1000) + " s");
			}

			@Override
			public void onFinish() {
				tVerCodeBtn.setClickable(true);
				tVerCodeBtn.setText(R.string.get_ver_code);
			}
		};
	}

	private void initViews() {
		confirm = (Button) findViewById(R.id.confirm);
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		hNameEdit = (EditText) findViewById(R.id.hNameEdit);
		hPhoneNumber = (EditText) findViewById(R.id.hPhoneNumber);
		bankNumberEdit = (BankFormatEditText) findViewById(R.id.bankNumber);
		tVerCodeBtn = (TextView) findViewById(R.id.tVerCodeBtn);
		tNameEdit = (EditText) findViewById(R.id.tNameEdit);
		readedClause = (TextView) findViewById(R.id.readedClause);
		tPhoneNumberEdit = (EditText) findViewById(R.id.tPhoneNumberEdit);
		tVerCodeEdit = (EditText) findViewById(R.id.tVerCodeEdit);
		payTypeText = (TextView) findViewById(R.id.payTypeText);
		payTypePick = (TextView) findViewById(R.id.payTypePick);
		payeeText = (TextView) findViewById(R.id.payeeText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.readedClause:
			Intent intent1 = new Intent(this, Html5Activity.class);
			intent1.putExtra("url", "https://m.rentsite.example/app/index.php?device=android&temp=terms");
			startActivity(intent1);
			break;
		case R.id.confirm:
			String hName = hNameEdit.getText().toString();
			// The whole string must match: 2 to 40 CJK ideographs, Latin letters, digits, '.' or
			// '·'; the dialog's length filter also caps typing at 15 or 40.
			if (!hName.matches("^[\\u4E00-\\u9FA5A-Za-z.·0-9]{2,40}$")) {
				Toast.makeText(TOrder2Activity.this, "请输入正确的" + payeeText.getText(), Toast.LENGTH_SHORT).show();
				break;
			}
			orderBean.setLdName(hName);
			String hNumber = hPhoneNumber.getText().toString();
			// String.matches needs the full string, so only "1" followed by exactly 10 digits (11
			// characters) passes.
			if (!hNumber.matches("1[0-9]{10}")) {
				Toast.makeText(this, "房东手机号不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the encrypted number goes into the bean; the plain hNumber stays local for the
			// same-number check further down.
			orderBean.setLdNumber(LouRSA.getLouRSA().encrypt(hNumber));
			// Spaces are stripped before checking, so "6222 0200 1234" is tested as 12 characters.
			String bankNStr = bankNumberEdit.getText().toString().replace(" ", "");
			// Checks follow receiverType: 1 needs an email-like string or an 11-digit mobile, 2
			// needs a length of 12 to 19, and any other type (4 from the dialog) needs at least 9
			// characters; the bank-card branch checks length only, not digits.
			if (orderBean.getReceiverType() == 1) {
				if (!bankNStr.matches(".+@.+\\..+") && !bankNStr.matches("1[0-9]{10}")) {
					Toast.makeText(this, "支付宝账号只能是邮箱或手机", Toast.LENGTH_SHORT).show();
					break;
				} else
					orderBean.setLdCard(LouRSA.getLouRSA().encrypt(bankNStr));
			} else if (orderBean.getReceiverType() == 2) {
				int bkLength = bankNStr.length();
				if (bkLength < 12 || bkLength > 19) {
					Toast.makeText(this, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
					break;
				} else
					orderBean.setLdCard(LouRSA.getLouRSA().encrypt(bankNStr));
			} else {
				if (bankNStr.length() >= 9) {
					orderBean.setLdCard(LouRSA.getLouRSA().encrypt(bankNStr));
				} else {
					Toast.makeText(this, "对公账号不正确", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			String tName = tNameEdit.getText().toString();
			// Tenant names allow 2 to 15 characters and, unlike the payee name, no digits.
			if (!tName.matches("^[\\u4E00-\\u9FA5A-Za-z.·]{2,15}$")) {
				Toast.makeText(TOrder2Activity.this, "请输入正确的租客姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			orderBean.settName(tName);
			String tNumber = tPhoneNumberEdit.getText().toString();
			if (!tNumber.matches("1[0-9]{10}")) {
				Toast.makeText(this, "租客手机号不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			orderBean.settPhoneNumber(LouRSA.getLouRSA().encrypt(tNumber));
			String verCode = tVerCodeEdit.getText().toString();
			// The code is only checked for being non-empty; the server judges whether it is right.
			if (TextUtils.isEmpty(verCode)) {
				Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			orderBean.setVerCode(verCode);
			// Runs after every field is already written into orderBean, so a failure here leaves
			// the bean filled but sends nothing.
			if (tNumber.equals(hNumber)) {
				Toast.makeText(this, "租客与房东的手机号不能相同", Toast.LENGTH_SHORT).show();
				break;
			}
			// Blocks a second submit while the request runs; faild and success make the button
			// clickable again.
			confirm.setClickable(false);
			commit();
			break;
		case R.id.phoneBtn:
			// The picker is limited to phone entries, and onActivityResult with request code 10001
			// puts the picked number into the landlord phone field.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 10001);
			break;
		case R.id.tVerCodeBtn:
			String number = tPhoneNumberEdit.getText().toString();
			// A code is requested only for a valid tenant mobile; the button is re-enabled only by
			// the timer's onFinish, so it stays locked for 60 s even if the request fails.
			if (number.matches("1[0-9]{10}")) {
				tVerCodeBtn.setClickable(false);
				countDownTimer.start();
				LouUrl.getVerCode(TOrder2Activity.this, this, number);
			} else
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
			break;
		case R.id.payTypePick:
			AlertDialog.Builder alerList = new AlertDialog.Builder(this);
			// Dialog index maps to receiverType as 0→2, 1→1, 2→4, and each choice also sets the
			// account-field format, payee label, hint and name length limit.
			final String[] payTypes = new String[] { "私人银行卡", "支付宝", "对公账号" };
			alerList.setItems(payTypes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					payTypePick.setText(payTypes[which]);
					if (which == 0) {
						payeeText.setText("收款人");
						orderBean.setReceiverType(2);
						bankNumberEdit.setBankFormat(2);
						hNameEdit.setHint("必须与银行卡开户姓名一致");
						InputFilter[] filters = { new InputFilter.LengthFilter(15) };
						// setFilters replaces the field's existing filters rather than adding to
						// them.
						hNameEdit.setFilters(filters);
					} else if (which == 1) {
						payeeText.setText("收款人");
						orderBean.setReceiverType(1);
						bankNumberEdit.setBankFormat(1);
						hNameEdit.setHint("必须与支付宝实名认证姓名一致");
						InputFilter[] filters = { new InputFilter.LengthFilter(15) };
						hNameEdit.setFilters(filters);
					} else if (which == 2) {
						payeeText.setText("收款单位名");
						orderBean.setReceiverType(4);
						bankNumberEdit.setBankFormat(4);
						hNameEdit.setHint("必须与对公账号开户名一致");
						InputFilter[] filters = { new InputFilter.LengthFilter(40) };
						hNameEdit.setFilters(filters);
					}
					payTypeText.setText(ObvoTec.getReceiverTypeName(orderBean.getReceiverType()));
					// The account is cleared because the entered value was formatted for the
					// previous type.
					bankNumberEdit.setText(null);
				}
			});
			alerList.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the whole orderBean; the reply returns to this activity's success or faild.
	 */
	private void commit() {
		Prompt.showLoadingDialog("正在提交...", this);
		LouRequest request = new LouRequest(this);
		request.setUrl("https://api.rentsite.example/v2/order/submit.html");
		request.setResult(this);
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.setParams(orderBean);
		request.execute();
	}

	@Override
	public void faild(Request req, int status, String message) {
		super.faild(req, status, message);
		if ("https://api.rentsite.example/v2/order/submit.html".equals(req.getUrl())) {
			confirm.setClickable(true);
		}
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		if ("https://api.rentsite.example/v2/order/submit.html".equals(req.getUrl())) {
			SharePre sharePre = new SharePre(this);
			JSONObject jsonObj = new JSONObject(data.toString());
			String session = jsonObj.optString("session");
			sharePre.set("session", session);
			sharePre.set("userName", orderBean.gettName());
			LouRequest.setSession(session);
			TMineFragment.setIsNeedRefresh(true);
			ChoiceCouponActivity.clearCache();
			confirm.setClickable(true);
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			int auth = jsonObj.optInt("is_auth");
			if (auth == 1) {
				String id = jsonObj.optString("order_number");
				Intent intent = new Intent(this, TOrderDetailActivity.class);
				intent.putExtra("id", LouRSA.getLouRSA().decrypt(id));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, TSuccessActivity.class);
				startActivity(intent);
			}
			setResult(4444, null);
			finish();
		} else if (LouUrl.VER_CODE_URL.equals(req.getUrl())) {
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10001 matches the contact picker started in onClick; the number comes from
		// the first row of the returned URI and is passed through ObvoTec.formatPhone before
		// display.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			// 获得一个 Uri
			Uri contactUri = data.getData();
			String[] projection = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME };
			// 透过 Uri 获得游标
			Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
			cursor.moveToFirst();
			String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			cursor.close();
			hPhoneNumber.setText(ObvoTec.formatPhone(number));
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks do not touch views after the activity is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

}
