/*
 * Checks the launch screen's two buttons: OK starts MainActivity and closes the splash, and cancel
 * closes it without starting anything.
 */
package com.mivetor.buildnet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mivetor.buildnet.R;
import com.mivetor.buildnet.SitehubTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends SitehubTest {

    @Test
    public void okOpensTheMainScreenCancelCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_double_btn_ok).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A new splash is needed because the first is already finishing.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_double_btn_cancel).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
