package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Helpers of the circle and topic tests: people, circles and topics stored on the server, list rows, photos. */
public abstract class CircleTestBase extends ServerTest {

    /** A stored row of the server's list whose field has the value, or null. */
    static JsonObject stored(String list, String field, String value) {
        synchronized (server) {
            for (JsonObject row : server.rows(list)) {
                if (row.has(field) && row.get(field).getAsString().equals(value)) {
                    return row;
                }
            }
            return null;
        }
    }

    static JsonObject add(String list, Object... pairs) {
        synchronized (server) {
            JsonObject row = new JsonObject();
            row.addProperty("id", server.nextId(list));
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
        JsonObject user = stored("users", "phoneNumber", phone);
        if (user == null) {
            user = add("users", "name", name, "phoneNumber", phone, "sex", "1", "gender", "1", "avatar", "",
                    "age_type_no", "0902", "job_type_no", "1801", "const_type_no", "1705", "describe", "爱干净，作息规律");
            user.addProperty("house_state", 0);
        }
        return user.get("id").getAsString();
    }

    /** A circle owned by the person, who is its first member; returns its id. */
    static String circle(String ownerId, String title) {
        String id = add("circles", "customer_id", ownerId, "title", title, "describe", title + "的圈子",
                "city_name", "上海", "region_name", "静安", "scope_name", "静安寺", "main_url", "").get("id").getAsString();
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
        topic.add("image_urls", new JsonArray());
        return topic.get("id").getAsString();
    }

    static boolean isMember(String circleId, String userId) {
        synchronized (server) {
            for (JsonObject m : server.rows("circle_members")) {
                if (m.get("circle_id").getAsString().equals(circleId) && m.get("customer_id").getAsString().equals(userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The row view of a list position, as its adapter shows it. */
    static View row(AdapterView<? extends ListAdapter> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row that shows the text, or -1. */
    static int find(AdapterView<? extends ListAdapter> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void tap(AdapterView<? extends ListAdapter> list, String text) {
        int position = find(list, text);
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** Builds the screen that the activity started last, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A small real picture file, as the camera or the album leaves one. */
    static File photo(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3388CC);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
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

    static List<String> texts(Activity a, int id) {
        return texts(a.findViewById(id));
    }
}
