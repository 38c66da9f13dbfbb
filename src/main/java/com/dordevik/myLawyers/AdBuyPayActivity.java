/*
 * Shows the price of an ad purchase and lets the user pay for it from their account balance or
 * through Alipay. The purchase item comes from AppHelper.getModel, and a rate fetched from
 * /V1/Alipay/GetRate only changes the displayed amount. An account-info listener is registered in
 * initView and removed in onDestroy, and it keeps the balance label current. Both payment paths
 * end in BalancePay, which posts the ad type, price and every start date to /V1/Ad/Buy. On the
 * Alipay path, the Alipay order is finished on the server and the account refreshed before that
 * same balance purchase runs.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordevik.activity.MyProgressPanel;
import com.dordevik.alipay.AlipayHelper;
import com.dordevik.alipay.AlipayHelper.IPayResult;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.DataUpdateEventHelper.IDataEventListener;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.model.AdBuyPayItem;
import com.dordevik.model.AlipayOrder;
import com.dordevik.model.AlipayOrder.EPayResult;
import com.dordevik.model.LawAd;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.Rate;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

public class AdBuyPayActivity extends Activity implements OnClickListener,IDataEventListener {
	private LinearLayout llBalancePay;
	private LinearLayout llAlipay;
	private TextView txtPrice;
	private TextView txtBalance;
	private TextView txtMoney;
	private TextView txtPreferential;
	private RadioButton rbBalancePay;
	private RadioButton rbAlipay;
	/**
	 * Read once in initView; its Price, Type and LawAdItems drive both the display and the
	 * purchase request.
	 */
	private AdBuyPayItem payItem;
	/**
	 * Stays null until GetRate succeeds and is only used for the preferential label and txtMoney.
	 */
	private Rate rate;
	public MyProgressPanel progressPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 纵向
		
		setContentView(R.layout.activity_ad_buy_pay);

		initView();
	}

	void initView() {
		progressPanel = (MyProgressPanel)findViewById(R.id.progressPanel);
		progressPanel.stop();
		
		llBalancePay=(LinearLayout)findViewById(R.id.llBalancePay);
		llBalancePay.setOnClickListener(this);
		llAlipay=(LinearLayout)findViewById(R.id.llAlipay);
		llAlipay.setOnClickListener(this);
		txtPrice=(TextView)findViewById(R.id.txtPrice);
		txtBalance=(TextView)findViewById(R.id.txtBalance);
		txtMoney=(TextView)findViewById(R.id.txtMoney);
		txtPreferential=(TextView)findViewById(R.id.txtPreferential);
		// Hidden until a rate arrives, so no discount text shows if GetRate fails or returns no
		// data.
		txtPreferential.setVisibility(View.GONE);
		rbAlipay=(RadioButton)findViewById(R.id.rbAlipay);
		rbAlipay.setOnClickListener(this);
		rbBalancePay=(RadioButton)findViewById(R.id.rbBalancePay);
		rbBalancePay.setOnClickListener(this);
		
		// The model passed in must be an AdBuyPayItem, or this cast throws.
		payItem = (AdBuyPayItem)AppHelper.getModel(this);
		txtPrice.setText(CommonHelper.DoubleToString(payItem.Price));
		txtMoney.setText(CommonHelper.DoubleToString(payItem.Price));
		
		final Type type = new TypeToken<JsonResult<Rate>>() {}.getType();
		JsonHelper.loadWithProgress(this, "/V1/Alipay/GetRate", type, new JsonHandler<Rate>() {
			@Override
			public void onSuccess() {
				rate=(Rate)JsonResult.Data;
				if(rate!=null){
					txtPreferential.setText(rate.Name);
					txtPreferential.setVisibility(View.VISIBLE);
					// Only the display changes: with Price 100 and RMB 0.9, txtMoney shows 90,
					// while onAlipay still passes payItem.Price.
					txtMoney.setText(CommonHelper.DoubleToString(payItem.Price*rate.RMB));
				}
			}
		});
		// The listener is registered before updateAccount is called, so the refreshed account can
		// reach onDataUpdate and fill txtBalance.
		DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
		AccountHelper.updateAccount();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
	}

	void onBalancePay() {
		// Checked against the cached account; the balance test runs before the empty-date test, so
		// a short balance is reported first.
		if(payItem.Price>AccountHelper.getAccount().Price){
			AppHelper.showError("您的账户余额不足，请先充值");
		}else if(payItem.LawAdItems.size()==0){
			AppHelper.showError("购买日期参数错误");
		} else {
			AppHelper.showConfirmPopup(this, "您确定要使用账户余额支付吗？", new ConfirmRunnable() {
				@Override
				public void run(boolean isOK) {
					if(isOK){
						// The ProgressRunnable supplies the dialog that BalancePay dismisses when
						// the request is handled.
						AppHelper.startProgress(AdBuyPayActivity.this, "正在使用账户余额支付", new ProgressRunnable(){
							@Override
							public void run() {
								BalancePay(dialog);
							}
						});
					}
				}
			});
		}
	}
	
	void onAlipay() {
		// A home-page recommendation (首页推荐) maps to order type 购买首页推荐, and every other ad type
		// maps to 购买普通推荐.
		AlipayHelper.pay(this, payItem.Type==LawAd.EType.首页推荐?Order.EType.购买首页推荐:Order.EType.购买普通推荐, "购买自荐律师","购买自荐律师", payItem.Price, new IPayResult() {
			
			@Override
			public void onResult(final AlipayOrder order) {
				// Any other payment result is ignored, and the progress panel never starts.
				if(order.Result==EPayResult.订单支付成功){
					AppHelper.startProgress(AdBuyPayActivity.this, "正在完成支付", new ProgressRunnable(){

						@Override
						public void run() {
							// Once the server finishes the Alipay order, the account is refreshed
							// and BalancePay spends the amount, so both paths share one /V1/Ad/Buy
							// request.
							String url=String.format("/V1/Order/FinishRecharge?orderID=%s", order.OrderID);
							final Type type=new TypeToken<JsonResult<NullResult>>(){}.getType();
							JsonHelper.load(url, type, new JsonHandler<NullResult>() {
								@Override
								public void onSuccess() {
									AccountHelper.updateAccount();
									BalancePay(dialog);
								}
							});
							}});
				}
			}
		});
	}

	void BalancePay(final ProgressDialog dialog) {
		// The type is sent as an enum ordinal, so reordering LawAd.EType changes what the server
		// receives; the body starts with '&', and a price of 100 gives
		// "&type=<ordinal>&price=100".
		String postData = String.format("&type=%d&price=%s", payItem.Type.ordinal(),CommonHelper.DoubleToString(payItem.Price));
		for(LawAd ad :payItem.LawAdItems)
		{
			// The date key is repeated once per ad, in list order, each date formatted as
			// yyyy-MM-dd, so two ads add two date parameters.
			postData+=String.format("&date=%s", new SimpleDateFormat("yyyy-MM-dd").format(ad.StartDate));
		}
		final Type type=new TypeToken<JsonResult<Order>>(){}.getType();
		String url="/V1/Ad/Buy";
		JsonHelper.post(url, postData,type, new JsonHandler<Order>() {
			@Override
			public void onHandle() {
				dialog.dismiss();
			}
			@Override
			public void onSuccess() {
				AppHelper.showDialog(AdBuyPayActivity.this, "付款成功", "您已成功购买自荐律师");
				// Other screens receive 购买推荐 with the ad type ordinal as the tag, then this screen
				// closes.
				DataUpdateEventHelper.raise(EDataEvent.购买推荐, payItem.Type.ordinal());
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The row and its radio button share a case; the checks are set by hand so only one option
		// is checked, and every click immediately starts that payment flow.
		switch (v.getId()) {
		case R.id.llBalancePay:
		case R.id.rbBalancePay:
			rbAlipay.setChecked(false);
			rbBalancePay.setChecked(true);
			onBalancePay();
			break;
		case R.id.llAlipay:
		case R.id.rbAlipay:
			rbAlipay.setChecked(true);
			rbBalancePay.setChecked(false);
			onAlipay();
			break;
		}
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		// Only account-info events update the balance label.
		if (type == EDataEvent.账户信息) {
			txtBalance.setText(CommonHelper.DoubleToString(AccountHelper.getAccount().Price));
		}
	}

}
