/*
 * Tests the Mine tab of the main screen end to end against the test server. mine logs in, builds
 * the main activity, clicks the tab and waits until its fragment shows. quit clicks the logout
 * button and confirms the alert. The tests cover: the user shown; logout ending the server
 * session, after which a request is sent back to login; the loading dialog closing when logout
 * fails; the version check with its download notification and installer intent; and the two help
 * pages loaded into a WebView.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.obvotec.house.activities.Html5Activity;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.ProfileActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.logic.SharePre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipFile;

/** The Mine tab: the user shown, logout, the version check and its upgrade, the two pages. */
public class AccountMineTest extends ServerTest {

    /**
     * Set by mine, and used by the tests for the fragment manager, shared preferences and started
     * activities; each test calls mine first.
     */
    private TMainActivity main;

    /** Logs in, opens the main screen and its Mine tab; returns the tab. */
    private Fragment mine(String phone) {
        login(phone);
        main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fragMine);
        // Waits until the fragment is no longer hidden before its views are used.
        waitFor(() -> !mine.isHidden());
        return mine;
    }

    private static void quit(Fragment mine) {
        mine.getView().findViewById(R.id.quitBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void mineShowsUserThenLogoutEndsSession() {
        Fragment mine = mine("13970000001");
        assertTrue(texts(mine.getView()).containsAll(Arrays.asList("赵晴", "13970000001")));
        mine.getView().findViewById(R.id.profileLyt).performClick();
        // Kept open past logout so its submit can later send a request with the ended session.
        ProfileActivity profile = StartTest.next(main, ProfileActivity.class);

        quit(mine);
        // The test expects this login's session to be 17001; logout must end it on the server and
        // hide the tab.
        waitFor(() -> !server.hasSession("17001") && mine.isHidden());
        assertNull(new SharePre(main).getStrValue("session"));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragJointList).isHidden());
        // a request with the ended session gets 505, and the app opens the login screen
        profile.findViewById(R.id.submitBtn).performClick();
        waitFor(profile::isFinishing);
        assertTrue(ShadowToast.showedToast("登录已失效,请重新登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLogoutClosesItsLoadingDialog() {
        Fragment mine = mine("13970000105");
        // Ends the session on the server first, so the logout request itself fails.
        server.endSession(new SharePre(main).getStrValue("session"));
        answered(); // no earlier answer closes the shared loading dialog
        Dialog loading;
        synchronized (server) { // holds the answer back until the dialog is seen
            quit(mine);
            // Inside the block the dialog is caught while still showing; once the block releases
            // the server, the failed answer must still dismiss it.
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
        }
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void versionCheckOffersNewerVersionAndUpgrades() throws Exception {
        Fragment mine = mine("13970000106");
        mine.getView().findViewById(R.id.versionBtn).performClick();
        // With only the stored versions the check finds nothing newer: it toasts and opens no
        // alert.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        JsonObject newer = new JsonObject();
        newer.addProperty("versionName", "9.9.0");
        newer.addProperty("content", "修复了若干问题");
        // Adds a version row the app must treat as newer; the finally block removes it so later
        // tests see the original list.
        server.rows("versions").add(newer);
        try {
            // the main screen offers it at start
            Robolectric.buildActivity(TMainActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了若干问题", shadowOf(atStart).getMessage());
            // Declines the offer at start so the Mine tab's own check can be tested next.
            atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            mine.getView().findViewById(R.id.versionBtn).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
            synchronized (server) { // holds the download back until its notification is seen
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(() -> true);
                Notification note = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getAllNotifications().get(0);
                assertEquals("正在下载新版本", note.extras.getString(Notification.EXTRA_TITLE));
            }
            Intent[] installer = new Intent[1];
            // Assigns inside the condition so the installer intent polled from the main screen is
            // kept once it is non-null.
            waitFor(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // Reads the downloaded file as a zip; its version.txt entry must name the offered
            // version, tying the file to the added row.
            try (ZipFile apk = new ZipFile(new File(installer[0].getData().getPath()))) {
                assertEquals("9.9.0", new Scanner(apk.getInputStream(apk.getEntry("version.txt")), "UTF-8").nextLine());
            }
        } finally {
            server.rows("versions").remove(newer);
        }
    }

    @Test
    public void howToUseAndAboutOpenTheirPages() {
        Fragment mine = mine("13970000107");
        for (int row : new int[] { R.id.howUseLyt, R.id.aboutLyt }) {
            mine.getView().findViewById(row).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            // Starts the page from the intent the row produced and checks its WebView loaded
            // exactly the url extra.
            Html5Activity html = Robolectric.buildActivity(Html5Activity.class, page).setup().get();
            assertEquals(page.getStringExtra("url"), shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
            // Each row's url must end with its own query, so the two rows cannot point at the same
            // page.
            assertTrue(page.getStringExtra("url").endsWith(row == R.id.howUseLyt ? "temp=instructions" : "temp=about"));
        }
    }
}
