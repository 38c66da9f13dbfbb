/*
 * Runs the cash-withdrawal screen: the user picks an amount on a SeekBar, and the amount is sent
 * as a withdrawal order. The session's active user decides whether the lawyer's or the member's
 * Alipay account is shown and checked. The slider's maximum comes from the account balance, which
 * arrives through the 账户信息 data event requested in initView and handled in onDataUpdate.
 * onProgressChanged snaps every user drag to a multiple of 100. onOK validates the amount and
 * account, asks for confirmation, then posts the request under a progress dialog.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Order;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

public class AccountWithdrawCashActivity extends Activity implements
		View.OnClickListener, DataUpdateEventHelper.IDataEventListener, SeekBar.OnSeekBarChangeListener {

	private TextView txtPrice;
	private TextView txtAccountPrice;
	private SeekBar seekBar;
	private Button btnOK;
	private MyInfobar ibPayAccount;

	private double Price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_account_withdraw);
		initView();
	}

	@SuppressWarnings("deprecation")
	void initView()
	{
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		txtPrice = (TextView) findViewById(R.id.txtPrice);

		txtAccountPrice = (TextView) findViewById(R.id.txtAccountPrice);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		// The maximum stays 0 until onDataUpdate delivers the balance, so nothing can be chosen
		// before the account has loaded.
		seekBar.setMax(0);
		seekBar.incrementProgressBy(100);

		ibPayAccount = (MyInfobar) findViewById(R.id.ibPayAccount);
		ibPayAccount.setOnClickListener(this);

		// The account is shown through CommonHelper.getEncryString rather than as stored; an empty
		// account shows the "not set" label instead.
		if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
			if (CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Lawyer.AlipayAccount)) {
				ibPayAccount.setText("未设置");
			} else {
				ibPayAccount.setText(CommonHelper
						.getEncryString(SessionHelper.ActiveUser.Lawyer.AlipayAccount));
			}
		} else {
			if (CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Member.AlipayAccount)) {
				ibPayAccount.setText("未设置");
			} else {
				ibPayAccount.setText(CommonHelper
						.getEncryString(SessionHelper.ActiveUser.Member.AlipayAccount));
			}
		}

		// Registering before asking for a refresh means a 账户信息 event raised by updateAccount is
		// not missed; onDestroy removes this registration.
		DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
		AccountHelper.updateAccount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
	}

	/**
	 * Checks run in order (non-zero amount, multiple of 100, Alipay account set), and the first
	 * failure returns before any request is made.
	 */
	void onOK()
	{
		final int value = seekBar.getProgress();
		if (value == 0) {
			AppHelper.showInfo("请输入提现金额");
			return;
		}

		if (value % 100 != 0) {
			AppHelper.showInfo("提现金额必须为 100 的倍数");
			return;
		}

		// A missing account for the current user type offers to open AlipayAccountActivity and
		// stops the withdrawal either way.
		if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
			if (CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Lawyer.AlipayAccount)) {
				AppHelper
						.showConfirmPopup(
								AccountWithdrawCashActivity.this,
								"您未设置支付宝账号，无法提现，是否立即设置支付宝账号？",
								new ConfirmRunnable() {
									@Override
									public void run(boolean ok) {
										if (ok) {
											AppHelper
													.startActivity(
															AccountWithdrawCashActivity.this,
															AlipayAccountActivity.class);
										}
									}
								});

				return;
			}

		} else {
			if (CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Member.AlipayAccount)) {
				AppHelper
						.showConfirmPopup(
								AccountWithdrawCashActivity.this,
								"您未设置支付宝账号，无法提现，是否立即设置支付宝账号？",
								new ConfirmRunnable() {
									@Override
									public void run(boolean ok) {
										if (ok) {
											AppHelper
													.startActivity(
															AccountWithdrawCashActivity.this,
															AlipayAccountActivity.class);
										}
									}
								});

				return;
			}

		}

		AppHelper.showConfirmPopup(AccountWithdrawCashActivity.this,
				String.format("您确定要提现 %d 律豆吗？", value),
				new ConfirmRunnable() {

					@Override
					public void run(boolean ok) {
						if (ok) {
							AppHelper.startProgress(AccountWithdrawCashActivity.this, "正在申请提现到支付宝", new ProgressRunnable() {
								
								@Override
								public void run() {
									// The amount chosen on the slider is sent as an integer count
									// in the price query parameter.
									String url = String.format("/V1/Order/CreateWithdrawCash?price=%d", value);
									
									JsonHelper.load(url, new TypeToken<JsonResult<Order>>(){}.getType(), new JsonHandler<Order>(){

										@Override
										public void onHandle() {
											dialog.dismiss();
										}

										@Override
										public void onSuccess() {
											String content = String.format("您已成功申请提现 %d 律豆，2 个工作日内到账", value);
											AppHelper.showDialog(AccountWithdrawCashActivity.this, "账户提现申请", content);

											// Refreshing the account raises 账户信息 again, so
											// onDataUpdate lowers the slider maximum to the new
											// balance.
											AccountHelper.updateAccount();
										}
										
									});
								}
							});
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibPayAccount:
			AppHelper.showConfirmPopup(AccountWithdrawCashActivity.this,
					"您是否想要修改支付宝账户？", new ConfirmRunnable() {
						@Override
						public void run(boolean ok) {
							if (ok) {
								AppHelper.startActivity(
										AccountWithdrawCashActivity.this,
										AlipayAccountActivity.class);
							}
						}
					});

			break;

		case R.id.btnOK:
			onOK();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDataUpdate(EDataEvent event, Object args) {
		if (event == EDataEvent.账户信息) {
			txtAccountPrice.setText(CommonHelper
					.DoubleToString(AccountHelper.getAccount().Price));
			// The balance is truncated to an int, so 1234.5 gives a maximum of 1234.
			seekBar.setMax((int) AccountHelper.getAccount().Price);

			// The isEnabled check keeps the low-balance popup from appearing again once the button
			// has been disabled.
			if (AccountHelper.getAccount().Price < 100 && btnOK.isEnabled()) {
				AppHelper.showPopup(this, "您的账户余额低于100，不能提现");
				btnOK.setEnabled(false);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// setProgress below reports fromUser as false, so the re-entrant callback it causes skips
		// this block and does not loop.
		if (fromUser) {
			// Snap the user's choice to the nearest multiple of 100 not above the maximum
			int seekValue = progress / 100;
			double db = progress / 100.0;
			// Rounds half up unless that would pass the maximum: with a maximum of 1000, progress
			// 250 gives 2.5 and rounds up to 300, and progress 240 stays at 200.
			if ((db - seekValue) >= 0.5 && (seekValue * 100) < seekBar.getMax()) {
				seekValue++;
			}

			// Steps back when rounding overshoots: with a maximum of 250, progress 250 first
			// rounds to 300, which exceeds 250, so it drops to 200.
			if ((seekValue * 100) > seekBar.getMax()) {
				seekValue--;
			}

			seekBar.setProgress(seekValue * 100);
			txtPrice.setText(String.valueOf(seekValue * 100));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
