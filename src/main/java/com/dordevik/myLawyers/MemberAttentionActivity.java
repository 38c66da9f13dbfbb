/*
 * Shows one non-swipeable page listing the lawyers the member follows (type 我的关注) inside a
 * MyFragmentPager.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;

public class MemberAttentionActivity extends FragmentActivity {
	private MyFragmentPager mfragmentPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_member_attention);
		initView();
	}

	private void initView() {
		mfragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
		mfragmentPager.setCanScroll(false);// 禁止滑动所有Fragment
		// The pager gets the support fragment manager before any fragment is added to it.
		mfragmentPager.setFragmentManager(getSupportFragmentManager());
		mfragmentPager.addFragment(new LawyerListViewFragment(LawyerListViewFragment.EType.我的关注,false,0));
		mfragmentPager.updateAll();
	}
}
