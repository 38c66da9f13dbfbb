/*
 * Lets the user pick a free time slot with a lawyer on today's or tomorrow's date and then create
 * a phone or online order for it. initView reads the lawyer and an order template from AppHelper,
 * renders the lawyer header and a first price, and then calls loadWorkTime. loadWorkTime fetches
 * the slot list and that day's price for the date held in calendar. goNextDate and goPrevDate move
 * calendar by one day and reload. onOK checks the user type and the chosen slot, asks for
 * confirmation, posts the new order and opens OrderPayActivity with the result.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Cost;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Order;
import com.dordevik.model.UnityUser;
import com.dordevik.model.WorkTime;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

public class OrderCreateActivity extends Activity implements
		View.OnClickListener {
	private MyTitlebar titlebar;

	private TextView txtSelectPanel;
	private TextView txtDate;
	private TextView txtPrice;

	private Button btnOK;
	private Button btnNextDate;

	private Button btnPrevDate;

	private MyFlowLayout flTime;

	private Lawyer lawyer;
	private Order order;

	private Calendar calendar;
	/**
	 * Days ahead of today shown by calendar; the two date buttons keep it at 0 or 1.
	 */
	private int dateIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_order_create);
		initView();
	}

	void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		btnNextDate = (Button) findViewById(R.id.btnNextDate);
		btnNextDate.setOnClickListener(this);

		btnPrevDate = (Button) findViewById(R.id.btnPrevDate);
		btnPrevDate.setOnClickListener(this);

		// The lawyer and the order template come from AppHelper's model slots; the order supplies
		// Type and an optional StartTime to preselect.
		lawyer = (Lawyer) AppHelper.getModel(this);
		order = (Order) AppHelper.getModel2(this);

		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		titlebar.setText(order.Type.toString());

		txtSelectPanel = (TextView) findViewById(R.id.txtSelectPanel);
		txtSelectPanel.setText(String.format(getString(R.string.orderCreate_selectPanel),
				order.Type.toString()));
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		flTime = (MyFlowLayout) findViewById(R.id.flTime);
		// The renderer gets this activity's own decor view, so it fills the lawyer views already
		// in this layout rather than inflating new ones.
		LawyerListViewFragment.RenderLawyerView(lawyer, this, null,
				new MyViewHelper.ViewInflateRunnable() {
					@Override
					public View inflate() {
						return getWindow().getDecorView();
					}
				});

		// A first price before GetPrice answers: RealConsultCostPrice for Order.EType.在线咨询,
		// RealTelCostPrice for any other type; the GetPrice handler later overwrites it.
		txtPrice
				.setText(String.format(AppHelper
						.getString(R.string.orderCreate_price), order.Type
						.toString(), CommonHelper
						.DoubleToString(order.Type == Order.EType.在线咨询 ? lawyer.RealConsultCostPrice: lawyer.RealTelCostPrice)));

		// The screen starts on day 0, so going back is disabled until goNextDate runs.
		btnPrevDate.setEnabled(false);
		calendar = Calendar.getInstance();
		loadWorkTime();
	}	

	void loadWorkTime() {

		// Clearing the selection keeps onOK from submitting a slot that belonged to the previous
		// day's buttons.
		timeButtonSelected = null;
		flTime.removeAllViews();

		final String date = CommonHelper.DateToShortString(calendar.getTime());
		txtDate.setText(date);
		// The type is sent as the enum ordinal, so reordering Order.EType changes the value the
		// server receives.
		String url = String
				.format("/V1/Lawyer/GetOrderWorkTime?lawyerID=%d&date=%s&type=%d",
						lawyer.ID, date, order.Type.ordinal());
		JsonHelper.loadWithProgress(this, url,
				new TypeToken<JsonResult<List<WorkTime>>>() {
				}.getType(),
				new JsonHandler<List<WorkTime>>() {
					@Override
					public void onSuccess() {
						// Each slot becomes a button; busy slots are disabled and get no click
						// listener, so they can never become timeButtonSelected.
						for (WorkTime wt : JsonResult.Data) {
							final MyExButton timeButton = new MyExButton(
									OrderCreateActivity.this,
									MyExButton.EType.Time);
							timeButton.setStartTime(wt.StartTime);
							timeButton.setEndTime(wt.EndTime);
							flTime.addView(timeButton);
							if (wt.IsIdle) {
								// A template StartTime of zero or less means nothing is
								// preselected; otherwise the free slot with the same start is
								// marked.
								if (order.StartTime > 0)
									if (wt.StartTime == order.StartTime) {
										timeButtonSelected = timeButton;
									}
								timeButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Clears every other slot button; the cast holds
												// because loadWorkTime adds only MyExButton children
												// to flTime.
												for (int i = 0; i < flTime
														.getChildCount(); i++) {
													if (flTime.getChildAt(i) == v)
														continue;
													((MyExButton) flTime
															.getChildAt(i))
															.setSelected(false);
												}
												timeButtonSelected = (MyExButton) v;
												timeButtonSelected
														.setSelected(true);
											}
										});

							} else {
								timeButton.setEnabled(false);
							}
						}

						// The preselection is highlighted after the loop, once all buttons are in
						// the layout.
						if (timeButtonSelected != null) {
							timeButtonSelected.setSelected(true);
						}
					}
				});

		// A second request with no progress dialog fills the price and appends the cost name to
		// the date label; it is not ordered against the slot request.
		JsonHelper.load(String.format(
				"/V1/Lawyer/GetPrice?lawyerID=%d&date=%s&type=%d",
				lawyer.ID, date, order.Type.ordinal()),
				new TypeToken<JsonResult<Cost>>() {
				}.getType(), new JsonHandler<Cost>() {
					@Override
					public void onSuccess() {
						txtPrice.setText(String.format(AppHelper
								.getString(R.string.orderCreate_price),
								JsonResult.Data.Name, CommonHelper
										.DoubleToString(JsonResult.Data.Price)));
						txtDate.setText(date + JsonResult.Data.Name);
					};
				});
	}

	void goNextDate() {
		btnPrevDate.setEnabled(true);
		calendar.add(Calendar.DATE, 1);
		dateIndex++;
		loadWorkTime();
		// Starting at 0, one tap gives dateIndex 1 and disables Next, so only today and tomorrow
		// can be reached.
		if (dateIndex >= 1) {
			btnNextDate.setEnabled(false);
		}
	}

	void goPrevDate() {
		btnNextDate.setEnabled(true);
		calendar.add(Calendar.DATE, -1);
		dateIndex--;
		loadWorkTime();
		// Going back to index 0 disables Prev again.
		if (dateIndex <= 0) {
			btnPrevDate.setEnabled(false);
		}
	}

	/**
	 * Set by a slot click or by the preselection in loadWorkTime; null means no slot is chosen.
	 */
	private MyExButton timeButtonSelected;

	void onOK() {
		// A user already logged in as UnityUser.EUnityType.律师 is rejected before any dialog; the
		// same check runs again inside the login callback.
		if (SessionHelper.isLogin()
				&& SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
			AppHelper.showError(getString(R.string.orderSubmit_error));
			return;
		}

		if (timeButtonSelected == null) {
			if (order.Type == Order.EType.电话预约) {
				AppHelper.showError("请选择电话预约时段");
			} else {
				AppHelper.showError("请选择在线咨询时段");
			}
		} else {
			String title = "您确定要购买在线咨询吗？";
			if (order.Type == Order.EType.电话预约) {
				title = "您确定要购买电话预约吗？";
			}

			AppHelper.showConfirmPopup(this, title, new ConfirmRunnable() {
				@Override
				public void run(boolean b) {
					if (b) {
						SessionHelper.login(new Runnable() {
							
							@Override
							public void run() {
								if(SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师){
									AppHelper.showError(getString(R.string.orderSubmit_error));
								}else{
									// This local Order shadows the field; the type is copied from
									// the template through OrderCreateActivity.this.order.
									final Order order = new Order();
									order.Type = OrderCreateActivity.this.order.Type;
									order.LawyerID = lawyer.ID;
									// calendar holds the shown day, and only its short date string
									// is sent.
									order.OrderDate = calendar.getTime();
									order.StartTime = timeButtonSelected.getStartTime();
									order.EndTime = timeButtonSelected.getEndTime();
									String data = String
											.format("type=%d&lawyerID=%d&orderDate=%s&startTime=%d&endTime=%d",
													order.Type.ordinal(),
													order.LawyerID,
													CommonHelper.DateToShortString(order.OrderDate),
													order.StartTime, order.EndTime);
									JsonHelper.post("/V1/Order/Create", data,
											new TypeToken<JsonResult<Order>>() {
											}.getType(),
											new JsonHandler<Order>() {
												@Override
												public void onSuccess() {
													// The created order from the server, not the local
													// one, is handed to the payment screen.
													AppHelper.startActivity(
															OrderCreateActivity.this,
															OrderPayActivity.class,
															JsonResult.Data);
												}
											});
								}
							}
						});
					}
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
		case R.id.btnPrevDate:
			goPrevDate();
			break;
		case R.id.btnNextDate:
			goNextDate();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads slots and price whenever a launched activity returns, whatever the request and
		// result codes are.
		loadWorkTime();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
