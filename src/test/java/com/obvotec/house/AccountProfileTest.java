/*
 * Tests the profile screen against the test server, playing each screen it starts by hand. open
 * clicks a row, checks which activity was started for a result and builds it from that intent; the
 * test fills it in and clicks confirm. back then waits for that screen to finish and hands its
 * result code and intent to the profile. choose picks an item of a row's list dialog and returns
 * its text for later comparison. The tests cover required fields on save, the saved profile read
 * back on a member's page, the avatar from camera and album, and a phone change.
 */
package com.obvotec.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotec.house.activities.FriendDetailActivity;
import com.obvotec.house.activities.ProfileActivity;
import com.obvotec.house.activities.UpdateDescribeActivity;
import com.obvotec.house.activities.UpdatePhoneNumberActivity;
import com.obvotec.house.activities.UpdateUserNameActivity;
import com.obvotec.house.activities.WelcomeActivity;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The profile: its dialogs, name, description, avatar from camera or album, phone change, and saving it. */
public class AccountProfileTest extends ServerTest {

    /**
     * Logs in first, so the screen is built with that phone's session.
     */
    private static ProfileActivity profile(String phone) {
        login(phone);
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** Opens the screen the profile starts for a result at the row; returns it with its intent. */
    private static <T extends Activity> T open(ProfileActivity p, int row, Class<T> type) {
        p.findViewById(row).performClick();
        // Peeks rather than takes, leaving the request in place for back to pair with the result
        // later.
        IntentForResult started = shadowOf(p).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Gives the profile the result of the screen it started last. */
    private static void back(ProfileActivity p, Activity screen) {
        // The result is read only after the screen finishes, which its confirm is expected to do
        // once the input passes.
        waitFor(screen::isFinishing);
        IntentForResult started = forResult(p);
        // Replays the request's intent with the screen's own result, the way the framework would
        // return it to the profile.
        shadowOf(p).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Chooses the item of the row's dialog; returns its text. */
    private static String choose(ProfileActivity p, int row, int item) {
        p.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the label before clicking it, so the caller can compare it with what the profile
        // then shows.
        String text = dialog.getListView().getAdapter().getItem(item).toString();
        shadowOf(dialog).clickOnItem(item);
        return text;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(a, id));
        }
        return texts;
    }

    @Test
    public void fillAndSaveProfile() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(welcome::isFinishing); // the start loads the config entries of the dialogs
        ProfileActivity p = profile("13970000103");
        p.findViewById(R.id.submitBtn).performClick();
        // Saving an empty profile is refused at the name first; later the description is the
        // missing field.
        assertEquals("需要完善姓名信息", ShadowToast.getTextOfLatestToast());

        UpdateUserNameActivity name = open(p, R.id.updateUserNameLyt, UpdateUserNameActivity.class);
        ((EditText) name.findViewById(R.id.userNameEdit)).setText("周雨");
        name.findViewById(R.id.confirm).performClick();
        back(p, name);
        assertEquals("求租", choose(p, R.id.myStatusLyt, 1));
        assertEquals("男", choose(p, R.id.myGenderLyt, 1));
        // Age, star and job labels come from the config entries, so their texts are kept and
        // compared rather than written out.
        String age = choose(p, R.id.myAgeLyt, 0);
        String star = choose(p, R.id.myConstLyt, 2);
        String job = choose(p, R.id.myJobLyt, 1);
        p.findViewById(R.id.submitBtn).performClick();
        assertEquals("需要完善租友简介信息", ShadowToast.getTextOfLatestToast());

        UpdateDescribeActivity des = open(p, R.id.descLyt, UpdateDescribeActivity.class);
        ((EditText) des.findViewById(R.id.desEdit)).setText(" 爱猫 ");
        ((TopLayoutView) des.findViewById(R.id.topLayout)).getRightByTag("rightBtn").performClick();
        // The description is too short with or without its spaces (4 or 2 characters), so the
        // screen refuses it and stays open.
        assertEquals("至少5个字简介", ShadowToast.getTextOfLatestToast());
        assertFalse(des.isFinishing());
        ((EditText) des.findViewById(R.id.desEdit)).setText("喜欢猫，作息规律");
        ((TopLayoutView) des.findViewById(R.id.topLayout)).getRightByTag("rightBtn").performClick();
        back(p, des);
        // Each chosen value must now show on its row, in the order of the ids.
        assertEquals(Arrays.asList("周雨", "13970000103", "求租", "男", age, star, job, "喜欢猫，作息规律"),
                texts(p, R.id.nameText, R.id.phoneNumberText, R.id.statusText, R.id.genderText, R.id.ageText,
                        R.id.constText, R.id.jobText, R.id.desText));
        p.findViewById(R.id.submitBtn).performClick();
        // A complete profile saves, finishes the screen and stores the new name locally.
        waitFor(p::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("周雨", new SharePre(p).getStrValue("userName"));

        // the stored profile as a member's page reads it back
        Intent page = new Intent().putExtra("friend_id", new SharePre(p).getStrValue("session"));
        // The friend id is the session value, which equals the user's id.
        FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class, page).setup().get();
        waitFor(() -> "周雨".equals(text(friend, R.id.nameText)));
        // On the member's page age, job and star come in a different order, as the id list shows.
        assertEquals(Arrays.asList("喜欢猫，作息规律", age, job, star),
                texts(friend, R.id.desText, R.id.ageText, R.id.jobText, R.id.xzText));
    }

    @Test
    public void avatarFromCameraThenAlbum() throws Exception {
        ProfileActivity p = profile("13970000104");
        SharePre pre = new SharePre(p);
        // Item 0 starts the camera with an output file; the test writes a 30x20 PNG there itself
        // before returning RESULT_OK with no data.
        choose(p, R.id.avatarLyt, 0);
        Intent camera = shadowOf(p).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", shot);
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for an avatar value to be stored, then for the image view to show a bitmap of the
        // shot's 30-pixel width.
        waitFor(() -> pre.getStrValue("avatar") != null);
        String first = pre.getStrValue("avatar");
        ImageView avatar = p.findViewById(R.id.avatarImg);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30);

        choose(p, R.id.avatarLyt, 1);
        Intent album = shadowOf(p).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album answer carries a file Uri as data; a 40-pixel width tells its bitmap apart
        // from the camera's.
        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The stored avatar must change from the camera's value.
        waitFor(() -> !first.equals(pre.getStrValue("avatar")));
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);

        choose(p, R.id.avatarLyt, 0); // a shot the camera never wrote leaves the avatar as it was
        shadowOf(p).receiveResult(shadowOf(p).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // No file was written this time, so loading fails with a toast.
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePhoneThenSave() {
        ProfileActivity p = profile("13970000002");
        // Changing to a new number asks for a code sent to that number.
        UpdatePhoneNumberActivity change = open(p, R.id.updatePhoneNumberLyt, UpdatePhoneNumberActivity.class);
        ((EditText) change.findViewById(R.id.numberEdit)).setText("13970000202");
        change.findViewById(R.id.tVerCodeBtn).performClick();
        waitFor(() -> !change.findViewById(R.id.tVerCodeBtn).isClickable()); // the countdown of a sent code
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.tVerCodeEdit)).setText(server.codeFor("13970000202"));
        change.findViewById(R.id.confirm).performClick();
        back(p, change);
        assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13970000202", text(p, R.id.phoneNumberText));
        // The user row keeps its id 17002 after the change, now found by the new number.
        assertEquals("17002", AccountLoginTest.user("13970000202").get("id").getAsString());
        p.findViewById(R.id.submitBtn).performClick();
        waitFor(p::isFinishing);
        // Saving the profile afterwards stores the new number locally.
        assertEquals("13970000202", new SharePre(p).getStrValue("phoneNumber"));
    }
}
