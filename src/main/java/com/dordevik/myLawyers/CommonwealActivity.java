/*
 * Sets up a portrait, title-less screen from the commonweal layout. initView has no body, so the
 * toolbar and pager fields are not bound here and nothing beyond the layout is wired up.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;

public class CommonwealActivity extends FragmentActivity {

	private MyToolbar mToolbar;
	private MyFragmentPager fragmentPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_commonweal);

		initView();

	}

	private void initView() {

	}

}
