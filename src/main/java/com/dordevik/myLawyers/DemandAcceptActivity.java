/*
 * Shows a demand order named by an incoming message and lets the lawyer accept or reject it.
 * initView reads the message and loads the demand by its TagString; on success, updateView shows
 * it and stops the progress panel. Accepting is handed to DemandViewButton.accept, which finishes
 * this screen through its callback. Rejecting asks for confirmation, calls the reject endpoint,
 * shows a popup, raises an order-status event and finishes.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dordevik.activity.MyProgressPanel;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Demand;
import com.dordevik.model.Message;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DemandAcceptActivity extends Activity implements
		OnClickListener {

    MyProgressPanel progressPanel;
    DemandOrderSimpleView orderView;
    
	Message message;
	Demand demand;
	
	Button btnOK;
	Button btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_demand_accept);
		initView();
	}

	void initView() {
        progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
        orderView = (DemandOrderSimpleView) findViewById(R.id.orderView);
        
		// message.TagString is read without a check when the URL is built, so this screen must be
		// started with a message.
		message = AppHelper.getMessage(this);
		
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
	    String url = String.format("/Site/DemandView/GetOneDemand?orderID=%s",message.TagString);
	    Type jsonType = new TypeToken<JsonResult<Demand>>(){}.getType();
		JsonHelper.load(url, jsonType, new JsonHandler<Demand>() {
			@Override
			public void onSuccess() {
				// demand stays null until this load succeeds, and both onOK and onCancel do
				// nothing while it is null.
				demand = JsonResult.Data;
				updateView();
			}
		});
	}
	
	void updateView(){
	    orderView.update(demand);
	    // The progress panel stops only after a successful load.
	    progressPanel.stop();
	}

	void onOK() {
		if (demand == null)
			return;
		DemandViewButton.accept(this,demand,new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	void onCancel() {
		AppHelper.showConfirmPopup(this,"您确定要不接此单吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean isOK) {
				// Declining the confirmation, or having no loaded demand, ends the reject flow
				// with no request.
				if(!isOK || demand == null){
					return;
				}
			    String url = String.format("/Site/Demand/Reject?OrderID=%s", demand.OrderID);
			    Type jsonType = new TypeToken<JsonResult<Boolean>>(){}.getType();
				JsonHelper.load(url, jsonType, new JsonHandler<Boolean>() {
					@Override
					public void onSuccess() {
						AppHelper.showPopup(DemandAcceptActivity.this, "您已成功拒接订单", new Runnable() {
							@Override
							public void run() {
								// The event carries the OrderID and is raised when the popup's
								// callback runs, just before the screen closes.
								DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
								finish();
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		case R.id.btnCancel:
			onCancel();
			break;
		default:
			break;
		}
	}
}
