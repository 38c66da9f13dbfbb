/*
 * Lets the user enter a trusteeship service fee for a Demand obtained through AppHelper.getModel
 * and pay it. initView loads the minimum fee for the demand's type and shows it in the hint. onOK
 * checks the entry against that minimum, builds an Order and opens OrderPayActivity. Work after
 * payment is left in the static OrderPayActivity.payResult callback, which records the fee on the
 * server, closes the pay screen and, after a popup, raises the 订单状态 event and closes this screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandCost;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class DemandTrusteeshipActivity extends Activity implements View.OnClickListener {

    Demand demand;
    DemandCost demandCost;

    EditText txtPrice;
    Button btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if the feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_demand_trusteeship);
        initView();
    }

    void initView() {
        txtPrice = (EditText) findViewById(R.id.txtPrice);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        demand = (Demand) AppHelper.getModel(this);


        // The cost lookup is keyed on the ordinal of demand.Type, so it depends on that enum's
        // order matching the server's.
        JsonHelper.loadWithProgress(this, String.format("/Site/DemandCost/GetOneCost?type=%d", demand.Type.ordinal()),
                new TypeToken<JsonResult<DemandCost>>() {
                }.getType(),
                new JsonHandler<DemandCost>() {
                    @Override
                    public void onSuccess() {
                        // demandCost stays null until this load succeeds; onOK ignores presses
                        // made before then.
                        demandCost = JsonResult.Data;
                        txtPrice.setHint(String.format("请输入托管服务费金额，最低金额 %s 元起", CommonHelper.DoubleToString(demandCost.ServicePrice)));
                    }
                });

    }

    void onOK() {
        double price;

        // Empty input and text that Double.parseDouble rejects, such as "12a", show the same error
        // and stop.
        if (txtPrice.getText().length() == 0) {
            AppHelper.showError("服务费输入不合法");
            txtPrice.setFocusable(true);
            return;
        }


        try {
            price = Double.parseDouble(txtPrice.getText().toString());
        } catch (Exception e) {
            AppHelper.showError("服务费输入不合法");
            txtPrice.setFocusable(true);
            return;
        }

        if (demandCost == null) {
            return;
        }

        // The comparison is strictly less-than: with ServicePrice 50, 49.9 is refused and 50 is
        // accepted.
        if (price < demandCost.ServicePrice) {
            AppHelper.showError(String.format("托管服务费必须大于 %s", CommonHelper.DoubleToString(demandCost.ServicePrice)));
            txtPrice.setFocusable(true);
            return;
        }

        // The Order carries the demand's OrderID, its type and the entered price to the pay
        // screen.
        final Order order = new Order();
        order.ID = demand.OrderID;
        order.Type = demand.Type;
        order.Price = price;

        // Stored in a static field before the pay screen starts, so it is in place first; it keeps
        // this activity and demand reachable until the field is replaced.
        OrderPayActivity.payResult = new OrderPayActivity.PayResult() {
            @Override
            public void onAction(final Activity payActivity) {
                // %f renders the price with six decimals, so 50 becomes 50.000000 in the query
                // string.
                String url = String.format("/Site/Demand/TrusteeshipPrice?orderID=%s&price=%f", demand.OrderID, order.Price);
                JsonHelper.load(url, new TypeToken<JsonResult<String>>() {
                        }.getType(),
                        new JsonHandler<String>() {
                            @Override
                            public void onSuccess() {
                                // The pay activity closes first; the event and this activity's
                                // finish wait until the popup runs its Runnable.
                                payActivity.finish();
                                AppHelper.showPopup(DemandTrusteeshipActivity.this, "托管服务费成功", new Runnable() {
                                    @Override
                                    public void run() {
                                        // DemandListFragment binds its DataUpdateHelper to this
                                        // same 订单状态 event and refreshes its list on it.
                                        DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
                                        finish();
                                    }
                                });
                            }
                        });

            }
        };

        AppHelper.startActivity(DemandTrusteeshipActivity.this, OrderPayActivity.class, order);

    }

    @Override
    public void onClick(View v) {
        // Only btnOK is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.btnOK:
                onOK();
                break;
        }
    }
}
