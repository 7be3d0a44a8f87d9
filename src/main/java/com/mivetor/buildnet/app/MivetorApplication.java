/*
 * Process-wide Application that stores itself in a static for getInstance, initialises the blankj
 * utility library, then starts an asynchronous token check that refreshes the stored login flag
 * and cookie.
 */
package com.mivetor.buildnet.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.mivetor.buildnet.misc.Auth;

public class MivetorApplication extends Application {
    private static MivetorApplication mInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        Auth auth = new Auth(this);

        Utils.init(this);

        auth.checkLogin(null);
    }

    public static MivetorApplication getInstance() {
        return mInstance;
    }
}
