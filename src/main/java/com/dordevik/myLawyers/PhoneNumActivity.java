/*
 * Drives a wizard that replaces the signed-in user's phone number. In the first step, an SMS code
 * for the current number is fetched from the server and compared with what the user types, and a
 * match advances the wizard. In the next step, the new number is checked locally and on the
 * server, shown, and sent a code of its own. Typing that code correctly submits the update, writes
 * the new number into SessionHelper.ActiveUser, raises a user data event and closes the screen.
 * Both resend countdowns share the single loopTime field, and typed codes are compared on the
 * device against validCode and newValidCode.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordevik.activity.MyEditText;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyWizard;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ValidateHelper;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

public class PhoneNumActivity extends Activity implements
		View.OnClickListener, MyWizard.WizardHandler {
	private MyWizard myWizard;

	private MyEditText txtValidCode;

	private MyEditText txtNewPhoneNum;
	private MyEditText txtNewValidCode;
	private MyInfobar ibPhoneNum;
	private MyInfobar ibNewPhoneNum;
	/**
	 * Filled from the response in sendValidCode and empty until then; the length check in the text
	 * listener keeps an empty field from matching it.
	 */
	private String validCode = "";
	private String newValidCode = "";

	private Button btnReSendValidCode;
	private Button btnNewSendValidCode;
	private Button btnNewReSendValidCode;

	private LinearLayout llValidCode;
	private LinearLayout llNewPhone;
	private LinearLayout llNewValidCode;

	/**
	 * Seconds left on the resend countdown, shared by showSendTime and showNewSendTime and reset
	 * on every successful send.
	 */
	private int loopTime = EnvironmentHelper.SMSendLoopTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_phone_num);
		initView();
	}

	void initView() {
		myWizard = (MyWizard) findViewById(R.id.myWizard);
		myWizard.setWizardHandler(this);
		myWizard.setTitleBar((MyTitlebar) findViewById(R.id.titlebar));

		txtValidCode = (MyEditText) myWizard.findViewById2(R.id.txtValidCode);
		txtValidCode
				.setOnTextChangeListener(new MyEditText.OnTextChangeListener() {
					@Override
					public void onTextChanged(String text) {
						// A matching, non-empty code shows progress and then advances the wizard.
						// A wrong code is reported only once six characters are typed, so partial
						// input stays silent.
						if (text.length() > 0
								&& text.equals(validCode)) {
							AppHelper.startProgress(PhoneNumActivity.this,
									"正在确认验证码", new ProgressRunnable() {
										@Override
										public void run() {
											super.run();
											myWizard.goNext();
										}
									});
						} else if (text.length() == 6) {
							AppHelper.showInfo("验证码输入错误");
						}
					}
				});

		txtNewPhoneNum = (MyEditText) myWizard
				.findViewById2(R.id.txtNewPhoneNum);
		txtNewValidCode = (MyEditText) myWizard
				.findViewById2(R.id.txtNewValidCode);
		txtNewValidCode
				.setOnTextChangeListener(new MyEditText.OnTextChangeListener() {
					@Override
					public void onTextChanged(String text) {
						// Same rule as the first code field, but a match submits the new number
						// through onOK instead of advancing.
						if (text.length() > 0 && text.equals(newValidCode)) {
							AppHelper.startProgress(PhoneNumActivity.this,
									"正在确认验证码", new ProgressRunnable() {
										@Override
										public void run() {
											super.run();
											onOK();
										}
									});
						}else if (text.length() == 6) {
							AppHelper.showInfo("验证码输入错误");
						}
					}
				});

		btnNewSendValidCode = (Button) myWizard
				.findViewById2(R.id.btnNewSendValidCode);
		btnNewSendValidCode.setOnClickListener(this);

		btnReSendValidCode = (Button) myWizard
				.findViewById2(R.id.btnReSendValidCode);
		btnReSendValidCode.setOnClickListener(this);
		btnNewReSendValidCode = (Button) myWizard
				.findViewById2(R.id.btnNewReSendValidCode);
		btnNewReSendValidCode.setOnClickListener(this);

		llValidCode = (LinearLayout) myWizard.findViewById2(R.id.llValidCode);
		llNewPhone = (LinearLayout) myWizard.findViewById2(R.id.llNewPhone);
		llNewValidCode = (LinearLayout) myWizard
				.findViewById2(R.id.llNewValidCode);

		ibPhoneNum = (MyInfobar) findViewById(R.id.ibPhoneNum);
		// The current number is shown after passing through CommonHelper.getEncryString, not as
		// the raw value.
		ibPhoneNum.setText(CommonHelper
				.getEncryString(SessionHelper.ActiveUser.PhoneNum));
		ibNewPhoneNum = (MyInfobar) myWizard.findViewById2(R.id.ibNewPhoneNum);
	}

	void checkPhoneNum() {
		// Checks run in order: format first, then difference from the current number, and only
		// then the server call. Either local failure shows an error and sends no request.
		if (!ValidateHelper.isPhoneNum(txtNewPhoneNum.getText())) {
			AppHelper.showError("手机号输入不正确");
		} else if (txtNewPhoneNum.getText().equals(
				SessionHelper.ActiveUser.PhoneNum)) {
			AppHelper.showError("新手机号不能和原手机号相同");
		} else {
			final String url = String.format(
					"/V1/User/CheckNewPhoneNum?phoneNum=%s",
					txtNewPhoneNum.getText());
			JsonHandler<NullResult> handler = new JsonHandler<NullResult>() {
				@Override
				public void onSuccess() {
					// On success the new number is shown, the wizard moves to the code step and
					// the SMS request starts at once.
					ibNewPhoneNum.setText(txtNewPhoneNum.getText());
					myWizard.goNext();
					sendNewValidCode();
				}

			};
			JsonHelper.loadWithProgress(this, "正在验证手机号", url,
					new TypeToken<JsonResult<NullResult>>() {
					}.getType(), handler);
		}
	}

	void sendValidCode() {
		// Resend is disabled before the request; after a successful send, only the countdown in
		// showSendTime enables it again.
		btnReSendValidCode.setEnabled(false);
		final String url = String.format("/V1/User/SendValidCode?phoneNum=%s",
				SessionHelper.ActiveUser.PhoneNum);
		JsonHandler<String> handler = new JsonHandler<String>() {
			@Override
			public void onSuccess() {
				// The code comes back as Data and is kept here for the comparison in the text
				// listener.
				validCode = (String) JsonResult.Data;
				AppHelper.showInfo("验证码已发送");
				loopTime = EnvironmentHelper.SMSendLoopTime;
				showSendTime();
			}

		};
		JsonHelper.loadWithProgress(this, "正在验证手机号", url,
				new TypeToken<JsonResult<String>>() {
				}.getType(), handler);

	}

	void sendNewValidCode() {
		btnNewReSendValidCode.setEnabled(false);
		final String url = String.format("/V1/User/SendValidCode?phoneNum=%s",
				txtNewPhoneNum.getText());
		JsonHandler<String> handler = new JsonHandler<String>() {
			@Override
			public void onSuccess() {
				newValidCode = (String) JsonResult.Data;
				AppHelper.showInfo("验证码已发送");
				// Focus goes to the new code field once the code has been sent.
				txtNewValidCode.setFocusable(true);
				loopTime = EnvironmentHelper.SMSendLoopTime;
				showNewSendTime();
			}

		};
		JsonHelper.loadWithProgress(this, "正在验证手机号", url,
				new TypeToken<JsonResult<String>>() {
				}.getType(), handler);

	}

	/**
	 * Counts down by posting itself to a Handler once a second. Example with loopTime 3: after one
	 * second it becomes 2 and the label shows it, then 1, then 0. The next call sees 0, restores
	 * the plain label and enables the button, so resend is possible about three seconds after
	 * sending.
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

	/**
	 * Same countdown as showSendTime, but for the new number's resend button, using the same
	 * loopTime.
	 */
	void showNewSendTime() {
		if (loopTime <= 0) {
			btnNewReSendValidCode.setText("重新发送");
			btnNewReSendValidCode.setEnabled(true);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loopTime--;
					btnNewReSendValidCode.setText("重新发送 " + loopTime);
					btnNewReSendValidCode.setEnabled(false);
					showNewSendTime();
				}
			}, 1000);
		}
	}

	/**
	 * Sends the new number to the server. Session state is changed only inside the popup's
	 * runnable, after a successful response.
	 */
	void onOK() {
		final String url = String.format(
				"/V1/User/UpdatePhoneNum?phoneNum=%s",
				txtNewPhoneNum.getText());
		JsonHandler<NullResult> handler = new JsonHandler<NullResult>() {
			@Override
			public void onSuccess() {
				AppHelper.showPopup(PhoneNumActivity.this,
						"您的手机号码已成功修改", new Runnable() {
							@Override
							public void run() {
								// The cached user gets the new number first, then updateUnityUser
								// runs and EDataEvent.用户 is raised, all before the screen
								// finishes.
								SessionHelper.ActiveUser.PhoneNum = txtNewPhoneNum
										.getText();
								SessionHelper.updateUnityUser();
								DataUpdateEventHelper
										.raise(EDataEvent.用户);
								finish();
							}
						});
			}
		};
		JsonHelper.load(url, new TypeToken<JsonResult<NullResult>>() {
		}.getType(), handler);
	}

	@Override
	public void onClick(View view) {
		// Sending to the new number goes through checkPhoneNum first, while the two resend buttons
		// request codes directly for the current and new number.
		switch (view.getId()) {
		case R.id.btnReSendValidCode:
			sendValidCode();
			break;
		case R.id.btnNewSendValidCode:
			this.checkPhoneNum();
			break;
		case R.id.btnNewReSendValidCode:
			sendNewValidCode();
			break;
		}
	}

	@Override
	public boolean onStepChange(int preIdx, int nextIdx) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The wizard gets each key press first; only keys it does not consume reach the default
		// Activity handling.
		return myWizard.onKeyDown(keyCode, event) ? true : super.onKeyDown(
				keyCode, event);
	}

}
