/*
 * Hosts a LoginFragment together with up to two optional content fragments, one for members and
 * one for lawyers. Their classes arrive as intent extras and are created through their no-argument
 * constructors. All fragments share one container. Each user data event makes onDataUpdate show
 * the content fragment that matches the logged-in user type and hide the login form, or do the
 * reverse after logout. When neither content fragment was given, a successful login finishes the
 * activity after 300 ms.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser;

import java.io.Serializable;

//登录MemberFragment和LawyerFragment的包装类
public class LoginWrapperActivity extends FragmentActivity implements
		DataUpdateEventHelper.IDataEventListener {
	/**
	 * Intent extra keys shared by the startActivity overloads and onCreate; both sides must use
	 * the same names.
	 */
	static final String memberFragmentClsName = "memberFragmentCls";
	static final String lawyerFragmentClsName = "lawyerFragmentCls";

	private Fragment memberFragment = null;
	private Fragment lawyerFragment = null;
	private LoginFragment loginFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_login_wrapper);

		try {
			Serializable member = getIntent().getSerializableExtra(
					memberFragmentClsName);
			// The class must be a Fragment subclass with a no-argument constructor; otherwise the
			// exception is reported and memberFragment stays null.
			if (member != null)
				memberFragment = (Fragment) ((java.lang.Class<?>) member)
						.newInstance();
		} catch (Exception ex) {
			AppHelper.handleError(ex.toString());
		}

		try {
			Serializable lawyer = getIntent().getSerializableExtra(
					lawyerFragmentClsName);
			// If this fails, lawyerFragment stays null and the screen behaves as if no lawyer
			// class was passed.
			if (lawyer != null)
				lawyerFragment = (Fragment) ((java.lang.Class<?>) lawyer)
						.newInstance();
		} catch (Exception ex) {
		}

		initView();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in initView, so user events stop reaching this activity
		// once it is destroyed.
		DataUpdateEventHelper.removeListener(EDataEvent.用户, this);
	}

	private void initView() {
		loginFragment = new LoginFragment();
		loginFragment.setOnOK(new LoginFragment.ILoginOK() {
			@Override
			public void onOK() {
				// 直接启动的LoginFragment,如此主动关闭
				if (memberFragment == null && lawyerFragment == null)
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 300);

			}
		});

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		if (memberFragment != null)
			ft.add(R.id.fragmentPager, memberFragment);
		if (lawyerFragment != null)
			ft.add(R.id.fragmentPager, lawyerFragment);
		// The login fragment is added after the content fragments, and nothing is hidden yet;
		// visibility is sorted out only when the first user event arrives.
		ft.add(R.id.fragmentPager, loginFragment);
		ft.commit();

		// Registered after the transaction is built, so onDataUpdate always finds loginFragment
		// set.
		DataUpdateEventHelper.addListener(EDataEvent.用户, this);
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		if (type == EDataEvent.用户) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			if (SessionHelper.isLogin()) {
				// With no lawyer fragment, a logged-in user sees the member fragment if there is
				// one, whatever the user type.
				if (lawyerFragment == null) {
					if (memberFragment != null)
						ft.show(memberFragment);
				} else {
					// A 客户 user gets the member fragment; any other UnityType gets the lawyer
					// fragment.
					if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
						ft.show(memberFragment);
						ft.hide(lawyerFragment);
					} else {
						ft.hide(memberFragment);
						ft.show(lawyerFragment);
					}
				}

				ft.hide(loginFragment);
			} else {
				if (memberFragment != null)
					ft.hide(memberFragment);
				if (lawyerFragment != null)
					ft.hide(lawyerFragment);

				ft.show(loginFragment);
			}
			ft.commit();
		}

	}

	/**
	 * Starts the activity with only the login form, so it closes itself after a successful login.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, LoginWrapperActivity.class);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> memberFragmentCls) {
		Intent intent = new Intent(context, LoginWrapperActivity.class);
		intent.putExtra(LoginWrapperActivity.memberFragmentClsName,
				memberFragmentCls);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> memberFragmentCls,
			Class<?> lawyerFragmentCls) {
		Intent intent = new Intent(context, LoginWrapperActivity.class);
		intent.putExtra(LoginWrapperActivity.memberFragmentClsName,
				memberFragmentCls);
		intent.putExtra(LoginWrapperActivity.lawyerFragmentClsName,
				lawyerFragmentCls);
		context.startActivity(intent);
	}
}
