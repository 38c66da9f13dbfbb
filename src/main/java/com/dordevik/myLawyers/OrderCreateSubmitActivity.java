/*
 * Creates an order on the server from the inherited order fields and shows the new order's ID.
 * When OrderBaseActivity invokes updateView, it starts the progress panel, posts the order, and
 * then either shows the server's message or stores the returned order. onOK returns RESULT_OK to
 * the caller and closes.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class OrderCreateSubmitActivity extends OrderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_order_create_submit);
		initView();
	}
	
	@Override
	void updateView() {
		progressPanel.start();
		progressPanel.setText("正在生成订单");
		// The same form fields as in OrderCreateActivity; the type is sent as its ordinal.
		String data = String
				.format("type=%d&lawyerID=%d&orderDate=%s&startTime=%d&endTime=%d",
						order.Type.ordinal(),
						order.LawyerID,
						CommonHelper.DateToShortString(order.OrderDate),
						order.StartTime, order.EndTime);
		JsonHelper.post(
				"/V1/Order/Create", data,			
				new TypeToken<JsonResult<Order>>() {
				}.getType(), new JsonHandler<Order>() {
					@Override public void onSuccess() {
						// The server's order replaces the local one, so order.ID is only valid
						// from here on.
						order = JsonResult.Data;				
						// Raises the order status event with the new ID so listeners can refresh
						// that order.
						DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
						txtInfo.setText(String.format(getString(R.string.orderCreateSubmit_info), order.ID));
						progressPanel.stop();
					}
					@Override public void onError() {
						progressPanel.showError(JsonResult.Message);
					}
				});
		
	}
	
	@Override void onOK(){
		setResult(Activity.RESULT_OK);
		finish();
	}

}
