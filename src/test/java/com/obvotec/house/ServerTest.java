package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvotec.house.activities.LoginActivity;

import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Robolectric tests against the stub server: one server for the whole run, the proxy pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static and shared by every test class, and @BeforeClass runs once per
        // class, so the null check keeps one server running for the whole run.
        if (server == null) {
            server = new StubServer(0);
            server.start();
            StubServer.install(server);
        }
    }

    @Before
    public void clearSession() {
        // The session is static, so a login from an earlier test would carry over; each test
        // starts as a guest.
        LouRequest.setSession(null);
    }

    /** Logs in through the login screen as a person would, with the code the server sent; returns the screen. */
    public static LoginActivity login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(phone);
        login.findViewById(R.id.getVerBtn).performClick();
        // Waits for both the recorded code and the toast, so the code is read only after the
        // request has been answered on screen.
        waitFor(() -> server.codeFor(phone) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.veriCode)).setText(server.codeFor(phone));
        login.findViewById(R.id.confirm).performClick();
        // The login screen closes itself once the login is done, so callers get a session that is
        // already set.
        waitFor(login::isFinishing);
        return login;
    }

    /** Waits for the next screen that a screen starts, checks its class and returns its intent. */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        // Lambda captures must be effectively final, so the one-slot array keeps the intent that
        // the condition popped.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The next screen that a screen opened for a result, taken from both lists so that started() can't return it later. */
    public static IntentForResult forResult(Activity from) {
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(next.intent, shadowOf(from).getNextStartedActivity());
        return next;
    }

    /** Builds the screen of the intent, after checking its class. */
    public static <T extends Activity> T screen(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the next screen that a screen starts. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return screen(started(from, type), type);
    }

    /** The row view of a list position, as its adapter shows it. */
    public static View row(AdapterView<?> list, int position) {
        // A null convertView builds a fresh row each time, independent of what the list has laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper, as time passes, until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that holds on
            // the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real sleep lets background threads, such as the server and request workers, make
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Advances the looper clock by 20 ms, so messages posted with a delay come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until every request sent so far has answered: requests run one at a time, in order. */
    public static void answered() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // One more looper pass handles the results those tasks posted back to the main thread.
        waitFor(() -> true);
    }

    /** The texts a person sees on a screen: every shown TextView's text, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A screen that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
