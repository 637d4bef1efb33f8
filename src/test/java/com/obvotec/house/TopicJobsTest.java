package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvotec.house.activities.ChoiceCircleActivity;
import com.obvotec.house.activities.CircleDetailActivity;
import com.obvotec.house.activities.CreateTopicActivity;
import com.obvotec.house.activities.FriendDetailActivity;
import com.obvotec.house.activities.ImageBrowserActivity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.MyRepliesActivity;
import com.obvotec.house.activities.ShareActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.TopicDetailActivity;
import com.obvotec.house.activities.UploadBrowserImageActivity;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.image.ImageGridActivity;
import com.obvotec.house.views.image.ImageItem;
import com.pelnolin.framework.views.MoreScrollListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Topic jobs: hot and new topics, topic detail and replies, new topics with photos, my replies. */
public class TopicJobsTest extends CircleTestBase {

    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.replyEdit)).setText(text);
        screen.findViewById(R.id.sendReplyBtn).performClick();
    }

    @Test
    public void hotAndNewTopicsRefreshOpenTopicsAndAskGuestsToLogInToPostOrReadReplies() {
        String author = person("13977200001", "宋佳");
        String c = circle(author, "宋佳的电影圈");
        View tab = circleTab();
        ListView hot = page(0).findViewById(R.id.hotListView);
        ListView fresh = page(0).findViewById(R.id.listView);
        waitFor(() -> fresh.getAdapter().getCount() > 0);
        assertTrue(hot.getAdapter().getCount() > 0);
        String t = topic(c, author, "周末看电影");
        ((SwipeRefreshLayout.OnRefreshListener) tabPage(0)).onRefresh();
        // A pull-to-refresh must bring the topic just added to the top of the new list.
        waitFor(() -> find(fresh, "周末看电影") == 0);
        tap(fresh, "周末看电影");
        assertEquals(t, started(main, TopicDetailActivity.class).getStringExtra("post_id"));

        tab.findViewById(R.id.publishBtn).performClick();
        // A guest's tap opens the login for a result; forResult also removes it from the started
        // list.
        IntentForResult publish = forResult(main);
        tab.findViewById(R.id.replyBtn).performClick();
        IntentForResult replies = forResult(main);
        assertEquals(LoginActivity.class.getName(), publish.intent.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), replies.intent.getComponent().getClassName());
        login("13977200001");
        // the two logins come back to the circle tab under their own codes
        android.support.v4.app.Fragment friend = main.getSupportFragmentManager().findFragmentById(R.id.fragFriend);
        // The support library puts the fragment's index in the upper 16 bits of a request code it
        // starts, so only the low 16 bits are the fragment's own code.
        assertEquals(3031, publish.requestCode & 0xffff);
        // Passes the result straight to the fragment with its own code, so the fragment can
        // continue after the login.
        friend.onActivityResult(3031, Activity.RESULT_OK, null);
        ChoiceCircleActivity choice = next(main, ChoiceCircleActivity.class);
        assertEquals(3032, replies.requestCode & 0xffff);
        friend.onActivityResult(3032, Activity.RESULT_OK, null);
        started(main, MyRepliesActivity.class);

        // a topic posted from the tab is on top of the tab's new list on return
        ListView circles = choice.findViewById(R.id.listView);
        waitFor(() -> find(circles, "宋佳的电影圈") >= 0);
        row(circles, find(circles, "宋佳的电影圈")).performClick();
        // A circle must be picked before the right button moves on to the topic form.
        right(choice, "rightBtn");
        CreateTopicActivity create = next(choice, CreateTopicActivity.class);
        ((EditText) create.findViewById(R.id.titleEdit)).setText("周日看首映");
        ((EditText) create.findViewById(R.id.contentEdit)).setText("周日一起去看首映");
        right(create, "rightBtn");
        // A successful post leads back to the main screen.
        started(create, TMainActivity.class);
        // Pausing and resuming the main screen makes the tab reload, and the new topic must then
        // be at position 0.
        mainScreen.pause().resume();
        waitFor(() -> find(fresh, "周日看首映") == 0);
    }

    @Test
    public void newTopicsPagedToTheEndStayShownAndAReloadStartsFromTheNewest() {
        String author = person("13977200011", "徐峥");
        String c = circle(author, "徐峥的读书会");
        // Times are in seconds: topic i gets now - 40 + i, so topic 39 is the newest and topic 0
        // the oldest.
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> others;
        // The server answers from other threads, so its rows are changed only while holding its
        // lock.
        synchronized (server) {
            // The other topics are set aside here and put back in the finally block, because later
            // tests share this server.
            others = new ArrayList<>(server.rows("topics"));
            for (int i = 0; i < 40; i++) {
                stored("topics", "id", topic(c, author, "读书第" + i + "期")).addProperty("update_time", now - 40 + i);
            }
            // the list holds these 40 alone
            server.rows("topics").removeAll(others);
        }
        try {
            circleTab();
            MoreScrollListView fresh = page(0).findViewById(R.id.listView);
            // The first page shows the newest topic at the top.
            waitFor(() -> find(fresh, "读书第39期") == 0);
            fresh.onScrollBottom();
            // One scroll to the bottom loads the second page; two pages of 20 hold all 40.
            waitFor(() -> fresh.getAdapter().getCount() == 40);
            assertEquals(39, find(fresh, "读书第0期"));
            // the third page is empty
            fresh.onScrollBottom();
            // The empty third page adds no rows and leaves the list and its layout shown.
            answered();
            assertEquals(40, fresh.getAdapter().getCount());
            assertEquals(View.VISIBLE, page(0).findViewById(R.id.newLyt).getVisibility());

            // After a new topic, the broadcast and the resume reload the list from the newest: one
            // page of 20 with topic 40 on top.
            topic(c, author, "读书第40期");
            main.sendBroadcast(new Intent(ObvoTec.ACTION_CIRCLE_STATE));
            waitFor(() -> true);
            mainScreen.pause().resume();
            waitFor(() -> find(fresh, "读书第40期") == 0);
            assertEquals(20, fresh.getAdapter().getCount());
        } finally {
            synchronized (server) {
                server.rows("topics").addAll(others);
            }
        }
    }

    @Test
    public void topicDetailLetsANonMemberJoinThenTakesRepliesToTheTopicAndToAReply() {
        String author = person("13977200002", "黄渤");
        String c = circle(author, "青岛啤酒圈");
        String t = topic(c, author, "啤酒节攻略");
        String me = person("13977200003", "徐峥");
        login("13977200003");
        TopicDetailActivity detail = open(TopicDetailActivity.class, "post_id", t, "circle_id", c);
        waitFor(() -> shows(detail, "啤酒节攻略") && shows(detail, "全部回复（0）"));
        // A non-member gets no reply box until joining the circle.
        assertEquals(View.GONE, detail.findViewById(R.id.replyLyt).getVisibility());
        detail.findViewById(R.id.joinedBtn).performClick();
        waitFor(() -> detail.findViewById(R.id.replyLyt).getVisibility() == View.VISIBLE);
        assertTrue(isMember(c, me));

        ListView replies = detail.findViewById(R.id.listView);
        send(detail, "好攻略");
        waitFor(() -> "回复成功".equals(toast()) && find(replies, "好攻略") == 0);
        assertTrue(shows(detail, "全部回复（1）"));
        // Tapping a reply's button aims the next reply at that reply's author, so its parent_id is
        // the first reply's id.
        row(replies, 0).findViewById(R.id.replyBtn).performClick();
        assertEquals("回复徐峥：", ((EditText) detail.findViewById(R.id.replyEdit)).getHint().toString());
        send(detail, "补充一下时间");
        // The reply to a reply shows below it, at position 1.
        waitFor(() -> find(replies, "补充一下时间") == 1);
        assertEquals(stored("replies", "reply_content", "好攻略").get("id"),
                stored("replies", "reply_content", "补充一下时间").get("parent_id"));
        row(replies, 1).findViewById(R.id.quoteContent).performClick();

        right(detail, "rightImg1");
        started(detail, ShareActivity.class);
        detail.findViewById(R.id.userLyt).performClick();
        assertEquals(author, started(detail, FriendDetailActivity.class).getStringExtra("friend_id"));
    }

    @Test
    public void aReplyShorterThanTwoCharactersIsRefused() {
        login("13977000001");
        // Post 2 in circle 3 is one of the server's own rows, not one made by this test.
        TopicDetailActivity detail = open(TopicDetailActivity.class, "post_id", "2", "circle_id", "3");
        waitFor(() -> shows(detail, "周末聚餐"));
        // The text is three characters with its spaces but is still refused, so the length is
        // counted without them.
        send(detail, " 好 ");
        assertEquals("至少回复2个字哦", toast());
        // Runs the looper first, so any request that was sent would have reached the server before
        // the check.
        waitFor(() -> true);
        assertNull(stored("replies", "reply_content", " 好 "));
    }

    @Test
    public void aTopicWithTwoPhotosShowsTwoImagesInItsDetail() {
        String c = circle(person("13977200012", "刘涛"), "刘涛的花园");
        // The topic's author is the circle's owner, read from the stored circle.
        String t = topic(c, stored("circles", "id", c).get("customer_id").getAsString(), "月季开了");
        JsonArray urls = new JsonArray();
        urls.add("http://img.housing.example/circle/img/901.png");
        urls.add("http://img.housing.example/circle/img/902.png");
        stored("topics", "id", t).add("image_urls", urls);
        TopicDetailActivity detail = open(TopicDetailActivity.class, "post_id", t, "circle_id", c);
        GridView images = detail.findViewById(R.id.gridView);
        waitFor(() -> images.getVisibility() == View.VISIBLE);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping the second image opens the browser at index 1 with both urls.
        images.performItemClick(row(images, 1), 1, 1);
        Intent browse = started(detail, ImageBrowserActivity.class);
        assertEquals(1, browse.getIntExtra("imgIndex", 0));
        assertEquals(2, browse.getStringArrayExtra("imgUrls").length);
    }

    @Test
    public void deletingATopicRemovesItFromItsCircle() {
        String me = person("13977200006", "雷佳音");
        String c = circle(me, "雷佳音的饭团");
        String t = topic(c, me, "火锅局");
        login("13977200006");
        CircleDetailActivity circleScreen = open(CircleDetailActivity.class, "circle_id", c);
        ListView topics = circleScreen.findViewById(R.id.listView);
        waitFor(() -> find(topics, "火锅局") >= 0);
        tap(topics, "火锅局");
        // Opened for a result, so the circle screen can drop the topic when the detail returns.
        IntentForResult open = forResult(circleScreen);
        TopicDetailActivity detail = screen(open.intent, TopicDetailActivity.class);
        // The delete button is added only after the detail has loaded; waits for it.
        waitFor(() -> ((com.obvotec.house.views.TopLayoutView) detail.findViewById(R.id.topLayout))
                .getRightByTag("rightImg2") != null);
        right(detail, "rightImg2");
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("删除帖子成功", toast());
        assertNull(stored("topics", "id", t));
        // The detail's result is handed back by hand; the two screens were built separately.
        shadowOf(circleScreen).receiveResult(open.intent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        // The topic leaves the circle's list without a reload.
        assertEquals(-1, find(topics, "火锅局"));
        CircleDetailActivity again = open(CircleDetailActivity.class, "circle_id", c);
        // A freshly opened circle screen counts zero topics.
        waitFor(() -> shows(again, "全部话题（0）"));
    }

    @Test
    public void newTopicTakesPhotosFromCameraAndAlbumDropsOneAndShowsInItsCircleAndTheNewList() {
        String c = circle(person("13977200007", "周迅"), "周迅的旅行团");
        login("13977200007");
        CircleDetailActivity circleScreen = open(CircleDetailActivity.class, "circle_id", c);
        waitFor(() -> circleScreen.findViewById(R.id.publishBtn).getVisibility() == View.VISIBLE);
        circleScreen.findViewById(R.id.publishBtn).performClick();
        IntentForResult publish = forResult(circleScreen);
        CreateTopicActivity create = screen(publish.intent, CreateTopicActivity.class);
        EditText title = create.findViewById(R.id.titleEdit);
        EditText content = create.findViewById(R.id.contentEdit);
        // Titles need at least 2 characters and contents at least 5; both are refused before any
        // request.
        title.setText("云");
        right(create, "rightBtn");
        assertEquals("标题至少2个字哦", toast());
        title.setText("云南徒步");
        content.setText("一起去");
        right(create, "rightBtn");
        assertEquals("内容至少5个字哦", toast());
        content.setText("五月一起去云南徒步");

        create.findViewById(R.id.mianImg).performClick();
        picture(create, 0);
        GridView grid = create.findViewById(R.id.gridView);
        // With one photo in, position 1 of the grid is the add cell.
        grid.performItemClick(row(grid, 1), 1, 1);
        IntentForResult album = picture(create, 1);
        assertEquals(ImageGridActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(7, album.intent.getIntExtra("image_count", 0));
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[] { "b.png", "c.png", "d.png" }) {
            picked.add(new ImageItem(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), name)).getPath()));
        }
        // the third photo is gone from the album before posting: the upload fails and can be tried again
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.png").delete();
        shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        // Four photos (the camera one plus b, c and d) and the add cell at the end make 5.
        assertEquals(5, grid.getAdapter().getCount());
        right(create, "rightBtn");
        // The upload fails because c.png no longer exists.
        waitFor(() -> "上传失败,网络异常".equals(toast()));
        // Lets every pending request finish before the grid is changed.
        answered();

        // the browser drops the second photo, then the one it shows next (the third)
        grid.performItemClick(row(grid, 1), 1, 1);
        IntentForResult browse = forResult(create);
        UploadBrowserImageActivity browser = screen(browse.intent, UploadBrowserImageActivity.class);
        right(browser, "rightImg1");
        // "2/3" shows the photo after the dropped one, at position 2 of the 3 left.
        waitFor(() -> shows(browser, "2/3"));
        right(browser, "rightImg1");
        waitFor(() -> shows(browser, "2/2"));
        browser.findViewById(R.id.back).performClick();
        shadowOf(create).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // Two photos are left (the camera one and d) plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(((ImageBean) grid.getAdapter().getItem(1)).getFilePath().endsWith("d.png"));

        right(create, "rightBtn");
        waitFor(() -> "发表话题成功".equals(toast()));
        JsonObject topic = stored("topics", "title", "云南徒步");
        // The topic holds one url for each photo left.
        assertEquals(2, topic.getAsJsonArray("image_urls").size());
        shadowOf(circleScreen).receiveResult(publish.intent, shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
        ListView topics = circleScreen.findViewById(R.id.listView);
        assertEquals(0, find(topics, "云南徒步"));
        assertEquals(2, ((TopicRel) topics.getAdapter().getItem(0)).getImage_urls().length);
        // update_time is in seconds and must be within 60 s of now.
        assertEquals(System.currentTimeMillis() / 1000, ((TopicRel) topics.getAdapter().getItem(0)).getUpdate_time(), 60);

        circleTab();
        ListView fresh = page(0).findViewById(R.id.listView);
        waitFor(() -> find(fresh, "云南徒步") == 0);
        // The new list shows the topic's first uploaded image as its main image.
        assertEquals(topic.getAsJsonArray("image_urls").get(0).getAsString(),
                ((TopicRel) fresh.getAdapter().getItem(0)).getMain_url());
    }

    @Test
    public void postingAgainAfterARefusalSendsTheImagesAlreadyUploaded() {
        String me = person("13977200008", "倪妮");
        String c = circle(person("13977200009", "井柏然"), "井柏然的乐队");
        // The membership row is kept so it can be removed after the photo is chosen.
        JsonObject membership = member(c, me);
        login("13977200008");
        CreateTopicActivity create = open(CreateTopicActivity.class, "circle_id", c);
        ((EditText) create.findViewById(R.id.titleEdit)).setText("招募鼓手");
        ((EditText) create.findViewById(R.id.contentEdit)).setText("每周六晚上排练");
        create.findViewById(R.id.mianImg).performClick();
        picture(create, 0);
        synchronized (server) {
            server.rows("circle_members").remove(membership);
        }
        // Without the membership the post is refused after the photo has been chosen.
        right(create, "rightBtn");
        waitFor(() -> "请先加入圈子".equals(toast()));
        member(c, me);
        right(create, "rightBtn");
        waitFor(() -> "发表话题成功".equals(toast()));
        // After the second try the topic still holds exactly one url for its one photo.
        assertEquals(1, stored("topics", "title", "招募鼓手").getAsJsonArray("image_urls").size());
    }

    @Test
    public void myRepliesAnswersAReplyOpensItsTopicAndEmptiesWhenTheyAreGone() {
        String me = person("13977200010", "邓超");
        String c = circle(me, "邓超的跑团");
        String t = topic(c, me, "晨跑打卡");
        String fan = person("13977200011", "鹿晗");
        member(c, fan);
        for (String text : new String[] { "明天我也来", "几点集合", "带上水" }) {
            add("replies", "post_id", t, "customer_id", fan, "to_customer_id", me, "reply_content", text, "parent_id", "")
                    .addProperty("reply_position", 1);
        }
        login("13977200010");
        circleTab().findViewById(R.id.replyBtn).performClick();
        MyRepliesActivity replies = next(main, MyRepliesActivity.class);
        ListView list = replies.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        int first = find(list, "明天我也来");
        assertTrue(texts(row(list, first)).contains("邓超：晨跑打卡"));
        // Tapping a row itself opens nothing and shows no reply box; only the row's reply button
        // does.
        list.performItemClick(row(list, 1), 1, 1);
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(View.GONE, replies.findViewById(R.id.replyLyt).getVisibility());
        assertNull(shadowOf(replies).getNextStartedActivity());

        row(list, first).findViewById(R.id.replyBtn).performClick();
        assertEquals(View.VISIBLE, replies.findViewById(R.id.replyLyt).getVisibility());
        send(replies, "早上七点");
        // The new reply shows as the fourth row, at position 3.
        waitFor(() -> "回复成功".equals(toast()) && find(list, "早上七点") == 3);
        // The answer is addressed to the fan who wrote the reply.
        assertEquals(fan, stored("replies", "reply_content", "早上七点").get("to_customer_id").getAsString());
        row(list, first).findViewById(R.id.quoteContent).performClick();
        assertEquals(t, started(replies, TopicDetailActivity.class).getStringExtra("post_id"));

        // Removes the topic and all its replies together, so the refresh must show an empty list.
        synchronized (server) {
            server.rows("topics").remove(stored("topics", "id", t));
            server.rows("replies").removeIf(reply -> reply.get("post_id").getAsString().equals(t));
        }
        ((SwipeRefreshLayout.OnRefreshListener) replies).onRefresh();
        waitFor(() -> list.getCount() == 0);
    }
}
