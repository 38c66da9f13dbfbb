/*
 * Hosts four moment fragments in a MyFragmentPager with swiping turned off and tied to the
 * layout's MyToolbar. It opens on the tab the caller chose. The caller's message, read through
 * AppHelper.getMessage, carries a News.EType ordinal in TagInt. initView maps that enum to a pager
 * index, so the order of the addFragment calls decides which page each case selects.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AppHelper;
import com.dordevik.model.News;

public class MomentsMoreActivity extends FragmentActivity {
    private MyFragmentPager mfragmentPager;
    private MyToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_moments_more);

        initView();
    }

    private void initView() {

        mfragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
        mfragmentPager.setCanScroll(false);
        mToolbar = (MyToolbar) findViewById(R.id.toolbar);

        // The fragment manager is handed over before any fragment is added, and updateAll runs
        // once after all four are in place.
        mfragmentPager.setFragmentManager(getSupportFragmentManager());

        mfragmentPager.addFragment(new MomentsLawyerOfficeFragment());
        mfragmentPager.addFragment(new MomentsNewsFragment());
        mfragmentPager.addFragment(new MomentsMeetingFragment());
        mfragmentPager.addFragment(new MomentsTopicFragment());
        mfragmentPager.updateAll();

        mfragmentPager.setMyToolbar(mToolbar);

        // Open the tab that matches the news type passed in by the caller
        News.EType type = News.EType.values()[AppHelper.getMessage(this).TagInt];
        // The indices follow the addFragment order above: for example, 律所动态 selects index 1, the
        // MomentsNewsFragment page. A type with no case leaves the pager on its starting page. A
        // TagInt outside the enum's range throws before this switch is reached.
        switch (type) {
            case 律所动态:
                mfragmentPager.setCurrentItem(1);
                break;
            case 律所:
                mfragmentPager.setCurrentItem(0);
                break;
            case 活动:
                mfragmentPager.setCurrentItem(2);
                break;
            case 话题:
                mfragmentPager.setCurrentItem(3);
                break;
        }
    }

}
