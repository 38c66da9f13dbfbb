/*
 * Lets the user buy virtual coins through Alipay or WeChat Pay. Setup runs as a chain under one
 * progress dialog: the recharge price list is fetched, then the rate, and then one selectable
 * button is built per amount, with the first one chosen. Each step starts only from the previous
 * step's success. The dialog is closed on the cost error or when the rate response is handled.
 * currentRechage and rate are the shared state behind the displayed payable amounts and the
 * payment call. Tapping a payment option starts payment at once; the payment callback then asks
 * the server to finish the recharge and refreshes the balance.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.alipay.AlipayHelper;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AlipayOrder;
import com.dordevik.model.Cost;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.Rate;
import com.dordevik.model.UnityUser;
import com.dordevik.wxpay.WXPayHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 账户充值页面
 */
public class AccountRechargeActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_account_recharge);
        // From API 10 up, the thread policy is replaced with one that permits every operation, so
        // StrictMode flags nothing on this thread, disk and network access included.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initView();
    }

    private LinearLayout llAlipay, llWeixin;
    private RadioButton rbAlipay, rbWeixin;

    private MyFlowLayout flRecharge;
    private TextView txtAlipayMoney, txtWeixinMoney, txtPreferential, txtPreferential2;

    /**
     * Defaults to one 100-coin amount and is replaced by the server list when the cost request
     * succeeds.
     */
    private double[] rechargeArray = new double[]{100};

    void initView() {
        llAlipay = (LinearLayout) findViewById(R.id.llAlipay);
        llAlipay.setOnClickListener(this);
        llWeixin = (LinearLayout) findViewById(R.id.llWeixin);
        llWeixin.setOnClickListener(this);

        txtAlipayMoney = (TextView) findViewById(R.id.txtAlipayMoney);
        txtWeixinMoney = (TextView) findViewById(R.id.txtWeixinMoney);
        txtPreferential = (TextView) findViewById(R.id.txtPreferential);
        txtPreferential.setVisibility(View.GONE);
        txtPreferential2 = (TextView) findViewById(R.id.txtPreferential2);
        txtPreferential2.setVisibility(View.GONE);

        flRecharge = (MyFlowLayout) findViewById(R.id.flRecharge);
        flRecharge.removeAllViews();

        rbAlipay = (RadioButton) findViewById(R.id.rbAlipay);
        rbAlipay.setOnClickListener(this);
        rbWeixin = (RadioButton) findViewById(R.id.rbWeixin);
        rbWeixin.setOnClickListener(this);

        AppHelper.startProgress(this, "正在加载", new ProgressRunnable() {
            @Override
            public void run() {
                // The cost type is sent as the enum's ordinal, so the request depends on the
                // declaration order of Cost.EType.
                String command = String.format("/v1/Common/GetCost?type=%d", Cost.EType.充值.ordinal());
                JsonHelper.load(command, new TypeToken<JsonResult<ArrayList<Cost>>>() {
                }.getType(), new JsonHandler<ArrayList<Cost>>() {
                    @Override
                    public void onSuccess() {
                        // Copies the server's prices in list order into an array sized to the
                        // list.
                        rechargeArray = new double[JsonResult.Data.size()];
                        int index = 0;
                        for (Cost item : JsonResult.Data) {
                            rechargeArray[index] = item.Price;
                            ++index;
                        }
                        // Passes the same dialog on, so the rate step can close it; the dialog
                        // stays open across both requests.
                        loadRate(dialog);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        // The chain stops here because loadRate never runs, so this is where the
                        // dialog must be closed.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    void loadRate(final ProgressDialog dialog) {
        JsonHelper.load("/v1/Alipay/GetRate", new TypeToken<JsonResult<Rate>>() {
        }.getType(), new JsonHandler<Rate>() {
            @Override
            public void onHandle() {
                // Closes the shared dialog once the rate response is handled.
                super.onHandle();
                dialog.dismiss();
            }

            @Override
            public void onSuccess() {
                rate = JsonResult.Data;
                // With no rate, an RMB of 1 makes the payable amount equal the coin amount, and
                // both preferential labels stay hidden; otherwise the rate's Name is shown in both
                // labels.
                if (rate == null) {
                    rate = new Rate();
                    rate.RMB = 1;
                } else {
                    txtPreferential.setText(rate.Name);
                    txtPreferential.setVisibility(View.VISIBLE);
                    txtPreferential2.setText(rate.Name);
                    txtPreferential2.setVisibility(View.VISIBLE);
                }
                // Buttons are built only after rate is set, because updateMoney multiplies by
                // rate.RMB.
                loadRecharge();
            }
        });
    }

    void loadRecharge() {
        for (double item : rechargeArray) {
            final MyExButton button = new MyExButton(this, MyExButton.EType.Label);
            button.setText(String.format("%s %s", CommonHelper.DoubleToString(item), getString(R.string.virtualCoin_name)));
            // The amount is stored as the tag; the double is autoboxed to Double, which the click
            // handler casts back.
            button.setTag(item);
            flRecharge.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyExButton thisButton = (MyExButton) view;
                    thisButton.setSelected(true);
                    // Keeps a single selection across the flow layout: the tapped button is
                    // selected and every other child is cleared.
                    for (int index = 0; index < flRecharge.getChildCount(); ++index) {
                        if (flRecharge.getChildAt(index) != view) {
                            ((MyExButton) flRecharge.getChildAt(index)).setSelected(false);
                        }
                    }
                    currentRechage = (Double) thisButton.getTag();
                    updateMoney();
                }
            });
        }
        ((MyExButton) flRecharge.getChildAt(0)).setSelected(true);
        // The first amount is preselected, so a payment can start without the user tapping an
        // amount.
        currentRechage = rechargeArray[0];
        updateMoney();
    }

    private Rate rate;
    private double currentRechage;

    /**
     * Both labels show the same value, currentRechage times rate.RMB; 100 coins at an RMB of 0.9
     * show 90.
     */
    void updateMoney() {
        txtAlipayMoney.setText(CommonHelper.DoubleToString(currentRechage * rate.RMB));
        txtWeixinMoney.setText(CommonHelper.DoubleToString(currentRechage * rate.RMB));
    }

    void onAlipay() {
        // The order type follows the session user: a 律师 buys as 律师账户充值 and anyone else as 客户账户充值;
        // currentRechage, the coin amount, is passed as the amount.
        AlipayHelper.pay(this, (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师 ? Order.EType.律师账户充值 : Order.EType.客户账户充值), "购买律豆", "购买律豆", currentRechage, new AlipayHelper.IPayResult() {
            @Override
            public void onResult(final AlipayOrder order) {
                // Only a result of 订单支付成功 goes on to FinishRecharge; any other result ends here
                // with no message.
                if (order.Result == AlipayOrder.EPayResult.订单支付成功) {

                    AppHelper.startProgress(AccountRechargeActivity.this, "正在完成支付", new ProgressRunnable() {
                        @Override
                        public void run() {
                            // Sends the order ID from the payment result to FinishRecharge under a
                            // second progress dialog, which onHandle closes.
                            String command = String.format("/V1/Order/FinishRecharge?orderID=%s", order.OrderID);
                            JsonHelper.load(command, new TypeToken<JsonResult<NullResult>>() {
                            }.getType(), new JsonHandler<NullResult>() {
                                @Override
                                public void onHandle() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSuccess() {
                                    // The amount is cast to int for the message, so 100.0 reads as
                                    // 100 and any fraction is dropped.
                                    String content = String.format("您已经成功购买 %d %s", (int) currentRechage, getString(R.string.virtualCoin_name));
                                    AppHelper.showDialog(AccountRechargeActivity.this, "律豆购买成功", content);

                                    // Asks AccountHelper to refresh the balance; this page stays
                                    // open afterwards.
                                    AccountHelper.updateAccount();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    void onWeixinPay() {
        WXPayHelper.pay(this, (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师 ? Order.EType.律师账户充值 : Order.EType.客户账户充值), "购买律豆", "购买律豆", currentRechage, new AlipayHelper.IPayResult() {
            @Override
            public void onResult(final AlipayOrder order) {
                // Every result passed to this callback goes on to FinishRecharge, with no check of
                // order.Result.
                AppHelper.startProgress(AccountRechargeActivity.this, "正在完成支付", new ProgressRunnable() {
                    @Override
                    public void run() {
                        String command = String.format("/V1/Order/FinishRecharge?orderID=%s", order.OrderID);
                        JsonHelper.load(command, new TypeToken<JsonResult<NullResult>>() {
                        }.getType(), new JsonHandler<NullResult>() {
                            @Override
                            public void onHandle() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                String content = String.format("您已经成功购买 %d %s", (int) currentRechage, getString(R.string.virtualCoin_name));
                                AppHelper.showDialog(AccountRechargeActivity.this, "律豆购买成功", content);

                                AccountHelper.updateAccount();
                                // Unlike the Alipay path, a successful WeChat recharge also closes
                                // this page.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        // Tapping either the row or its radio button checks that option, unchecks the other and
        // starts payment straight away with the current amount.
        switch (arg0.getId()) {
            case R.id.llAlipay:
            case R.id.rbAlipay:
                rbAlipay.setChecked(true);
                rbWeixin.setChecked(false);
                onAlipay();
                break;
            case R.id.llWeixin:
            case R.id.rbWeixin:
                rbAlipay.setChecked(false);
                rbWeixin.setChecked(true);
                onWeixinPay();
                break;
            default:
                break;
        }
    }
}
