/*
 * Hosts two AdBuyFragment pages, one per ad type (首页推荐 and 普通推荐), in a pager with swiping turned
 * off and linked to the toolbar. It also warns a lawyer whose status is not 已通过 that they cannot
 * buy.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;

public class AdBuyActivity extends FragmentActivity {
	private MyFragmentPager fragmentPager;
	private MyToolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_ad_buy);
		initView();
	}

	private void initView() {
		fragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
		// Swiping is off, so the pages change only through the pager's toolbar link.
		fragmentPager.setCanScroll(false);
		mToolbar = (MyToolbar) findViewById(R.id.toolbar);

		fragmentPager.setFragmentManager(getSupportFragmentManager());
		fragmentPager.addFragment(new AdBuyFragment(LawAd.EType.首页推荐));
		fragmentPager.addFragment(new AdBuyFragment(LawAd.EType.普通推荐));
		fragmentPager.updateAll();
		fragmentPager.setMyToolbar(mToolbar);

		// This only warns; each fragment separately disables its own OK button for the same
		// status.
		if (SessionHelper.ActiveUser.Lawyer.Status != Lawyer.ELawyerStatus.已通过) {
			AppHelper.showPopup(this, "只有认证律师才能购买推荐");
		}
	}
}
