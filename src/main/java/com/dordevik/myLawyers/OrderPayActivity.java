/*
 * Lets the user pay for an order from the account balance, with Alipay or with WeChat Pay, and
 * shows the order price, the current balance and any rate offered for the outside payments. The
 * balance field is filled from account-info events, which the activity listens for between
 * initView and onDestroy. A balance payment checks the balance, asks for confirmation, then calls
 * BalancePay under a progress dialog. An outside payment first recharges the account by the order
 * price, then confirms that recharge with the server, refreshes the account and calls the same
 * BalancePay. The static payResult hook, when set, replaces the normal completion of any of the
 * three paths once and is then cleared.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordevik.alipay.AlipayHelper;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AlipayOrder;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.Rate;
import com.dordevik.model.UnityUser;
import com.dordevik.wxpay.WXPayHelper;
import com.google.gson.reflect.TypeToken;

public class OrderPayActivity extends OrderBaseActivity implements View.OnClickListener,
        DataUpdateEventHelper.IDataEventListener {
    private LinearLayout llBalancePay;
    private RadioButton rbBalancePay;
    private LinearLayout llAlipay;
    private RadioButton rbAlipay;
    private LinearLayout llWeixin;
    private RadioButton rbWeixin;
    private TextView txtBalance;
    private TextView txtAlipayMoney;
    private TextView txtWeixinMoney;
    private TextView txtPrice;
    private TextView txtPreferential;
    private TextView txtPreferential2;
    /**
     * Null until the GetRate request in updateView succeeds, and stays null if the server returns
     * no rate.
     */
    private Rate rate;

    /**
     * Callback used instead of the normal order completion once a payment has succeeded.
     */
    public interface PayResult {
        public void onAction(Activity activity);
    }

    /**
     * One-shot hook shared by all instances: each payment path calls it and then sets it back to
     * null, so a later payment falls back to BalancePay or FinishRecharge.
     */
    public static PayResult payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of the next two.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_order_pay);
        initView();
    }

    @Override
    void initView() {
        llBalancePay = (LinearLayout) this.findViewById(R.id.llBalancePay);
        llBalancePay.setOnClickListener(this);
        llAlipay = (LinearLayout) this.findViewById(R.id.llAlipay);
        llAlipay.setOnClickListener(this);
        llWeixin = (LinearLayout) this.findViewById(R.id.llWeixin);
        llWeixin.setOnClickListener(this);
        txtPrice = (TextView) this.findViewById(R.id.txtPrice);
        txtBalance = (TextView) this.findViewById(R.id.txtBalance);
        txtAlipayMoney = (TextView) this.findViewById(R.id.txtAlipayMoney);
        txtWeixinMoney = (TextView) this.findViewById(R.id.txtWeixinMoney);
        txtPreferential = (TextView) this.findViewById(R.id.txtPreferential);
        txtPreferential.setVisibility(View.GONE);
        txtPreferential2 = (TextView) this.findViewById(R.id.txtPreferential2);
        txtPreferential2.setVisibility(View.GONE);
        rbAlipay = (RadioButton) this.findViewById(R.id.rbAlipay);
        rbAlipay.setOnClickListener(this);
        rbBalancePay = (RadioButton) this.findViewById(R.id.rbBalancePay);
        rbBalancePay.setOnClickListener(this);
        rbWeixin = (RadioButton) this.findViewById(R.id.rbWeixin);
        rbWeixin.setOnClickListener(this);

        // The listener is registered before the account refresh starts, so any account-info event
        // the refresh leads to is not missed and fills txtBalance.
        DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
        AccountHelper.updateAccount();

        super.initView();
    }

    @Override
    void updateView() {
        super.updateView();

        // All three amounts start at the plain order price, so they still make sense if the rate
        // request fails or returns nothing.
        txtPrice.setText(CommonHelper.DoubleToString(order.Price));
        txtAlipayMoney.setText(CommonHelper.DoubleToString(order.Price));
        txtWeixinMoney.setText(CommonHelper.DoubleToString(order.Price));
        JsonHelper.loadWithProgress(this, "/V1/Alipay/GetRate", new TypeToken<JsonResult<Rate>>() {
        }.getType(), new JsonHandler<Rate>() {
            @Override
            public void onSuccess() {
                // With a rate, the outside-payment amounts become price times rate.RMB; for
                // example, a price of 100 and an RMB of 0.9 show 90 on both lines.
                rate = JsonResult.Data;
                if (rate != null) {
                    txtPreferential.setText(rate.Name);
                    txtPreferential.setVisibility(View.VISIBLE);
                    txtPreferential2.setText(rate.Name);
                    txtPreferential2.setVisibility(View.VISIBLE);
                    txtAlipayMoney.setText(CommonHelper.DoubleToString(order.Price*rate.RMB));
                    txtWeixinMoney.setText(CommonHelper.DoubleToString(order.Price*rate.RMB));
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initView, so the helper stops delivering account events to a
        // destroyed activity.
        DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
    }

    void onBalancePay() {
        // The check is strictly greater-than, so a balance exactly equal to the price is enough;
        // for example, a price of 50 and a balance of 50 reach the confirm popup.
        if (order.Price > AccountHelper.getAccount().Price) {
            AppHelper.showError("您的账户余额不足，请先充值");
        } else {
            AppHelper.showConfirmPopup(this, "您确定要使用账户余额支付吗？",
                    new ConfirmRunnable() {
                        @Override
                        public void run(boolean success) {
                            if (success) {
                                AppHelper.startProgress(OrderPayActivity.this,
                                        "正在使用账户余额支付", new ProgressRunnable() {
                                            @Override
                                            public void run() {
                                                // The hook runs inside the progress runnable;
                                                // otherwise BalancePay gets the runnable's dialog
                                                // and dismisses it when the server answers.
                                                if (payResult != null) {
                                                    payResult
                                                            .onAction(OrderPayActivity.this);
                                                    payResult = null;
                                                } else {
                                                    BalancePay(dialog);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    void onAlipay() {
        AlipayHelper.pay(this,
                SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师 ? Order.EType.律师账户充值
                        : Order.EType.客户账户充值, "购买律豆", "购买律豆", order.Price,
                new AlipayHelper.IPayResult() {
                    @Override
                    public void onResult(final AlipayOrder order) {
                        // Any result other than a successful payment is dropped without a message.
                        if (order.Result == AlipayOrder.EPayResult.订单支付成功) {
                            if (payResult != null) {
                                payResult.onAction(OrderPayActivity.this);
                                payResult = null;
                            } else {
                                AppHelper.startProgress(
                                        OrderPayActivity.this, "正在完成支付",
                                        new ProgressRunnable() {
                                            @Override
                                            public void run() {
                                                String url = String
                                                        .format("/V1/Order/FinishRecharge?orderID=%s",
                                                                order.OrderID);
                                                // Order of steps: the server must mark the recharge
                                                // finished before BalancePay can take the order
                                                // price from the refreshed balance.
                                                JsonHelper
                                                        .load(url,
                                                                new TypeToken<JsonResult<NullResult>>() {
                                                                }.getType(),
                                                                new JsonHandler<NullResult>() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        AccountHelper
                                                                                .updateAccount();
                                                                        BalancePay(dialog);
                                                                        finish();
                                                                    }
                                                                });
                                            }
                                        }
                                );
                            }
                        }
                    }
                });
    }

    /**
     * Same two steps as onAlipay.
     */
    void onWeixinPay() {
        // WeChat results come back through the Alipay result interface and order model, so the
        // success check below uses the same enum value.
        WXPayHelper.pay(this,
                SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师 ? Order.EType.律师账户充值
                        : Order.EType.客户账户充值, "购买律豆", "购买律豆", order.Price,
                new AlipayHelper.IPayResult() {
                    @Override
                    public void onResult(final AlipayOrder order) {
                        // Non-success results return at once, so nothing is shown and the activity
                        // stays open.
                        if (order.Result != AlipayOrder.EPayResult.订单支付成功) return;
                        if (payResult != null) {
                            payResult.onAction(OrderPayActivity.this);
                            payResult = null;
                        } else {
                            AppHelper.startProgress(
                                    OrderPayActivity.this, "正在完成支付",
                                    new ProgressRunnable() {
                                        @Override
                                        public void run() {
                                            String url = String
                                                    .format("/V1/Order/FinishRecharge?orderID=%s",
                                                            order.OrderID);
                                            JsonHelper
                                                    .load(url,
                                                            new TypeToken<JsonResult<NullResult>>() {
                                                            }.getType(),
                                                            new JsonHandler<NullResult>() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    AccountHelper
                                                                            .updateAccount();
                                                                    BalancePay(dialog);
                                                                    finish();
                                                                }
                                                            });
                                        }
                                    }
                            );
                        }
                    }
                });
    }

    void BalancePay(final ProgressDialog dialog) {
        // The URL takes the activity's order ID, never a recharge order ID, because this call pays
        // the order itself from the balance.
        String url = String.format("/V1/Order/BalancePay?orderID=%s", order.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
        }.getType(), new JsonHandler<Order>() {
            @Override
            public void onHandle() {
                // The progress dialog comes from the caller's progress runnable; it is dismissed
                // here and not by the caller.
                dialog.dismiss();
            }

            @Override
            public void onSuccess() {
                String content = String.format("您的订单已付款，请等待律师确认订单");
                // Raising the order-state event with the order ID lets other screens that listen
                // for it refresh that order before this activity closes.
                DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
                AppHelper.showDialog(OrderPayActivity.this, "付款成功", content);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row and its radio button share one case; the three checks are set by hand so
        // exactly one stays checked, and every click starts a new payment attempt right away.
        switch (v.getId()) {
            case R.id.llBalancePay:
            case R.id.rbBalancePay:
                rbAlipay.setChecked(false);
                rbWeixin.setChecked(false);
                rbBalancePay.setChecked(true);
                onBalancePay();
                break;
            case R.id.llAlipay:
            case R.id.rbAlipay:
                rbAlipay.setChecked(true);
                rbWeixin.setChecked(false);
                rbBalancePay.setChecked(false);
                onAlipay();
                break;
            case R.id.llWeixin:
            case R.id.rbWeixin:
                rbAlipay.setChecked(false);
                rbWeixin.setChecked(true);
                rbBalancePay.setChecked(false);
                onWeixinPay();
                break;
        }
    }

    @Override
    public void onDataUpdate(EDataEvent type, Object tag) {
        // Other event types are ignored; the balance text is rewritten from the helper's current
        // account on each account-info event.
        if (type == EDataEvent.账户信息) {
            txtBalance.setText(CommonHelper.DoubleToString(AccountHelper
                    .getAccount().Price));
        }
    }
}
