/*
 * Shows the first-run guide as a pager of three image pages; only the last page is built with its
 * button shown, and that button sets RESULT_OK and finishes this activity. onKeyDown returns true
 * for every key without calling super, so key presses, back included, are consumed here.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dordevik.activity.MyFragmentPager;

public class FirstRunActivity extends FragmentActivity {

	private MyFragmentPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_firstrun);
		initView();
	}

	private void initView() {
		mViewPager = (MyFragmentPager) findViewById(R.id.fragmentPager);

		mViewPager.addFragment(new FristRunImageFragment(
				R.drawable.guidance_new1));
		mViewPager.addFragment(new FristRunImageFragment(
				R.drawable.guidance_new2));
		mViewPager.addFragment(new FristRunImageFragment(
				R.drawable.guidance_new3, true));

		mViewPager.updateAll();
	}

	//禁止返回键
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		 
		return true;	
	}
}
