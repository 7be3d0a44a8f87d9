/*
 * Wraps the private "USER_SETTING" preferences holding the login flag ("1" means logged in),
 * token, cookie and saved coordinates. checkLogin posts the stored token to the token-check URL
 * with Ion. On a response it saves the Set-Cookie header and sets the flag from the JSON "success"
 * field, and MainActivity later copies that cookie into the WebView. Every setter commits
 * synchronously.
 */
package com.mivetor.buildnet.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mivetor.buildnet.misc.helper.UrlHelper;

public class Auth {
    Context context;
    public static final String USER_SETTING = "USER_SETTING";
    SharedPreferences userSettings;

    public Auth(Context context) {
        this.context = context;
        userSettings = context.getSharedPreferences(USER_SETTING,
                Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Any value other than "1", including the missing default "", counts as logged out.
        String isLogin = userSettings.getString("IsLogin", "");
        return isLogin.equals("1");
    }

    /**
     * Returns immediately, and the result arrives later in the Ion callback. When no token is
     * stored, "" is sent.
     */
    public void checkLogin(final Logincallback callback) {
        String token = userSettings.getString("token", "");
        Ion.with(context)
                .load(UrlHelper.checkTokenUrl())
                .setBodyParameter("token", token)
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                // request failed, no response to read: the stored state stays
                if (e != null || result.getException() != null) {
                    // The callback hears false even though the stored flag was left as it was.
                    if (callback != null) {
                        callback.getIsLogin(false);
                    }
                    return;
                }
                SharedPreferences.Editor editor = userSettings.edit();
                String cookie = result.getHeaders().getHeaders().get("Set-Cookie");
                editor.putString("cookie", cookie);

                boolean isSuccess = result.getResult().get("success").getAsBoolean();
                if (isSuccess) {
                    editor.putString("IsLogin", "1");
                } else {
                    editor.putString("IsLogin", "0");

                }
                // The cookie and the flag are written in one commit, so readers see both values
                // together.
                editor.commit();
                if (callback != null) {
                    callback.getIsLogin(isSuccess);
                }
            }
        });
    }

    public interface Logincallback {
        public void getIsLogin(boolean isSuccess);
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * The string is stored as given. isLogin treats only "1" as logged in.
     */
    public void setIsLogin(String isLogin) {
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("IsLogin", isLogin);
        editor.commit();
    }

    public void setLatitude(String latitude) {
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("latitude", latitude);
        editor.commit();
    }

    public void setLongitude(String longitude) {
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("longitude", longitude);
        editor.commit();
    }

    /**
     * Example: "31.2" and "121.5" give "31.2;121.5". With nothing stored the result is ";".
     */
    public String getLocation() {
        String latitude = userSettings.getString("latitude", "");
        String longitude = userSettings.getString("longitude", "");
        return latitude + ";" + longitude;
    }

    public String getCookie() {
        return userSettings.getString("cookie", "");
    }

    public String getIsLogin() {
        return userSettings.getString("IsLogin", "");
    }
}
