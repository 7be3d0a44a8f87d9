/*
 * Stand-in for io.github.mayubao.pay_library.PayAPI, which no registry serves. WeChat pay is a
 * billing service and is not rebuilt: a request is logged, nothing is sent and nothing is paid.
 */
package io.github.mayubao.pay_library;

import android.util.Log;

public class PayAPI {
    private static final PayAPI instance = new PayAPI();

    public static PayAPI getInstance() {
        return instance;
    }

    public void sendPayRequest(WechatPayReq req) {
        Log.i("PayAPI", "WeChat pay request appId=" + req.appId + " partnerId=" + req.partnerId
                + " prepayId=" + req.prepayId + " nonceStr=" + req.nonceStr + " timeStamp=" + req.timeStamp
                + " sign=" + req.sign + ": stand-in, nothing sent, unpaid");
    }
}
