/*
 * Drives the app's order flows under Robolectric against the stub server shared through
 * ServerTest: the pay tab's web links, a new order in two steps with a photo upload, field checks,
 * the ways of paying, a paid order's success page and a refused order. Helpers build screens, fill
 * in EditTexts, wait for toasts and hand results back with receiveResult. The server's stored
 * "orders" rows, with its codeFor and reviewOrder, let tests check and change what was saved. Each
 * test logs in with its own phone number, so lastOrder picks out only that test's orders from rows
 * that all tests share.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvotec.house.activities.CityActivity;
import com.obvotec.house.activities.DistrictActivity;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.LouPayActivity;
import com.obvotec.house.activities.TFailedActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.TOrder1Activity;
import com.obvotec.house.activities.TOrder2Activity;
import com.obvotec.house.activities.TOrderDetailActivity;
import com.obvotec.house.activities.TOrderListActivity;
import com.obvotec.house.activities.TOrderUploadImgActivity;
import com.obvotec.house.activities.TSuccessActivity;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.beans.DistrictBean;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.TopLayoutView;
import com.obvotec.house.wxapi.WXPayEntryActivity;
import com.pelnolin.framework.http.HttpHelper;
import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The pay tab, a new order, paying, a refused order, the success page. */
public class OrderTest extends ServerTest {

    /**
     * The pay tab page that link() appends a type to; it is only handed to the web view client,
     * never loaded.
     */
    static final String PAGE = "https://m.housing-portal.example/app/?device=android&temp=fq_index";
    /**
     * A landlord phone for which submitted() expects the order detail screen next; any other
     * landlord leads to the success page.
     */
    static final String VERIFIED = "13966100001";

    /**
     * Compares only the latest toast, so an earlier toast with the same text also satisfies the
     * wait unless ShadowToast was reset first, as confirm() does.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The view must be an EditText, otherwise the cast throws.
     */
    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditTexts included, and returns its current text as a String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a link of the pay tab's page. */
    static void link(TMainActivity main, String type) {
        // Calling the client's shouldOverrideUrlLoading directly stands for a tap on a link; the
        // app's client decides from the type parameter which screen to start.
        WebView web = main.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "&type=" + type);
    }

    /** The intent of the next screen that a screen opened for a result, checked against its class. */
    static Intent asked(Activity from, Class<?> type) {
        // started() waits for and takes the next started intent; the for-result list must hold the
        // same intent, which shows it was opened for a result and not with a plain start.
        Intent intent = started(from, type);
        assertEquals(intent, shadowOf(from).getNextStartedActivityForResult().intent);
        return intent;
    }

    /** Hands a result back to the screen that asked for it. */
    static void answer(Activity to, Class<?> type, Intent result) {
        // Delivers RESULT_OK with the given data under the request code Robolectric recorded for
        // that start.
        shadowOf(to).receiveResult(asked(to, type), Activity.RESULT_OK, result);
    }

    /** Step 2 of a new order, made from a step 1 as TOrder1 passes it, filled in with a bank card payee. */
    static TOrder2Activity form(String landlord) {
        // The figures agree with each other: 3000 a month for 2 months is 6000, plus 30 of
        // handling gives 6030, the total the pay screen test checks.
        FillOrderBean bean = new FillOrderBean();
        bean.setCityName("上海");
        bean.setDistrictName("徐汇区");
        bean.setAddress("漕溪北路88弄3号1201");
        bean.setMonthMoney(3000);
        bean.setMonthSum(2);
        bean.setOrderPriceCnt(6000);
        bean.setHandlingMoney(30);
        bean.setPriceCnt(6030);
        // The bean travels under the "data" extra, the same key the city and district results use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TOrder2Activity.class).putExtra("data", bean);
        // setup() runs create, start and resume, so the views exist before the fields are filled
        // in.
        TOrder2Activity two = Robolectric.buildActivity(TOrder2Activity.class, intent).setup().get();
        set(two, R.id.hNameEdit, "钱多多");
        set(two, R.id.hPhoneNumber, landlord);
        set(two, R.id.bankNumber, "6222020200998877");
        set(two, R.id.tNameEdit, "李租客");
        return two;
    }

    /** Gets the code for the tenant's phone and confirms. */
    static void confirm(TOrder2Activity two, String code) {
        // The tenant phone is already filled in with the logged-in user's phone; the code is asked
        // for that number.
        String phone = text(two, R.id.tPhoneNumberEdit);
        // Without the reset, a code-sent toast left over from login() would satisfy the wait below
        // at once.
        ShadowToast.reset();
        two.findViewById(R.id.tVerCodeBtn).performClick();
        toast("验证码已发送");
        set(two, R.id.tVerCodeEdit, code == null ? server.codeFor(phone) : code);
        // With a null code the server's real code is typed, otherwise the given one, so a test can
        // send a wrong code.
        two.findViewById(R.id.confirm).performClick();
    }

    /** The newest stored order of the user with this phone. */
    static JsonObject lastOrder(String phone) {
        // Rows are walked in stored order and each later match replaces the earlier one, so the
        // last match is the newest; null when the phone has no order, which the bad-fields test
        // relies on.
        JsonObject last = null;
        for (JsonObject o : server.rows("orders")) {
            last = phone.equals(o.get("tPhoneNumber").getAsString()) ? o : last;
        }
        return last;
    }

    /** Logs in and submits an order to the landlord; returns the screen that the app opens next. */
    static Intent submitted(String phone, String landlord) {
        login(phone);
        TOrder2Activity two = form(landlord);
        confirm(two, null);
        // Only the verified landlord leads to the detail screen; every other landlord leads to the
        // success page.
        return started(two, VERIFIED.equals(landlord) ? TOrderDetailActivity.class : TSuccessActivity.class);
    }

    static TOrderDetailActivity detail(Intent intent) {
        TOrderDetailActivity detail = Robolectric.buildActivity(TOrderDetailActivity.class, intent).setup().get();
        // The landlord's name appears only once the order detail has come back from the server.
        waitFor(() -> texts(detail).contains("钱多多"));
        return detail;
    }

    /** Answers the pay tab's dialog about the current order with its positive button. */
    static void dialog(TMainActivity main, String button) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the positive button's label first makes the test fail on a dialog other than
        // the one expected.
        assertEquals(button, dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The order list, switched to all years. */
    static TOrderListActivity allYears(TOrderListActivity list) {
        ((TopLayoutView) list.findViewById(R.id.topLayout)).getRightByTag("rightImg1").performClick();
        // The year dialog opened by the top bar's right image; picker value 0 is the all-years
        // entry.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(0);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The total-paid heading appears only after the list has reloaded for the chosen years.
        waitFor(() -> texts(list).contains("您一共累计支付房租(元)"));
        return list;
    }

    /**
     * Logged out, link type 0 asks for login; once that succeeds the tab opens step 1 and reloads
     * its page with the phone at the end of the URL, while types 1 and 2 open web pages.
     */
    @Test
    public void payTabAsksToLogInThenStartsANewOrderAndOpensPages() {
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        link(main, "0");
        Intent login = asked(main, LoginActivity.class);
        login("13966000101");
        // The login screen's intent is answered by hand, since login() used a separately built
        // login screen.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        started(main, TOrder1Activity.class);
        waitFor(() -> shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("13966000101"));
        link(main, "1");
        assertTrue(started(main, Html5Activity.class).getStringExtra("url").endsWith("type=1"));
        link(main, "2");
        started(main, Html5Activity.class);
    }

    @Test
    public void newOrderIsFilledInWithPhotosAndSubmittedForReview() throws Exception {
        login("13966000102");
        TOrder1Activity one = Robolectric.buildActivity(TOrder1Activity.class).setup().get();
        // Waits for the fee rule and the first-order discount of 10 to load from the server.
        waitFor(() -> texts(one).contains("按订单金额的0.5%收取") && texts(one).contains("10"));
        one.findViewById(R.id.districtLyt).performClick();
        // Choosing a district before a city is refused.
        toast("请先选择城市");
        one.findViewById(R.id.cityLyt).performClick();
        // Gson builds the bean from JSON, as the city list would return it.
        answer(one, CityActivity.class, new Intent().putExtra("data",
                HttpHelper.getGson().fromJson("{cityId:'21',cityName:'上海'}", CityBean.class)));
        one.findViewById(R.id.districtLyt).performClick();
        answer(one, DistrictActivity.class, new Intent().putExtra("data",
                HttpHelper.getGson().fromJson("{districtName:'徐汇区'}", DistrictBean.class)));
        set(one, R.id.addressEdit, "漕溪北路88弄3号1201");
        set(one, R.id.monthMoneyEdit, "3000");
        set(one, R.id.monthSum, "2");
        set(one, R.id.cashPlegeEdit, "."); // the point typed first
        set(one, R.id.cashPlegeEdit, "500");
        // 6500 of rent and deposit, 0.5% fee, 10 off the first order
        assertEquals("32.5", text(one, R.id.handlingMoney));
        // 6500 × 0.005 = 32.5 of handling is shown before the discount; the total is 6500 + 32.5 −
        // 10 = 6522.5.
        assertEquals(ObvoTec.formatCurrency(6522.5), text(one, R.id.priceCnt));
        one.findViewById(R.id.confirm).performClick();
        // Submitting without a contract photo is refused.
        toast("请上传租赁合同");

        one.findViewById(R.id.uploadLyt).performClick();
        Intent photos = asked(one, TOrderUploadImgActivity.class);
        ActivityController<TOrderUploadImgActivity> upload = Robolectric.buildActivity(TOrderUploadImgActivity.class,
                photos).setup();
        TopLayoutView top = upload.get().findViewById(R.id.topLayout);
        top.getRightByTag("rightBtn").performClick();
        toast("请添加租赁合同");
        upload.get().findViewById(R.id.contractBtn).performClick();
        // Item 0 of the chooser leads to an intent carrying MediaStore.EXTRA_OUTPUT; forResult()
        // takes it off both lists of started screens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = forResult(upload.get()).intent;
        // The file the app told the camera to write into.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No data comes back; the app reads the picture from the file it named.
        shadowOf(upload.get()).receiveResult(camera, Activity.RESULT_OK, null);
        top.getRightByTag("rightBtn").performClick(); // the shot's file isn't there
        toast("上传失败,网络异常");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Writes a real 64 × 48 JPEG at that path, so the second upload has a file to send.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        top.getRightByTag("rightBtn").performClick();
        // The upload screen finishes itself after a successful upload.
        waitFor(() -> upload.get().isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The upload screen's result intent goes to step 1 as the answer to its request.
        shadowOf(one).receiveResult(photos, Activity.RESULT_OK, shadowOf(upload.get()).getResultIntent());
        assertEquals("合同1张，名片/工牌0张", text(one, R.id.contractText));

        one.findViewById(R.id.confirm).performClick();
        // Step 2 is also opened for a result, carrying the bean that step 1 built.
        Intent step2 = asked(one, TOrder2Activity.class);
        TOrder2Activity two = Robolectric.buildActivity(TOrder2Activity.class, step2).setup().get();
        set(two, R.id.hNameEdit, "钱多多");
        set(two, R.id.hPhoneNumber, "13966100050");
        set(two, R.id.bankNumber, "6222020200998877");
        set(two, R.id.tNameEdit, "李租客");
        assertEquals("13966000102", text(two, R.id.tPhoneNumberEdit));
        confirm(two, null);
        // A landlord other than the verified one leads to the success page.
        Intent success = started(two, TSuccessActivity.class);
        assertTrue(texts(Robolectric.buildActivity(TSuccessActivity.class, success).setup().get()).contains("订单提交成功"));
        // Passing step 2's result code back makes step 1 finish as well.
        shadowOf(one).receiveResult(step2, shadowOf(two).getResultCode(), null);
        assertTrue(one.isFinishing());

        JsonObject order = lastOrder("13966000102");
        // A new order is stored with status 0; reviewOrder then sets status 2 with no memo, and
        // the stored row reflects it.
        assertEquals(0, order.get("orderStatus").getAsInt());
        assertEquals("13966100050", order.get("ldNumber").getAsString());
        assertEquals("6222020200998877", order.get("ldCard").getAsString());
        assertEquals(6522.5, order.get("priceCnt").getAsDouble(), 0.001);
        assertEquals(1, order.getAsJsonArray("contractImgIds").size());
        server.reviewOrder(order.get("id").getAsString(), 2, null);
        assertEquals(2, lastOrder("13966000102").get("orderStatus").getAsInt());
    }

    /**
     * The checks run in a fixed order, so each fix uncovers the next message; the server's code
     * check comes last.
     */
    @Test
    public void badFieldsAreRefusedAndAWrongCodeByTheServer() {
        login("13966000103");
        // A landlord phone of ten digits, refused before any other check.
        TOrder2Activity two = form("1396610005");
        two.findViewById(R.id.confirm).performClick();
        toast("房东手机号不正确");
        set(two, R.id.hPhoneNumber, "13966000103");
        set(two, R.id.bankNumber, "62220202");
        two.findViewById(R.id.confirm).performClick();
        toast("请填写正确的银行卡号");
        set(two, R.id.bankNumber, "6222020200998877");
        two.findViewById(R.id.confirm).performClick();
        toast("请填写验证码");
        set(two, R.id.tVerCodeEdit, "123456");
        two.findViewById(R.id.confirm).performClick();
        toast("租客与房东的手机号不能相同");
        set(two, R.id.hPhoneNumber, "13966100050");
        // The wrong code is refused by the server: nothing is stored and the confirm button can be
        // clicked again.
        confirm(two, "000000");
        toast("验证码错误");
        assertNull(lastOrder("13966000103"));
        assertTrue(two.findViewById(R.id.confirm).isClickable());
    }

    /**
     * Tries every way of paying one order without the payment going through, and the instalment
     * choice.
     */
    @Test
    public void eachWayOfPayingAnswersNotPaidAndInstalmentsOpenTheirPage() {
        TOrderDetailActivity detail = detail(submitted("13966000104", VERIFIED));
        // The detail screen is opened with the id of the order just stored.
        assertEquals(lastOrder("13966000104").get("id").getAsString(), detail.getIntent().getStringExtra("id"));
        assertEquals("确认支付", text(detail, R.id.confirm));
        detail.findViewById(R.id.confirm).performClick();
        ActivityController<LouPayActivity> pay = Robolectric.buildActivity(LouPayActivity.class,
                started(detail, LouPayActivity.class)).setup();
        LouPayActivity p = pay.get();
        // Both sides go through formatCurrency, so only the amount matters and not how the screen
        // formats it.
        assertEquals(ObvoTec.formatCurrency(6030), ObvoTec.formatCurrency(Double.parseDouble(text(p, R.id.priceCnt))));
        assertEquals("30.0 元", text(p, R.id.handlingMoney));
        p.findViewById(R.id.confirm).performClick();
        // With PayTask not set to pay, the way selected by default answers a failure.
        toast("支付失败");

        p.findViewById(R.id.wxLyt).performClick();
        p.findViewById(R.id.confirm).performClick();
        // The WeChat way starts its entry screen, which starts the pay screen again; that intent
        // reaches the same screen as a new intent.
        Intent wx = started(p, WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        pay.newIntent(started(p, LouPayActivity.class));
        // No success page follows the WeChat round.
        assertNull(shadowOf(p).getNextStartedActivity());

        p.findViewById(R.id.upLayt).performClick();
        p.findViewById(R.id.confirm).performClick();
        // The union pay screen is opened for a result; its own result code and data are handed
        // back, and the pay screen reads them as a cancellation.
        Intent up = asked(p, PayActivity.class);
        PayActivity bank = Robolectric.buildActivity(PayActivity.class, up).setup().get();
        shadowOf(p).receiveResult(up, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

        p.findViewById(R.id.fqLyt).performClick();
        p.findViewById(R.id.confirm).performClick();
        // Instalments open a web page whose URL carries the instalment pay page.
        assertTrue(started(p, Html5Activity.class).getStringExtra("url").contains("temp=fq_pay"));
    }

    @Test
    public void paidOrderShowsSuccessWhoseButtonsOpenTheListAndMain() {
        // An order to the verified landlord, so that it can be paid.
        submitted("13966000105", VERIFIED);
        // at start, the pay tab offers to pay the order
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        dialog(main, "立即支付");
        TOrderDetailActivity detail = detail(started(main, TOrderDetailActivity.class));
        detail.findViewById(R.id.confirm).performClick();
        LouPayActivity pay = next(detail, LouPayActivity.class);
        // Makes the next payment succeed; reset in the finally block, so that later tests still
        // see payments fail.
        PayTask.setPay(true);
        try {
            pay.findViewById(R.id.confirm).performClick();
            Intent paid = started(pay, TSuccessActivity.class);
            // The success page is told by the "paySuc" type that it follows a payment.
            assertEquals("paySuc", paid.getStringExtra("type"));
            TSuccessActivity success = Robolectric.buildActivity(TSuccessActivity.class, paid).setup().get();
            assertTrue(texts(success).contains("恭喜您"));
            success.findViewById(R.id.confirm).performClick();
            started(success, TOrderListActivity.class);
            // A fresh success screen from the same intent, since the first one has already started
            // the order list.
            success = Robolectric.buildActivity(TSuccessActivity.class, paid).setup().get();
            success.findViewById(R.id.back).performClick();
            started(success, TMainActivity.class);
        } finally {
            PayTask.setPay(false);
        }
    }

    @Test
    public void refusedOrderShowsTheMemoAndStartsANewOrder() {
        // The order goes to an unverified landlord and stays under review until the server reviews
        // it.
        submitted("13966000106", "13966100050");
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        link(main, "0");
        // With an order already open, link 0 brings up a dialog instead of step 1.
        dialog(main, "去看看");
        assertTrue(texts(detail(started(main, TOrderDetailActivity.class))).contains("订单审核中，请稍后支付"));
        // Status 3 with a memo refuses the order; the memo is what the failed screen shows as the
        // reason.
        server.reviewOrder(lastOrder("13966000106").get("id").getAsString(), 3, "房东信息有误");
        TOrderListActivity list = allYears(Robolectric.buildActivity(TOrderListActivity.class).setup().get());
        waitFor(() -> texts(list).contains("审核未通过"));
        // Row 0 is the refused order, this user's only one.
        shadowOf((android.widget.ListView) list.findViewById(R.id.listView)).performItemClick(0);
        TFailedActivity failed = next(list, TFailedActivity.class);
        waitFor(() -> texts(failed).contains("原因:房东信息有误"));
        failed.findViewById(R.id.confirm).performClick();
        // From the failed screen, confirm starts a new order at step 1.
        started(failed, TOrder1Activity.class);
    }
}
