/*
 * Changes the signed-in user's Alipay account in three stages, showing one panel at a time. First
 * comes an identity check: password plus ID card for 律师, password only for everyone else, posted
 * to the server. Next, an SMS code is requested for the user's phone and kept in validCode, and
 * each keystroke in txtValidCode is compared against it. Last, the new account is entered twice,
 * checked, and sent to UpdateAlipayAccount. On success the session copy is updated, the 用户 event
 * is raised, and the activity finishes with RESULT_OK. loopTime drives a once-per-second countdown
 * on the resend button.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordevik.activity.MyEditText;
import com.dordevik.activity.MyEditText.OnTextChangeListener;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ValidateHelper;
import com.dordevik.model.NullResult;
import com.dordevik.model.UnityUser.EUnityType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AlipayAccountActivity extends Activity implements OnClickListener {
	private Button btnIDCard;
	private Button btnOK;
	private LinearLayout llValidIDCard;
	private LinearLayout llValidCode;
	private LinearLayout llPassword;
	private MyEditText txtIDCard;
	private MyEditText txtAccount;
	private MyEditText txtAccount2;
	private MyEditText txtPassword;
	private MyEditText txtValidCode;
	private MyInfobar ibPayAccount;
	private MyTitlebar titlebar;
	/**
	 * Empty until SendValidCode succeeds; the text listener skips empty input, so the empty
	 * initial value can never count as a match.
	 */
	private String validCode = "";
	private Button btnReSendValidCode;
	/**
	 * Seconds left before the resend button is enabled again; reset on every successful send.
	 */
	private int loopTime = EnvironmentHelper.SMSendLoopTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 纵向
		
		setContentView(R.layout.activity_alipay_account);

		initView();
	}

	void initView() {
		titlebar=(MyTitlebar)findViewById(R.id.titlebar);
		
		llValidIDCard=(LinearLayout)findViewById(R.id.llValidIDCard);
		llValidCode=(LinearLayout)findViewById(R.id.llValidCode);
		llPassword = (LinearLayout)findViewById(R.id.llPassword);
		txtIDCard = (MyEditText) findViewById(R.id.txtIDCard);
		txtAccount = (MyEditText) findViewById(R.id.txtAccount);
		txtAccount2 = (MyEditText) findViewById(R.id.txtAccount2);
		txtPassword = (MyEditText) findViewById(R.id.txtPassword);
		
		btnIDCard = (Button) findViewById(R.id.btnIDCard);
		btnIDCard.setOnClickListener(this);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		ibPayAccount=(MyInfobar)findViewById(R.id.ibPayAccount);
		
		// Customers (客户) have no ID-card step, so that field is hidden; a set account is shown
		// through getEncryString, otherwise a not-set placeholder is shown.
		if(SessionHelper.ActiveUser.UnityType==EUnityType.客户){
			txtIDCard.setVisibility(View.GONE);
			if(CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Member.AlipayAccount))
				ibPayAccount.setText("<未设置>");
			else
				ibPayAccount.setText(CommonHelper.getEncryString(SessionHelper.ActiveUser.Member.AlipayAccount));
		}else{
			if(CommonHelper.StringIsEmpty(SessionHelper.ActiveUser.Lawyer.AlipayAccount))
				ibPayAccount.setText("<未设置>");
			else
				ibPayAccount.setText(CommonHelper.getEncryString(SessionHelper.ActiveUser.Lawyer.AlipayAccount));
		}
		btnReSendValidCode=(Button)findViewById(R.id.btnReSendValidCode);
		btnReSendValidCode.setOnClickListener(this);
		txtValidCode=(MyEditText)findViewById(R.id.txtValidCode);
		txtValidCode.setOnTextChangeListener(new OnTextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				// Runs on every change: an exact match moves on to the account stage, and a
				// mismatch is reported only at 6 characters, so "12345" shows nothing while six
				// wrong digits show an error.
				if (text.length() > 0) {
					if (text.equals(validCode)) {
						AppHelper.startProgress(AlipayAccountActivity.this, "正在确认验证码", new ProgressRunnable() {
							@Override
							public void run() {
								super.run();
								llValidCode.setVisibility(View.GONE);
								llPassword.setVisibility(View.VISIBLE);
								// Focus moves to the account field 150 ms after the panels are
								// swapped.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										txtAccount.setFocusable(true);
									}
								}, 150);
							}
						});
					} else if (text.length() == 6) {
						AppHelper.showInfo("验证码输入错误");
					}
				}
			}
		});
		// Both later stages are hidden, so the flow starts at the identity check.
		llValidCode.setVisibility(View.GONE);
		llPassword.setVisibility(View.GONE);
	}

	void checkIDCard() {
		// An empty password is rejected before the user type is checked.
		if (txtPassword.getText().length() == 0) {
			AppHelper.showError("请输入登录密码");
			txtPassword.setFocusable(true);
		} else{
			if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
			{
				if (txtIDCard.getText().length() == 0) {
					AppHelper.showError("请输入身份证号");
					txtIDCard.setFocusable(true);
				} else if (!txtIDCard.getText().equals(SessionHelper.ActiveUser.Lawyer.IDCard)) {
					AppHelper.showError("身份证号输入错误");
				} else {
					JsonHelper.postWithProgress(this, "正在验证", "/V1/Lawyer/ValidIDCard",
							PostDataHelper.create().add("idCard", txtIDCard.getText())
							.add("password", txtPassword.getText())
							.get(),
							new TypeToken<JsonResult<String>>() {
							}.getType(), new JsonHandler<String>() {
								@Override
								public void onSuccess() {
									// Passing the check only swaps panels; no code is sent until
									// the user presses btnReSendValidCode.
									llValidIDCard.setVisibility(View.GONE);
									llValidCode.setVisibility(View.VISIBLE);
								}
					});
				}
			}else 
				JsonHelper.postWithProgress(this, "正在验证", "/V1/User/ValidPassword",
						PostDataHelper.create().add("password", txtPassword.getText()).get(),
						new TypeToken<JsonResult<String>>() {
						}.getType(), new JsonHandler<String>() {
							@Override
							public void onSuccess() {
								llValidIDCard.setVisibility(View.GONE);
								llValidCode.setVisibility(View.VISIBLE);
							}
				});
		}
	}
	
	void sendValidCode(){
		// The button is disabled before the request so repeated taps cannot queue more sends; only
		// the countdown enables it again.
		btnReSendValidCode.setEnabled(false);
		String url=String.format("/V1/User/SendValidCode?phoneNum=%s", SessionHelper.ActiveUser.PhoneNum);
		final Type type = new TypeToken<JsonResult<String>>() {}.getType();
		JsonHelper.loadWithProgress(this, "正在验证手机号", url, type, new JsonHandler<String>() {
			@Override
			public void onSuccess() {
				validCode=(String)JsonResult.Data;
				AppHelper.showInfo("验证码已发送");
				txtValidCode.setFocusable(true);
				// Restarting the countdown from the full value lets a later resend begin a fresh
				// wait.
				loopTime = EnvironmentHelper.SMSendLoopTime;
				showSendTime();
			}
		});
	}

	void showSendTime(){
		// Each pass schedules the next one second later: starting from 3, the button shows "重新发送
		// 2", then 1, then 0, and the following pass restores the plain label and enables it.
		if (loopTime<=0) {
			btnReSendValidCode.setText("重新发送");
			btnReSendValidCode.setEnabled(true);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loopTime--;
					btnReSendValidCode.setText("重新发送 " + loopTime);
					btnReSendValidCode.setEnabled(false);
					showSendTime();
				}

			}, 1000);
		}
	}
	
	void onOK(){
		// Checks run in order: empty input, then email-or-phone format, then the two entries
		// matching, then a differing value from the current account.
		if (txtAccount.getText().length() == 0) {
			AppHelper.showError("请输入支付宝账户");
		}
		else if (!ValidateHelper.isEmail(txtAccount.getText())&&!ValidateHelper.isPhoneNum(txtAccount.getText())) {
			AppHelper.showError("支付宝账户必须是手机号或者EMail地址");
		}
		else if (!txtAccount.getText().equals(txtAccount2.getText())) {
			AppHelper.showError("两次输入的支付宝账户不一致");
		}else
		{
			// The lawyer and member branches are identical except for which session object is
			// compared and updated.
			if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
			{
				if(txtAccount.getText().equals(SessionHelper.ActiveUser.Lawyer.AlipayAccount))
					AppHelper.showError("支付宝账户和原账户相同");
				else{
					AppHelper.startProgress(AlipayAccountActivity.this, "正在修改支付宝账号", new ProgressRunnable() {
						@Override
						public void run() {
							// The new account is sent as the account query parameter.
							String url=String.format("/V1/User/UpdateAlipayAccount?account=%s", txtAccount.getText());
							final Type type = new TypeToken<JsonResult<NullResult>>() {}.getType();
							JsonHelper.load(url, type, new JsonHandler<NullResult>() {
								@Override
								public void onHandle() {
									// Closes the progress dialog opened by startProgress.
									dialog.dismiss();
								};
								@Override
								public void onSuccess() {
									AppHelper.showPopup(AlipayAccountActivity.this, "您的支付宝账号已成功修改", new Runnable() {
										@Override
										public void run() {
											// The session copy changes inside the runnable given
											// to showPopup, after the server has accepted the new
											// account.
											SessionHelper.ActiveUser.Lawyer.AlipayAccount=txtAccount.getText();
											DataUpdateEventHelper.raise(EDataEvent.用户);
											setResult(RESULT_OK);
											finish();
										}
									});
								}
							});
						}
					});
				}
			}else
			{
				// Same flow as the lawyer branch, checked against and written to the Member
				// record.
				if(txtAccount.getText().equals(SessionHelper.ActiveUser.Member.AlipayAccount))
					AppHelper.showError("支付宝账户和原账户相同");
				else{
					AppHelper.startProgress(AlipayAccountActivity.this, "正在修改支付宝账号", new ProgressRunnable() {
						@Override
						public void run() {
							String url=String.format("/V1/User/UpdateAlipayAccount?account=%s", txtAccount.getText());
							final Type type = new TypeToken<JsonResult<NullResult>>() {}.getType();
							JsonHelper.load(url, type, new JsonHandler<NullResult>() {
								@Override
								public void onHandle() {
									dialog.dismiss();
								};
								@Override
								public void onSuccess() {
									AppHelper.showPopup(AlipayAccountActivity.this, "您的支付宝账号已成功修改", new Runnable() {
										@Override
										public void run() {
											SessionHelper.ActiveUser.Member.AlipayAccount=txtAccount.getText();
											DataUpdateEventHelper.raise(EDataEvent.用户);
											setResult(RESULT_OK);
											finish();
										}
									});
								}
							});
						}
					});
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Each button maps to one stage: identity check, sending the code, and saving the new
		// account.
		switch (v.getId()) {
		case R.id.btnIDCard:
			checkIDCard();
			break;
		case R.id.btnReSendValidCode:
			sendValidCode();
			break;
		case R.id.btnOK:
			onOK();
			break;
		}
	}

}
