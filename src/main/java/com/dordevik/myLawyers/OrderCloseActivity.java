/*
 * Closes an order as soon as it is available. updateView, reached through the base initView, sends
 * the order ID to the close endpoint, raises the order-status event on success and then stops the
 * progress panel.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

/**
 * 关闭订单
 */
public class OrderCloseActivity extends OrderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_order_close);
		initView();
	}

	@Override
	void updateView() {
		progressPanel.setText("正在关闭订单");
		String url = String.format("/V1/Order/Close?orderID=%s", order.ID);
		JsonHelper.load(url,
				new TypeToken<JsonResult<Order>>() {
				}.getType(), new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						// Raised with this order's ID before the panel stops; on failure the panel
						// keeps showing the result message.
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
