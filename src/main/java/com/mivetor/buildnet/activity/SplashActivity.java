/*
 * Shows a splash layout with two clickable text views: OK opens MainActivity and closes the
 * splash, and Cancel just closes it. Meanwhile an off-screen WebView loads the home URL, and it is
 * destroyed with the activity. A Runnable posted for two seconds later is this activity's own
 * run(), which has an empty body.
 */
package com.mivetor.buildnet.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mivetor.buildnet.R;
import com.mivetor.buildnet.misc.helper.UrlHelper;

public class SplashActivity extends AppCompatActivity implements Runnable {

    Button btn_cancel;
    TextView tv_double_btn_cancel;
    TextView tv_double_btn_ok;
    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        tv_double_btn_cancel = findViewById(R.id.tv_double_btn_cancel);
        tv_double_btn_ok = findViewById(R.id.tv_double_btn_ok);
        tv_double_btn_cancel.setClickable(true);
        tv_double_btn_ok.setClickable(true);
        tv_double_btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelClick();
            }
        });

        tv_double_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onOkClick();

            }
        });


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }
        // The WebView is never added to the layout, so the home page loads without being shown.
        wv = new WebView(this);
        wv.loadUrl(UrlHelper.home());
        // This posts this activity's run() after 2000 ms. run() is empty, so nothing happens when
        // it fires.
        Handler mHandler = new Handler();
        //将任务放进消息队列
        mHandler.postDelayed(this, 2000);

    }

    @Override
    public void run() {
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released with the
        // activity.
        wv.destroy();
        super.onDestroy();
    }

    /**
     * 关闭
     */
    private void onCancelClick() {
        finish();
    }

    private void onOkClick() {
        // Finishing afterwards means Back in MainActivity does not return to this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
