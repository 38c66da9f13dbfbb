// Billing stand-in for Alipay's mobile payment (there is no payment service here): creates the
// order on the backend as the app does, then answers unpaid (用户中途取消). Only a test's own call
// may set answerPaidForTest; then, as the payment service would notify the merchant's server, it
// posts orderID to /Pay/Notify first and answers 订单支付成功.
package com.dordevik.alipay;

import android.app.Activity;

import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.AlipayOrder;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class AlipayHelper {
    public interface IPayResult {
        void onResult(AlipayOrder order);
    }

    /** Set only by tests: answer as if the user had paid. */
    public static boolean answerPaidForTest = false;

    public static void pay(Activity activity, Order.EType type, String subject, String body, double price, IPayResult payResult) {
        answer(type, price, answerPaidForTest, payResult);
    }

    /** Creates the order on the backend, then answers paid (after notifying the backend) or unpaid; WXPayHelper answers the same way. */
    public static void answer(Order.EType type, double price, final boolean paid, final IPayResult payResult) {
        String data = String.format("type=%d&price=%s", type.ordinal(), CommonHelper.DoubleToString(price));
        JsonHelper.post("/V1/Order/Create", data, new TypeToken<JsonResult<Order>>() {
        }.getType(), new JsonHandler<Order>() {
            @Override
            public void onSuccess() {
                final AlipayOrder order = new AlipayOrder();
                order.OrderID = JsonResult.Data.ID;
                if (!paid) {
                    order.Result = AlipayOrder.EPayResult.用户中途取消;
                    payResult.onResult(order);
                    return;
                }
                JsonHelper.post("/Pay/Notify", "orderID=" + order.OrderID, new TypeToken<JsonResult<NullResult>>() {
                }.getType(), new JsonHandler<NullResult>() {
                    @Override
                    public void onFinally() {
                        order.Result = JsonResult.isSuccess ? AlipayOrder.EPayResult.订单支付成功 : AlipayOrder.EPayResult.订单支付失败;
                        payResult.onResult(order);
                    }
                });
            }
        });
    }
}
