/*
 * Tests the login check made at start-up. A stored token is sent when the application is created,
 * and a failed request reports false without changing the saved flag.
 */
package com.mivetor.buildnet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivetor.buildnet.SitehubTest;

import org.junit.Test;

import sitehub.SitehubServer;

public class MivetorApplicationTest extends SitehubTest {

    @Test
    public void startChecksTheStoredToken() {
        // no token yet: the server refuses it
        assertEquals("0", auth.getIsLogin());

        String token = SitehubServer.issueToken("demo");
        auth.setToken(token);
        // Robolectric already created the application once with no token. Calling onCreate again
        // reruns the check with the token just stored.
        app.onCreate();
        waitFor(() -> auth.isLogin());
        assertTrue(auth.getCookie().contains(token));
    }

    @Test
    public void offlineCheckAnswersFalseAndKeepsTheStoredState() throws Exception {
        auth.setIsLogin("1");
        // The server is static and shared by the whole JVM, so the finally block must restart it
        // for later tests.
        SitehubServer.stop();
        try {
            Boolean[] answer = {null};
            auth.checkLogin(isSuccess -> answer[0] = isSuccess);
            waitFor(() -> answer[0] != null);
            assertFalse(answer[0]);
            assertEquals("1", auth.getIsLogin());
        } finally {
            SitehubServer.start();
        }
    }
}
