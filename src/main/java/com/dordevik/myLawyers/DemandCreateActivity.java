/*
 * Collects a demand (business type, time limit, title, content, offered pay) and publishes it to
 * the server. Picking a type from the locally stored LawSpec list fetches that type's time limits
 * and cost; onOK validates, logs in and posts the demand. If the cost to pay is above zero, the
 * new order goes to OrderPayActivity with a static callback that pays from balance. Otherwise a
 * success popup closes the screen. An optional Message supplies a lawyer ID that is sent with the
 * demand.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevik.activity.MyCollectionLayout;
import com.dordevik.activity.MyExButton;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandCost;
import com.dordevik.model.DemandTime;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DemandCreateActivity extends Activity implements View.OnClickListener {

	Button btnOK;
	MyCollectionLayout clTime, clType;
	EditText txtTitle, txtContent, txtPay;
	TextView txtPrice;

	/**
	 * Together with demandTime and lawSpec, this is state shared by the list listeners and onOK;
	 * each is null until chosen or loaded.
	 */
	DemandCost demandCost;
	DemandTime demandTime;
	LawSpec lawSpec;

	/**
	 * Stays 0 unless a Message is passed in, and is sent as DemandLawyerID.
	 */
	int lawyerID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		setContentView(R.layout.activity_demand_create);
		initView();// 初始化控件
	}

	void initView() {

		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtPay = (EditText) findViewById(R.id.txtPay);
		txtContent = (EditText) findViewById(R.id.txtContent);
		clType = (MyCollectionLayout) findViewById(R.id.clType);
		clTime = (MyCollectionLayout) findViewById(R.id.clTime);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		clType.setListener(new MyCollectionLayout.CollectionListener() {

			public void cellRender(MyExButton btn, Object model) {
				LawSpec spec = (LawSpec) model;
				btn.setText(spec.Name);
			}

			// Picking a type reloads both its time limits and its cost.
			public void onCellSelected(int index, MyExButton btn, Object model) {
				lawSpec = (LawSpec) model;
				// The old time choice belongs to the previous type, so it is cleared; demandCost
				// is not cleared and keeps the previous type's value until loadPrice returns.
				demandTime = null;
				loadTime();
				loadPrice();
			}

			@Override
			public void onCellUnSelected(int index, MyExButton btn, Object model) {
			}

		});

		clTime.setListener(new MyCollectionLayout.CollectionListener() {

			public void cellRender(MyExButton btn, Object model) {
				DemandTime time = (DemandTime) model;
				// For example, TimeCount 3 gives "3" followed by the unit's text.
				btn.setText(String.format("%d%s", time.TimeCount, time.TimeUnit.toString()));
			}

			public void onCellSelected(int index, MyExButton btn, Object model) {
				demandTime = (DemandTime) model;

			}

			@Override
			public void onCellUnSelected(int index, MyExButton btn, Object model) {
			}

		});

		clType.clearData();
		// The type choices come from the local database, filtered to 需求类型.
		clType.loadData(LawSpecDbHelper.getList(LawSpec.ELawSpecType.需求类型));

		Message message = AppHelper.getMessage(this);
		if (message != null) {
			lawyerID = message.TagInt;
		}

	}

	void loadTime() {
		JsonHelper.loadWithProgress(this,
				String.format("/Site/DemandTime/GetDemandTimeList?orderType=%d", lawSpec.DemandType.ordinal()),
				new TypeToken<JsonResult<ArrayList<DemandTime>>>() {
				}.getType(), new JsonHandler<ArrayList<DemandTime>>() {

					@Override
					public void onSuccess() {
						// Clearing first replaces the previous type's limits instead of adding to
						// them.
						clTime.clearData();
						clTime.loadData(JsonResult.Data);
					}
				});
	}

	void loadPrice() {
		JsonHelper.loadWithProgress(this,
				String.format("/Site/DemandCost/GetOneCost?type=%d", lawSpec.DemandType.ordinal()),
				new TypeToken<JsonResult<DemandCost>>() {
				}.getType(), new JsonHandler<DemandCost>() {

					@Override
					public void onSuccess() {
						demandCost = JsonResult.Data;
						// 紧急求助 shows ConsultPrice; any other type shows CreateUserPrice.
						if (demandCost.Type == Order.EType.紧急求助) {
							txtPrice.setText(String.format("仅需支付 %s 律豆咨询费",
									CommonHelper.DoubleToString(demandCost.ConsultPrice)));
						} else {
							txtPrice.setText(String.format("仅需支付 %s 律豆信息费",
									CommonHelper.DoubleToString(demandCost.CreateUserPrice)));
						}

					}
				});
	}

	void onOK() {
		if (lawSpec == null) {
			AppHelper.showError("请选择业务类型");
			return;
		}

		if (demandTime == null) {
			AppHelper.showError("请设置抢单时限");
			return;
		}
		// Length counts characters of the edited text; 10 to 50 inclusive passes.
		if (txtTitle.getText().length() < 10) {
			AppHelper.showError("需求概要不能少于 10 字");
			txtTitle.setFocusable(true);
			return;
		}
		if (txtTitle.getText().length() > 50) {
			AppHelper.showError("需求概要不能多于 50 字");
			txtTitle.setFocusable(true);
			return;
		}

		// Both branches reject a missing cost or a negative CreateUserPrice and differ only in the
		// message; zero passes.
		if (demandCost != null && demandCost.Type == Order.EType.紧急求助) {
			if (demandCost == null || demandCost.CreateUserPrice < 0) {
				AppHelper.showError("咨询费设定错误，无法发布");
				return;
			}
		} else {
			if (demandCost == null || demandCost.CreateUserPrice < 0) {
				AppHelper.showError("信息费设定错误，无法发布");
				return;
			}
		}

		SessionHelper.login(new Runnable() {

			@Override
			public void run() {

				// Enum values go out as ordinals, and lawSpec, demandTime and demandCost are read
				// when login completes, not when OK was pressed.
				JsonHelper.post("/Site/Demand/CreateDemand",
						PostDataHelper.create().add("CurrentDemandType", lawSpec.DemandType.ordinal())
								.add("CreateDemandTitle", txtTitle.getText().toString())
								.add("DemandContent", txtContent.getText().toString()).add("WillPrice", txtPay.getText())

								.add("TimeID", demandTime.ID).add("TimeUnit", demandTime.TimeUnit.ordinal())
								.add("TimeCount", demandTime.TimeCount)

								.add("DemandLawyerID", lawyerID)

								.add("CostID", demandCost.ID).get(),

						new TypeToken<JsonResult<Demand>>() {
						}.getType(),

						new JsonHandler<Demand>() {

							@Override
							public void onSuccess() {

								// Amount to pay: ConsultPrice for 紧急求助, otherwise CreateUserPrice;
								// for example 5 opens the pay screen and 0 goes straight to the
								// success popup.
								double price = demandCost.CreateUserPrice;
								if (demandCost.Type == Order.EType.紧急求助) {
									price = demandCost.ConsultPrice;
								}

								if (price > 0) {
									final Order order = new Order();
									order.ID = JsonResult.Data.OrderID;
									order.Type = lawSpec.DemandType;
									order.Price = price;

									// Set before the pay screen starts, so OrderPayActivity can
									// call back with itself; on a successful balance payment both
									// screens close.
									OrderPayActivity.payResult = new OrderPayActivity.PayResult() {

										@Override
										public void onAction(final Activity activity) {
											String url = String.format("/v1/Order/BalancePay?orderID=%s", order.ID);
											JsonHelper.load(url, new TypeToken<JsonResult<Order>>() {
											}.getType(), new JsonHandler<Order>() {
												public void onSuccess() {

													AppHelper.showPopup(activity, "您已成功发布需求，请等待律师接单", new Runnable() {

														@Override
														public void run() {
															// Raises the 订单状态 event with the new order's ID so
															// other screens can refresh.
															DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
															activity.finish();
															DemandCreateActivity.this.finish();
														}
													});

												};
											});

										}
									};

									// The new order is passed as the pay screen's model.
									AppHelper.startActivity(DemandCreateActivity.this, OrderPayActivity.class, order);

								} else {

									AppHelper.showPopup(DemandCreateActivity.this, "您已成功发布需求，请等待律师接单", new Runnable() {

										@Override
										public void run() {
											// The order ID comes from the CreateDemand reply, as
											// in the paid path.
											DataUpdateEventHelper.raise(EDataEvent.订单状态, JsonResult.Data.OrderID);
											DemandCreateActivity.this.finish();
										}
									});
								}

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
		default:
			break;
		}

	}

}
