/*
 * Form a customer uses to ask for a refund on an order, with a reason of at least 20 characters.
 * For orders whose state passes EnumHelper.in(order.State, 8), it also loads the order's demand
 * and shows an amount field capped at the demand's TrusteeshipPrice. onOK checks the amount and
 * reason, then posts orderID, reason and refundPrice to RefundRequest and, on success, raises an
 * order-state event and shows a confirmation.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnumHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class OrderRefundMemberRequestActivity extends OrderBaseActivity {
    EditText txtReason;
    LinearLayout llResult;
    LinearLayout llInput;
    EditText txtPrice;
    Button btnOK;
    TextView txtPriceLabel;
    /**
     * Largest amount the user may request, taken from the loaded demand; it stays 0 when no demand
     * is loaded.
     */
    double price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_order_refund_member_request);
        initView();
    }

    @Override
    void initView() {
        super.initView();
        txtPrice=(EditText)findViewById(R.id.txtPrice);
        txtPriceLabel=(TextView)findViewById(R.id.txtPriceLabel);
        // The amount field and its label stay hidden unless updateView's demand request succeeds.
        txtPrice.setVisibility(View.GONE);
        txtPriceLabel.setVisibility(View.GONE);
        txtReason=(EditText)findViewById(R.id.txtReason);
        btnOK=(Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
    }

    @Override
    void updateView() {
        // The demand is fetched only in the state checked here; the hint tells the user the cap,
        // for example "您最多可申请退款 300" for a TrusteeshipPrice of 300.
        if(EnumHelper.in(order.State, 8)){
            JsonHelper.load(String.format("/Site/DemandView/GetOneDemand?orderID=%s", order.ID), new TypeToken<JsonResult<Demand>>(){}.getType(),new JsonHandler<Demand>() {
                @Override
                public void onSuccess() {
                    txtPrice.setFocusable(true);
                    txtPrice.setVisibility(View.VISIBLE);
                    txtPriceLabel.setVisibility(View.VISIBLE);
                    price = JsonResult.Data.TrusteeshipPrice;
                    txtPrice.setHint(String.format("您最多可申请退款 %s", CommonHelper.DoubleToString(JsonResult.Data.TrusteeshipPrice)));
                }
            });
        }
    }

    @Override
    void onOK() {
        // This local amount shadows the price field; this.price below is the cap.
        double price=0;
        if(EnumHelper.in(order.State, 8)){
            try {
                // Empty or non-numeric input throws, the exception is swallowed and the amount
                // stays 0, so the next check rejects it.
                price = Double.parseDouble(txtPrice.getText().toString());
            }catch (Exception ex){}
            if (price==0) {
                txtPrice.setFocusable(true);
                AppHelper.showError("退款金额必须大于 0");
                return;
            }
            // Only amounts above the cap are rejected, so the cap itself is allowed; with a cap of
            // 300, 350 is refused and 300 passes.
            if (price>this.price) {
                txtPrice.setFocusable(true);
                AppHelper.showError(String.format("退款金额必须小于 %s",CommonHelper.DoubleToString(this.price)));
                return;
            }
        }
        // The amount is checked before the reason, and a reason of exactly 20 characters passes.
        if (txtReason.getText().length() < 20) {
            AppHelper.showError("请输入退款理由，不能少于 20 字");
            txtReason.setFocusable(true);
            return;
        }
        // The amount sent is 0 when no amount is asked for. The reason is a field of its own, so an
        // '&' or '=' typed in it stays part of the reason.
        PostDataHelper postData=PostDataHelper.create().add("orderID", order.ID).add("reason", txtReason.getText()).add("refundPrice", CommonHelper.DoubleToString(price));
        // The progress helper shows the given text while the post runs; the demand request in
        // updateView uses plain load and shows no progress.
        JsonHelper.postWithProgress(this, "正在申请退款", "/V1/Order/RefundRequest", postData.get(), new TypeToken<JsonResult<Order>>() {}.getType(), new JsonHandler<Order>() {
            @Override
            public void onSuccess() {
                DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
                AppHelper.showDialog(
                        OrderRefundMemberRequestActivity.this,
                        CommonDialogActivity.EType.成功,
                        "您的退款申请已提交",
                        "请等待律师确认您的退款申请");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnOK is handled, and it goes straight to onOK; this override does not pass clicks
        // to the base class.
        switch (v.getId()) {
            case R.id.btnOK:
                onOK();
                break;
        }
    }
}
