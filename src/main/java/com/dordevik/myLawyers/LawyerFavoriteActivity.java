/*
 * Shows a title-less screen locked to portrait with a fragment pager holding two pages: a
 * KnowledgeListFragment of type 客户_我关注的知识堂 and an IssueListViewFragment of type 律师_收藏的问答. initView
 * gives the pager the support fragment manager before adding the pages, calls updateAll after the
 * adds and attaches the toolbar last.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;

public class LawyerFavoriteActivity extends FragmentActivity {
    private MyFragmentPager mFragmentPager;
    private MyToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_favorite);

        initView();
    }

    private void initView() {
        mFragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
        mFragmentPager.setCanScroll(false);

        mToolbar = (MyToolbar) findViewById(R.id.toolbar);

        mFragmentPager.setFragmentManager(getSupportFragmentManager());
        mFragmentPager.addFragment(new KnowledgeListFragment(KnowledgeListFragment.EType.客户_我关注的知识堂));
        mFragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.律师_收藏的问答));
        mFragmentPager.updateAll();
        mFragmentPager.setMyToolbar(mToolbar);
    }
}
