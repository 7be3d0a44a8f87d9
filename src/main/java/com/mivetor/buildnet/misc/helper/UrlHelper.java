/*
 * Supplies the addresses the app uses. Fixed constants come back from one-line accessors, and
 * getFullUrl joins paths onto the portal base. home() fetches a text file over HTTP once, reads
 * its body through readInputStream and keeps it in the static homeUrl so that later calls skip the
 * network. updateUrl adds a random query value on every call.
 */
package com.mivetor.buildnet.misc.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHelper {

    public static final String BASE_URL = "https://portal.sitehub.example/";
    public static final String LOGIN_AUTH_URL = "https://pass.sitehub.example/auth/sitehub?action=submit";
    public static final String LOGIN_URL = "https://pass.sitehub.example/auth/sitehub";
    public static final String ANDROID_URL = "https://www.sitehub.example/app/android.txt";
    public static final String VCODE_AUTH_URL = "https://pass.sitehub.example/Auth/vvcodeImg";
    public static final String REGISTER_URL = "https://pass.sitehub.example/register";
    public static final String FORGOT_URL = "https://pass.sitehub.example/register/forgot";
    public static final String APP_BASE_URL = "https://portal.sitehub.example/android20210409/index.html";

    // Cached home URL, fetched once from ANDROID_URL
    private static String homeUrl = "";

    /**
     * Each segment is appended with one slash put in front unless it already starts with one. For
     * example, "auth/check-token" gives the base without its trailing slash plus
     * "/auth/check-token". With no arguments, the base alone comes back minus its slash. A null
     * segment throws from startsWith.
     */
    public static String getFullUrl(String... uris) {
        StringBuilder strBuf = new StringBuilder();
        String baseUrl = BASE_URL;
        strBuf.append(baseUrl);
        if (baseUrl.endsWith("/")) {
            // The index comes from baseUrl because the builder holds only the base at this point.
            strBuf.deleteCharAt(baseUrl.length() - 1);
        }
        for (int i = 0; i < uris.length; i++) {
            if (!uris[i].startsWith("/"))
                strBuf.append("/");
            strBuf.append(uris[i]);
        }
        return strBuf.toString();
    }

    /**
     * Empty homeUrl means not yet fetched. Only a 200 response whose body was read is cached, so
     * after an error or other status the fallback is returned and the next call fetches again.
     */
    public static String home() {
        if (!"".equals(homeUrl)) {
            return homeUrl;
        } else {
            try {
                //创建一个url对象
                URL url = new URL(ANDROID_URL);
                //获得httpurlconnection对象
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置请求方式
                conn.setRequestMethod("GET");
                //设置超时事件
                conn.setReadTimeout(5000);
                //获得响应码
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    // A read error gives null, so nothing is cached. An empty body is cached as
                    // "", which still counts as unfetched, so the next call fetches again.
                    String result = readInputStream(is);
                    if (result != null) {
                        homeUrl = result;
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "https://portal.sitehub.example/app";
            }
            return "https://portal.sitehub.example/app";
        }
    }

    /**
     * Copies 1024-byte chunks until read returns -1, then decodes the bytes with the platform
     * default charset. The stream is closed in finally whether the read succeeds or fails. Null
     * means the read threw.
     */
    public static String readInputStream(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            byte[] result = baos.toByteArray();
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String loginAuth() {
        return LOGIN_AUTH_URL;
    }

    public static String login() {
        return LOGIN_URL;
    }

    public static String vCode() {
        return VCODE_AUTH_URL;
    }

    public static String register() {
        return REGISTER_URL;
    }

    public static String forgot() {
        return FORGOT_URL;
    }

    public static String checkTokenUrl() {
        // Built through getFullUrl, so it follows any change to BASE_URL.
        return getFullUrl("auth/check-token");
    }

    public static String updateUrl() {
        // Math.random returns a value in [0,1) that is appended as text, so nearly every call
        // gives a different URL.
        return "https://www.sitehub.example/app/update.txt?q=" + Math.random();
    }

}
