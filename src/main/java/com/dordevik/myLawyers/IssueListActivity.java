/*
 * Portrait, untitled screen hosting three IssueListViewFragment pages, of types 最新问答, 热门问答 and
 * 全部_搜索, in a MyFragmentPager linked to the toolbar.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;

public class IssueListActivity extends FragmentActivity {
	private MyFragmentPager mfragmentPager;
	private MyToolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_issue_list);
		initView();
	}

	private void initView() {
		mfragmentPager =(MyFragmentPager)findViewById(R.id.fragmentPager);
		mfragmentPager.setCanScroll(false);
		mToolbar = (MyToolbar) findViewById(R.id.toolbar);		
		// The fragment manager is set before any page is added, and updateAll runs only once all
		// three pages are in.
		mfragmentPager.setFragmentManager(getSupportFragmentManager());
		mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.最新问答));
		mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.热门问答));
		mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.全部_搜索));
		mfragmentPager.updateAll();
		mfragmentPager.setMyToolbar(mToolbar);
	}
}
