/*
 * Drives a password reset in three stages on one screen: the user enters a phone number, the
 * server checks it and its reply is kept as the expected verification code, then typing a matching
 * code reveals the new-password fields and the OK button. On success, sendValidCode also starts a
 * one-second countdown through showSendTime that keeps the resend button disabled until it reaches
 * zero. onOK validates the two password fields, posts the encrypted password for that phone
 * number, and closes the activity after the success popup is dismissed. Stages change only by
 * toggling view visibility and enabled flags.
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
import android.widget.ScrollView;

import com.dordevik.activity.MyEditText;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

public class FindPasswordActivity extends Activity implements OnClickListener {

	private ScrollView svContent;

	private MyEditText txtPhoneNum;
	private MyEditText txtValidCode;
	private MyEditText txtPassword;
	private MyEditText txtRePassword;

	private Button btnOK;
	private Button btnSendValidCode;
	private Button btnReSendValidCode;
	private LinearLayout llValidCode;

	/**
	 * Expected code from the last successful phone check; empty until then, and the text listener
	 * requires non-empty input, so an empty field never matches it.
	 */
	private String validCode = "";
	/**
	 * Seconds left before resending is allowed; reset after every successful send.
	 */
	private int loopTime = EnvironmentHelper.SMSendLoopTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_find_password);
		initView();
	}

	void initView() {
		svContent = (ScrollView) findViewById(R.id.svContent);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		btnSendValidCode = (Button) findViewById(R.id.btnSendValidCode);
		btnSendValidCode.setOnClickListener(this);

		btnReSendValidCode = (Button) findViewById(R.id.btnReSendValidCode);
		btnReSendValidCode.setOnClickListener(this);
		btnReSendValidCode.setEnabled(false);

		txtPhoneNum = (MyEditText) findViewById(R.id.txtPhoneNum);
		txtPassword = (MyEditText) findViewById(R.id.txtPassword);
		txtRePassword = (MyEditText) findViewById(R.id.txtRePassword);
		txtValidCode = (MyEditText) findViewById(R.id.txtValidCode);
		txtValidCode
				.setOnTextChangeListener(new MyEditText.OnTextChangeListener() {

					@Override
					public void onTextChanged(String value) {
						// A match advances the flow at once; a non-matching entry is only reported
						// when it reaches six characters, so partial input stays silent.
						if (value.length() > 0 && value.equals(validCode)) {
							AppHelper.startProgress(FindPasswordActivity.this,
									"正在确认验证码", new ProgressRunnable() {

										@Override
										public void run() {
											super.run();

											llValidCode.setVisibility(View.GONE);
											txtPassword.setVisibility(View.VISIBLE);
											txtRePassword
													.setVisibility(View.VISIBLE);
											btnOK.setVisibility(View.VISIBLE);

											// The delays let the newly shown views lay out before
											// scrolling to the bottom, and the 150 ms focus change
											// comes after the 100 ms scroll.
											new Handler()
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	svContent
																			.fullScroll(ScrollView.FOCUS_DOWN);
																}

															}, 100);

											new Handler().postDelayed(
													new Runnable() {

														@Override
														public void run() {
															txtPassword
																	.setFocusable(true);
														}
													}, 150);
										}
									});

						} else if (value.length() == 6) {
							AppHelper.showInfo("验证码输入错误");
						}
					}
				});

		llValidCode = (LinearLayout) findViewById(R.id.llValidCode);

		// Initial stage: only the phone number field and the send button are visible.
		txtPhoneNum.setFocusable(true);
		llValidCode.setVisibility(View.GONE);
		txtPassword.setVisibility(View.GONE);
		txtRePassword.setVisibility(View.GONE);
		btnOK.setVisibility(View.GONE);
	}

	void sendValidCode() {
		// Disabled before the request so resending cannot start while the check runs; only
		// showSendTime reaching zero enables it again.
		btnReSendValidCode.setEnabled(false);

		AppHelper.startProgress(this, "正在验证手机号", new ProgressRunnable() {

			@Override
			public void run() {
				String url = String.format(
						"/V1/User/CheckPhoneNum?phoneNum=%s&exists=true",
						txtPhoneNum.getText());
				JsonHelper.load(url,
						new TypeToken<JsonResult<String>>() {
						}.getType(), new JsonHandler<String>() {

							@Override
							public void onHandle() {
								// Closes the progress dialog opened by startProgress.
								dialog.dismiss();
							}

							@Override
							public void onSuccess() {
								// The response's Data string becomes the code the user must type,
								// and the phone field is locked so that code stays tied to this
								// number.
								validCode = JsonResult.Data;

								AppHelper.showInfo("验证码已发送");

								txtPhoneNum.setEnabled(false);
								btnSendValidCode.setVisibility(View.GONE);
								llValidCode.setVisibility(View.VISIBLE);
								txtValidCode.setFocusable(true);

								loopTime = EnvironmentHelper.SMSendLoopTime;
								showSendTime();
							}
						});
			}
		});
	}

	/**
	 * Each posted runnable decrements loopTime, shows it on the button and calls this again;
	 * starting at 3 the button reads 2, 1, 0, and the call that sees 0 enables it with the plain
	 * label.
	 */
	void showSendTime() {
		if (loopTime <= 0) {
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

	void onOK() {
		// Nothing is sent unless RegisterActivity.checkPassword accepts the two password fields.
		if (RegisterActivity.checkPassword(txtPassword, txtRePassword)) {
			AppHelper.startProgress(FindPasswordActivity.this, "正在重置登录密码",
					new ProgressRunnable() {

						@Override
						public void run() {
							String url = String
									.format("/V1/User/FindPassword?phoneNum=%s",
											txtPhoneNum.getText());

							// The password is encrypted by CryptographyHelper before being posted
							// as the password field, while the phone number goes in the URL.
							JsonHelper.post(url,
									PostDataHelper.create().add("password", CryptographyHelper
											.encrypt(txtPassword.getText())).get(),
									new TypeToken<JsonResult<NullResult>>() {
									}.getType(),
									new JsonHandler<NullResult>() {

										@Override
										public void onHandle() {
											dialog.dismiss();
										}

										@Override
										public void onSuccess() {
											AppHelper
													.showPopup(
															FindPasswordActivity.this,
															String.format(
																	"您的登录密码已成功修改，请使用新密码登录%s",
																	getString(R.string.app_name)),
															new Runnable() {
																@Override
																public void run() {
																	// Runs when the popup is dismissed, closing the
																	// reset screen.
																	finish();
																}
															});
										}
									});
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Both send buttons make the same request, which restarts the countdown on success.
		switch (v.getId()) {
		case R.id.btnSendValidCode:
			sendValidCode();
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
