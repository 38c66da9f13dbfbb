/*
 * Shows a phone-number and password login form, with an optional titlebar. On OK it checks the
 * password, encrypts it and passes both to the session login while a progress dialog is shown. The
 * view is wired in onActivityCreated through initView, which also clears the stored token when no
 * one is logged in. After a successful login, the ILoginOK callback registered with setOnOK runs
 * 100 ms after the dialog closes. The register and find-password links open their own activities.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.activity.MyEditText;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;

/**
 * The system recreates fragments with the no-argument constructor, so after a recreation
 * hasTitlebar and title fall back to their defaults.
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements View.OnClickListener {
	private TextView btnFindPassword;
	private TextView btnRegister;
	private Button btnOK;
	private MyEditText txtPhoneNum;
	private MyEditText txtPassword;
	private MyTitlebar titleBar;

	private boolean hasTitlebar = true;
	private String title = "用户登录";

	/**
	 * Can be null; a successful login then does nothing past closing the dialog.
	 */
	private ILoginOK loginOK;

	public LoginFragment() {

	}

	public LoginFragment(boolean hasTitlebar) {
		this.hasTitlebar = hasTitlebar;
	}

	public LoginFragment(boolean hasTitlebar, String title) {
		this.hasTitlebar = hasTitlebar;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Runs after onCreateView, so getView() returns the inflated fragment_login layout here.
	 */
	void initView() {
		titleBar = (MyTitlebar) getView().findViewById(R.id.titlebar);
		if (!hasTitlebar) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setText(title);
		}

		txtPhoneNum = (MyEditText) this.getView()
				.findViewById(R.id.txtPhoneNum);
		txtPassword = (MyEditText) this.getView()
				.findViewById(R.id.txtPassword);

		btnOK = (Button) this.getView().findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		btnFindPassword = (TextView) this.getView().findViewById(
				R.id.btnFindPassword);
		btnFindPassword.setOnClickListener(this);

		btnRegister = (TextView) this.getView().findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);

		// 不是登录状态，不执行自动登录
		if (!SessionHelper.isLogin()) {
			ConfigDbHelper.setTokenID("");
		}
	}

	public interface ILoginOK {
		void onOK();
	}

	/**
	 * Must be set before a login completes, because the callback reads the field only at the
	 * moment of success.
	 */
	public void setOnOK(ILoginOK loginOK) {
		this.loginOK = loginOK;
	}

	/**
	 * A password that fails RegisterActivity.checkPassword stops here, before any progress dialog
	 * or network call.
	 */
	void onOK() {
		//输入的密码符合规则吗？
		if(!RegisterActivity.checkPassword(txtPassword))
			return;

		AppHelper.startProgress(getActivity(), "正在登录...",
				new ProgressRunnable() {
					@Override
					public void run() {
						String loginID = txtPhoneNum.getText();
						// Only the password is encrypted; the login ID is sent exactly as typed.
						String password = CryptographyHelper.encrypt(txtPassword.getText());

						SessionHelper.login(loginID, password,
								new ConfirmRunnable() {
									@Override
									public void run(final boolean success) {
										// The dialog is dismissed on both success and failure.
										dialog.dismiss();
										// Deferring the callback by 100 ms lets the dismissal
										// finish before the host reacts, for example by closing
										// its activity.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														if (success
																&& loginOK != null)
															loginOK.onOK();
													}
												}, 100);

									}
								});

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view id falls through the switch with no action.
		int id = v.getId();
		switch (id) {
		case R.id.btnOK:
			onOK();
			break;
		case R.id.btnRegister:
			AppHelper.startActivity(getActivity(), RegisterActivity.class);
			break;
		case R.id.btnFindPassword:
			AppHelper.startActivity(getActivity(), FindPasswordActivity.class);
			break;
		}
	}

}
