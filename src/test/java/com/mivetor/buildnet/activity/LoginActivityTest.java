/*
 * Drives LoginActivity through its widgets against SitehubServer. Each test gets a fresh screen
 * from open(), fills the account and password fields and taps login. It then waits, running the
 * main looper, for the toast, captcha, pledge dialog or finish that the server's reply leads to.
 */
package com.mivetor.buildnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivetor.buildnet.R;
import com.mivetor.buildnet.SitehubTest;
import com.mivetor.buildnet.misc.helper.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends SitehubTest {
    private LoginActivity activity;

    @Before
    public void open() {
        // JUnit runs the superclass @Before first, so the start-up token check is finished before
        // this screen is built.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * An empty field is refused before any request, so its toast can be asserted at once.
     * Otherwise the reply arrives later, and callers use waitFor.
     */
    private void login(String account, String password) {
        type(R.id.editText8, account);
        type(R.id.editText9, password);
        activity.findViewById(R.id.button6).performClick();
    }

    /**
     * Waits for the dialog, taps the given button and idles the looper so the click's follow-up
     * has run before the caller asserts.
     */
    private void answerPledge(int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        login("", "demo123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login("demo", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordLogsInAndCloses() {
        // The server succeeds only when the password matches and the account has accepted the
        // pledge or the form carries agree=1. This relies on demo meeting that.
        login("demo", "demo123");
        waitFor(() -> activity.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheCaptcha() {
        // A mismatch gets success false with the message 账号或密码错误, which appears as a toast along
        // with the captcha image and its input field.
        login("demo", "wrong");
        ImageView captcha = activity.findViewById(R.id.imageView4);
        waitFor(() -> captcha.getVisibility() == View.VISIBLE);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText).getVisibility());
        // Ion fetches the image when the view is drawn
        captcha.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        // A positive intrinsic width shows that an image really arrived and decoded, not only that
        // the view became visible.
        waitFor(() -> captcha.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void pledgeDeclineClosesAcceptLogsIn() {
        // The server answers msg "agree" for an account that has not accepted the pledge when the
        // form lacks agree=1. This relies on newcomer being such an account.
        login("newcomer", "welcome1");
        answerPledge(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // Declining leaves the account unaccepted, so the retry gets the dialog again. The reset
        // stops answerPledge from clicking the old, closed dialog.
        ShadowDialog.reset();
        open();
        login("newcomer", "welcome1");
        answerPledge(DialogInterface.BUTTON_POSITIVE);
        // Success here implies the retry carried agree=1. The server then marks the account
        // accepted for the rest of this JVM.
        waitFor(() -> activity.isFinishing());
        assertTrue(auth.isLogin());
    }

    @Test
    public void clearButtonsEmptyFieldAndCopy() {
        type(R.id.editText8, "demo");
        // textView11 empties the account field. The following login tap proves that the emptied
        // field counts as empty.
        activity.findViewById(R.id.textView11).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editText8)).getText().toString());
        type(R.id.editText9, "demo123");
        activity.findViewById(R.id.button6).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        type(R.id.editText8, "demo");
        // textView10 does the same for the password field.
        activity.findViewById(R.id.textView10).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editText9)).getText().toString());
        activity.findViewById(R.id.button6).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upCloses() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Robolectric records a started activity without launching it. So this builds the activity
     * from the recorded intent and reads the URL its WebView loaded.
     */
    private String pageOpenedBy(int link) throws Exception {
        activity.findViewById(link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void registerAndForgotShowTheirPages() throws Exception {
        // textView opens the register address and textView3 the forgot address; the two screens
        // differ only in url().
        assertEquals(UrlHelper.register(), pageOpenedBy(R.id.textView));
        assertEquals(UrlHelper.forgot(), pageOpenedBy(R.id.textView3));
    }
}
