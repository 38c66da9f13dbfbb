/*
 * Shows the result screen for an order notification: the order summary plus a title, title-bar
 * text, icon and info line chosen by the message type. The subclass binds its own views before
 * super.initView, which resolves the order and then calls updateView. updateView resets the icon
 * and info text, then switches on message.TypeID, and failure outcomes swap the icon through
 * setError. When the order was handed in directly, message stays null and only the summary is
 * shown.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.CommonHelper;
import com.dordevik.model.Order;

import java.text.SimpleDateFormat;

/**
 * 通用界面
 */
public class OrderCommonActivity extends OrderBaseActivity {

	private TextView txtTitle;
	private ImageView ivTitle;
	private OrderSimpleView orderView;
	private MyTitlebar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_order_common);
		initView();
	}

	@Override
	void initView() {
		// Bound before super.initView because the base may call updateView synchronously, and
		// updateView uses these views.
		orderView = (OrderSimpleView) findViewById(R.id.orderView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		super.initView();
	}

	@Override
	void updateView() {
		super.updateView();
		orderView.update(this.order);
		// The icon and info line are reset first, so a type not listed below leaves the default
		// icon and an empty info line.
		setInfo();
		txtInfo.setText("");

		// The base sets message only when the order had to be fetched, so an order passed in
		// directly gets no type-specific text.
		if (message == null)
			return;
		switch (message.TypeID) {
		case 客户_订单已结束待评价101119:
			titlebar.setText("订单结束");
			txtTitle.setText("订单结束");
			txtInfo.setText(String.format(getString(R.string.orderStopMember_info), order.LawyerName));
			break;
		// Both lawyer end-of-order types fall through to this branch and format the end text with
		// the customer's name.
		case 律师_订单已结束待评价101120:
		case 律师_订单结束咨询101133:
			titlebar.setText("订单结束");
			txtTitle.setText("订单结束");
			txtInfo.setText(String.format(getString(R.string.orderStopLawyer_info), order.CreateUserName));
			break;
		case 客户_订单即将开始101107:
			titlebar.setText("订单即将开始");
			txtTitle.setText("订单即将开始");
			txtInfo.setText(String.format(getString(R.string.orderStartMember_info), order.LawyerName));
			break;
		case 律师_订单即将开始101108:
			titlebar.setText("订单即将开始");
			txtTitle.setText("订单即将开始");
			txtInfo.setText(String.format(getString(R.string.orderStartLawyer_info), order.CreateUserName, order.Type.toString()));
			break;
		case 律师_已评价101109:
		case 律师_交易已完成101113:
			titlebar.setText("订单完成");
			txtTitle.setText("客户已评价");
			// The evaluation maps to a star count for the format string: 好评 gives 5, 中评 gives 3,
			// and any other value, including null, gives 1.
			if(this.order.Evaluate==Order.EEvaluateType.好评)
				txtInfo.setText(String.format(getString(R.string.orderLawyerEvaluate_info), 5));
			else if(this.order.Evaluate==Order.EEvaluateType.中评)
				txtInfo.setText(String.format(getString(R.string.orderLawyerEvaluate_info), 3));
			else
				txtInfo.setText(String.format(getString(R.string.orderLawyerEvaluate_info), 1));
			break;
		case 客户_退款被拒绝101105:
			// Runs before the texts are set and replaces the default icon from setInfo with the
			// error icon for this failed outcome.
			this.setError();
			titlebar.setText("订单退款");
			txtTitle.setText("律师不同意退款");
			txtInfo.setText(String.format(getString(R.string.orderRefundReject_info), order.LawyerName));
			break;
		case 客户_退款被客服拒绝101110:
		case 律师_退款被客服拒绝101114:
			this.setError();
			titlebar.setText("订单退款");
			txtTitle.setText("客服不同意退款");
			txtInfo.setText(String.format(getString(R.string.orderRefundServiceReject_info)));
			break;
		case 客户_已退款101106:
			titlebar.setText("订单退款");
			txtTitle.setText("订单退款成功");
			// The refund amount is turned into text by CommonHelper.DoubleToString and goes after
			// the lawyer name in the format string.
			txtInfo.setText(String.format(getString(R.string.orderRefundAccept_info), order.LawyerName, CommonHelper.DoubleToString(order.ApplyRefundPrice)));
			break;
		case 客户_客服已退款101111:
			titlebar.setText("订单退款");
			txtTitle.setText("订单退款成功");
			txtInfo.setText(String.format(getString(R.string.orderRefundServiceAccept_info), CommonHelper.DoubleToString(order.ApplyRefundPrice)));
			break;
		case 律师_客服已退款101112:
			titlebar.setText("订单退款");
			txtTitle.setText("订单退款成功");
			txtInfo.setText(String.format(getString(R.string.orderRefundServiceLawyerAccept_info), CommonHelper.DoubleToString(order.ApplyRefundPrice), order.CreateUserName));
			break;
		case 律师_接受超时101116:
			this.setError();
			titlebar.setText("订单已关闭");
			txtTitle.setText("订单已关闭");
			txtInfo.setText(String.format(getString(R.string.orderAcceptTimeout_info)));
			break;
		case 律师_待接单101136:
			titlebar.setText("律师待接单");
			txtTitle.setText("律师待接单");
			txtInfo.setText("客户已发布请律师需求，请到 \"请律师\" 模块接单");
			// For an order still waiting for a lawyer, the order date is hidden in the summary.
			orderView.hideOrderDate();
			break;
		case 客户_订单开始咨询101130:
		case 客户_订单已开始101117:
			titlebar.setText("订单即将开始");
			txtTitle.setText("订单即将开始");
			txtInfo.setText(String.format(getString(R.string.orderRunMember_info), order.LawyerName));
			break;
		case 律师_订单开始咨询101131:
		case 律师_订单已开始101118:
			titlebar.setText("订单已开始");
			txtTitle.setText("订单已开始");
			txtInfo.setText(String.format(getString(R.string.orderRunLawyer_info), order.CreateUserName, order.Type.toString()));
			break;
		case 客户_订单结束咨询101132:
			titlebar.setText("订单结束");
			txtTitle.setText("订单结束");
			txtInfo.setText(String.format("订单时间已到, 您和%s律师的咨询已结束", order.LawyerName));
			break;
		case 律师_订单已付款101103:
			titlebar.setText("订单付款");
			txtTitle.setText("订单已付款");
			// The order date is formatted as yyyy-MM-dd; the start and end times are passed as
			// they are.
			txtInfo.setText(String.format(getString(R.string.orderReady_info), order.CreateUserName, new SimpleDateFormat("yyyy-MM-dd").format(order.OrderDate), order.StartTime, order.EndTime));
			break;
		case 客户_订单已确认101101:
			titlebar.setText("订单已确认");
			txtTitle.setText("订单已确认");
			txtInfo.setText(String.format(getString(R.string.orderAccept_info), order.LawyerName));
			break;
		case 客户_订单已拒接101102:
			this.setError();
			titlebar.setText("订单已取消");
			txtTitle.setText("订单已取消");
			txtInfo.setText(String.format(getString(R.string.orderReject_info), order.LawyerName));
			break;
		case 客户_付款超时101115:
			this.setError();
			titlebar.setText("订单已关闭");
			txtTitle.setText("订单已关闭");
			txtInfo.setText(String.format(getString(R.string.orderPayTimeout_info)));
			break;
		}
	}

	/**
	 * updateView calls this on every refresh, so an error icon from an earlier message does not
	 * persist.
	 */
	void setInfo() {
		ivTitle.setImageResource(R.drawable.cd_type0);
	}

	/**
	 * Used for rejected refunds, timeouts and cancelled orders.
	 */
	void setError() {
		ivTitle.setImageResource(R.drawable.cd_type1);
	}
}
