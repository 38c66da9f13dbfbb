/*
 * Collects a service fee for a trusteeship application on an existing demand and submits it.
 * initView binds the price field and OK button and takes the Demand model from AppHelper.getModel.
 * onOK validates the price and loads the apply URL with the demand's OrderID. On success it shows
 * a popup whose callback raises an order-status update event for that order and then closes the
 * screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Demand;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class DemandTrusteeshipRequestActivity extends Activity implements
		OnClickListener {

	EditText txtPrice;
	Button btnOK;

	Demand demand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_demand_trusteeship_request);
		initView();
	}

	void initView() {
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		demand = (Demand) AppHelper.getModel(this);
	}

	void onOK() {
		// Three checks run in order, and each one shows an error and stops: empty text, text that
		// Double.parseDouble rejects (e.g. "abc"), and a value of zero or below (e.g. "0" or
		// "-5").
		if (txtPrice.getText().length() == 0) {
			AppHelper.showError("服务费输入不合法");
			txtPrice.setFocusable(true);
		} else {
			double price = 0;
			try {
				price = Double.parseDouble(txtPrice.getText().toString());
			} catch (Exception exp) {
				AppHelper.showError("服务费输入不合法");
				txtPrice.setFocusable(true);
				return;
			}
			
			if(price<=0)
			{
				AppHelper.showError("服务费必须大于 0");
				txtPrice.setFocusable(true);
				return;
			}
			
			// %f writes the price with six decimals, so an input of 12.5 is sent as
			// price=12.500000.
			String url = String.format("/Site/Demand/ApplyTrusteeship?orderID=%s&price=%f", demand.OrderID,price);
			
			JsonHelper.load(url,
					new TypeToken<JsonResult<Order>>() {
					}.getType(), new JsonHandler<Order>() {
						@Override
						public void onSuccess() {
							AppHelper.showPopup(DemandTrusteeshipRequestActivity.this, "申请托管服务费成功",new Runnable() {								
								public void run() {									
									// The event is raised before finish, inside the popup's
									// callback, so listeners for this OrderID are told of the
									// change before the screen goes away.
									DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);									
									DemandTrusteeshipRequestActivity.this.finish();
								}
							});
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		}
	}

}
