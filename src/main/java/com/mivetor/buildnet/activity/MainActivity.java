/*
 * Hosts the app's web front end in a WebView. On create it copies the cookie saved by Auth into
 * the WebView cookie store for the home URL and turns on JavaScript, storage and geolocation. It
 * asks for location permission where needed, serves "/static/" requests from bundled assets, sends
 * off-site links to the system and starts an update check before loading the home page. The page
 * calls back through the "app" JavaScript bridge for WeChat pay, login checks and the latest
 * position, which the Location singleton writes into shared fields between onPostResume and
 * onStop.
 */
package com.mivetor.buildnet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.mivetor.buildnet.R;
import com.mivetor.buildnet.app.MivetorApplication;
import com.mivetor.buildnet.misc.Auth;
import com.mivetor.buildnet.misc.Location;
import com.mivetor.buildnet.misc.UpdateManager;
import com.mivetor.buildnet.misc.Utils;
import com.mivetor.buildnet.misc.helper.UrlHelper;

import io.github.mayubao.pay_library.PayAPI;
import io.github.mayubao.pay_library.WechatPayReq;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    WebView wv;

    /**
     * 双击退出函数
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // createInstance must run before CookieSyncManager.getInstance() below, which throws
        // IllegalStateException if no instance was created.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        Auth auth = new Auth(this);
        // This is the Set-Cookie value stored by Auth.checkLogin, or "" if no check has stored one
        // yet.
        String cookieStr = auth.getCookie();
        cookieManager.setCookie(UrlHelper.home(), cookieStr);
        CookieSyncManager.getInstance().sync();

        wv = findViewById(R.id.webview);
        // permitAll removes StrictMode thread checks, so disk or network work on the main thread
        // raises no violation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setDatabaseEnabled(true);

        // The geolocation database goes in the app-private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        wv.getSettings().setGeolocationDatabasePath(dir);
        wv.getSettings().setGeolocationEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
        /**
         * 优化webView显示速度
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        /**
         * 绑定javascript接口
         */
        wv.addJavascriptInterface(this, "app");

        // The client chooses, for each subresource request and each navigation, whether the
        // WebView handles it or the app does.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                // isAllowedUrl accepts every URL, so the branch that returns a response with no
                // data is not taken.
                if (isAllowedUrl(url)) {
                    if (url.contains("/static/")) {
                        String path = url.substring(url.indexOf("/static/") + 8);
                        Log.d("/static/", "/static/");
                        try {
                            response = new WebResourceResponse(Utils.getMimeType(path), "UTF-8", getAssets().open(path));

                        } catch (IOException e) {
                            // If the asset is missing, the request falls back to the normal
                            // network load.
                            response = super.shouldInterceptRequest(view, url);
                        }
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                } else {
                    response = new WebResourceResponse(null, null, null);
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站内地址交由 WebView 加载，其余地址交给系统处理
                boolean inSite = url.startsWith("https://app.service.example") || url.startsWith("https://login.service.example");
                // In-site URLs stay in the WebView (return false). The logout URL first clears the
                // stored login flag and token, so IsAuth returns false afterwards.
                if (inSite) {
                    if (url.startsWith("https://login.service.example/auth/logout")) {
                        Auth auth = new Auth(getApplicationContext());
                        auth.setIsLogin("0");
                        auth.setToken("");
                    }
                    return false;
                }

                // Other URLs are parsed as intent URIs. Adding BROWSABLE and clearing the
                // component and selector means only activities that accept browsable links can
                // open them. Any failure, such as a bad URI or no matching activity, is swallowed,
                // and returning true keeps the WebView from loading the URL either way.
                try {
                    // 以下固定写法
                    final Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);

                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);

                } catch (Exception e) {

                }
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            // 配置权限（同样在WebChromeClient中实现）
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin is granted location, and the grant is not retained between
                // requests.
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });


        // This is the instance stored by MivetorApplication.onCreate.
        MivetorApplication mivetorApplication = MivetorApplication.getInstance();

        // 自动更新
        PackageManager manager = mivetorApplication.getPackageManager();
        PackageInfo info = null;
        try {
            // The installed versionCode is passed to UpdateManager. Any exception is only printed,
            // so the home page still loads.
            info = manager.getPackageInfo(mivetorApplication.getPackageName(), 0);
            int code = info.versionCode;
            UpdateManager mUpdateManager = new UpdateManager(this, code);
            mUpdateManager.checkUpdateInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The load comes after the cookie is set, so the first request carries the stored session.
        wv.loadUrl(UrlHelper.home());
    }

    /**
     * These fields are written by the location callback and read by getLocationData, both while
     * holding the activity's lock.
     */
    double lat;
    double lng;
    String mes;

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Each resume restarts updates and replaces the listener on the shared Location instance.
        Location.getInstance(this).start(new Location.OnLocationChangeListener() {
            @Override
            public void OnLocationChange(double latitude, double longitude, String error) {
                // JavaScript interface methods run on a WebView thread, not the UI thread, so
                // writes lock the same monitor as the synchronized getLocationData.
                synchronized (MainActivity.this) {
                    lat = latitude;
                    lng = longitude;
                    mes = error;
                }
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates stop while the activity is not visible and start again in onPostResume.
        Location.getInstance(this).stop();
    }

    public boolean isAllowedUrl(String url) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) { // 监听按下按键时

            // Example: the first press sees exitTime 0, so the gap exceeds 2000 ms and the toast
            // shows. A second press 1500 ms later finishes the activity. Returning true means Back
            // never navigates the WebView history.
            if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();// 更新首次按的时间
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 服务器回调的一些参数
     */
    @JavascriptInterface
    public void weixiPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // The page supplies every signed parameter as a string, and each is passed to the request
        // unchanged.
        WechatPayReq req = new WechatPayReq.Builder()
                .with(MainActivity.this)
                .setAppId(appid)
                .setPartnerId(partnerid)
                .setPrepayId(prepayid)
                .setNonceStr(noncestr)
                .setTimeStamp(timestamp)
                .setSign(sign)
                .create();

        PayAPI.getInstance().sendPayRequest(req);
    }

    @JavascriptInterface
    public boolean IsAuth() {
        // Only the stored flag is read, with no network check. When the user is logged out it
        // opens LoginActivity and still returns false at once.
        Auth auth = new Auth(this);
        boolean islogin = auth.isLogin();
        if (!islogin) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            this.startActivity(intent);
        }
        return islogin;
    }

    @JavascriptInterface
    public boolean isAndroid() {
        // Lets page script tell it is running inside this app.
        return true;
    }

    @JavascriptInterface
    public synchronized String getLocationData() {
        // Returns "lat;lng", e.g. "31.2;121.5", when the last fix had no error, and null when an
        // error message is held. Before any fix mes is null, so the result is "0.0;0.0".
        if(StringUtils.isEmpty(mes)) {
            return String.valueOf(lat) + ";" + String.valueOf(lng);
        } else {
            return null;
        }
    }
}
