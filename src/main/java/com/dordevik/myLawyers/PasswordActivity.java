/*
 * Screen that changes the signed-in user's login password after an SMS code check. Pressing the
 * resend button asks the server to text a code to the session user's phone, stores the returned
 * code, and starts a one-second countdown that keeps the button disabled. Typing a matching code
 * hides the code section and shows the password section. Pressing OK checks both password fields,
 * posts the encrypted password, and on success saves it locally and closes the screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordevik.activity.MyEditText;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

public class PasswordActivity extends Activity implements View.OnClickListener {
	private LinearLayout llValidCode;
	private LinearLayout llPassword;
	private MyEditText txtPassword;
	private MyEditText txtRePassword;
	private MyEditText txtValidCode;
	private Button btnOK;
	private Button btnReSendValidCode;
	/**
	 * Stays empty until the server returns a code, so no typed text can match before a code has
	 * been requested.
	 */
	private String validCode = "";
	/**
	 * Seconds left before resending is allowed again. It is reset to the full value after each
	 * successful send.
	 */
	private int loopTime = EnvironmentHelper.SMSendLoopTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_password);
		initView();
	}

	/**
	 * Starts with only the code section visible. The password section is shown only by the code
	 * listener below.
	 */
	void initView() {
		llValidCode = (LinearLayout) findViewById(R.id.llValidCode);
		llPassword = (LinearLayout) findViewById(R.id.llPassword);
		txtPassword = (MyEditText) findViewById(R.id.txtPassword);
		txtRePassword = (MyEditText) findViewById(R.id.txtRePassword);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		btnReSendValidCode = (Button) findViewById(R.id.btnReSendValidCode);
		btnReSendValidCode.setOnClickListener(this);
		txtValidCode = (MyEditText) findViewById(R.id.txtValidCode);
		txtValidCode.setOnTextChangeListener(new MyEditText.OnTextChangeListener() {

			@Override
			public void onTextChanged(String text) {
				// The length check together with the initial empty code means nothing passes
				// before a send succeeds.
				if (text.length() > 0 && text.equals(validCode)) {
					AppHelper.startProgress(PasswordActivity.this, "正在确认验证码",
							new ProgressRunnable() {
								public void run() {
									super.run();
									llValidCode.setVisibility(View.GONE);
									llPassword.setVisibility(View.VISIBLE);
									// Focus moves to the password field after a short delay, once
									// the section swap has been posted.
									new Handler().postDelayed(new Runnable() {
										public void run() {
											txtPassword.setFocusable(true);
										}
									}, 150);
								}
							});

				} else {
					// A wrong code is reported only at length 6, so shorter partial input gives no
					// message.
					if (text.length() == 6)
						AppHelper.showInfo("验证码输入错误");
				}
			}
		});
		llPassword.setVisibility(View.GONE);
	}

	/**
	 * Disables the button at once so it cannot be pressed twice while the request is in flight.
	 */
	void sendValidCode() {
		btnReSendValidCode.setEnabled(false);
		AppHelper.startProgress(this, "正在验证手机号", new ProgressRunnable() {
			public void run() {
				String url = String.format("/V1/User/SendValidCode?phoneNum=%s",
						SessionHelper.ActiveUser.PhoneNum);
				JsonHelper.load(url, new TypeToken<JsonResult<String>>() {
				}.getType(), new JsonHandler<String>() {
					public void onHandle() {
						dialog.dismiss();
					}

					@Override
					public void onSuccess() {
						// Keeps the server's code for local comparison in the text listener.
						validCode = JsonResult.Data;
						AppHelper.showInfo("验证码已发送");
						txtValidCode.setFocusable(true);
						loopTime = EnvironmentHelper.SMSendLoopTime;
						showSendTime();
					}
				});
			}
		});
	}

	/**
	 * Calls itself through a one-second delay until the count runs out. For example, starting from
	 * 2 the button shows "1" after one second and "0" after two, and the same pass then enables it
	 * with the plain resend text.
	 */
	void showSendTime() {
		if (loopTime <= 0) {
			btnReSendValidCode.setText("重新发送");
			btnReSendValidCode.setEnabled(true);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loopTime--;
					btnReSendValidCode.setText("重新发送 " + String.valueOf(loopTime));
					btnReSendValidCode.setEnabled(false);
					showSendTime();
				}
			}, 1000);
		}
	}

	/**
	 * The request is made only when the shared password check accepts both fields.
	 */
	void onOK() {
		if (RegisterActivity.checkPassword(txtPassword, txtRePassword))
			AppHelper.startProgress(this, "正在修改登录密码", new ProgressRunnable() {
				public void run() {
					String url = "/V1/User/UpdatePassword";
					// The password is encrypted before it is sent.
					JsonHelper.post(url, PostDataHelper.create().add("password", CryptographyHelper.encrypt(txtPassword.getText())).get(),
							new TypeToken<JsonResult<UnityUser>>() {
					}.getType(), new JsonHandler<UnityUser>() {
						public void onHandle() {
							dialog.dismiss();
						}

						@Override
						public void onSuccess() {
							AppHelper.showPopup(PasswordActivity.this, "您的密码已成功修改", new Runnable() {
								@Override
								public void run() {
									// The stored copy is encrypted in the same way as the sent
									// value.
									ConfigDbHelper.setPassword(CryptographyHelper
											.encrypt(txtPassword.getText()));
									finish();
								}
							});

						}
					});
				}
			});
	}

	@Override
	public void onClick(View v) {
		// Both buttons are routed through this activity, as registered in initView.
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		case R.id.btnReSendValidCode:
			sendValidCode();
			break;

		default:
			break;

		}
	}
}
