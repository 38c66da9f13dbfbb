/*
 * Submits a customer-service appeal for an order as soon as the order is available, with no user
 * action. The base initView resolves the order and calls updateView, which starts the progress
 * panel and sends the order ID to the appeal endpoint.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

/**
 * 申请客服介入
 */
public class OrderAppealActivity extends OrderBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_order_appeal);
		initView();
	}

	@Override
	void updateView() {
		progressPanel.start();
		progressPanel.setText("正在申请客服介入");
		String url = String.format("/V1/Order/Appeal?orderID=%s", order.ID);
		JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
		}.getType(),
				new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						// Raises the order-status event with this order's ID, then stops the
						// panel; on failure the result message stays shown on the panel instead.
						DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
						progressPanel.stop();
					}

					@Override
					public void onError() {
						progressPanel.showError(JsonResult.Message);
					}
				});
	}
}
