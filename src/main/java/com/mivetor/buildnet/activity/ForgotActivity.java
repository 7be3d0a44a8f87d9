/*
 * Shows the password-recovery page by reusing the registration screen with another address.
 */
package com.mivetor.buildnet.activity;

import com.mivetor.buildnet.misc.helper.UrlHelper;

/**
 * 找回密码：与注册页面相同，只是显示的网址不同
 */
public class ForgotActivity extends RegisterActivity {

    @Override
    protected String url() {
        return UrlHelper.forgot();
    }
}
