/*
 * Lets a user send feedback text with an optional contact phone number. initView wires the OK
 * button and, for a logged-in user, shows their stored number as a hint. onOK checks the inputs
 * and posts both fields with a progress message, and the callback of a success popup closes the
 * screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ValidateHelper;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

public class FeedbackActivity extends Activity implements OnClickListener {

	private MyInfobar ibPhoneNum;
	private EditText txtInfo;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		txtInfo = (EditText) findViewById(R.id.txtInfo);
		ibPhoneNum = (MyInfobar) findViewById(R.id.ibPhoneNum);

		// The stored number goes through CommonHelper.getEncryString and then into setHint only;
		// onOK reads ibPhoneNum.getText(), which this line does not set.
		if (SessionHelper.isLogin()) {
			ibPhoneNum.setHint(CommonHelper
					.getEncryString(SessionHelper.ActiveUser.PhoneNum));
		}
	}

	void onOK() {
		// Content is required and the phone number is optional: an empty number passes, while a
		// non-empty one must satisfy ValidateHelper.isPhoneNum.
		if (txtInfo.getText().length() == 0) {
			AppHelper.showError("请留下您宝贵的意见");
			txtInfo.setFocusable(true);
		} else if (ibPhoneNum.getText().length() != 0
				&& !ValidateHelper.isPhoneNum(ibPhoneNum.getText())) {
			AppHelper.showError("您输入的手机号不正确");
			ibPhoneNum.setFocusable(true);
		} else {
			// NullResult is the response type because only success matters; onSuccess reads no
			// data from the reply.
			JsonHelper.postWithProgress(
					this,
					"正在提交您的反馈意见",
					"/V1/Common/Feedback",
					PostDataHelper.create()
							.add("PhoneNum", ibPhoneNum.getText())
							.add("Content", txtInfo.getText()).get(),
					new TypeToken<JsonResult<NullResult>>() {
					}.getType(), new JsonHandler<NullResult>() {

						@Override
						public void onSuccess() {
							AppHelper.showPopup(FeedbackActivity.this,
									"您的反馈意见已成功提交，稍后客服会和您联系",
									new Runnable() {

										@Override
										public void run() {
											FeedbackActivity.this.finish();
										}
									});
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
		}
	}
}
