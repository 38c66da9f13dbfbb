/*
 * Shows a title-less screen locked to portrait with a fragment pager holding two
 * IssueListViewFragment pages, one of type 最新问答 and one of type 律师_搜索我的问答. initView gives the
 * pager the support fragment manager before adding the pages, calls updateAll after the adds and
 * attaches the toolbar last.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;

public class LawyerIssueActivity extends FragmentActivity {

    private MyToolbar mToolbar;
    private MyFragmentPager mfragmentPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_issue_list);

        initView();
    }

    private void initView() {
        mfragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
        mfragmentPager.setCanScroll(false);
        mToolbar = (MyToolbar) findViewById(R.id.toolbar);

        mfragmentPager.setFragmentManager(getSupportFragmentManager());
        mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.最新问答));
        mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.律师_搜索我的问答));
        mfragmentPager.updateAll();
        mfragmentPager.setMyToolbar(mToolbar);
    }
}
