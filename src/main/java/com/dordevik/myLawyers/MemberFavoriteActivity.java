/*
 * Shows a member's favorites on two pager pages: followed knowledge entries and saved Q&A. Swiping
 * is turned off, so pages change only through the toolbar attached to the pager. The fragment
 * manager is set before the pages are added.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.content.pm.ActivityInfo;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;

public  class MemberFavoriteActivity extends FragmentActivity {
	private MyFragmentPager mfragmentPager;
	private MyToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_member_favorite);
        initView();
    }


    private void initView(){
        mfragmentPager=(MyFragmentPager)findViewById(R.id.fragmentPager);
        mfragmentPager.setCanScroll(false);//禁止滑动所有Fragment
        mToolbar = (MyToolbar) findViewById(R.id.toolbar);
        mfragmentPager.setFragmentManager(getSupportFragmentManager());
        mfragmentPager.addFragment(new KnowledgeListFragment(KnowledgeListFragment.EType.客户_我关注的知识堂));
        mfragmentPager.addFragment(new IssueListViewFragment(IssueListViewFragment.EType.客户_收藏的问答));
        mfragmentPager.updateAll();
        // The toolbar is attached after updateAll, once both pages are in place.
        mfragmentPager.setMyToolbar(mToolbar);
    }

}
