/*
 * A reusable row of action buttons for one demand order: it inflates a fixed button layout, and
 * when update receives a Demand it wires each button's click handler and then shows or hides the
 * buttons. Which buttons appear depends on the demand's State flags and on whether the signed-in
 * user is the demand's creator or its lawyer. Most actions go through a confirm popup and then a
 * JsonHelper request; on success they show a popup and raise EDataEvent.订单状态 with the demand's
 * OrderID. Paid actions hand off through the static callbacks OrderPayActivity.payResult and
 * DemandConsultCreateActivity.successRunnable, which are set just before the matching screen is
 * started.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnumHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandCost;
import com.dordevik.model.Lawyer;
import com.dordevik.model.MemberAccount;
import com.dordevik.model.Order;
import com.dordevik.model.Score;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

//添加类需要把布局也添加
public class DemandViewButton extends LinearLayout {
	/**
	 * Context passed to the constructor; initView needs it to get the LayoutInflater, so it is
	 * stored before initView runs.
	 */
	private Context ctx;
	Button btnStatus;
	Button btnContinue;
	Button btnClose;
	Button btnPay;
	Button btnRefundRequest;
	Button btnSuccess;
	Button btnAppeal;
	Button btnView;
	Button btnOrderReject;
	Button btnOrderAccept;
	Button btnRefundAccept;
	Button btnRefundReject;
	Button btnPhoneCall;
	Button btnBid;
	Button btnCancelBid;
	Button btnSetUp;
	Button btnReCreate;
	Button btnTrusteeship;
	Button btnTrusteeshipPay;
	Button btnBuyConsult;
	Button btnBuyPhone;
	/**
	 * The demand currently shown; set only by update, and read by refresh, startChat, buyConsult,
	 * setUp and by every click handler when it fires.
	 */
	private Demand demand;

	/**
	 * Both constructors inflate the layout right away, so every button field is bound before any
	 * caller can reach update.
	 */
	public DemandViewButton(Context context) {
		super(context);
		ctx = context;
		initView();
	}

	public DemandViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}

	/**
	 * Binds each button field to its view in the inflated layout; the IDs all come from
	 * R.layout.activity_demand_view_button, which this view inflates into itself.
	 */
	void initView() {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this LinearLayout, which is
		// why the findViewById calls below can find them on this view.
		inflater.inflate(R.layout.activity_demand_view_button, this);

		btnStatus = (Button) findViewById(R.id.btnOrderListItemStatus);
		btnContinue = (Button) findViewById(R.id.btnOrderListItemContinue);
		btnClose = (Button) findViewById(R.id.btnOrderListItemClose);
		btnPay = (Button) findViewById(R.id.btnOrderListItemPay);
		btnRefundRequest = (Button) findViewById(R.id.btnOrderListItemRefundRequest);
		btnSuccess = (Button) findViewById(R.id.btnOrderListItemSuccess);
		btnAppeal = (Button) findViewById(R.id.btnOrderListItemAppeal);
		btnView = (Button) findViewById(R.id.btnOrderListItemView);
		btnOrderReject = (Button) findViewById(R.id.btnOrderListItemOrderReject);
		btnOrderAccept = (Button) findViewById(R.id.btnOrderListItemOrderAccept);
		btnRefundAccept = (Button) findViewById(R.id.btnOrderListItemRefundAccept);
		btnRefundReject = (Button) findViewById(R.id.btnOrderListItemRefundReject);
		btnPhoneCall = (Button) findViewById(R.id.btnOrderListItemPhoneCall);
		btnBid = (Button) findViewById(R.id.btnOrderListItemBid);
		btnCancelBid = (Button) findViewById(R.id.btnOrderListItemCancelBid);
		btnSetUp = (Button) findViewById(R.id.btnOrderListItemSetUp);
		btnReCreate = (Button) findViewById(R.id.btnOrderListItemReCreate);
		btnTrusteeship = (Button) findViewById(R.id.btnOrderListItemTrusteeship);
		btnTrusteeshipPay = (Button) findViewById(R.id.btnOrderListItemTrusteeshipPay);
		btnBuyConsult = (Button) findViewById(R.id.btnOrderListItemBuyConsult);
		btnBuyPhone = (Button) findViewById(R.id.btnOrderListItemBuyPhone);
	}

	/**
	 * Reloads the current demand by its OrderID and feeds the result back into update, which
	 * rewires the handlers and recomputes visibility; it reads demand.OrderID, so update must have
	 * run once first.
	 */
	void refresh() {
		String url = String.format("/Site/DemandView/GetOneDemand?orderID=%s", demand.OrderID);
		TypeToken<JsonResult<Demand>> token = new TypeToken<JsonResult<Demand>>() {
		};
		JsonHelper.load(url, token.getType(), new JsonHandler<Demand>() {
			@Override
			public void onSuccess() {
				update(JsonResult.Data);
			}
		});
	}

	/**
	 * Stores the demand, registers a click handler on each button, then calls updateRowView.
	 * setOnClickListener replaces any earlier handler, so calling update again for another demand
	 * rebinds the whole row instead of stacking handlers.
	 */
	public void update(Demand demand) {
		this.demand = demand;
		// A minimal Order carrying only the ID; the status, refund, appeal, close and
		// trusteeship-pay handlers share it, while the pay handler builds its own Order with type
		// and price.
		final Order order = new Order();
		// demand is dereferenced here, outside the try block, so a null demand throws to the
		// caller instead of reaching AppHelper.handleError.
		order.ID = demand.OrderID;
		try {
			// Opens the order status screen with the ID-only Order built above.
			btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.startActivity(getContext(), OrderStatusActivity.class, order);
				}
			});
			btnBid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.startActivity(getContext(), DemandActivity.class, demand);
				}
			});
			btnCancelBid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			btnSetUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setUp();
				}
			});
			// The target screen depends on who taps: the demand's creator goes to
			// DemandTrusteeshipActivity, anyone else goes to DemandTrusteeshipRequestActivity;
			// both receive the demand.
			btnTrusteeship.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppHelper.startActivity(getContext(), SessionHelper.ActiveUser.ID.equals(demand.CreateUser)
							? DemandTrusteeshipActivity.class : DemandTrusteeshipRequestActivity.class, demand);
				}
			});
			btnTrusteeshipPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The amount shown is demand.TrusteeshipPrice formatted by
					// CommonHelper.DoubleToString, as read when the button is tapped.
					String text = String.format("您确定要将在平台托管的 %s 元支付给律师吗？", CommonHelper.DoubleToString(demand.TrusteeshipPrice));
					AppHelper.showConfirmPopup(getContext(), text, new ConfirmRunnable() {
						@Override
						public void run(boolean success) {
							if (success) {
								String url = String.format("/Site/Demand/PayTrusteeshipPrice?orderID=%s", order.ID);
								TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
								};
								// Unlike the other actions this one is a POST, and its body holds
								// a single form field, "password", taken from
								// ConfigDbHelper.getPassword().
								JsonHelper.post(url, PostDataHelper.create().add("password", ConfigDbHelper.getPassword()).get(), token.getType(), new JsonHandler<Boolean>() {
									@Override
									public void onSuccess() {
										AppHelper.showPopup(getContext(), "托管服务费已支付给律师");
										DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
									}
								});
							}
						}
					});
				}
			});

			// Continue and View both call startChat, which loads the full order before opening the
			// chat.
			btnContinue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startChat();
				}
			});
			// Closing asks for confirmation and then calls NotEmployLawyer with a progress
			// indicator; the success popup and the state event fire only after the server answers.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.showConfirmPopup(getContext(), "您确定要关闭需求发布吗？", new ConfirmRunnable() {
						@Override
						public void run(boolean success) {
							if (success) {
								String url = String.format("/Site/Demand/NotEmployLawyer?orderID=%s", order.ID);
								TypeToken<JsonResult<Demand>> token = new TypeToken<JsonResult<Demand>>() {
								};
								JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Demand>() {
									@Override
									public void onSuccess() {
										AppHelper.showPopup(getContext(), "订单已成功关闭");
										DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
									}
								});
							}
						}
					});
				}
			});
			// Builds the order to pay from the demand. The price source depends on the type, and
			// payment runs through the static OrderPayActivity.payResult callback instead of being
			// handled here.
			btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Order order = new Order();
					order.ID = demand.OrderID;
					order.Type = demand.Type;
					// For example, an 紧急求助 demand with Price 50 and CreateUserCharge 30 pays 50,
					// while any other type with the same values pays 30.
					if (demand.Type == Order.EType.紧急求助)
						order.Price = demand.Price;
					else
						order.Price = demand.CreateUserCharge;
					// payResult is a single static slot, so it is set before the pay screen
					// starts. Any later flow that assigns it, such as accept or buyConsult,
					// replaces this callback.
					OrderPayActivity.payResult = new OrderPayActivity.PayResult() {
						@Override
						public void onAction(final Activity activity) {
							String url = String.format("/v1/Order/BalancePay?orderID=%s", order.ID,
									CommonHelper.DoubleToString(order.Price));
							TypeToken<JsonResult<Order>> token = new TypeToken<JsonResult<Order>>() {
							};
							JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Order>() {
								@Override
								public void onSuccess() {
									// activity is the pay screen handed to onAction; it is
									// finished before the popup, so the popup is raised on this
									// row's context.
									activity.finish();
									AppHelper.showPopup(getContext(), "您已成功发布需求，请等待律师接单");
									DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
								}
							});
						}
					};
					AppHelper.startActivity(getContext(), OrderPayActivity.class, order);
				}
			});
			// Refund requests by the member go to their own screen with only the order ID, and no
			// confirmation is asked here.
			btnRefundRequest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.startActivity(getContext(), OrderRefundMemberRequestActivity.class, order.ID);
				}
			});
			// Completing the order asks for confirmation, then calls CompleteDemand with a
			// progress indicator; the event is raised only on success.
			btnSuccess.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.showConfirmPopup(getContext(), "您确定要完成订单吗？", new ConfirmRunnable() {
						@Override
						public void run(boolean success) {
							if (success) {
								String url = String.format("/Site/Demand/CompleteDemand?OrderID=%s", demand.OrderID);
								TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
								};
								JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Boolean>() {
									@Override
									public void onSuccess() {
										AppHelper.showPopup(getContext(), "订单已完成");
										DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
									}
								});
							}
						}
					});
				}
			});
			// The confirm popup only gates navigation: on a yes, OrderAppealActivity opens with
			// the order ID, and nothing is sent to the server from this handler.
			btnAppeal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.showConfirmPopup(getContext(), "您确定要申请客服介入吗？", new ConfirmRunnable() {
						@Override
						public void run(boolean success) {
							if (success)
								AppHelper.startActivity(getContext(), OrderAppealActivity.class, order.ID);
						}
					});
				}
			});
			// Delegates to the static accept flow, which may insert a paid step; the runnable
			// raises the order-state event once the accept request succeeds.
			btnOrderAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					accept(getContext(), demand, new Runnable() {
						@Override
						public void run() {
							DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
						}
					});
				}
			});
			// Rejecting asks for confirmation first, and the Reject call is made only on a yes.
			btnOrderReject.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.showConfirmPopup(getContext(), "您确定要拒绝此单吗？", new ConfirmRunnable() {
						@Override
						public void run(boolean success) {
							if (success) {
								String url = String.format("/Site/Demand/Reject?OrderID=%s", demand.OrderID);
								TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
								};
								// This request uses JsonHelper.load, not loadWithProgress, so no
								// progress indicator is shown while it runs.
								JsonHelper.load(url, token.getType(), new JsonHandler<Boolean>() {
									@Override
									public void onSuccess() {
										AppHelper.showPopup(getContext(), "您已成功拒接订单");
										DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
									}
								});
							}
						}
					});
				}
			});
			// Refund accept and refund reject open the same screen and differ only in the extra
			// string, "true" for accept and "false" for reject.
			btnRefundAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.startActivity(getContext(), OrderRefundLawyerRequestActivity.class, order.ID, "true");
				}
			});
			btnRefundReject.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.startActivity(getContext(), OrderRefundLawyerRequestActivity.class, order.ID, "false");
				}
			});
			btnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startChat();
				}
			});
			// Both buy buttons share buyConsult and differ only in the Order.EType passed: 在线咨询
			// here and 电话预约 below.
			btnBuyConsult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					buyConsult(Order.EType.在线咨询);
				}
			});
			btnBuyPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					buyConsult(Order.EType.电话预约);
				}
			});
			// The customer calls the lawyer and the lawyer calls the customer. The button is
			// disabled for the duration so repeated taps in that window are ignored.
			btnPhoneCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					btnPhoneCall.setEnabled(false);
					// The creator check matches the one used in updateRowView. An empty phone
					// number skips the call but still goes on to the re-enable logic below.
					if (SessionHelper.ActiveUser.ID.equals(demand.CreateUser)) {// 我是顾客
						if (!CommonHelper.StringIsEmpty(demand.LawyerPhone))
							CommonHelper.phoneCall(demand.LawyerPhone);
					} else {// 我是律师
						if (!CommonHelper.StringIsEmpty(demand.CreateUserPhone))
							CommonHelper.phoneCall(demand.CreateUserPhone);
					}

					// For 紧急求助 demands a GetOneDemandForTel request is also made, and the button
					// stays disabled until that request is handled. Other types re-enable it at
					// once.
					if (demand.Type == Order.EType.紧急求助) {
						String url = String.format("/Site/DemandView/GetOneDemandForTel?orderID=%s", order.ID);
						TypeToken<JsonResult<Demand>> token = new TypeToken<JsonResult<Demand>>() {
						};
						JsonHelper.load(url, token.getType(), new JsonHandler<Demand>() {
							@Override
							public void onHandle() {
								super.onHandle();
								// Re-enabling sits in onHandle after super.onHandle() rather than
								// in onSuccess, so it runs whenever the JsonHandler base routes
								// the response through onHandle.
								btnPhoneCall.setEnabled(true);
							}
						});
					} else
						btnPhoneCall.setEnabled(true);
				}
			});
			// Visibility is computed after all handlers are wired, so a visible button already has
			// its handler for this demand.
			updateRowView();
		} catch (Exception ex) {
			// Any exception while wiring or laying out is reported as text through
			// AppHelper.handleError and not rethrown; buttons already changed before the exception
			// keep their new state.
			AppHelper.handleError(ex.toString());
		}
	}

	/**
	 * Each visibility flag starts false, one branch of the nested checks sets some of them to
	 * true, and the tail applies them. If the 0x200000 check fails, or the user is neither the
	 * creator nor the lawyer, every flag stays false and those buttons are hidden.
	 */
	void updateRowView() {
		// 按钮是否显示
		boolean btnContinueVisible = false, btnCloseVisible = false, btnPayVisible = false,
				btnRefundRequestVisible = false, btnSuccessVisible = false, btnAppealVisible = false, btnViewVisible = false,
				btnOrderRejectVisible = false, btnOrderAcceptVisible = false, btnRefundAcceptVisible = false,
				btnRefundRejectVisible = false, btnPhoneCallVisible = false, btnBidVisible = false, btnCancelBidVisible = false,
				btnSetUpVisible = false, btnReCreateVisible = false, btnTrusteeshipVisible = false,
				btnTrusteeshipPayVisible = false, btnBuyConsultVisible = false, btnBuyPhoneVisible = false;

		// 去掉 0x200000 标志位后，按状态位组合和当前用户身份决定按钮显示
		if (EnumHelper.in(demand.State, 0x200000)) {
			// All further checks test this reduced value, not demand.State.
			int state = EnumHelper.remove(demand.State, 0x200000);
			// The creator is matched by comparing ActiveUser.ID with demand.CreateUser using
			// equals.
			if (SessionHelper.ActiveUser.ID.equals(demand.CreateUser)) {// 我是客户
				// The else-if chain is ordered, so when a state satisfies more than one test, only
				// the earliest matching branch applies. Empty branches deliberately leave every
				// button hidden for that state.
				if (EnumHelper.in(state, 0x1, 0x20)) {
					btnPayVisible = true;
				} else if (EnumHelper.in(state, 0x2, 0x20)) {
					btnPayVisible = true;
				} else if (EnumHelper.in(state, 0x2, 0x40)) {
					if (EnumHelper.in(state, 0x4000)) {
						// Bid is offered to the creator only when the demand has at least one bid;
						// with BidCount 0 it stays hidden even in this branch.
						btnBidVisible = demand.BidCount > 0;
					} else {
						btnSetUpVisible = true;
						btnCloseVisible = true;
						btnBidVisible = demand.BidCount > 0;
					}
				} else if (EnumHelper.in(state, 0x2, 0x80)) {
				} else if (EnumHelper.in(state, 0x4, 0x20)) {
					// The two buy buttons appear only for demands whose type is not 紧急求助.
					if (demand.Type != Order.EType.紧急求助) {
						btnBuyConsultVisible = true;
						btnBuyPhoneVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x400)) {
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x400)) {
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x400)) {
					if (demand.Type == Order.EType.紧急求助) {
						btnPhoneCallVisible = true;
						btnContinueVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x800)) {
					// Within this family the 0x08000 and 0x200 tests pick the set. In the 0x4,
					// 0x10000, 0x800 branch, for instance, no 0x08000 match gives phone call,
					// trusteeship, refund request and success, while 0x08000 with 0x200 swaps
					// refund request and success for appeal and trusteeship pay.
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnPhoneCallVisible = true;
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						} else {
							btnPhoneCallVisible = true;
						}
					} else {
						btnPhoneCallVisible = true;
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x800)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnContinueVisible = true;
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						} else {
							btnContinueVisible = true;
						}
					} else {
						btnContinueVisible = true;
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x800)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnContinueVisible = true;
							btnPhoneCallVisible = true;
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						} else {
							btnContinueVisible = true;
							btnPhoneCallVisible = true;
						}
					} else {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						}
					} else {
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						}
					} else {
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnTrusteeshipVisible = true;
							btnAppealVisible = true;
							btnTrusteeshipPayVisible = true;
						}
					} else {
						btnTrusteeshipVisible = true;
						btnRefundRequestVisible = true;
						btnSuccessVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x40000)) {
				}
				else if (EnumHelper.in(state, 0x8, 0x20000, 0x80000)) {
					// States in the 0x8 family set fixed button sets without an 0x08000 test,
					// except for the last three branches, which test 0x200.
					btnContinueVisible = true;
					btnRefundRequestVisible = true;
					btnTrusteeshipPayVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x80000)) {
					btnPhoneCallVisible = true;
					btnRefundRequestVisible = true;
					btnTrusteeshipPayVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x80000)) {
					btnContinueVisible = true;
					btnPhoneCallVisible = true;
					btnRefundRequestVisible = true;
					btnTrusteeshipPayVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x20000, 0x2000)) {
					btnContinueVisible = true;
					btnSuccessVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x2000)) {
					btnPhoneCallVisible = true;
					btnSuccessVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x2000)) {
					btnPhoneCallVisible = true;
					btnContinueVisible = true;
					btnSuccessVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x20000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnContinueVisible = true;
						btnAppealVisible = true;
						btnTrusteeshipPayVisible = true;
					} else
						btnContinueVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnPhoneCallVisible = true;
						btnAppealVisible = true;
						btnTrusteeshipPayVisible = true;
					} else
						btnPhoneCallVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
						btnAppealVisible = true;
						btnTrusteeshipPayVisible = true;
					} else {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
					}
				}
			}
			else if (SessionHelper.ActiveUser.RealID == demand.LawyerID) {// 我是律师
				// The lawyer is matched by comparing ActiveUser.RealID with demand.LawyerID using
				// ==, unlike the equals check for the creator. After this chain,
				// btnTrusteeshipVisible is reassigned from the flags directly, so the chain's
				// choices never decide the trusteeship button for the lawyer.
				if (EnumHelper.in(state, 0x2, 0x20)) {
				} else if (EnumHelper.in(state, 0x2, 0x40)) {
					if (!EnumHelper.in(state, 0x4000)) {
						btnBidVisible = true;
					}
				} else if (EnumHelper.in(state, 0x2, 0x80)) {
					// The accept and reject order buttons can appear only on this lawyer path; the
					// customer chain never sets them.
					btnOrderAcceptVisible = true;
					btnOrderRejectVisible = true;
				} else if (EnumHelper.in(state, 0x4, 0x20)) {
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x400)) {
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x400)) {
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x400)) {
					btnPhoneCallVisible = true;
					btnContinueVisible = true;
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x800)) {
					// For the lawyer, refund accept and reject appear only where 0x08000 matches
					// and 0x200 does not; with 0x200 as well, only the contact buttons remain.
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200))
							btnPhoneCallVisible = true;
						else {
							btnPhoneCallVisible = true;
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					} else {
						btnPhoneCallVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x800)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200))
							btnContinueVisible = true;
						else {
							btnContinueVisible = true;
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					} else {
						btnContinueVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x800)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
							btnContinueVisible = true;
							btnPhoneCallVisible = true;
						} else {
							btnContinueVisible = true;
							btnPhoneCallVisible = true;
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					} else {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
					}
				} else if (EnumHelper.in(state, 0x4, 0x10000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
						} else {
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					}
				} else if (EnumHelper.in(state, 0x4, 0x20000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
						} else {
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					}
				} else if (EnumHelper.in(state, 0x4, 0x400000, 0x1000)) {
					if (EnumHelper.in(state, 0x08000)) {
						if (EnumHelper.in(state, 0x200)) {
						} else {
							btnRefundAcceptVisible = true;
							btnRefundRejectVisible = true;
						}
					}
				} else if (EnumHelper.in(state, 0x4, 0x40000)) {
				} else if (EnumHelper.in(state, 0x8, 0x20000, 0x80000)) {
					btnContinueVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x80000)) {
					btnPhoneCallVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x80000)) {
					btnContinueVisible = true;
					btnPhoneCallVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x20000, 0x2000)) {
					btnContinueVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x2000)) {
					btnPhoneCallVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x2000)) {
					btnPhoneCallVisible = true;
					btnContinueVisible = true;
				} else if (EnumHelper.in(state, 0x8, 0x20000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnContinueVisible = true;
					} else {
						btnContinueVisible = true;
						btnRefundAcceptVisible = true;
						btnRefundRejectVisible = true;
					}
				} else if (EnumHelper.in(state, 0x8, 0x10000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnPhoneCallVisible = true;
					} else {
						btnPhoneCallVisible = true;
						btnRefundAcceptVisible = true;
						btnRefundRejectVisible = true;
					}
				} else if (EnumHelper.in(state, 0x8, 0x400000, 0x8000)) {
					if (EnumHelper.in(state, 0x200)) {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
					} else {
						btnContinueVisible = true;
						btnPhoneCallVisible = true;
						btnRefundAcceptVisible = true;
						btnRefundRejectVisible = true;
					}
				}
				// 律师申请托管服务费
				btnTrusteeshipVisible = EnumHelper.in(state, 0x4) && (EnumHelper.in(state, 0x800) || EnumHelper.in(state, 0x1000))
						&& !EnumHelper.in(state, 0x8000);
			}
		}

		// Every flag declared above is written to its button as VISIBLE or GONE on each call, so a
		// reused row never keeps a previous demand's buttons. GONE also frees the layout space.
		// btnStatus has no flag and keeps whatever visibility the layout gives it.
		if (btnContinueVisible)
			btnContinue.setVisibility(View.VISIBLE);
		else
			btnContinue.setVisibility(View.GONE);
		if (btnCloseVisible)
			btnClose.setVisibility(View.VISIBLE);
		else
			btnClose.setVisibility(View.GONE);
		if (btnPayVisible)
			btnPay.setVisibility(View.VISIBLE);
		else
			btnPay.setVisibility(View.GONE);
		if (btnRefundRequestVisible)
			btnRefundRequest.setVisibility(View.VISIBLE);
		else
			btnRefundRequest.setVisibility(View.GONE);
		if (btnSuccessVisible)
			btnSuccess.setVisibility(View.VISIBLE);
		else
			btnSuccess.setVisibility(View.GONE);
		if (btnAppealVisible)
			btnAppeal.setVisibility(View.VISIBLE);
		else
			btnAppeal.setVisibility(View.GONE);
		if (btnViewVisible)
			btnView.setVisibility(View.VISIBLE);
		else
			btnView.setVisibility(View.GONE);
		if (btnOrderRejectVisible)
			btnOrderReject.setVisibility(View.VISIBLE);
		else
			btnOrderReject.setVisibility(View.GONE);
		if (btnOrderAcceptVisible)
			btnOrderAccept.setVisibility(View.VISIBLE);
		else
			btnOrderAccept.setVisibility(View.GONE);
		if (btnRefundAcceptVisible)
			btnRefundAccept.setVisibility(View.VISIBLE);
		else
			btnRefundAccept.setVisibility(View.GONE);
		if (btnRefundRejectVisible)
			btnRefundReject.setVisibility(View.VISIBLE);
		else
			btnRefundReject.setVisibility(View.GONE);
		if (btnPhoneCallVisible)
			btnPhoneCall.setVisibility(View.VISIBLE);
		else
			btnPhoneCall.setVisibility(View.GONE);
		if (btnBidVisible)
			btnBid.setVisibility(View.VISIBLE);
		else
			btnBid.setVisibility(View.GONE);
		if (btnCancelBidVisible)
			btnCancelBid.setVisibility(View.VISIBLE);
		else
			btnCancelBid.setVisibility(View.GONE);
		if (btnSetUpVisible)
			btnSetUp.setVisibility(View.VISIBLE);
		else
			btnSetUp.setVisibility(View.GONE);
		if (btnReCreateVisible)
			btnReCreate.setVisibility(View.VISIBLE);
		else
			btnReCreate.setVisibility(View.GONE);
		if (btnTrusteeshipVisible)
			btnTrusteeship.setVisibility(View.VISIBLE);
		else
			btnTrusteeship.setVisibility(View.GONE);
		if (btnTrusteeshipPayVisible)
			btnTrusteeshipPay.setVisibility(View.VISIBLE);
		else
			btnTrusteeshipPay.setVisibility(View.GONE);

		if (btnBuyPhoneVisible)
			btnBuyPhone.setVisibility(View.VISIBLE);
		else
			btnBuyPhone.setVisibility(View.GONE);
		if (btnBuyConsultVisible)
			btnBuyConsult.setVisibility(View.VISIBLE);
		else
			btnBuyConsult.setVisibility(View.GONE);
	}

	/**
	 * Fetches the full Order by the demand's OrderID and opens ChatActivity with it; nothing opens
	 * if the request does not succeed.
	 */
	void startChat() {
		String url = String.format("/v1/Order/Detail?id=%s", demand.OrderID);
		TypeToken<JsonResult<Order>> token = new TypeToken<JsonResult<Order>>() {
		};
		JsonHelper.load(url, token.getType(), new JsonHandler<Order>() {
			@Override
			public void onSuccess() {
				// The loaded order is passed to the chat screen as a Serializable.
				AppHelper.startActivity(getContext(), ChatActivity.class, (Serializable) JsonResult.Data);
			}
		});
	}

	/**
	 * Static so other screens can run the same accept flow without a DemandViewButton. activity is
	 * only used as a Context for popups and navigation, and runnable may be null.
	 */
	public static void accept(final Context activity, final Demand demand, final Runnable runnable) {
		AppHelper.showConfirmPopup(activity, "您确定要接单吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean success) {
				if (success) {
					// The fee is looked up by the demand type's ordinal, so the server's cost
					// table must follow the declaration order of Order.EType.
					String url = String.format("/Site/DemandCost/GetOneCost?type=%d", demand.Type.ordinal());
					TypeToken<JsonResult<DemandCost>> token = new TypeToken<JsonResult<DemandCost>>() {
					};
					JsonHelper.load(url, token.getType(), new JsonHandler<DemandCost>() {
						@Override
						public void onSuccess() {
							final DemandCost demandCost = JsonResult.Data;
							// A positive BidderPrice adds a second confirmation and a payment step
							// before accepting. Zero or a negative value accepts directly. For
							// example, BidderPrice 5 shows the 5 fee and opens the pay screen with
							// Price 5.
							if (demandCost.BidderPrice > 0) {
								AppHelper.showConfirmPopup(
										activity,
										String.format("您需要支付 %s 律豆信息费",
												CommonHelper.DoubleToString(demandCost.BidderPrice)), new ConfirmRunnable() {
											@Override
											public void run(boolean success) {
												if (success) {
													final Order order = new Order();
													order.ID = demand.OrderID;
													order.Type = demand.Type;
													// The payment order uses the fee from DemandCost,
													// not any price stored on the demand.
													order.Price = demandCost.BidderPrice;
													// This assignment replaces any payResult left by the
													// row's own pay button or by buyConsult.
													OrderPayActivity.payResult = new OrderPayActivity.PayResult() {
														@Override
														public void onAction(final Activity activity) {
															// Inside onAction, activity is the pay screen passed
															// in and shadows the outer Context parameter, so the
															// finish() below closes the pay screen.
															String url = String.format("/Site/Demand/Accept?OrderID=%s",
																	order.ID,
																	CommonHelper.DoubleToString(demand.LawyerTrusteeshipPrice));
															TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
															};
															JsonHelper.load(url, token.getType(), new JsonHandler<Boolean>() {
																@Override
																public void onSuccess() {
																	AppHelper.showPopup(activity, "您已成功接单",
																			new Runnable() {
																				@Override
																				public void run() {
																					// The pay screen is closed from the popup's Runnable
																					// rather than right away.
																					activity.finish();
																				}
																			});
																	// The caller's runnable runs right after the popup
																	// is shown, without waiting for it to close, and is
																	// skipped when null.
																	if (runnable != null)
																		runnable.run();
																}
															});
														}
													};
													AppHelper.startActivity(activity, OrderPayActivity.class, order);
												}
											}
										});
							} else {
								// The free path calls the same Accept endpoint with no payment
								// screen and no pay-screen finish.
								String url = String.format("/Site/Demand/Accept?OrderID=%s", demand.OrderID);
								TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
								};
								JsonHelper.load(url, token.getType(), new JsonHandler<Boolean>() {
									@Override
									public void onSuccess() {
										AppHelper.showPopup(activity, "您已成功接单");
										if (runnable != null)
											runnable.run();
									}
								});
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Buying a consultation chains three screens: the lawyer's details are loaded,
	 * DemandConsultCreateActivity collects the order, and OrderPayActivity takes payment. The
	 * handlers are set up first so each screen finds its callback.
	 */
	void buyConsult(final Order.EType type) {
		// The static success callback must be set before the create screen starts below, since
		// that screen reports back through it.
		DemandConsultCreateActivity.successRunnable = new DemandConsultCreateActivity.SuccessRunnable() {
			@Override
			public void onOK(final Activity createActivity, final Order order) {
				// The Order sent to the pay screen carries the demand's type and lawyer, while the
				// request URL below carries the ordinal of the type argument.
				order.Type = demand.Type;
				order.LawyerID = demand.LawyerID;
				OrderPayActivity.payResult = new OrderPayActivity.PayResult() {
					@Override
					public void onAction(final Activity payActivity) {
						// The date is sent as a short date string, the start and end times as
						// integers, and the lawyer and order IDs come from the demand, not from
						// the order returned by the create screen.
						String url = String.format(
								"/Site/Demand/BuyConsultForDemand?orderDate=%s&startTime=%d&endTime=%d&orderType=%d&lawyerID=%d&orderID=%s",
								CommonHelper.DateToShortString(order.OrderDate), order.StartTime, order.EndTime, type.ordinal(),
								demand.LawyerID, demand.OrderID);
						TypeToken<JsonResult<Order>> token = new TypeToken<JsonResult<Order>>() {
						};
						JsonHelper.load(url, token.getType(), new JsonHandler<Order>() {
							@Override
							public void onSuccess() {
								if (type == Order.EType.在线咨询) {
									String text = String.format("您已成功购买在线咨询服务，稍后您可以在线咨询律师", type.toString());
									// Both success branches raise the order-state event and close
									// the pay and create screens from the popup's Runnable. A type
									// other than the two handled here shows nothing and closes
									// nothing.
									AppHelper.showPopup(payActivity, text, new Runnable() {
										@Override
										public void run() {
											DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
											payActivity.finish();
											createActivity.finish();
										}
									});
								} else if (type == Order.EType.电话预约) {
									String text = String.format("您已成功购买电话预约服务，稍后您可以拨打律师电话咨询", type.toString());
									AppHelper.showPopup(payActivity, text, new Runnable() {
										@Override
										public void run() {
											DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
											payActivity.finish();
											createActivity.finish();
										}
									});
								}
							}
						});
					}
				};
				AppHelper.startActivity(createActivity, OrderPayActivity.class, order);
			}
		};
		// The lawyer's details are loaded first because the create screen is opened with the
		// Lawyer object and a new Order holding only the requested type.
		String url = String.format("/v1/Lawyer/Detail?id=%d", demand.LawyerID);
		TypeToken<JsonResult<Lawyer>> token = new TypeToken<JsonResult<Lawyer>>() {
		};
		JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Lawyer>() {
			@Override
			public void onSuccess() {
				Order order = new Order();
				order.Type = type;
				AppHelper.startActivity(getContext(), DemandConsultCreateActivity.class, (Serializable) JsonResult.Data, order);
			}
		});
	}

	/**
	 * Pinning the demand costs score points. The cost is read from the server for the 需求置顶 score
	 * type, and the user's balance is checked against it before asking.
	 */
	void setUp() {
		String url = String.format("/Site/Score/GetOneScore?type=%d", Score.EScoreType.需求置顶.ordinal());
		TypeToken<JsonResult<Score>> token = new TypeToken<JsonResult<Score>>() {
		};
		JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Score>() {
			@Override
			public void onSuccess() {
				final Score score = JsonResult.Data;
				// A positive cost needs the account balance check and a confirmation. Zero or a
				// negative cost pins the demand straight away, with no confirmation.
				if (score.Score > 0) {// 需要缴积分
					JsonHelper.loadWithProgress(getContext(), "/v1/Account/GetUser",
							new TypeToken<JsonResult<MemberAccount>>() {
							}.getType(), new JsonHandler<MemberAccount>() {
								@Override
								public void onSuccess() {
									MemberAccount memberAccount = JsonResult.Data;
									// The check is strict less-than, so a cost of 10 with a
									// balance of 8 only shows the shortfall message, while a
									// balance of exactly 10 proceeds to the confirmation.
									if (memberAccount.Score < score.Score) {
										// memberAccount.Score is cast to int for the %d
										// placeholder, because String.format rejects a
										// non-integral argument for %d.
										AppHelper.showPopup(
												getContext(),
												String.format("需求置顶需要使用 %d 积分, 您当前积分为 %d", score.Score,
														(int) memberAccount.Score));
									} else {
										AppHelper.showConfirmPopup(getContext(),
												String.format("需求置顶需要使用 %d 积分, 您确定要继续吗？", score.Score),
												new ConfirmRunnable() {
													@Override
													public void run(boolean success) {
														if (success) {
															String url = String.format(
																	"/Site/Demand/RefreshTimeOrder?orderID=%s",
																	demand.OrderID);
															TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
															};
															JsonHelper.load(url, token.getType(), new JsonHandler<Boolean>() {
																@Override
																public void onSuccess() {
																	AppHelper.showPopup(getContext(), "需求置顶成功");
																	DataUpdateEventHelper.raise(EDataEvent.订单状态,
																			demand.OrderID);
																}
															});
														}
													}
												});
									}
								}
							});
				} else {// 不需要缴积分
					// Same RefreshTimeOrder call as the paid path, made with a progress indicator
					// and no confirmation.
					String url = String.format("/Site/Demand/RefreshTimeOrder?orderID=%s",
							demand.OrderID);
					TypeToken<JsonResult<Boolean>> token = new TypeToken<JsonResult<Boolean>>() {
					};
					JsonHelper.loadWithProgress(getContext(), url, token.getType(), new JsonHandler<Boolean>() {
						@Override
						public void onSuccess() {
							AppHelper.showPopup(getContext(), "需求置顶成功");
							DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
						}
					});
				}
			}
		});
	}
}
