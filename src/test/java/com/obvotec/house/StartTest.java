/*
 * Runs the app's start-up path: the welcome screen finishes after the stub server has handed out a
 * token, a first run shows the guide, and the guide's last page opens the main screen. A second
 * run of the welcome screen goes straight to the main screen and leaves the channel stored as
 * "official". show() prints each screen's visible texts to standard output as the test passes
 * through.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obvotec.house.activities.LouGuideActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.WelcomeActivity;
import com.obvotec.house.logic.SharePre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: splash, config, guide on first run, the main screen; prints what each screen shows. */
public class StartTest extends ServerTest {

    /**
     * Returns its argument, so it can wrap the calls that build screens.
     */
    static <T extends Activity> T show(T activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
        return activity;
    }

    /**
     * Waits until the welcome screen finishes itself; the caller reads from it the screen it
     * started.
     */
    private Activity welcome() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        show(welcome.get());
        waitFor(() -> welcome.get().isFinishing());
        return welcome.get();
    }

    @Test
    public void firstRunShowsGuideThenMain() {
        Activity welcome = welcome();
        // The token exists only once start-up has called the server.
        assertTrue(server.getTokenId() != null);
        LouGuideActivity guide = show(next(welcome, LouGuideActivity.class));
        android.support.v4.view.ViewPager pager = findPager(guide.getWindow().getDecorView());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs the looper once, so the last page is laid out before its view is looked up.
        waitFor(() -> true);
        // Page views are tagged with their position; tapping the first page starts nothing.
        pager.findViewWithTag(0).performClick();
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        pager.findViewWithTag(pager.getAdapter().getCount() - 1).performClick();
        TMainActivity main = show(next(guide, TMainActivity.class));
        assertTrue(texts(main).size() > 0);
        // a second run goes straight to the main screen
        show(next(welcome(), TMainActivity.class));
        assertEquals("official", new SharePre(RuntimeEnvironment.getApplication()).getStrValue("channel"));
    }

    /**
     * Depth-first search that returns the first ViewPager under the view, or null if there is
     * none.
     */
    static android.support.v4.view.ViewPager findPager(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            return (android.support.v4.view.ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.support.v4.view.ViewPager p = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
