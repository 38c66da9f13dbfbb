/*
 * Shows an order for confirmation and lets the user accept or reject it through server calls. The
 * base class resolves the order and then calls updateView to fill the order view. btnOK routes to
 * onOK, which accepts, and btnCancel routes to onCancel, which rejects. Both start the progress
 * panel and request an order endpoint with the order ID. On success they raise an order-status
 * data event and then show a dialog; on failure the panel shows JsonResult.Message.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

/**
 * 确认接单
 */
public class OrderAcceptActivity extends OrderBaseActivity implements View.OnClickListener {
	private OrderSimpleView orderView;
	private Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A model tag string equal to "false" selects the reject layout; null or any other value
		// selects the accept layout.
		if(AppHelper.getModelTagString(this)!=null && AppHelper.getModelTagString(this).equals("false"))
			this.setContentView(R.layout.activity_order_reject);
		else
			this.setContentView(R.layout.activity_order_accept);
		initView();
	}

	@Override
	void initView() {
		// Subclass views are bound before super.initView because the base calls updateView at once
		// when the order is already present, and updateView needs orderView.
		orderView = (OrderSimpleView) findViewById(R.id.orderView);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		super.initView();
	}

	@Override
	void updateView() {
		orderView.update(this.order);
	}

	@Override
	void onOK() {
		progressPanel.start();
		progressPanel.setText("正在确认接单");
		String url = String.format("/V1/Order/Accept?orderID=%s", order.ID);
		JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
		}.getType(),
				new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
						AppHelper.showDialog(OrderAcceptActivity.this, "您已确认接单", "您已确认接单，请在预定时间进行咨询答复");
					}

					@Override
					public void onError() {
						progressPanel.showError(JsonResult.Message);
					}
				});
	}

	void onCancel() {
		progressPanel.start();
		progressPanel.setText("正在拒接订单");
		String url = String.format("/V1/Order/Reject?orderID=%s", order.ID);
		JsonHelper.load(url,
				new TypeToken<JsonResult<Order>>() {
				}.getType(), new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
						AppHelper.showDialog(OrderAcceptActivity.this, CommonDialogActivity.EType.错误, "您已拒接订单", "已拒绝客户的订单");
					}

					@Override
					public void onError() {
						progressPanel.showError(JsonResult.Message);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			this.onOK();
			break;
		case R.id.btnCancel:
			this.onCancel();
			break;
		}
	}
}
