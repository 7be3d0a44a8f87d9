/*
 * Opens one full-screen WebView with JavaScript on and loads the address from url(); subclasses
 * change only that method, which onCreate calls after the layout is set.
 */
package com.mivetor.buildnet.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetor.buildnet.R;
import com.mivetor.buildnet.misc.helper.UrlHelper;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView wv = findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps taps on links inside this WebView instead of handing them to
        // another app.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url());
    }

    /**
     * 本页面显示的网址
     */
    protected String url() {
        return UrlHelper.register();
    }
}
