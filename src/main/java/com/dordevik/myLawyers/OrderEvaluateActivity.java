/*
 * Lets the user rate a finished order, using OrderBaseActivity's layout, progress panel and order.
 * updateView adds the lawyer's name to the info text. onOK sends the rating, raises the order
 * status event on success and shows a confirmation dialog, or shows the server's message on error.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.RatingBar;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class OrderEvaluateActivity extends OrderBaseActivity {

	private RatingBar ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_order_evaluate);
		initView();
	}

	@Override
	void initView() {
		// ratingBar is assigned before super.initView, so it is set before any of the base setup
		// runs.
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		super.initView();
	}

	@Override
	void updateView() {
		super.updateView();
		txtInfo.setText(String.format(getString(R.string.orderEvaluate_info), order.LawyerName));
	}
	
	@Override
	void onOK() {		
		progressPanel.start();
		progressPanel.setText("正在提交评价");
		
		// The rating is truncated by the int cast: 3.5 stars is sent as 3.
		String url = String.format("/V1/Order/Evaluate?orderID=%s&value=%d", order.ID, (int)ratingBar.getRating());
		JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {}.getType(), new JsonHandler<Order>() {
			@Override public void onSuccess() {				
				// Tells listeners this order's status changed, so other screens can reload it.
				DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
				AppHelper.showDialog(OrderEvaluateActivity.this, "服务评价", "您已成功提交服务评价，订单已完成");
			}			
			@Override public void onError() {
				progressPanel.showError(JsonResult.Message);
			}
		});		
	}

}
