/*
 * Checks the main screen's tab switching and the welcome screen's failure path. TABS lists, per
 * tab, the control to click, its fragment, its icon view, its label and the icon it shows when on.
 * The tab test clicks each tab in turn and checks that only that tab's fragment is visible and
 * only its label takes the app color. Tapping Mine without a session must ask for login and keep
 * Mine's fragment hidden. The network test points the HTTPS proxy port at 1 for the duration of
 * one start and restores it in finally.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.activities.TMainActivity;
import com.obvotec.house.activities.WelcomeActivity;
import com.pelnolin.framework.local.NetworkDataDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's tabs and the start without a server. */
public class MainTest extends ServerTest {

    /**
     * Columns: tab control, fragment container, icon view, label view, icon resource when on.
     */
    private static final int[][] TABS = {
            {R.id.obvotec, R.id.fragJointList, R.id.llfImg, R.id.llfText, R.mipmap.icon_llf_on},
            {R.id.friendLyt, R.id.fragFriend, R.id.friendImg, R.id.friendText, R.mipmap.icon_friend_on},
            {R.id.paymentLyt, R.id.fragPay, R.id.paymentImg, R.id.paymentText, R.mipmap.icon_payment_on}};

    @Test
    public void eachTabShowsItsFragmentAndTurnsOn() {
        TMainActivity main = Robolectric.buildActivity(TMainActivity.class).setup().get();
        int on = main.getResources().getColor(R.color.app_color);
        for (int[] tab : TABS) {
            main.findViewById(tab[0]).performClick();
            // Lets the fragment switch settle before visibility is checked.
            waitFor(() -> true);
            for (int[] other : TABS) {
                Fragment frag = main.getSupportFragmentManager().findFragmentById(other[1]);
                // Row identity marks the clicked tab: exactly one fragment is shown and exactly
                // one label uses the app color.
                assertEquals(other == tab, !frag.isHidden());
                assertEquals(other == tab, ((TextView) main.findViewById(other[3])).getCurrentTextColor() == on);
            }
            // The clicked tab's icon must come from its on resource.
            assertEquals(tab[4], shadowOf(((ImageView) main.findViewById(tab[2])).getDrawable())
                    .getCreatedFromResId());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragMine).isHidden());
        // Mine without a session asks to log in first
        main.findViewById(R.id.mine).performClick();
        ShadowActivity.IntentForResult login = forResult(main);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Mine asks for login with request 1001 and stays hidden until a result comes back.
        assertEquals(1001, login.requestCode);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragMine).isHidden());
    }

    @Test
    public void startWithoutServerShowsNetworkDialog() {
        // Clearing the stored network data keeps an earlier saved answer from standing in for the
        // server.
        NetworkDataDBHelper.getInstance(RuntimeEnvironment.getApplication()).clearDB();
        String port = System.getProperty("https.proxyPort");
        // Port 1 makes every HTTPS connection through the proxy fail.
        System.setProperty("https.proxyPort", "1");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请检查网络是否正常", shadowOf(dialog).getMessage().toString());
            assertFalse(welcome.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's positive button ends the welcome screen.
            waitFor(welcome::isFinishing);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
