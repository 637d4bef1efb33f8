package com.obvotec.house;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvotec.house.activities.TMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers of the circle and topic tests: people, circles and topics stored on the server, list rows, photos. */
public abstract class CircleTestBase extends ServerTest {

    /**
     * Set by circleTab; stays null until a test calls it.
     */
    ActivityController<TMainActivity> mainScreen;
    TMainActivity main;

    /** The main screen on its circle tab (once its pages are made); returns the tab's view. */
    View circleTab() {
        // setup() takes the activity through create, start and resume before the tab is clicked.
        mainScreen = Robolectric.buildActivity(TMainActivity.class).setup();
        main = mainScreen.get();
        main.findViewById(R.id.friendLyt).performClick();
        // The tab's pager adds its pages after the click. Waiting for page 1 makes sure both pages
        // exist before tests look them up.
        waitFor(() -> page(1) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragFriend).getView();
    }

    /** Page 0 (hot and new topics) or 1 (joined circles) of the circle tab. */
    Fragment tabPage(int index) {
        // This is the tag that FragmentPagerAdapter gives its pages. If the pager's id or adapter
        // type changes, every lookup returns null.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragFriend).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /**
     * Null while the page is not made yet, so waitFor can poll it without a null check of its own.
     */
    View page(int index) {
        return tabPage(index) == null ? null : tabPage(index).getView();
    }

    static void confirm() {
        // Taps the positive button of the newest dialog, so it must be the one the test just
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** A stored row of the server's list whose field has the value, or null. */
    static JsonObject stored(String list, String field, String value) {
        // Rows are read under the server's lock. HouseTest holds the same lock to hold back the
        // server's answers.
        synchronized (server) {
            // Rows without the field are skipped, values are compared as strings, and only the
            // first match is returned.
            return server.rows(list).stream().filter(row -> row.has(field) && row.get(field).getAsString()
                    .equals(value)).findFirst().orElse(null);
        }
    }

    /**
     * The pairs alternate name and value; an odd count throws at pairs[i + 1]. Each value is
     * stored as String.valueOf, so 1 becomes "1".
     */
    static JsonObject add(String list, Object... pairs) {
        synchronized (server) {
            JsonObject row = new JsonObject();
            // The id comes from server.nextId for that list.
            row.addProperty("id", server.nextId(list));
            // The times are in seconds, for example 1700000000123 ms becomes 1700000000. Both
            // times come from the same clock.
            row.addProperty("create_time", System.currentTimeMillis() / 1000);
            row.addProperty("update_time", System.currentTimeMillis() / 1000);
            for (int i = 0; i < pairs.length; i += 2) {
                row.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
            server.rows(list).add(row);
            return row;
        }
    }

    /** A person with a complete profile (as the profile screen leaves it) stored on the server; returns the id. */
    static String person(String phone, String name) {
        // The phone is the key: an existing person is reused and the name passed in is then
        // ignored.
        JsonObject user = stored("users", "phoneNumber", phone);
        if (user == null) {
            user = add("users", "name", name, "phoneNumber", phone, "sex", "1", "age_type_no", "0902", "job_type_no", "1801", "const_type_no", "1705", "describe", "爱干净");
            // Added as a number after add(), because add() stores only strings.
            user.addProperty("house_state", 0);
        }
        return user.get("id").getAsString();
    }

    /** A circle owned by the person, who is its first member; returns its id. */
    static String circle(String ownerId, String title) {
        String id = add("circles", "customer_id", ownerId, "title", title, "describe", title + "的圈子",
                "city_name", "上海", "region_name", "静安", "scope_name", "静安寺", "main_url", "").get("id").getAsString();
        // The owner is the first member, at level 1; member() gives everyone else level 0.
        member(id, ownerId).addProperty("user_level", 1);
        return id;
    }

    static JsonObject member(String circleId, String userId) {
        JsonObject m = add("circle_members", "circle_id", circleId, "customer_id", userId);
        m.addProperty("user_level", 0);
        return m;
    }

    static String topic(String circleId, String authorId, String title) {
        JsonObject topic = add("topics", "circle_id", circleId, "customer_id", authorId, "title", title, "describe",
                title + "，详情请回复", "main_url", "");
        // A JSON array, which add() cannot make because it stores only strings.
        topic.add("image_urls", new JsonArray());
        return topic.get("id").getAsString();
    }

    static boolean isMember(String circleId, String userId) {
        synchronized (server) {
            return server.rows("circle_members").stream().anyMatch(m -> m.get("circle_id").getAsString()
                    .equals(circleId) && m.get("customer_id").getAsString().equals(userId));
        }
    }

    /** The position of the first row that shows the text, or -1. */
    static int find(AdapterView<? extends ListAdapter> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches only if one of its texts equals the text exactly.
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void tap(AdapterView<? extends ListAdapter> list, String text) {
        int position = find(list, text);
        // Clicks with the row's view, position and adapter id, as a real tap reports them.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** Picks "拍照" (0) or "相册" (1) in the picture dialog; answers the camera with a real file. */
    static IntentForResult picture(Activity screen, int which) {
        // 0 and 1 are item positions in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        IntentForResult request = forResult(screen);
        if (which == 0) {
            // The screen chooses where the camera writes, through EXTRA_OUTPUT. A real picture is
            // written there so the screen finds a readable file.
            photo(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            // The data is null because the camera hands back the file, not an intent. For the
            // album, nothing is answered; the caller gets the request and answers it itself.
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        return request;
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The extras alternate name and value; an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A small real picture file, as the camera or the album leaves one. */
    static File photo(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 opaque bitmap saved as PNG is enough for code that decodes or uploads the
            // file.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3388CC);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Wrapped as unchecked so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Taps the view that the screen's title bar carries on its right with the tag. */
    static void right(Activity activity, String tag) {
        ((com.obvotec.house.views.TopLayoutView) activity.findViewById(R.id.topLayout)).getRightByTag(tag).performClick();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
