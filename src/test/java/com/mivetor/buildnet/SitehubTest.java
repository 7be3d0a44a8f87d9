package com.mivetor.buildnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivetor.buildnet.misc.Auth;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sitehub.SitehubServer;

/** Base of the tests: the stub sitehub server is up, and the app's start-up token check is done. */
@RunWith(RobolectricTestRunner.class)
public abstract class SitehubTest {
    protected Application app;
    protected Auth auth;

    @BeforeClass
    public static void startServer() throws Exception {
        SitehubServer.start();
    }

    @Before
    public void awaitStart() {
        app = RuntimeEnvironment.getApplication();
        auth = new Auth(app);
        waitFor(() -> !auth.getIsLogin().isEmpty());
    }

    /** Runs the main looper until the condition holds, as the device would while the network answers. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
