/*
 * Login screen that places a LoginFragment in its fragmentPager container. When the fragment
 * reports success, a delayed task closes this screen after 300 ms and then calls
 * SessionHelper.checkAndRun with a message string. Whenever the screen is destroyed, it clears the
 * shared SessionHelper.endLoginRunnable, whether or not login succeeded.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dordevik.helper.SessionHelper;

public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_login);
		
		initView();
	}
	
	void initView(){
		LoginFragment loginFragment=new LoginFragment();
		loginFragment.setOnOK(new LoginFragment.ILoginOK() {
			@Override
			public void onOK() {
				// The Handler is created during onCreate, so it binds to the main looper and the
				// close and check run on the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginActivity.this.finish();
						SessionHelper.checkAndRun("您无法操作此功能");						
					}
				}, 300);
			}
		});
		FragmentManager fragmentMgr=getSupportFragmentManager();
		FragmentTransaction ft=fragmentMgr.beginTransaction();
		ft.replace(R.id.fragmentPager,loginFragment);
		ft.commit();		
	}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared on every destroy, including when the user leaves without logging in.
    SessionHelper.endLoginRunnable=null;
  }
}
