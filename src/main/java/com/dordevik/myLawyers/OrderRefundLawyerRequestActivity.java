/*
 * Shows a lawyer a customer's refund request, with the requested amount and the reason, and lets
 * the lawyer accept or reject it. OK calls RefundAccept and the Cancel button calls RefundReject;
 * both show the progress panel, raise an order-state event with the order ID on success and show a
 * result dialog, or put the server's message on the panel on error. The layout depends on whether
 * the activity's model tag string equals "false".
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class OrderRefundLawyerRequestActivity extends OrderBaseActivity {
    private Button btnCancel;
    private TextView txtReason;
    /**
     * Copied from order.Price in updateView and used only in the accept-success message.
     */
    private double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The null test keeps equals from being called on a missing tag; any other value,
        // including null, gets the default layout.
        if (AppHelper.getModelTagString(this) != null && AppHelper.getModelTagString(this).equals("false"))
        {
            this.setContentView(R.layout.activity_order_refund_lawyer_request_reject);
        }
        else {
            this.setContentView(R.layout.activity_order_refund_lawyer_request);
        }
        initView();
    }

    @Override
    void initView() {
        btnCancel = (Button) this.findViewById(R.id.btnCancel);
        // Clicks reach onClick below, which passes them to the base class before handling
        // btnCancel itself.
        btnCancel.setOnClickListener(this);
        txtReason = (TextView) this.findViewById(R.id.txtReason);
        txtReason.setText("");
        super.initView();
    }

    @Override
    void updateView() {
        // The info line shows the requested amount, ApplyRefundPrice, put into the
        // orderRefundLawyerRequest_info format string.
        txtInfo.setText(String.format(
                getString(R.string.orderRefundLawyerRequest_info),
                CommonHelper.DoubleToString(order.ApplyRefundPrice)));
        txtReason.setText(order.RefundReason);
        price = order.Price;
    }

    @Override
    void onOK() {
        progressPanel.start();
        progressPanel.setText("正在退款");
        // The server only gets the order ID; the refund amount is not sent from here.
        String url = String.format("/V1/Order/RefundAccept?orderID=%s", order.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
        }.getType(), new JsonHandler<Order>() {
            @Override
            public void onSuccess() {
                // The order-state event goes out before the dialog so that listening screens can
                // refresh that order's status.
                DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
                AppHelper.showDialog(
                        OrderRefundLawyerRequestActivity.this,
                        "退款操作成功",
                        String.format("已成功退款 %s %s到 %s 账户", CommonHelper.DoubleToString(price),
                                AppHelper.getString(R.string.virtualCoin_name), order.CreateUserName));
            }

            @Override
            public void onError() {
                // The panel started at the top of this method is replaced by the server's error
                // message.
                progressPanel.showError(JsonResult.Message);
            }
        });
    }

    void onCancel() {
        progressPanel.start();
        progressPanel.setText("正在拒绝退款");
        // Same flow as onOK, except that the success dialog uses the error type to show the
        // refusal.
        String url = String.format("/V1/Order/RefundReject?orderID=%s", order.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
        }.getType(), new JsonHandler<Order>() {
            @Override
            public void onSuccess() {
                DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
                AppHelper.showDialog(
                        OrderRefundLawyerRequestActivity.this,
                        CommonDialogActivity.EType.错误,
                        "不同意退款",
                        "您已拒绝退款申请");
            }

            @Override
            public void onError() {
                progressPanel.showError(JsonResult.Message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; only btnCancel is handled here, and other
        // IDs fall through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCancel:
                onCancel();
                break;
        }
    }
}
