/*
 * Drives the login screen with Robolectric against the test server. codeSent enters a phone and
 * waits for the sent-code toast, then each test types a code and clicks confirm. A correct code
 * must finish the screen with RESULT_OK and store a session equal to the user's id. Empty, short
 * or wrong codes must leave no session and, per the last assertion, no user row.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obvotec.house.activities.LoginActivity;
import com.obvotec.house.logic.SharePre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login with the code the server sent; codes the server or the screen refuse. */
public class AccountLoginTest extends ServerTest {

    /**
     * Linear scan of the server's users rows by phoneNumber; returns null when none matches, which
     * the refusal test relies on.
     */
    static JsonObject user(String phone) {
        for (JsonObject u : server.rows("users")) {
            if (phone.equals(u.get("phoneNumber").getAsString())) {
                return u;
            }
        }
        return null;
    }

    private static LoginActivity codeSent(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(phone);
        login.findViewById(R.id.getVerBtn).performClick();
        // Blocks until the latest toast is the sent-code text, so the tests type a code only after
        // the request succeeded.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    @Test
    public void loginWithTheServersCode() {
        String phone = "13970000101";
        LoginActivity login = codeSent(phone);
        ((EditText) login.findViewById(R.id.veriCode)).setText(server.codeFor(phone));
        login.findViewById(R.id.confirm).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharePre pre = new SharePre(login);
        // The stored session is the user's id as the server keeps it.
        assertEquals(user(phone).get("id").getAsString(), pre.getStrValue("session"));
        assertTrue(server.hasSession(pre.getStrValue("session")));
        assertEquals(phone, pre.getStrValue("phoneNumber"));
    }

    @Test
    public void shortOrWrongCodeIsRefused() {
        String phone = "13970000102";
        LoginActivity login = codeSent(phone);
        EditText code = login.findViewById(R.id.veriCode);
        for (String s : new String[] { "", "12345" }) {
            code.setText(s);
            login.findViewById(R.id.confirm).performClick();
            // the screen's own refusal, at once: nothing was sent
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        }
        // Picks a six-digit code that always differs from the issued one, so the refusal comes
        // from the server rather than the screen's own check.
        code.setText(server.codeFor(phone).equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.confirm).performClick();
        waitFor(() -> "验证码不正确或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(new SharePre(login).getStrValue("session"));
        assertNull(user(phone));
    }
}
