// Billing stand-in for WeChat Pay (there is no payment service here): creates the order on the
// backend as the app does, then answers unpaid (用户中途取消). Only a test's own call may set
// answerPaidForTest; then, as the payment service would notify the merchant's server, it posts
// orderID to /Pay/Notify first and answers 订单支付成功.
package com.dordevik.wxpay;

import android.app.Activity;
import android.content.Context;

import com.dordevik.alipay.AlipayHelper;
import com.dordevik.model.Order;

public class WXPayHelper {
    /** Set only by tests: answer as if the user had paid. */
    public static boolean answerPaidForTest = false;

    public static void init(Context context) {
    }

    public static void pay(Activity activity, Order.EType type, String subject, String body, double price, AlipayHelper.IPayResult payResult) {
        AlipayHelper.answer(type, price, answerPaidForTest, payResult);
    }
}
