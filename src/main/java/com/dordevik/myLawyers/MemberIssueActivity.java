/*
 * Shows the member's own Q&A list as one non-swipeable pager page. A banner ad sits above it and a
 * "new" area opens IssueCreateActivity. Opening the screen clears the 问答中心 hot point, so that
 * badge is reset by this visit.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.model.ImageAd;

public class MemberIssueActivity extends FragmentActivity implements View.OnClickListener {
	private MyFragmentPager fragmentPager;
	private IssueListViewFragment issueListViewFragment;
	private LinearLayout llBanner;
	private LinearLayout llNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_member_issue_list);
		initView();
	}

	private void initView() {
		fragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
		fragmentPager.setCanScroll(false);// 禁止滑动所有Fragment
		// The field keeps this fragment so the activity holds a direct reference to the single
		// page.
		issueListViewFragment = new IssueListViewFragment(IssueListViewFragment.EType.客户_搜索我的问答);
		fragmentPager.setFragmentManager(getSupportFragmentManager());
		fragmentPager.addFragment(issueListViewFragment);
		fragmentPager.updateAll();

		llNew = (LinearLayout) findViewById(R.id.llNew);
		llNew.setOnClickListener(this);

		llBanner = (LinearLayout) findViewById(R.id.llBanner);
		llBanner.setOnClickListener(this);

		// Loads the ad for the my-Q&A header slot into llBanner, with mi_banner as the default
		// drawable.
		AdHelper.updateImageAd(ImageAd.EAdType.App公众_我的问答头部, llBanner, R.drawable.mi_banner);

		HotPointHelper.remove(HotPointHelper.EType.问答中心);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBanner:
			// The banner click is passed to AdHelper, which receives the same view the ad was
			// loaded into.
			AdHelper.onClick(llBanner);
			break;
		case R.id.llNew:
			AppHelper.startActivity(this, IssueCreateActivity.class);
			break;
		}
	}
}
