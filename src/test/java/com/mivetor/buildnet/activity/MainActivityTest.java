/*
 * Exercises MainActivity's WebView screen against SitehubServer. Each test calls open() to build a
 * fresh activity and takes its WebView and installed WebViewClient. It then calls the client, the
 * JavaScript bridge, the location listener or key handling directly. The checks cover the cookie,
 * asset interception, link routing and logout, the bridge, location, payment, the update prompt,
 * the geolocation grant and the double-back exit.
 */
package com.mivetor.buildnet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocation;
import com.mivetor.buildnet.R;
import com.mivetor.buildnet.SitehubTest;
import com.mivetor.buildnet.misc.Location;
import com.mivetor.buildnet.misc.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sitehub.SitehubServer;

public class MainActivityTest extends SitehubTest {
    /**
     * The first page the activity loads; the cookie and geolocation checks also use it.
     */
    static final String HOME = "https://portal.sitehub.example/android20210409/index.html";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities(); // the location permission requests
    }

    @Test
    public void loadsTheHomePageWithTheStoredCookie() {
        // issueToken registers a token on the server. checkLogin sends it, and the reply sets the
        // token cookie. Waiting for isLogin keeps open() from running before that.
        auth.setToken(SitehubServer.issueToken("demo"));
        auth.checkLogin(null);
        waitFor(() -> auth.isLogin());
        open();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(HOME).startsWith("token="));
    }

    @Test
    public void staticFilesComeFromTheAssets() throws Exception {
        open();
        // The CSS comes back from the app's assets with the type Utils.getMimeType gives for .css.
        // A null answer, as for the missing script, tells the WebView to fetch the resource
        // itself.
        WebResourceResponse css = client.shouldInterceptRequest(webView, "https://app.service.example/static/css/site.css");
        assertEquals("text/css", css.getMimeType());
        assertEquals("body{}", new String(css.getData().readAllBytes()));
        assertNull(client.shouldInterceptRequest(webView, "https://app.service.example/static/js/app.js"));
    }

    @Test
    public void siteLinksStayLogoutLogsOutOtherLinksGoToTheSystem() {
        open();
        auth.setIsLogin("1");
        auth.setToken("abc");
        // false means the WebView loads the URL itself. A site link leaves the login flag
        // unchanged.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.service.example/news"));
        assertEquals("1", auth.getIsLogin());
        // The https logout address still loads in the WebView, but it also sets the flag to "0"
        // and empties the token in the USER_SETTING preferences.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://login.service.example/auth/logout?to=home"));
        assertEquals("0", auth.getIsLogin());
        assertEquals("", app.getSharedPreferences("USER_SETTING", 0).getString("token", null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // true means the activity took the link: tel: goes out as an intent carrying the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        // the login pages stay in the WebView over https only
        auth.setIsLogin("1");
        // Over http the logout address is handed out instead of loaded, so the flag stays "1".
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://login.service.example/auth/logout?to=home"));
        assertEquals("1", auth.getIsLogin());
    }

    @Test
    public void jsBridgeAnswersAndAsksForLogin() {
        open();
        MainActivity bridge = (MainActivity) shadowOf(webView).getJavascriptInterface("app");
        assertSame(activity, bridge);
        assertTrue(bridge.isAndroid());
        auth.setIsLogin("1");
        assertTrue(bridge.IsAuth());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A flag other than "1" makes IsAuth answer false and also start LoginActivity.
        auth.setIsLogin("0");
        assertFalse(bridge.IsAuth());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationFixesAndErrorsReachTheBridge() {
        open();
        Location location = Location.getInstance(activity);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        // Fixes go straight to the singleton's listener, with no location service running. 30.5
        // and 114.25 become "30.5;114.25".
        location.mLocationListener.onLocationChanged(fix);
        assertEquals("30.5;114.25", activity.getLocationData());

        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        failed.setErrorInfo("缺少定位权限");
        // A nonzero error code clears the stored data to null instead of keeping the last good
        // fix.
        location.mLocationListener.onLocationChanged(failed);
        assertNull(activity.getLocationData());
    }

    @Test
    public void weixiPayReachesThePayService() {
        open();
        activity.weixiPay("wx1", "p2", "prepay3", "nonce4", "1700000000", "sign5");
        // The payment library here only logs the request, so the log line shows that each argument
        // reached its own field.
        assertTrue(ShadowLog.getLogsForTag("PayAPI").get(0).msg.contains("appId=wx1 partnerId=p2 prepayId=prepay3"
                + " nonceStr=nonce4 timeStamp=1700000000 sign=sign5"));
    }

    @Test
    public void newerVersionOffersTheApk() {
        open();
        // open() alone runs the update check. A dialog here means the server's update file names a
        // number above the installed build.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click listener run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.sitehub.example/app/buildnet-10700.apk", view.getDataString());

        ShadowDialog.reset();
        // An installed version of 10700 gets no dialog, so the file's number is at most 10700.
        new UpdateManager(activity, 10700).checkUpdateInfo();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void asksForLocationAndGrantsThePage() {
        open();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        boolean[] granted = {false};
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The chrome client grants geolocation to the page; the lambda records the allow argument
        // it is given.
        chrome.onGeolocationPermissionsShowPrompt(HOME, (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed with a toast instead of closing. The second comes at once,
        // inside the window the activity allows, and finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
