/*
 * Drives the house-list screens end to end under Robolectric. Most tests start from openList,
 * which loads the app config through the welcome screen and then waits for the first twenty rows
 * of the main list. The helpers share the main and list fields: pick and filter work the popup
 * that a filter control has just opened, detail and landlord open a row's screens, and
 * loginAsAsked completes a login that a tap requested. Activities started for a result are built
 * from the captured intent, and their result is handed back by hand with receiveResult, so each
 * step asserts or waits before the next one begins.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvotec.house.activities.CityActivity;
import com.obvotec.house.activities.DistrictActivity;
import com.obvotec.house.activities.EvaluateActivity;
import com.obvotec.house.activities.FilterPlateActivity;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.JointCityActivity;
import com.obvotec.house.activities.JointDetailActivity;
import com.obvotec.house.activities.JointFilterActivity;
import com.obvotec.house.activities.LandlordDetailActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.ShareActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.WelcomeActivity;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.beans.DistrictBean;
import com.obvotec.house.beans.JointBean;
import com.obvotec.house.logic.HouseConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The house list with its filters, cities, house and landlord detail and reviews, against the stub server. */
public class HouseTest extends ServerTest {

    /**
     * Set by openList; rows, filter, detail and landlord read them, so they need openList to have
     * run first.
     */
    private TMainActivity main;
    private ListView list;

    /** The main screen on its list tab, with the config loaded (as the splash does) and the first page shown. */
    private void openList() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome screen starts the config load; the test waits until the key 0101 has a value
        // and takes that as the sign the config has arrived.
        waitFor(() -> HouseConfig.getInstance(RuntimeEnvironment.getApplication()).getValue("0101") != null);
        new Instrumentation().setInTouchMode(true); // a person taps: no selected footer
        main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.listView);
        // A page holds twenty rows, so twenty means the first page is in.
        waitFor(() -> rows().size() == 20);
    }

    /**
     * Keeps only JointBean items, skipping any other adapter entries such as a footer. Returns an
     * empty list while the adapter is null, so waits on its size are safe to start before the list
     * is filled.
     */
    private List<JointBean> rows() {
        List<JointBean> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof JointBean) {
                rows.add((JointBean) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Taps a row of a popup list that a filter control opened. */
    private static void pick(int list, int position) {
        // Reads the most recent popup, so a pick must come right after the click that opened it; a
        // region pick and a plate pick both find their lists in that same popup.
        ListView view = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(list);
        // No row view is passed; the position doubles as the item id.
        view.performItemClick(null, position, position);
    }

    /** Taps a filter control and a row of its popup, then waits for the reloaded list. */
    private void filter(int control, int position, int rows) {
        main.findViewById(control).performClick();
        pick(R.id.listView, position);
        waitFor(() -> rows().size() == rows);
    }

    @Test
    public void listShowsHousesAndFiltersByRegionRentAndArea() {
        openList();
        // Room 5101 heads the list on the first page.
        assertEquals("5101", rows().get(0).getRoom_id());
        // Collects the row's visible texts in order: rent, tags, title and address.
        List<String> first = texts(row(list, 0));
        assertEquals("[3500, 主卧带独卫, 押一付三, 随心退, 减100元, [ 合租 ] 主卧 - 25㎡ - 南北通透, 徐汇 - 徐家汇 - 徐家汇景苑]",
                first.toString());
        // Tapping a row's tag area opens the web screen with a fixed label page address.
        row(list, 0).findViewById(R.id.tagLyt).performClick();
        assertEquals("https://m.rentalapp.example/app/?device=iphone&temp=label",
                screen(shadowOf(main).getNextStartedActivity(), Html5Activity.class).getIntent().getStringExtra("url"));

        main.findViewById(R.id.qyLyt).performClick();
        pick(R.id.dcListView, 2); // 徐汇
        pick(R.id.plateListView, 2); // 田林
        // Region index 2 with plate index 2 leaves one house, room 5102.
        waitFor(() -> rows().size() == 1 && "5102".equals(rows().get(0).getRoom_id()));
        // The region control's label shows the chosen plate.
        assertEquals("田林", ((TextView) main.findViewById(R.id.qyText)).getText().toString());
        main.findViewById(R.id.qyLyt).performClick();
        pick(R.id.dcListView, 2);
        // Plate index 0 means any plate in the region, which brings back both houses there.
        pick(R.id.plateListView, 0); // 徐汇 不限
        waitFor(() -> rows().size() == 2);
        // Room 5101 rents at 3500, as its row shows, so the 3000-4000 band keeps it alone.
        filter(R.id.moneyLyt, 3, 1); // 3000-4000
        assertEquals("5101", rows().get(0).getRoom_id());
        assertEquals("3000-4000", ((TextView) main.findViewById(R.id.moneyText)).getText().toString());
        filter(R.id.moneyLyt, 0, 2); // 不限
        // Room 5101 is 25㎡, outside 10-20, while 5102 is 12㎡, so only 5102 remains.
        filter(R.id.mjLyt, 2, 1); // 10-20
        assertEquals("5102", rows().get(0).getRoom_id());
    }

    @Test
    public void filterThatMatchesNothingShowsTheEmptyView() {
        openList();
        View empty = main.findViewById(android.R.id.empty);
        // The empty view stays hidden while the list has rows.
        assertEquals(View.GONE, empty.getVisibility());
        main.findViewById(R.id.qyLyt).performClick();
        pick(R.id.dcListView, 3); // 静安
        pick(R.id.plateListView, 0);
        waitFor(() -> rows().size() == 1);
        // The one house left in this region is not over 20㎡, so the area filter leaves none and
        // the empty view appears with its message.
        filter(R.id.mjLyt, 3, 0); // 20以上
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(texts(main).contains("暂无房源"));
    }

    @Test
    public void loadMoreAppendsTheNextTwentyWithoutRepeats() {
        openList();
        // Selecting the last row of the page reaches the list's end and loads the next twenty.
        list.setSelection(19);
        waitFor(() -> rows().size() == 40);
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < rows().size(); i++) {
            ids.add(rows().get(i).getRoom_id());
            // Rows must come in strictly falling update_time order across both pages, and all 40
            // room ids must be distinct.
            assertTrue(i == 0 || rows().get(i).getUpdate_time() < rows().get(i - 1).getUpdate_time());
        }
        assertEquals(40, ids.size());
        list.setSelection(39);
        // The third page adds only nine rows, so 49 houses are listed in all.
        waitFor(() -> rows().size() == 49);
        // pull to refresh, back at the top: the first page again
        list.setSelection(0);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragJointList)).onRefresh();
        // Refresh replaces the list with the first page instead of appending to it.
        waitFor(() -> rows().size() == 20);
    }

    @Test
    public void fullFilterReturnsItsChoicesAndTheListReloads() {
        openList();
        main.findViewById(R.id.filterText).performClick();
        ShadowActivity.IntentForResult toFilter = forResult(main);
        // Masking the low 16 bits drops the fragment index that the support library packs into the
        // upper bits when a fragment starts the activity.
        assertEquals(2011, toFilter.requestCode & 0xffff);
        JointFilterActivity filter = screen(toFilter.intent, JointFilterActivity.class);
        AdapterView<?> gender = (AdapterView<?>) filter.findViewById(R.id.genderGridView);
        AdapterView<?> age = (AdapterView<?>) filter.findViewById(R.id.ageGridView);
        // The grids fill asynchronously, so the test waits before reading their rows.
        waitFor(() -> age.getAdapter() != null && gender.getAdapter() != null);
        assertEquals("[不限]", texts(row(gender, 0)).toString());
        assertEquals("[90后]", texts(row(age, 2)).toString());
        gender.performItemClick(null, 0, 0); // 不限
        age.performItemClick(null, 2, 2); // 90后

        filter.findViewById(R.id.setipLyt).performClick();
        ShadowActivity.IntentForResult toPlate = forResult(filter);
        assertEquals(2001, toPlate.requestCode);
        FilterPlateActivity plate = screen(toPlate.intent, FilterPlateActivity.class);
        ListView regions = (ListView) plate.findViewById(R.id.dcListView);
        // Four region rows must be loaded before a tap.
        waitFor(() -> regions.getAdapter().getCount() == 4);
        regions.performItemClick(null, 2, 2); // 徐汇
        ((ListView) plate.findViewById(R.id.plateListView)).performItemClick(null, 0, 0); // 不限
        // A plate tap ends the plate picker by itself, with no confirm step.
        assertTrue(plate.isFinishing());
        shadowOf(filter).receiveResult(toPlate.intent, Activity.RESULT_OK, shadowOf(plate).getResultIntent());
        // The filter screen shows the region and plate that came back.
        assertTrue(texts(filter).containsAll(Arrays.asList("徐汇", "不限")));

        filter.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(main).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With any gender, the 90后 age band and the region, only room 5101 matches.
        waitFor(() -> rows().size() == 1);
        assertEquals("5101", rows().get(0).getRoom_id());
    }

    @Test
    public void onlineCitiesOnlyAnOpenCityCloses() {
        openList();
        main.findViewById(R.id.leftText).performClick();
        JointCityActivity cities = screen(shadowOf(main).getNextStartedActivity(), JointCityActivity.class);
        ListView view = (ListView) cities.findViewById(R.id.listView);
        waitFor(() -> view.getAdapter() != null);
        // Row 2 is drawn in the gray color and row 0 in the dark color; only the row in dark color
        // closes the picker when tapped.
        TextView beijing = (TextView) row(view, 2);
        assertEquals("北京", beijing.getText().toString());
        assertEquals(cities.getResources().getColor(R.color.dark_gray), beijing.getCurrentTextColor());
        TextView shanghai = (TextView) row(view, 0);
        assertEquals(cities.getResources().getColor(R.color.dark_black), shanghai.getCurrentTextColor());
        view.performItemClick(null, 2, 2);
        assertFalse(cities.isFinishing());
        view.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
    }

    @Test
    public void cityAndDistrictPickersSearchAndReturnTheChosenBean() {
        openList();
        // The city control here belongs to the friend fragment, not to the list tab.
        View friend = main.getSupportFragmentManager().findFragmentById(R.id.fragFriend).getView();
        friend.findViewById(R.id.leftText).performClick();
        ShadowActivity.IntentForResult toCity = forResult(main);
        // Started from a fragment, so the request code is masked as above.
        assertEquals(2011, toCity.requestCode & 0xffff);
        CityActivity cities = screen(toCity.intent, CityActivity.class);
        ListView view = (ListView) cities.findViewById(R.id.listView);
        // Six adapter rows; each row carries its index letter along with the city name.
        waitFor(() -> view.getAdapter().getCount() == 6);
        assertEquals("[B, 北京]", texts(row(view, 0)).toString());
        EditText search = (EditText) cities.findViewById(R.id.searchEdit);
        search.setText("sz");
        // Latin input such as sz or shang filters the cities too, here leaving two rows and then
        // one.
        assertEquals(2, view.getAdapter().getCount());
        search.setText("杭");
        assertEquals("[H, 杭州]", texts(row(view, 0)).toString());
        search.setText("shang");
        assertEquals(1, view.getAdapter().getCount());
        view.performItemClick(null, 0, 0);
        // The picked CityBean comes back whole under the data extra.
        CityBean city = (CityBean) shadowOf(cities).getResultIntent().getSerializableExtra("data");
        assertEquals("310100", city.getCityId());
        shadowOf(main).receiveResult(toCity.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // After the result the friend fragment shows the chosen city's name.
        assertEquals("上海", ((TextView) friend.findViewById(R.id.leftText)).getText().toString());

        // The district picker is built straight from an intent with the city id, title and hint
        // extras.
        Intent toDistrict = new Intent(main, DistrictActivity.class).putExtra("cityId", city.getCityId())
                .putExtra("title", "选择区域").putExtra("hintText", "区域");
        DistrictActivity districts = screen(toDistrict, DistrictActivity.class);
        ListView dView = (ListView) districts.findViewById(R.id.listView);
        waitFor(() -> dView.getAdapter().getCount() == 5);
        // Row 3 carries # as its index letter.
        assertEquals("[#, 临港新片区]", texts(row(dView, 3)).toString());
        ((EditText) districts.findViewById(R.id.searchEdit)).setText("xh");
        dView.performItemClick(null, 0, 0);
        // After the xh search the first row is the district the test expects, returned as a
        // DistrictBean under data.
        assertEquals("徐汇区", ((DistrictBean) shadowOf(districts).getResultIntent().getSerializableExtra("data")).getAZName());
    }

    /** Taps the list row of the house and opens its detail. */
    private JointDetailActivity detail(int position) {
        list.performItemClick(null, position, position);
        JointDetailActivity detail = screen(shadowOf(main).getNextStartedActivity(), JointDetailActivity.class);
        // A室 is one of the room rows of the house, so its text means the detail has loaded.
        waitFor(() -> texts(detail).contains("A室"));
        return detail;
    }

    @Test
    public void houseDetailShowsRoomiesSharesAndLinksTheLandlord() {
        openList();
        JointDetailActivity detail = detail(1);
        // Row 1 of the list is room 5102, and its id travels as the room_id extra.
        assertEquals("5102", detail.getIntent().getStringExtra("room_id"));
        assertTrue(texts(detail).containsAll(Arrays.asList("2200", "次卧", "押一付一", "认证房东 >",
                "[ 合租 ] 次卧 - 12㎡ - 朝北", "徐汇 - 田林 - 田林新苑", "A室", "18㎡－朝南", "男生－90后")));
        assertEquals("[B室, 12㎡－朝北, 待出租]", texts(row((ListView) detail.findViewById(R.id.listView), 1)).toString());
        // The share control is found in the top bar by its tag; the share address ends with the
        // room's page.
        detail.findViewById(R.id.topLayout).findViewWithTag("share").performClick();
        assertTrue(screen(shadowOf(detail).getNextStartedActivity(), ShareActivity.class).getIntent()
                .getStringExtra("url").endsWith("roomDetail/5102.html"));
        detail.findViewById(R.id.landlord).performClick();
        Intent toLandlord = shadowOf(detail).getNextStartedActivity();
        // The landlord link passes the landlord id 2001 as ld_id.
        assertEquals("2001", toLandlord.getStringExtra("ld_id"));
        screen(toLandlord, LandlordDetailActivity.class);
    }

    /** The landlord screen from a list row's landlord link. */
    private LandlordDetailActivity landlord(int position) {
        row(list, position).findViewById(R.id.landlord).performClick();
        LandlordDetailActivity landlord = screen(shadowOf(main).getNextStartedActivity(), LandlordDetailActivity.class);
        // Loading is taken as finished once the name text is filled and the comment list has its
        // empty view set.
        waitFor(() -> count(landlord, R.id.ldNameText).length() > 0
                && ((ListView) landlord.findViewById(R.id.listView)).getEmptyView() != null);
        return landlord;
    }

    /**
     * Returns the text of a TextView by id; here it is used for the name and for the comment
     * counts.
     */
    private static String count(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts the comment rows the landlord's list adapter holds.
     */
    private static int comments(Activity a) {
        return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Logs in on the login screen that a tap asked for (request 1221) and hands its result back. */
    private static void loginAsAsked(Activity from, String phone) {
        // Takes the latest activity started for a result from the given screen.
        ShadowActivity.IntentForResult toLogin = forResult(from);
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(1221, toLogin.requestCode);
        login(phone);
        // No data is returned; the calling screen only needs RESULT_OK to go on.
        shadowOf(from).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void landlordShowsCommentsByTypeAndCallsAfterLogin() {
        openList();
        LandlordDetailActivity landlord = landlord(1);
        assertTrue(texts(landlord).containsAll(Arrays.asList("张建国", "认证", "男生", "80后")));
        // The total, 24, is the sum of the three type counts, 22 + 1 + 1.
        assertEquals("[24, 22, 1, 1]", Arrays.asList(count(landlord, R.id.textNumberAll), count(landlord, R.id.textNumber1),
                count(landlord, R.id.textNumber2), count(landlord, R.id.textNumber3)).toString());
        // Twenty comments make the first page; scrolling to the bottom loads the other four.
        assertEquals(20, comments(landlord));
        landlord.findViewById(R.id.scrollView).scrollTo(0, 1000000);
        waitFor(() -> comments(landlord) == 24);
        // Picking the third type narrows the list to its single comment.
        landlord.findViewById(R.id.text3).performClick();
        waitFor(() -> comments(landlord) == 1);
        assertTrue(texts(row((ListView) landlord.findViewById(R.id.listView), 0)).contains("押金退得太慢了，沟通也不顺畅。"));

        landlord.findViewById(R.id.callBtn).performClick();
        // A call without a session only shows a toast and asks for the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        loginAsAsked(landlord, "13988000001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("电话：13812345678", shadowOf(dialog).getMessage().toString());
        int calls = server.rows("rentercalls").size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog records a call row on the server and then dials.
        waitFor(() -> server.rows("rentercalls").size() > calls);
        Intent call = shadowOf(landlord).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());
        JsonObject sent = server.rows("rentercalls").get(server.rows("rentercalls").size() - 1);
        // The recorded row joins the caller's and landlord's numbers with the room and landlord
        // ids.
        assertEquals("13988000001 13812345678 5102 2001",
                sent.get("mine_number").getAsString() + " " + sent.get("ld_number").getAsString() + " "
                        + sent.get("room_id").getAsString() + " " + sent.get("owner_id").getAsString());
        // The tap is made while this thread holds the server's monitor; the test only checks that
        // tapping then does not throw.
        synchronized (server) { // a tap before the landlord's info has come
            Robolectric.buildActivity(LandlordDetailActivity.class, landlord.getIntent()).setup().get()
                    .findViewById(R.id.callBtn).performClick();
        }
    }

    @Test
    public void evaluationAfterLoginIsStoredAndPutOnTop() {
        openList();
        LandlordDetailActivity landlord = landlord(1);
        // The type-2 count before the new comment, kept as text.
        String mid = count(landlord, R.id.textNumber2);
        landlord.findViewById(R.id.evaluateText).performClick();
        loginAsAsked(landlord, "13988000002");
        // After login the evaluation goes straight to its screen, with no call dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult toEvaluate = forResult(landlord);
        assertEquals(1011, toEvaluate.requestCode);
        EvaluateActivity evaluate = screen(toEvaluate.intent, EvaluateActivity.class);
        evaluate.findViewById(R.id.text2).performClick();
        ((EditText) evaluate.findViewById(R.id.editText)).setText("采光不错，房东回复也快，就是楼道有点暗。");
        // Both anonymity values are stored as 0 after this tap.
        evaluate.findViewById(R.id.showSourceTol).performClick();
        evaluate.findViewById(R.id.topLayout).findViewWithTag("rightBtn").performClick();
        waitFor(evaluate::isFinishing);
        JsonObject stored = server.rows("comments").get(server.rows("comments").size() - 1);
        // The stored comment carries the landlord id, type 2, the house address and the user's
        // phone as the name.
        assertEquals("2001 2 田林新苑 13988000002 0 0", stored.get("owner_id").getAsString() + " "
                + stored.get("evaluate_type").getAsString() + " " + stored.get("address").getAsString() + " "
                + stored.get("customer_name").getAsString() + " " + stored.get("is_anonymous").getAsString() + " "
                + stored.get("is_anonymous_address").getAsString());

        shadowOf(landlord).receiveResult(toEvaluate.intent, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
        ListView view = (ListView) landlord.findViewById(R.id.listView);
        assertTrue(texts(row(view, 0)).containsAll(Arrays.asList("采光不错，房东回复也快，就是楼道有点暗。", "田林新苑")));
        // The type-2 count grows by one, say from 1 to 2, and the new comment heads the list.
        assertEquals(String.valueOf(Integer.parseInt(mid) + 1), count(landlord, R.id.textNumber2));
        landlord.findViewById(R.id.text2).performClick();
        waitFor(() -> comments(landlord) == Integer.parseInt(mid) + 1);
    }

    @Test
    public void evaluationShorterThanTenCharactersIsRefused() {
        login("13988000003");
        int stored = server.rows("comments").size();
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent().putExtra("ld_id", "2002").putExtra("address", "徐家汇景苑")).setup().get();
        ((EditText) evaluate.findViewById(R.id.editText)).setText("房东很好，推荐");
        evaluate.findViewById(R.id.topLayout).findViewWithTag("rightBtn").performClick();
        assertEquals("至少要评论10个字哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluate.isFinishing());
        // Gives any queued work one chance to run before the server's comment count is compared.
        waitFor(() -> true);
        assertEquals(stored, server.rows("comments").size());
    }
}
