package com.mivetor.buildnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README: mvn -q test -Dtest=Start). Android is the host and Robolectric stands for it:
 * the application and the launcher activity come from the manifest, with the stub sitehub server up.
 * This prints what the launcher screen shows, taps 进入 as a user would and prints where the main
 * screen goes.
 */
public class Start extends SitehubTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen " + splash.getLocalClassName() + " shows:");
        show(splash.getWindow().getDecorView());

        splash.findViewById(R.id.tv_double_btn_ok).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Tapped 进入: screen " + main.getLocalClassName() + " loads "
                + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static void show(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
