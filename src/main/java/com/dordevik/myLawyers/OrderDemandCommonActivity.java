/*
 * Shows a notification about a demand. It takes a message from AppHelper, loads the demand whose
 * order ID is the message's TagString, and then renders it. updateView fills the demand view and
 * picks the titles and info text from message.TypeID. For two of the cases aimed at the client, it
 * first puts the lawyer's name and photo into the creator fields. The OK button only closes the
 * screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyProgressPanel;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Demand;
import com.dordevik.model.Message;
import com.google.gson.reflect.TypeToken;

public class OrderDemandCommonActivity extends Activity {
	private ImageView ivTitle;

	private DemandOrderSimpleView orderView;

	Message message;

	Demand demand;

	private MyProgressPanel progressPanel;
	private TextView txtTitle;
	private TextView txtInfo;

	Button btnOK;
	private MyTitlebar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_order_demand_common);
		initView();
	}

	void initView() {
		orderView = (DemandOrderSimpleView) findViewById(R.id.orderView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// message must be set before the request, because both the URL and the later switch in
		// updateView read it.
		message = AppHelper.getMessage(this);
		JsonHelper.load(
				String.format("/Site/DemandView/GetOneDemand?orderID=%s",
						message.TagString),
				new TypeToken<JsonResult<Demand>>() {
				}.getType(), new JsonHandler<Demand>() {
					@Override
					public void onSuccess() {
						demand = JsonResult.Data;
						// updateView runs only after a successful load; on failure the progress
						// panel keeps running.
						updateView();
					}
				});
	}

	void updateView() {
		// The first render shows the demand as loaded; two cases below render it again after
		// changing it.
		orderView.update(demand);
		setInfo();

		// The panel is stopped before the texts are set, which covers every message type,
		// including the default case.
		progressPanel.stop();

		switch (message.TypeID) {
		case 律师_被聘请101123:
			titlebar.setText("律师被聘请");
			txtTitle.setText("律师被聘请");
			txtInfo.setText("您已被聘请为律师");
			txtInfo.setVisibility(View.VISIBLE);
			break;

		case 律师_当事人已托管费用101124:
			titlebar.setText("托管服务费");
			txtTitle.setText("已托管服务费");
			txtInfo.setText(String.format("当事人已托管服务费 %s 元到示例应用平台",
					CommonHelper.DoubleToString(demand.TrusteeshipPrice)));
			txtInfo.setVisibility(View.VISIBLE);
			break;

		case 律师_当事人支付托管费用101125:
			titlebar.setText("支付托管服务费");
			txtTitle.setText("支付托管服务费");
			txtInfo.setText(String.format("当事人已向您支付托管服务费 %s 元",
					CommonHelper.DoubleToString(demand.TrusteeshipPrice)));
			txtInfo.setVisibility(View.VISIBLE);
			break;

		case 律师_当事人申请退还托管费用101126:
			titlebar.setText("托管服务费退款申请");
			txtTitle.setText("托管服务费退款申请");
			txtInfo.setText(String.format("当事人申请退还托管服务费 %s 元",
					CommonHelper.DoubleToString(demand.ApplyRefundPrice)));
			txtInfo.setVisibility(View.VISIBLE);
			break;

		case 当事人_律师确认聘请101127:
			titlebar.setText("律师已确认聘请");
			txtTitle.setText("律师已确认聘请");
			txtInfo.setText("律师已确认您的聘请");
			txtInfo.setVisibility(View.VISIBLE);
			// The lawyer's name and photo are copied into the creator fields, so the same view
			// shows the lawyer to the client; the object is changed in place.
			demand.CreateUserName = demand.LawyerName;
			demand.CreateUserPhoto = demand.LawyerPhoto;
			orderView.update(demand);
			break;

		// Same swap as for 101127, with a text that sends the client to pay the service fee.
		case 当事人_律师申请托管101129:
			titlebar.setText("申请托管服务费");
			txtTitle.setText("申请托管服务费");
			txtInfo.setText("律师已申请托管服务费，请到”我的“-”我的需求“支付服务费到示例应用平台");
			txtInfo.setVisibility(View.VISIBLE);
			demand.CreateUserName = demand.LawyerName;
			demand.CreateUserPhoto = demand.LawyerPhoto;
			orderView.update(demand);
			break;
		// Other message types keep the layout's default texts and show only the demand.
		default:
			break;
		}
	}

	/**
	 * Sets the info icon; setError is the variant that shows cd_type1.
	 */
	void setInfo() {
		ivTitle.setImageResource(R.drawable.cd_type0);
	}

	void setError() {
		ivTitle.setImageResource(R.drawable.cd_type1);
	}
}
