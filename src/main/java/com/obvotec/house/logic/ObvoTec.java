/*
 * Static helpers shared across the app: cache durations, image options and label arrays;
 * formatters for money, dates, elapsed time, phone numbers, file names and sized image URLs; and
 * mappings from numeric codes to labels. handleData unwraps a response envelope, passing the
 * "data" string to success on status 200 and the status and message to faild otherwise, and
 * handleFailedData turns those codes into toasts. The stored "session" value marks a user as
 * logged in: isLogin sends users without one to the login screen, and logout clears the account
 * and the request session.
 */
package com.obvotec.house.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.tools.Tools;
import com.obvotec.house.R;
import com.obvotec.house.activities.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.android.tpush.XGPushManager;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvoTec {
	/**
	 * Milliseconds: an hour is 3600000 and HTTP_CACHE_DAY is 86400000.
	 */
	public static final long HTTP_CACHE_HOUR = 1000 * 60 * 60;
	public static final long HTTP_CACHE_DAY = 24 * HTTP_CACHE_HOUR;
	public static final String ACTION_LOGIN_STATE = "login_state";
	public static final String ACTION_CIRCLE_STATE = "action_circle";
	public static final int PAGE_LIMIT = 20;
	public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.mipmap.default_avatar)
			.showImageOnLoading(R.mipmap.default_avatar)
			.showImageForEmptyUri(R.mipmap.default_avatar).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	/**
	 * Suffixes that getFitSizeUrl inserts before an image URL's extension.
	 */
	public static final String AVATAR_MAX_SIZE = "_230_230";
	public static final String MAIN_IMG_SIZE = "_200_200";
	public static final String AVATAR_IMG_SIZE = "_65_65";
	public static final String[] YEARS = { "全部", "2015年" };
	public static final String[] HOUSE_STATUS = { "招租", "求租", "随便逛逛" };

	public static final String[] GENDERS = { "女", "男" };

	public static String formatCurrency(double price) {
		String str = NumberFormat.getCurrencyInstance().format(price);
		// Only the fullwidth yuan sign is stripped, so a Chinese locale turns 12.5 into "12.50"
		// while another locale keeps its own symbol.
		return str.replace("\uffe5", "");
	}

	/**
	 * Sets the passed calendar to time, changing the caller's object, and builds year-month-day,
	 * plus hour:minute when isShowTime. Calendar months start at 0, hence the +1.
	 */
	public static String getDateTimeStr(Calendar calendar, long time,
			boolean isShowTime) {
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		StringBuilder buffer = new StringBuilder();
		buffer.append(year).append("-");
		buffer.append(Tools.addZero(month)).append("-");
		buffer.append(Tools.addZero(day));
		if (isShowTime) {
			buffer.append(" ");
			buffer.append(Tools.addZero(calendar.get(Calendar.HOUR_OF_DAY)))
					.append(":");
			buffer.append(Tools.addZero(calendar.get(Calendar.MINUTE)));
		}
		return buffer.toString();
	}

	public static NumberPicker getNumberPicker(Activity act) {
		NumberPicker picker = (NumberPicker) LayoutInflater.from(act).inflate(
				R.layout.dialog_number_pick, null);
		picker.setDisplayedValues(YEARS);
		picker.setMaxValue(YEARS.length - 1);
		picker.setMinValue(0);
		picker.setWrapSelectorWheel(false);
		return picker;
	}

	/**
	 * Codes 0, 1, 2, 3 and 9 have their own labels; every other code reads as paid.
	 */
	public static String getTextOrderStatus(int orderStatus) {
		if (orderStatus == 0) {
			return "待审核";
		} else if (orderStatus == 2) {
			return "待支付";
		} else if (orderStatus == 9) {
			return "已退款";
		} else if (orderStatus == 3) {
			return "审核未通过";
		} else if (orderStatus == 1) {
			return "已取消";
		} else {
			return "已支付";
		}
	}

	/**
	 * 处理返回数据
	 * 
	 * @param req
	 * @param data
	 */
	public static void handleData(Activity act, OnDataResult onDataResult,
			Request req, Object data) {
		try {
			Prompt.printLog("Result Url", req.getUrl());
			String json = data.toString();
			Prompt.printLog("Result Json", json);
			// strip byte order marks before parsing
			if (json != null && json.contains("\ufeff")) {
				json = json.replaceAll("\ufeff", "");
			}
			JSONObject j = new JSONObject(json);
			// status arrives as a string: a missing or non-numeric value throws and ends in faild
			// with -1, which handleFailedData shows as a network error.
			int status = Integer.valueOf(j.optString("status"));
			if (status == 200) {
				onDataResult.success(req, j.optString("data"));
			} else {
				String msg = j.optString("message");
				onDataResult.faild(req, status, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onDataResult.faild(req, -1, null);
		}
	}

	public static String getReceiverTypeName(int accountType) {
		if (accountType == 1) {
			return "支付宝账号";
		} else if (accountType == 2) {
			return "银行卡卡号";
		} else if (accountType == 4) {
			return "对公账号";
		}
		// Any type other than 1, 2 or 4 falls through to the last label.
		return "微信账号";
	}

	public static String getGender(int genderType) {
		if (genderType == 0) {
			return "女生";
		} else if (genderType == 1) {
			return "男生";
		} else {
			return "保密";
		}
	}

	/**
	 * 1表示男，0表示女
	 * 
	 * @param gender
	 * @return
	 */
	public static String getGender(String gender) {
		if ("0".equals(gender)) {
			return "女生";
		} else if ("1".equals(gender)) {
			return "男生";
		}
		// Unlike the int overload, anything but "0" or "1" gives null rather than a third label.
		return null;
	}

	/**
	 * Reports a call event. Both phone numbers are encrypted with LouRSA and time is in epoch
	 * seconds; the reply is only logged, and failures are ignored.
	 */
	public static void statistic(Activity act, String ld_number,
			String room_id, String owner_id, String owner_name) {
		SharePre pre = new SharePre(act);
		String mine_number = pre.getStrValue("phoneNumber");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mine_number", LouRSA.getLouRSA().encrypt(mine_number));
		map.put("room_id", room_id);
		map.put("ld_number", LouRSA.getLouRSA().encrypt(ld_number));
		map.put("time", System.currentTimeMillis() / 1000);
		map.put("owner_id", owner_id);
		map.put("owner_name", owner_name);
		LouRequest request = new LouRequest(act);
		request.setUrl("https://api.house.example/v2/callback/rentercall.html");
		request.setParams(map);
		request.setResult(new OnDataResult() {

			@Override
			public void success(Request req, Object data) throws JSONException {
			}

			@Override
			public void faild(Request req, int code, String errorMsg) {
			}

			@Override
			public void dataResult(Request req, Object data) {
				Prompt.printLog("统计返回", "data:" + data);
			}
		});
		request.setReqStyle(Request.ReqStyle.REQ_POST);
		request.execute();
	}

	public static boolean isLogin(Activity act, Class<?> toClass) {
		SharePre sharePre = new SharePre(act);
		String session = sharePre.getStrValue("session");
		if (TextUtils.isEmpty(session)) {
			Toast.makeText(act, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(act, LoginActivity.class);
			intent.putExtra("toPage", toClass);
			// The caller sees request code 1221 in onActivityResult, and the target class travels
			// as the toPage extra.
			act.startActivityForResult(intent, 1221);
			return false;
		}
		return true;
	}

	/**
	 * 处理错误数据
	 * 
	 * @param req
	 * @param errorCode
	 * @param errorMsg
	 */
	public static void handleFailedData(Activity act, Request req,
			int errorCode, String errorMsg) {
		try {
			Prompt.printLog(req.getUrl() + " Faild", req.getUrl());
			Prompt.dismissLoadingDialog();
			if (errorCode == -1) {
				Toast.makeText(act, "网络错误", Toast.LENGTH_SHORT).show();
			} else if (errorCode == 505) {
				Toast.makeText(act, errorMsg, Toast.LENGTH_LONG).show();
				SharePre sharePre = new SharePre(act);
				Intent intent = logout(act, sharePre);
				act.startActivity(intent);
				act.finish();
			} else {
				Toast.makeText(act, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Intent logout(Context context, SharePre pre) {
		pre.clearAccountInfo();
		LouRequest.setSession(null);
		XGPushManager.registerPush(context, "*");
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets the intent be started from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Spanned getTerms() {
		return Html
				.fromHtml("我已阅读并同意<font color='#3598dc'>《嗨住服务条款》</font>");
	}

	public static String formatPhone(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Keeps digits only, then drops everything before the first 1: "+86 139-0000-0000"
			// becomes "8613900000000" and then "13900000000". A number with no 1 keeps all its
			// digits.
			phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
			int index = phoneNumber.indexOf("1");
			if (index != -1) {
				phoneNumber = phoneNumber.substring(index, phoneNumber.length());
			}
		}
		return phoneNumber;
	}

	public static String getPhotoFileName(String filePath) {
		// lastIndexOf returns -1 when there is no slash, so index becomes 0 and the whole path is
		// the name. For example, "/sdcard/img_01" gives "img_01.jpg".
		int index = filePath.lastIndexOf("/") + 1;
		String fileName = filePath.substring(index, filePath.length());
		if (!fileName.contains(".")) {
			fileName += ".jpg";
		}
		return fileName;
	}

	/**
	 * Whole minutes decide the label. A gap of 0 or 1 minute, or a future time, reads as within a
	 * minute; under 60 minutes counts minutes; under a day counts hours (150 minutes gives 2); and
	 * 1 to 3 days counts days. A gap of 5760 minutes (4 days) switches to the date and time.
	 */
	public static String getGapTime(Calendar cal, Calendar tagCal) {
		StringBuilder b = new StringBuilder();
		long tagTime = tagCal.getTimeInMillis();
		long curTime = cal.getTimeInMillis();
		long dtime = curTime - tagTime;
		long min = dtime / 1000 / 60;
		if (min < 60) {
			if (min <= 1) {
				b.append("1分钟内");
			} else {
				b.append(min + "分钟前");
			}
		} else if (min < 60 * 24) {
			long hour = min / 60;
			b.append(hour + "小时前");
		} else {
			long day = min / 60 / 24;
			if (day > 3) {
				return ObvoTec.getDateTimeStr(tagCal, tagTime, true);
			}
			b.append(day + "天前");
		}
		return b.toString();
	}

	/**
	 * 0表示招租 1表示求租 2表示随便逛逛
	 * 
	 * @param state
	 * @return
	 */
	public static String getHouseState(int state) {
		// state must be 0 to 2; negatives return null.
		return state < 0 ? null : HOUSE_STATUS[state];
	}

	public static String getFitSizeUrl(String imgUrl, String size) {
		if (!TextUtils.isEmpty(imgUrl)) {
			int pos = imgUrl.lastIndexOf(".");
			if (pos != -1) {
				StringBuilder newBuilder = new StringBuilder(imgUrl);
				// Replacing an empty range inserts the suffix at the last dot: "a/pic.jpg" with
				// "_200_200" becomes "a/pic_200_200.jpg". Without a dot, the URL is returned
				// unchanged.
				newBuilder.replace(pos, pos, size);
				return newBuilder.toString();

			}
		}
		return imgUrl;
	}
}
