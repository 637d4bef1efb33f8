/*
 * Covers the order screens reached from Mine: the yearly order list, paid order detail and
 * tracking, cancelling, lease renewal, and coupon redemption and selection. It reuses OrderTest's
 * helpers to set fields, read texts, check toasts, capture started or for-result intents and read
 * the last stored order. Screens started for a result are rebuilt from the captured intent, and
 * their result code and data are handed back with receiveResult, so a list or form only updates
 * once that hand-back has happened.
 */
package com.obvotec.house;

import static com.obvotec.house.OrderTest.asked;
import static com.obvotec.house.OrderTest.lastOrder;
import static com.obvotec.house.OrderTest.set;
import static com.obvotec.house.OrderTest.text;
import static com.obvotec.house.OrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.activities.ChoiceCouponActivity;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.MyCouponActivity;
import com.obvotec.house.activities.ShareActivity;
import com.obvotec.house.activities.TFailedActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.TOrder1Activity;
import com.obvotec.house.activities.TOrderDetailActivity;
import com.obvotec.house.activities.TOrderListActivity;
import com.obvotec.house.activities.TOrderTrackActivity;
import com.obvotec.house.activities.TReletActivity;
import com.obvotec.house.activities.TReletDetailActivity;
import com.obvotec.house.activities.TakeCouponActivity;
import com.obvotec.house.beans.CouponBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.TopLayoutView;
import com.pelnolin.framework.http.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The order list, detail, tracking, cancelling, renewal and coupons. */
public class OrderListTest extends ServerTest {

    /** A logged-in user's main screen, with Mine's entry tapped; returns the screen it opens. */
    static <T extends android.app.Activity> T fromMine(String phone, int entry, Class<T> type) {
        // Logs in first, so Mine opens its entries instead of asking for login.
        login(phone);
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        return next(main, type);
    }

    static void tapRow(android.app.Activity list, int position) {
        // Taps the row through the shadow, which calls the list's item listener for that position.
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(position);
    }

    @Test
    public void listShowsTheYearsOrdersNewestFirstWithThePaidTotal() {
        TOrderListActivity list = fromMine("13966000001", R.id.myOrderLyt, TOrderListActivity.class);
        // 已退款 is one of the statuses shown, so its presence means the list has loaded.
        waitFor(() -> texts(list).contains("已退款"));
        List<String> shown = texts(list);
        assertTrue(shown.contains("您2015年累计支付房租(元)"));
        // The year's paid total is shown through formatCurrency, here 6030.
        assertEquals(ObvoTec.formatCurrency(6030), text(list, R.id.yearPriceText));
        // Statuses appear in the order refunded, review failed, paid, which matches newest first.
        assertTrue(shown.indexOf("已退款") < shown.indexOf("审核未通过") && shown.indexOf("审核未通过") < shown.indexOf("已支付"));
        tapRow(list, 1);
        // A failed order opens its screen with a plain start, not for a result.
        assertEquals("150002", started(list, TFailedActivity.class).getStringExtra("id"));
        tapRow(list, 2);
        assertEquals("150001", asked(list, TOrderDetailActivity.class).getStringExtra("id"));
        // Switching to all years leaves the same total.
        OrderTest.allYears(list);
        assertEquals(ObvoTec.formatCurrency(6030), text(list, R.id.yearPriceText));
    }

    @Test
    public void paidOrderDetailShowsThePayeeAndTracksWhatHappened() {
        login("13966000001");
        Intent intent = new Intent().putExtra("id", "150001");
        TOrderDetailActivity detail = Robolectric.buildActivity(TOrderDetailActivity.class, intent).setup().get();
        waitFor(() -> texts(detail).contains("钱进"));
        List<String> shown = texts(detail);
        assertTrue(shown.contains("13966100001") && shown.contains("6222020200112233445") && shown.contains("银行卡卡号"));
        assertTrue(shown.contains("租金已支付") && shown.contains("订单状态跟踪"));
        detail.findViewById(R.id.statusLyt).performClick();
        TOrderTrackActivity track = next(detail, TOrderTrackActivity.class);
        waitFor(() -> texts(track).contains("房东到账"));
        shown = texts(track);
        // Each tracking step is followed by its time in parentheses, and the last step is 房东到账.
        assertTrue(shown.contains("支付成功") && shown.get(shown.indexOf("支付成功") + 1).startsWith("(2015-03-"));
        assertEquals("房东到账", shown.get(shown.size() - 1));
    }

    @Test
    public void cancellingAnOrderShowsItCancelledInTheList() {
        // Submits a fresh order for this user, which then shows as awaiting review.
        OrderTest.submitted("13966000111", "13966100050");
        TOrderListActivity list = OrderTest.allYears(Robolectric.buildActivity(TOrderListActivity.class).setup().get());
        waitFor(() -> texts(list).contains("待审核"));
        tapRow(list, 0);
        Intent asked = asked(list, TOrderDetailActivity.class);
        ActivityController<TOrderDetailActivity> controller = Robolectric.buildActivity(TOrderDetailActivity.class, asked);
        TOrderDetailActivity detail = controller.setup().get();
        waitFor(() -> texts(detail).contains("订单审核中，请稍后支付"));
        // a reload keeps one cancel button
        ((android.widget.TextView) detail.findViewById(R.id.nameText)).setText("");
        TOrderDetailActivity.setIsNeedRefresh(true);
        // With the refresh flag set, pause and resume reload the detail.
        controller.pause().resume();
        waitFor(() -> texts(detail).contains("钱多多"));
        // The reload must not add a second cancel label.
        assertEquals(1, Collections.frequency(texts(detail), "取消订单"));
        ((TopLayoutView) detail.findViewById(R.id.topLayout)).getRightByTag("rightBtn").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("取消订单成功!");
        detail.findViewById(R.id.back).performClick();
        // The detail's own result code is handed back so the list reloads and shows the order as
        // cancelled.
        shadowOf(list).receiveResult(asked, shadowOf(detail).getResultCode(), null);
        waitFor(() -> texts(list).contains("已取消"));
        // The server stores status 1 for the cancelled order.
        assertEquals(1, lastOrder("13966000111").get("orderStatus").getAsInt());
    }

    @Test
    public void leaseToRenewIsRenewedFromThePayTabOrLeftForANewOrder() {
        OrderTest.submitted("13966000112", OrderTest.VERIFIED);
        String old = lastOrder("13966000112").get("id").getAsString();
        // Marks the submitted order with status 6, which makes it show as a lease to renew.
        server.reviewOrder(old, 6, null);
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        // A link on the pay tab starts the renewal screen.
        OrderTest.link(main, "0");
        Intent reletIntent = started(main, TReletActivity.class);
        TReletActivity relet = Robolectric.buildActivity(TReletActivity.class, reletIntent).setup().get();
        assertTrue(texts(relet).contains("上海 徐汇区 漕溪北路88弄3号1201"));
        relet.findViewById(R.id.reletLyt).performClick();
        Intent asked = asked(relet, TReletDetailActivity.class);
        TReletDetailActivity detail = Robolectric.buildActivity(TReletDetailActivity.class, asked).setup().get();
        waitFor(() -> texts(detail).contains("按订单金额的0.5%收取"));
        assertTrue(texts(detail).contains("13966100001"));
        // The old order came to 6030: 6000 of rent plus a 0.5% fee of 30.
        assertEquals("30.0", text(detail, R.id.handlingMoney));
        assertEquals(ObvoTec.formatCurrency(6030), text(detail, R.id.priceCnt));
        set(detail, R.id.monthSum, "3");
        set(detail, R.id.cashPlegeEdit, "."); // the point typed first
        set(detail, R.id.cashPlegeEdit, "200");
        assertEquals("46.0", text(detail, R.id.handlingMoney));
        // Three months at 3000 plus a 200 deposit give 9200; 0.5% of that is 46, so the total is
        // 9246.
        assertEquals(ObvoTec.formatCurrency(9246), text(detail, R.id.priceCnt));
        detail.findViewById(R.id.confirm).performClick();
        started(detail, TOrderDetailActivity.class);
        shadowOf(relet).receiveResult(asked, shadowOf(detail).getResultCode(), null);
        assertTrue(relet.isFinishing());
        JsonObject renewal = lastOrder("13966000112");
        // The renewal points back at the old order and keeps its total and the landlord's card.
        assertEquals(old, renewal.get("relet_of").getAsString());
        assertEquals(9246, renewal.get("priceCnt").getAsDouble(), 0.001);
        assertEquals("6222020200998877", renewal.get("ldCard").getAsString());

        // A second renewal screen from the same intent checks the other path: moving opens a new
        // order instead.
        relet = Robolectric.buildActivity(TReletActivity.class, reletIntent).setup().get();
        relet.findViewById(R.id.moveHouse).performClick();
        started(relet, TOrder1Activity.class);
    }

    @Test
    public void couponCodeIsRedeemedOnceAndMyCouponSharesTheUsersCode() {
        TakeCouponActivity take = fromMine("13966000113", R.id.takeCouponLyt, TakeCouponActivity.class);
        waitFor(() -> texts(take).contains("优惠余额0元"));
        set(take, R.id.couponEdit, "ZUFANG50");
        take.findViewById(R.id.confirm).performClick();
        // The code adds 50 to the balance; redeeming it again or an unknown code is refused with a
        // toast.
        toast("兑换成功");
        assertTrue(texts(take).contains("优惠余额50元") && texts(take).contains("优惠码兑换"));
        take.findViewById(R.id.confirm).performClick();
        toast("该优惠码已使用");
        set(take, R.id.couponEdit, "NOSUCH");
        take.findViewById(R.id.confirm).performClick();
        toast("优惠码不存在");
        TakeCouponActivity again = Robolectric.buildActivity(TakeCouponActivity.class).setup().get();
        // A new screen reads the 50 balance back from the server.
        waitFor(() -> texts(again).contains("优惠余额50元") && texts(again).contains("50"));

        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        main.findViewById(R.id.myCouponLyt).performClick();
        MyCouponActivity mine = next(main, MyCouponActivity.class);
        // The user's own invite code starts with YQ.
        waitFor(() -> text(mine, R.id.couponCodeText).startsWith("YQ"));
        mine.findViewById(R.id.actRule).performClick();
        started(mine, Html5Activity.class);
        mine.findViewById(R.id.invite).performClick();
        // The invite share text includes that code.
        assertTrue(started(mine, ShareActivity.class).getStringExtra("content").contains(text(mine, R.id.couponCodeText)));
    }

    @Test
    public void couponsChosenForAnOrderAreRefusedAtTheLimit() {
        login("13966000002");
        TOrder1Activity one = Robolectric.buildActivity(TOrder1Activity.class).setup().get();
        waitFor(() -> texts(one).contains("您有优惠券，请选择使用") && texts(one).contains("按订单金额的0.5%收取"));
        one.findViewById(R.id.couponLyt).performClick();
        // Coupons cannot be chosen before the rent and months are filled in.
        toast("请先填写月租金和支付月份");
        set(one, R.id.monthMoneyEdit, "50");
        set(one, R.id.monthSum, "2");
        // 50 of rent for 2 months gives 100 due.
        one.findViewById(R.id.couponLyt).performClick();
        Intent asked = asked(one, ChoiceCouponActivity.class);
        ChoiceCouponActivity choose = Robolectric.buildActivity(ChoiceCouponActivity.class, asked).setup().get();
        tapRow(choose, 0);
        tapRow(choose, 2);
        // Rows 0 and 2 give 70, and all three give 100, so the rows are worth 20, 30 and 50.
        assertTrue(texts(choose).contains("已选择：70元"));
        ((TopLayoutView) choose.findViewById(R.id.topLayout)).getRightByTag("rightBtn").performClick();
        assertTrue(texts(choose).contains("已选择：100元"));
        choose.findViewById(R.id.confirmBtn).performClick();
        // A coupon total of 100 is not below the 100 due, so it is refused.
        toast("优惠券金额需小于应付金额");
        // Dropping row 2 leaves 20 + 30 = 50, which is accepted.
        tapRow(choose, 2);
        choose.findViewById(R.id.confirmBtn).performClick();
        shadowOf(one).receiveResult(asked, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(texts(one).contains("2张优惠券，共抵扣50.0元"));
        // 100 of rent, 50 of coupons, 10 off the first order, 0.5 of fee
        assertEquals(ObvoTec.formatCurrency(40.5), text(one, R.id.priceCnt));
        // other coupons, as many, come without those choices
        ArrayList<CouponBean> others = HttpHelper.getGson().fromJson("[{id:'7'},{id:'8'},{id:'9'}]",
                new TypeToken<ArrayList<CouponBean>>() {}.getType());
        // maxCoupon is passed but no choices are, so nothing is selected.
        asked = new Intent().putExtra("couponBeans", others).putExtra("maxCoupon", 100.0);
        assertTrue(texts(Robolectric.buildActivity(ChoiceCouponActivity.class, asked).setup().get()).contains("已选择：0元"));
    }
}
