package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvotec.house.activities.AllCircleActivity;
import com.obvotec.house.activities.ChoiceCircleActivity;
import com.obvotec.house.activities.CircleDetailActivity;
import com.obvotec.house.activities.CircleManagerActivity;
import com.obvotec.house.activities.CreateCircleActivity;
import com.obvotec.house.activities.CreateTopicActivity;
import com.obvotec.house.activities.FilterPlateActivity;
import com.obvotec.house.activities.FriendDetailActivity;
import com.obvotec.house.activities.InviteFriendActivity;
import com.obvotec.house.activities.JoinCircleActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.MemberActivity;
import com.obvotec.house.activities.ProfileActivity;
import com.obvotec.house.activities.ShareActivity;
import com.obvotec.house.activities.UploadBrowserImageActivity;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.logic.SharePre;
import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.views.MoreGridView;
import com.pelnolin.framework.views.MoreListView;
import com.pelnolin.framework.views.MoreScrollListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Circle jobs: the circle tab, joining, circle detail, creating, managing, members, inviting. */
public class CircleJobsTest extends CircleTestBase {

    /**
     * The join state of the row with that title. The tests treat 1 as joined and 0 as not,
     * matching the membership checks beside them.
     */
    private static int state(ListView list, String title) {
        return ((CircleRel) list.getAdapter().getItem(find(list, title))).getIn_state();
    }

    /**
     * True when any text on page 1 of the circle tab equals the given string.
     */
    private boolean joinedPageShows(String text) {
        return texts(page(1)).contains(text);
    }

    @Test
    public void circleTabShowsHotCirclesStoresTheCityAndAsksGuestsToLogIn() {
        View tab = circleTab();
        // turned before the joined page is first shown, it still loads there
        mainScreen.recreate();
        main = mainScreen.get();
        main.findViewById(R.id.friendLyt).performClick();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.fragFriend).getView();
        View pages = tab.findViewById(R.id.viewpager);
        // Waits for the pager's layout so the joined page exists before its tab is tapped.
        waitFor(() -> !pages.isLayoutRequested());
        tab.findViewById(R.id.tabInto).performClick();
        // Both the heading and a hot circle must appear, showing the page loaded after the
        // recreate.
        waitFor(() -> joinedPageShows("热门圈子") && joinedPageShows("静安白领圈"));

        tab.findViewById(R.id.leftText).performClick();
        IntentForResult city = forResult(main);
        assertEquals("选择城市", city.intent.getStringExtra("title"));
        // The picker's answer is a CityBean under the data extra, built here from JSON.
        Intent chosen = new Intent().putExtra("data",
                HttpHelper.getGson().fromJson("{\"cityId\":\"001010001\",\"cityName\":\"北京\"}", CityBean.class));
        shadowOf(main).receiveResult(city.intent, Activity.RESULT_OK, chosen);
        assertEquals("北京", ((TextView) tab.findViewById(R.id.leftText)).getText().toString());
        // The chosen city is shown at once and stored per user, readable with getWithUser.
        assertEquals("北京", new SharePre(main).getWithUser("cityName", null));

        // A guest tapping join is told to log in and is sent to the login screen.
        tab.findViewById(R.id.rightBtn).performClick();
        assertEquals("请先登录", toast());
        started(main, LoginActivity.class);
    }

    @Test
    public void joinCircleAsksForACompleteProfileFirst() {
        login("13977100002");
        circleTab().findViewById(R.id.rightBtn).performClick();
        // The dialog asks for a complete profile, and confirming it opens the profile screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tip_fill_pro), shadowOf(dialog).getMessage().toString());
        confirm();
        started(main, ProfileActivity.class);
    }

    @Test
    public void joinedPageListsTheUsersCirclesAndQuittingRemovesOne() {
        // One circle is owned by this user and another only joined; both must be listed.
        String me = person("13977100003", "赵敏");
        circle(me, "赵敏的读书会");
        String other = circle(person("13977100004", "孙丽"), "虹口跑步团");
        member(other, me);
        login("13977100003");
        circleTab().findViewById(R.id.tabInto).performClick();
        waitFor(() -> joinedPageShows("虹口跑步团"));
        assertTrue(joinedPageShows("已加入") && joinedPageShows("赵敏的读书会"));

        tap((MoreScrollListView) page(1).findViewById(R.id.listView), "虹口跑步团");
        CircleDetailActivity detail = next(main, CircleDetailActivity.class);
        waitFor(() -> shows(detail, "退出圈子"));
        detail.findViewById(R.id.circleStateText).performClick();
        waitFor(() -> "退出圈子成功".equals(toast()));
        assertFalse(isMember(other, me));
        // Pausing and resuming reloads the joined page, which must drop the quit circle and keep
        // the owned one.
        mainScreen.pause().resume();
        waitFor(() -> !joinedPageShows("虹口跑步团"));
        assertTrue(joinedPageShows("赵敏的读书会"));
    }

    @Test
    public void joinAndAllCirclesToggleMembershipAndShowItEverywhere() {
        String me = person("13977100005", "周杰");
        String c = circle(person("13977100006", "吴昊"), "长宁羽毛球");
        login("13977100005");
        circleTab().findViewById(R.id.rightBtn).performClick();
        JoinCircleActivity join = next(main, JoinCircleActivity.class);
        MoreScrollListView list = join.findViewById(R.id.listView);
        waitFor(() -> find(list, "长宁羽毛球") >= 0);
        // The row's checkbox toggles membership, and both the row state and the server must
        // follow.
        row(list, find(list, "长宁羽毛球")).findViewById(R.id.checkbox).performClick();
        waitFor(() -> state(list, "长宁羽毛球") == 1);
        assertTrue(isMember(c, me));

        join.findViewById(R.id.tipText).performClick();
        AllCircleActivity all = next(join, AllCircleActivity.class);
        MoreListView allList = all.findViewById(R.id.listView);
        waitFor(() -> find(allList, "长宁羽毛球") >= 0);
        // The all-circles list shows the state just set on the join screen.
        assertEquals(1, state(allList, "长宁羽毛球"));
        row(allList, find(allList, "长宁羽毛球")).findViewById(R.id.checkbox).performClick();
        // Leaving from the all-circles list also updates the join screen's list, still open behind
        // it.
        waitFor(() -> state(list, "长宁羽毛球") == 0 && state(allList, "长宁羽毛球") == 0);
        assertFalse(isMember(c, me));

        // The card opens circle creation and closes the all-circles screen.
        all.findViewById(R.id.cardView).performClick();
        started(all, CreateCircleActivity.class);
        assertTrue(all.isFinishing());
    }

    @Test
    public void circleDetailJoinsAMemberWhoIsNotTheOwnerGetsNoManageCircleAndQuits() {
        String c = circle(person("13977100007", "郑爽"), "普陀摄影社");
        String me = person("13977100008", "王磊");
        login("13977100008");
        CircleDetailActivity detail = open(CircleDetailActivity.class, "circle_id", c);
        TextView state = detail.findViewById(R.id.circleStateText);
        // The count holds only the owner at this point.
        waitFor(() -> shows(detail, "查看所有成员（1）"));
        assertTrue(shows(detail, "郑爽") && shows(detail, "加入圈子"));
        // Publishing is hidden from a non-member and shown once joined.
        assertEquals(View.GONE, detail.findViewById(R.id.publishBtn).getVisibility());
        state.performClick();
        waitFor(() -> "加入圈子成功".equals(toast()));
        assertEquals("退出圈子", state.getText().toString());
        // A member who is not the owner is offered quit, not manage.
        assertFalse(shows(detail, "管理圈子"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.publishBtn).getVisibility());
        assertTrue(isMember(c, me));

        detail.findViewById(R.id.userLyt).performClick();
        FriendDetailActivity owner = next(detail, FriendDetailActivity.class);
        waitFor(() -> shows(owner, "郑爽"));
        right(detail, "rightImg1");
        assertEquals("普陀摄影社", started(detail, ShareActivity.class).getStringExtra("title"));

        state.performClick();
        waitFor(() -> "退出圈子成功".equals(toast()));
        assertFalse(isMember(c, me));
        assertEquals("加入圈子", state.getText().toString());
    }

    @Test
    public void loggingInFromCircleDetailKnowsTheOwnerAndAMember() {
        String c = circle(person("13977100011", "韩梅"), "杨浦读书会");
        member(c, person("13977100012", "李雷"));
        // Two guest screens on the same circle, each of which sends its user to log in on join.
        CircleDetailActivity byOwner = open(CircleDetailActivity.class, "circle_id", c);
        CircleDetailActivity byMember = open(CircleDetailActivity.class, "circle_id", c);
        waitFor(() -> shows(byOwner, "杨浦读书会") && shows(byMember, "杨浦读书会"));
        assertTrue(shows(byOwner, "加入圈子") && shows(byMember, "加入圈子"));
        byOwner.findViewById(R.id.circleStateText).performClick();
        byMember.findViewById(R.id.circleStateText).performClick();
        IntentForResult ownerLogin = forResult(byOwner);
        IntentForResult memberLogin = forResult(byMember);
        assertEquals(2001, ownerLogin.requestCode);

        login("13977100011");
        shadowOf(byOwner).receiveResult(ownerLogin.intent, Activity.RESULT_OK, null);
        // On the login result, the owner goes straight to managing the circle, with its two
        // members counted.
        assertEquals(2, started(byOwner, CircleManagerActivity.class).getIntExtra("memberCnt", 0));

        login("13977100012");
        // The member is offered quit, and no loading dialog is left open.
        shadowOf(byMember).receiveResult(memberLogin.intent, Activity.RESULT_OK, null);
        waitFor(() -> shows(byMember, "退出圈子"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void createCircleRefusesMissingFieldsThenCreatesItWithItsCover() {
        String me = person("13977100013", "蒋欣");
        login("13977100013");
        CreateCircleActivity create = open(CreateCircleActivity.class);
        // Each refusal is local and read at once: area first, then a title of at least 2 and
        // content of at least 5 characters.
        right(create, "rightBtn");
        assertEquals("请选择区域和板块", toast());
        create.findViewById(R.id.addressLyt).performClick();
        IntentForResult plate = forResult(create);
        assertEquals(FilterPlateActivity.class.getName(), plate.intent.getComponent().getClassName());
        // The plate picker returns a code and a name for both levels, and the screen shows the
        // names joined by a full-width bar.
        shadowOf(create).receiveResult(plate.intent, Activity.RESULT_OK, new Intent().putExtra("code1", "0104")
                .putExtra("name1", "长宁").putExtra("code2", "010401").putExtra("name2", "中山公园"));
        assertTrue(shows(create, "长宁｜中山公园"));
        EditText title = create.findViewById(R.id.titleEdit);
        EditText content = create.findViewById(R.id.contentEdit);
        title.setText("狗");
        right(create, "rightBtn");
        assertEquals("标题至少2个字哦", toast());
        title.setText("中山公园遛狗群");
        content.setText("周末遛狗");
        right(create, "rightBtn");
        assertEquals("内容至少5个字哦", toast());
        content.setText("周末一起在公园遛狗");
        // a cover gone from the album fails to upload, then deleted in the viewer, is gone again
        create.findViewById(R.id.mianImg).performClick();
        shadowOf(create).receiveResult(picture(create, 1).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(create.getCacheDir(), "gone.png"))));
        right(create, "rightBtn");
        waitFor(() -> "图片读取失败".equals(toast()));
        // The failed upload must close its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        create.findViewById(R.id.mianImg).performClick();
        IntentForResult browse = forResult(create);
        UploadBrowserImageActivity browser = screen(browse.intent, UploadBrowserImageActivity.class);
        // rightImg1 in the viewer deletes the picture and finishes the viewer.
        right(browser, "rightImg1");
        assertTrue(browser.isFinishing());
        // the pager is laid out again while the viewer closes
        ViewGroup pages = browser.findViewById(R.id.parentLay);
        pages.getChildAt(pages.getChildCount() - 1).requestLayout();
        waitFor(() -> !pages.isLayoutRequested());
        shadowOf(create).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        right(create, "rightBtn");
        // With the deleted cover gone, saving asks for a cover again.
        assertEquals("请添加圈子封面图片", toast());

        create.findViewById(R.id.mianImg).performClick();
        picture(create, 0);
        right(create, "rightBtn");
        waitFor(() -> "创建圈子成功".equals(toast()));
        assertTrue(create.isFinishing());
        // The stored row must hold the plate name and an uploaded .png cover, and the creator must
        // be a member.
        JsonObject circle = stored("circles", "title", "中山公园遛狗群");
        assertEquals("中山公园", circle.get("scope_name").getAsString());
        assertTrue(circle.get("main_url").getAsString().endsWith(".png"));
        assertTrue(isMember(circle.get("id").getAsString(), me));
        CircleDetailActivity detail = open(CircleDetailActivity.class, "circle_id", circle.get("id").getAsString());
        // The creator owns the circle, so the detail screen offers manage.
        waitFor(() -> shows(detail, "管理圈子"));
    }

    @Test
    public void choosingACircleForANewTopicNeedsOneSelected() {
        String c = circle(person("13977100014", "沈腾"), "沈腾的话剧社");
        login("13977100014");
        ChoiceCircleActivity choice = open(ChoiceCircleActivity.class);
        MoreScrollListView list = choice.findViewById(R.id.listView);
        waitFor(() -> find(list, "沈腾的话剧社") >= 0);
        // Confirming with no circle selected is refused. A selected row passes its id and whole
        // CircleRel to topic creation.
        right(choice, "rightBtn");
        assertEquals("请先选择圈子", toast());
        row(list, find(list, "沈腾的话剧社")).performClick();
        right(choice, "rightBtn");
        Intent topic = started(choice, CreateTopicActivity.class);
        assertEquals(c, topic.getStringExtra("circle_id"));
        assertEquals("沈腾的话剧社", ((CircleRel) topic.getSerializableExtra("circle")).getTitle());
    }

    @Test
    public void manageCircleRemovesAMemberRefusesATooShortNoticeSendsOneAndDeletesATopic() {
        String c = circle(person("13977100015", "马丽"), "马丽的瑜伽馆");
        String guest = person("13977100016", "艾伦");
        member(c, guest);
        topic(c, guest, "瑜伽垫推荐");
        login("13977100015");
        CircleDetailActivity detail = open(CircleDetailActivity.class, "circle_id", c);
        waitFor(() -> shows(detail, "管理圈子"));
        detail.findViewById(R.id.circleStateText).performClick();
        CircleManagerActivity manager = next(detail, CircleManagerActivity.class);
        MoreGridView members = manager.findViewById(R.id.gridview);
        MoreListView topics = manager.findViewById(R.id.listView);
        waitFor(() -> find(members, "艾伦") >= 0 && find(topics, "瑜伽垫推荐") >= 0);
        assertTrue(shows(manager, "成员（2）") && shows(manager, "话题（1）"));

        // The remove-member cell is tapped before the member, and the deletion is then confirmed.
        tap(members, "移出成员");
        tap(members, "艾伦");
        confirm();
        waitFor(() -> "删除成功".equals(toast()));
        assertFalse(isMember(c, guest));
        // -1 means find no longer sees the member in the grid.
        assertEquals(-1, find(members, "艾伦"));
        waitFor(() -> shows(manager, "成员（1）"));

        EditText notice = manager.findViewById(R.id.replyEdit);
        notice.setText("好");
        manager.findViewById(R.id.sendReplyBtn).performClick();
        // A one-character notice is refused locally; two characters is the minimum.
        assertEquals("至少2个字哦", toast());
        notice.setText("周六停课一次");
        manager.findViewById(R.id.sendReplyBtn).performClick();
        waitFor(() -> "发送成功".equals(toast()));
        assertEquals("周六停课一次", stored("circle_notices", "circle_id", c).get("content").getAsString());

        int position = find(topics, "瑜伽垫推荐");
        // The long-press listener is called directly with the row's view and position, and it asks
        // to delete the topic.
        topics.getOnItemLongClickListener().onItemLongClick(topics, row(topics, position), position, position);
        confirm();
        waitFor(() -> "删除帖子成功".equals(toast()));
        assertNull(stored("topics", "title", "瑜伽垫推荐"));
        waitFor(() -> shows(manager, "话题（0）"));

        // turned, the manager still stops the topics' pull-to-refresh while its pages are dragged
        CircleManagerActivity turned = Robolectric.buildActivity(CircleManagerActivity.class, manager.getIntent())
                .setup().recreate().get();
        ViewPager pager = turned.findViewById(R.id.viewpager);
        waitFor(() -> !pager.isLayoutRequested());
        // A fake drag starts a page drag without touch events, and the pull-to-refresh must be
        // disabled during it.
        pager.beginFakeDrag();
        assertFalse(turned.findViewById(R.id.swipeRefresh).isEnabled());
    }

    @Test
    public void membersLeadToAFriendsPageWhoIsInvitedToACircle() {
        // The owner has two circles: the friend joins one, and the other is left free for the
        // invite.
        String owner = person("13977100017", "岳云鹏");
        String c = circle(owner, "相声茶馆");
        String friend = person("13977100018", "孙越");
        member(c, friend);
        topic(c, friend, "茶馆新节目");
        String dinner = circle(owner, "岳云鹏的饭局");
        login("13977100017");
        MemberActivity members = open(MemberActivity.class, "circle_id", c);
        MoreGridView grid = members.findViewById(R.id.gridview);
        waitFor(() -> find(grid, "孙越") >= 0);
        tap(grid, "孙越");
        FriendDetailActivity page = next(members, FriendDetailActivity.class);
        MoreScrollListView topics = page.findViewById(R.id.listView);
        waitFor(() -> shows(page, "孙越") && find(topics, "茶馆新节目") >= 0);
        // A member's page lists the topics that member posted.
        assertTrue(shows(page, "TA发表的话题"));

        page.findViewById(R.id.inviteBtn).performClick();
        InviteFriendActivity invite = next(page, InviteFriendActivity.class);
        MoreListView circles = invite.findViewById(R.id.listView);
        waitFor(() -> find(circles, "岳云鹏的饭局") >= 0);
        invite.findViewById(R.id.inviteBtn).performClick();
        // Inviting with no circle chosen is refused.
        assertEquals("请先选择邀请的圈子", toast());
        tap(circles, "岳云鹏的饭局");
        invite.findViewById(R.id.inviteBtn).performClick();
        waitFor(() -> "邀请成功".equals(toast()) && invite.isFinishing());
        // The invite row records the chosen circle against the friend.
        assertEquals(dinner, stored("circle_invites", "user_id", friend).get("circle_id").getAsString());

        FriendDetailActivity own = open(FriendDetailActivity.class, "friend_id", owner);
        // The owner's own page uses a different topics heading and shows an empty message.
        waitFor(() -> shows(own, "没有参与任何话题") && shows(own, "参与的话题"));
        // An unknown id shows a toast, and tapping the avatar afterwards opens nothing.
        FriendDetailActivity gone = open(FriendDetailActivity.class, "friend_id", "0");
        waitFor(() -> "用户不存在".equals(toast()));
        gone.findViewById(R.id.avatarImg).performClick();
        assertNull(shadowOf(gone).getNextStartedActivity());
    }
}
