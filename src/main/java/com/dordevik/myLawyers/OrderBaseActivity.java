/*
 * Shared base for the order screens: it resolves the order, binds the common views and dispatches
 * btnOK clicks. Subclasses set their layout and then call initView. initView ends with updateView
 * once the order is known, so updateView is the hook where each screen draws or acts.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.activity.MyProgressPanel;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

/**
 * 基础界面
 */
public class OrderBaseActivity extends Activity implements View.OnClickListener {

	public Order order;
	public Message message;
	public MyProgressPanel progressPanel;
	public TextView txtInfo;
	public Button btnOK;

	void initView() {
		// The order comes from AppHelper.getModel for this activity. When it is null, the order is
		// fetched by the ID in the message's TagString, and message is set only on that path.
		order = (Order) AppHelper.getModel(this);
		progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		btnOK = (Button) findViewById(R.id.btnOK);
		if (btnOK != null)
			btnOK.setOnClickListener(this);
		if (order == null) {
			message = AppHelper.getMessage(this);
			if (progressPanel != null) {
				progressPanel.setText("正在读取订单数据");
				// 订单对象
				String url = String.format("/V1/Order/Detail?id=%s", message.TagString);
				JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
				}.getType(), new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						order = JsonResult.Data;
						progressPanel.stop();
						updateView();
					}

					@Override
					public void onError() {
						progressPanel.showError(JsonResult.Message);
					}
				});
			} else {
				String url = String.format("/V1/Order/Detail?id=%s", message.TagString);
				// Without a progress panel in the layout, loading goes through loadWithProgress,
				// and no onError is overridden here.
				JsonHelper.loadWithProgress(this, "正在读取订单数据", url, new TypeToken<JsonResult<Order>>() {
				}.getType(), new JsonHandler<Order>() {
					@Override
					public void onSuccess() {
						order = JsonResult.Data;
						updateView();
					}
				});
			}
		} else {
			if (progressPanel != null)
				progressPanel.stop();
			// The order is already in hand here, so updateView runs synchronously inside initView.
			updateView();
		}
	}

	void updateView() {

	}

	void onOK() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			this.onOK();
			break;
		}
	}
}
