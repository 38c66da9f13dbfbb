/*
 * Lets a user pick a bookable time slot with a lawyer for today or tomorrow and writes the chosen
 * slot into the Order received through AppHelper. loadWorkTime rebuilds the slot buttons for the
 * current calendar day and also asks the server for a price, which overwrites the price label and
 * the date text. The previous and next buttons move the calendar one day and keep dateIndex
 * between 0 and 1. On OK the user confirms and logs in, then the order fields are filled and the
 * order goes to the static successRunnable before the screen closes.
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

public class DemandConsultCreateActivity extends Activity implements View.OnClickListener {

	/**
	 * Callback that receives this activity and the filled Order; it runs just before finish().
	 */
	public interface SuccessRunnable {
		public void onOK(Activity activity, Order order);
	}

	/**
	 * Static, so the launching screen has to set it before starting this activity; when it is null
	 * the order is filled but handed to no one.
	 */
	public static SuccessRunnable successRunnable;

	private Button btnOK, btnPrevDate, btnNextDate;
	/**
	 * 界面控件
	 */
	private MyTitlebar titlebar;
	private TextView txtDate, txtPrice, txtSelectPanel;

	private MyFlowLayout flTime;

	private Calendar calendar;
	/**
	 * The chosen slot; null means nothing is chosen, and onOK stops there.
	 */
	private MyExButton timeButtonSelected;

	private Lawyer lawyer;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_demand_consult_create);
		initView();
	}

	void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		btnNextDate = (Button) findViewById(R.id.btnNextDate);
		btnNextDate.setOnClickListener(this);

		btnPrevDate = (Button) findViewById(R.id.btnPrevDate);
		btnPrevDate.setOnClickListener(this);

		// order must be non-null and have a Type, since order.Type is dereferenced right away.
		lawyer = (Lawyer) AppHelper.getModel(this);
		order = (Order) AppHelper.getModel2(this);

		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		titlebar.setText(order.Type.toString());

		txtSelectPanel = (TextView) findViewById(R.id.txtSelectPanel);
		txtSelectPanel.setText(String.format(getString(R.string.orderCreate_selectPanel), order.Type.toString()));

		txtDate = (TextView) findViewById(R.id.txtDate);

		txtPrice = (TextView) findViewById(R.id.txtPrice);

		flTime = (MyFlowLayout) findViewById(R.id.flTime);

		// The lawyer summary is rendered into views found under the window's decor view.
		LawyerListViewFragment.RenderLawyerView(lawyer, this, null, new MyViewHelper.ViewInflateRunnable() {
			@Override
			public View inflate() {
				return (View) getWindow().getDecorView();
			}
		});

		// Initial price from the lawyer's fields: 在线咨询 uses RealConsultCostPrice and any other
		// type uses RealTelCostPrice; the GetPrice reply later overwrites this text.
		txtPrice.setText(String.format(AppHelper.getString(R.string.orderCreate_price), order.Type.toString(),
				CommonHelper.DoubleToString(order.Type == Order.EType.在线咨询 ? lawyer.RealConsultCostPrice
						: lawyer.RealTelCostPrice)));

		// The screen starts on today (dateIndex 0), so going back is disabled.
		btnPrevDate.setEnabled(false);

		calendar = Calendar.getInstance();
		loadWorkTime();
	}

	void loadWorkTime() {
		// Clearing the selection along with the buttons keeps a button from the previous day from
		// being submitted.
		timeButtonSelected = null;
		flTime.removeAllViews();

		final String date = CommonHelper.DateToShortString(calendar.getTime());
		txtDate.setText(date);
		
		// The type goes out as its ordinal, so the server depends on the enum's declaration order.
		String url = String.format("/V1/Lawyer/GetOrderWorkTime?lawyerID=%d&date=%s&type=%d",
				lawyer.ID, date, order.Type.ordinal());
		
		JsonHelper.loadWithProgress(this, url,
				new TypeToken<JsonResult<List<WorkTime>>>() {
				}.getType(), new JsonHandler<List<WorkTime>>() {
					@Override
					public void onSuccess() {
						for (WorkTime wt : JsonResult.Data) {
							final MyExButton timeButton = new MyExButton(DemandConsultCreateActivity.this,
									MyExButton.EType.Time);
							timeButton.setStartTime(wt.StartTime);
							timeButton.setEndTime(wt.EndTime);
							flTime.addView(timeButton);

							if (wt.IsIdle) {
								// Preselects the idle slot whose start equals an order.StartTime
								// already set; a value of 0 or less means none.
								if (order.StartTime > 0 && wt.StartTime == order.StartTime) {
									timeButtonSelected = timeButton;
								}
								timeButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Single selection: every other child is deselected before
										// this one is marked.
										for (int i = 0; i < flTime.getChildCount(); i++) {
											if (flTime.getChildAt(i) != v) {
												((MyExButton) flTime.getChildAt(i)).setSelected(false);
											}
										}
										timeButtonSelected = (MyExButton) v;
										timeButtonSelected.setSelected(true);
									}
								});
							} else {
								// Busy slots stay visible but disabled, with no click listener.
								timeButton.setEnabled(false);

							}

						}

						// The preselection is marked only after all buttons have been added.
						if (timeButtonSelected != null) {
							timeButtonSelected.setSelected(true);
						}
					}
				});
		
		// Runs without a progress dialog and independently of the slot request, so the two replies
		// may arrive in either order.
		JsonHelper.load(String.format("/V1/Lawyer/GetPrice?lawyerID=%d&date=%s&type=%d",
				lawyer.ID, date, order.Type.ordinal()),
				new TypeToken<JsonResult<Cost>>() {
				}.getType(), new JsonHandler<Cost>() {
					@Override
					public void onSuccess() {
						txtPrice.setText(String.format(AppHelper.getString(R.string.orderCreate_price),
								JsonResult.Data.Name, CommonHelper.DoubleToString(JsonResult.Data.Price)));
						// Replaces the plain date with the date followed by the cost's Name.
						txtDate.setText(date + JsonResult.Data.Name);
					}
				});

	}

	/**
	 * Days ahead of today. Enabling the buttons keeps it in 0..1: from 0, next gives 1 and
	 * disables next; prev then returns to 0 and disables prev.
	 */
	private int dateIndex = 0;

	void goNextDate() {
		btnPrevDate.setEnabled(true);
		calendar.add(Calendar.DATE, 1);
		dateIndex++;
		loadWorkTime();
		if (dateIndex >= 1) {
			btnNextDate.setEnabled(false);
		}
	}

	void goPrevDate() {
		btnNextDate.setEnabled(true);
		calendar.add(Calendar.DATE, -1);

		dateIndex--;
		loadWorkTime();
		if (dateIndex <= 0) {
			btnPrevDate.setEnabled(false);
		}
	}

	void onOK() {

		// A logged-in 律师 user is refused before the confirmation; the check is repeated inside the
		// login callback because that user may differ.
		if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
			AppHelper.showError(getString(R.string.orderSubmit_error));
			return;
		}

		if (timeButtonSelected == null) {
			String msg = order.Type == Order.EType.电话预约 ? "请选择电话预约时段" : "请选择在线咨询时段";

			AppHelper.showError(msg);
			return;
		}

		String msg = order.Type == Order.EType.电话预约 ? "您确定要购买电话预约吗？" : "您确定要购买在线咨询吗？";
		AppHelper.showConfirmPopup(this, msg, new ConfirmRunnable() {

			@Override
			public void run(boolean isOK) {
				if (!isOK) {
					return;
				}

				SessionHelper.login(new Runnable() {

					@Override
					public void run() {
						if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
							AppHelper.showError(getString(R.string.orderSubmit_error));
							return;
						}

						order.LawyerID = lawyer.ID;
						// calendar came from getInstance and only whole days were added, so
						// OrderDate keeps the current time of day.
						order.OrderDate = calendar.getTime();
						order.StartTime = timeButtonSelected.getStartTime();
						order.EndTime = timeButtonSelected.getEndTime();
						// The price comes from the lawyer's fields, not from the GetPrice reply.
						order.Price = order.Type == Order.EType.在线咨询 ? lawyer.RealConsultCostPrice
								: lawyer.RealTelCostPrice;
						if (successRunnable != null)
							successRunnable.onOK(DemandConsultCreateActivity.this, order);
						
						DemandConsultCreateActivity.this.finish();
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
		case R.id.btnPrevDate:
			goPrevDate();
			break;
		case R.id.btnNextDate:
			goNextDate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Slots are reloaded after any returning activity, whatever its result.
		loadWorkTime();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
