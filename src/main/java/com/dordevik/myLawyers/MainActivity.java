/*
 * Runs the app's main screen. A splash image covers the window while startup runs, then a
 * five-page fragment pager with a toolbar takes over. On a first run it opens FirstRunActivity and
 * waits for that screen to return RESULT_OK before calling initApp; otherwise initApp runs 300 ms
 * after onCreate. initApp stores version info, starts the helpers, builds the pager and registers
 * for the ad and hot-point events. It then starts auto-login after one second and hides the splash
 * after three. The static Instance, together with showError and showMessage, lets other code post
 * toasts through a Handler.
 */
package com.dordevik.myLawyers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.SharedPreferenceHelper;
import com.dordevik.model.ImageAd;
import com.dordevik.wxpay.WXPayHelper;

public class MainActivity extends FragmentActivity implements DataUpdateEventHelper.IDataEventListener {
	/**
	 * Assigned at the start of onCreate; getInstance returns null until a MainActivity has been
	 * created.
	 */
	private static MainActivity Instance;
	private ImageView ivSplash;
	private MyToolbar mToolbar;
	private MyFragmentPager mFragmentPager;

	private MyImageButton btnToolbarHome;
	private MyImageButton btnToolbarLawyer;
	private MyImageButton btnToolbarDemand;
	private MyImageButton btnToolbarInteraction;
	private MyImageButton btnToolbarMy;

	public static MainActivity getInstance() {
		return Instance;
	}

	private LocationClient mLocationClient;

	/**
	 * The Handler is created during activity construction, so it runs on the main thread. msg.what
	 * is never read, so errors and messages both show as a centered short toast plus a log entry
	 * with an empty tag.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast toast = Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Log.e("", msg.obj.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.Instance = this;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_main);
		ivSplash = (ImageView) findViewById(R.id.ivSplash);
		// With no stored splash path, the image set in the layout stays in place.
		String splashImage = SharedPreferenceHelper.getSplashImage();
		if (!CommonHelper.StringIsEmpty(splashImage)) {
			ivSplash.setImageBitmap(ImageHelper.getLocalImage(splashImage));
		}

		ivSplash.setVisibility(View.VISIBLE);

		if (SharedPreferenceHelper.isFirstRun()) {
			// The flag is cleared before FirstRunActivity starts, so that screen appears only on
			// the first launch even if it is left early.
			SharedPreferenceHelper.setIsFirstRun(false);
			Intent intent = new Intent(this, FirstRunActivity.class);
			startActivityForResult(intent, FIRST_RUN_FULLSCREEN);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initApp();
				}
			}, 300);
		}
	}

	void initApp() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			EnvironmentHelper.Version = info.versionCode;
			EnvironmentHelper.VersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		WXPayHelper.init(this);
		EnvironmentHelper.RunMode = SharedPreferenceHelper.getRunMode();
		// initView runs before the 热点 listener is registered, so btnToolbarMy is set by the time
		// onDataUpdate reads it.
		initView();

		DataUpdateEventHelper.addListener(EDataEvent.广告, this);

		AppHelper.init();
		EnvironmentHelper.removeImage();

		DataUpdateEventHelper.raise(EDataEvent.调试模式);

		// Both delays count from initApp. On a normal launch the splash therefore stays up about
		// 3.3 s after onCreate, and auto-login starts while it is still showing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SessionHelper.autoLogin();
			}
		}, 1000);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showApp();
			}
		}, 3000);

		DataUpdateEventHelper.addListener(EDataEvent.热点, this);
	}

	/**
	 * Leaves fullscreen and removes the splash, showing the toolbar and pager underneath.
	 */
	void showApp() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ivSplash.setVisibility(View.GONE);
	}

	private void initView() {
		mToolbar = (MyToolbar) findViewById(R.id.toolbar);
		mFragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);

		// Pages are added in EFragment order: 0 home, 1 Issue, 2 LawyerList, 3 Demand, 4 My. The
		// navigation methods depend on this order.
		mFragmentPager.addFragment(new HomeFragment());
		mFragmentPager.addFragment(new IssueFragment());
		mFragmentPager.addFragment(new LawyerListFragment(LawyerListFragment.EType.找律师));
		mFragmentPager.addFragment(new DemandFragment());
		mFragmentPager.addFragment(new MyFragment());

		mFragmentPager.setMyToolbar(mToolbar);
		// A limit of 5 keeps every page alive when the user switches tabs.
		mFragmentPager.setOffscreenPageLimit(5);
		mFragmentPager.updateAll();

		btnToolbarHome = (MyImageButton) findViewById(R.id.btnToolbarHome);
		btnToolbarMy = (MyImageButton) findViewById(R.id.btnToolbarMy);
		btnToolbarLawyer = (MyImageButton) findViewById(R.id.btnToolbarLawyer);
		btnToolbarInteraction = (MyImageButton) findViewById(R.id.btnToolbarInteraction);
		btnToolbarDemand = (MyImageButton) findViewById(R.id.btnToolbarDemand);
	}

	public void showError(String err) {
		Message msg = msgHandler.obtainMessage();
		msg.what = 1;
		msg.obj = err;
		// Posting through msgHandler lets callers off the main thread show a toast; showDebug
		// calls Toast directly.
		msgHandler.sendMessage(msg);
	}

	public void showMessage(String msgInfo) {
		Message msg = msgHandler.obtainMessage();
		msg.what = 0;
		msg.obj = msgInfo;
		msgHandler.sendMessage(msg);
	}

	public void showDebug(String msgInfo) {
		Toast.makeText(MainActivity.this, msgInfo, Toast.LENGTH_LONG)
			.show();
	}

	public void goBackHome() {
		mFragmentPager.setCurrentItem(0);
	}

	/**
	 * Request code that onActivityResult matches against to recognise the first-run screen.
	 */
	public static final int FIRST_RUN_FULLSCREEN = 0;

	/**
	 * Ordinals double as pager indices, for example 找律师 is 2 and 账户中心 is 4.
	 */
	public enum EFragment {
		首页, 问律师, 找律师, 请律师, 账户中心
	}

	public void goToSearchLawyer() {
		mFragmentPager.setCurrentItem(EFragment.找律师.ordinal());
	}

	public void gotoDemand() {
		mFragmentPager.setCurrentItem(EFragment.请律师.ordinal());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from any page other than home returns to home. Back from home, or before
			// initApp has built the pager, stops the loop and finishes.
			if (mFragmentPager != null && mFragmentPager.getCurrentItem() != EFragment.首页.ordinal()) {
				mFragmentPager.setCurrentItem(EFragment.首页.ordinal());
			} else {
				AppHelper.stopLoop();
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataUpdateEventHelper.removeListener(EDataEvent.广告, this);
		DataUpdateEventHelper.removeListener(EDataEvent.热点, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// initApp runs only when the first-run screen returns RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == FIRST_RUN_FULLSCREEN) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initApp();
				}
			}, 300);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		switch (type) {
		case 热点:
			// A count above zero for 账户中心 shows a dot on the My toolbar button.
			btnToolbarMy.setShowPoint(HotPointHelper.get(EFragment.账户中心) > 0);
			break;
		case 广告:
			// Reloads the splash image from the launch-page ad, with ic_splash_screen as the
			// default drawable.
			AdHelper.updateImageAd(ImageAd.EAdType.App启动页面, ivSplash, R.drawable.ic_splash_screen);
			break;
		default:
			break;
		}
	}
}
