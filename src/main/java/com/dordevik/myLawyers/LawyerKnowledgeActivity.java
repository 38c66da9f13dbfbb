/*
 * Shows a portrait, title-less screen with a banner ad on top, a non-scrolling pager holding two
 * KnowledgeListFragment lists (types 律师_我发布的知识堂 and 律师_被关注的知识堂), and a button that opens
 * KnowledgeCreateActivity. All setup happens once in onCreate through initView, and clicks on the
 * banner and the new button return to onClick.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.model.ImageAd;

public class LawyerKnowledgeActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout llNew;
    private MyToolbar mToolbar;
    private MyFragmentPager mFragmentPager;

    private LinearLayout llBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_knowledge);

        initView();
    }

    void initView() {
        llNew = (LinearLayout) findViewById(R.id.llNew);
        llNew.setOnClickListener(this);

        llBanner = (LinearLayout) findViewById(R.id.llBanner);
        llBanner.setOnClickListener(this);

        mFragmentPager = (MyFragmentPager) findViewById(R.id.fragmentPager);
        mFragmentPager.setCanScroll(false);

        mToolbar = (MyToolbar) findViewById(R.id.toolbar);
        // The fragment manager is given to the pager before any addFragment call, and updateAll
        // runs only after both pages are added; the toolbar is attached last.
        mFragmentPager.setFragmentManager(getSupportFragmentManager());
        mFragmentPager.addFragment(new KnowledgeListFragment(KnowledgeListFragment.EType.律师_我发布的知识堂));
        mFragmentPager.addFragment(new KnowledgeListFragment(KnowledgeListFragment.EType.律师_被关注的知识堂));
        mFragmentPager.updateAll();
        mFragmentPager.setMyToolbar(mToolbar);

        AdHelper.updateImageAd(ImageAd.EAdType.App律师_我的知识头部, llBanner, R.drawable.lk_banner);
        // Opening this screen clears the 知识堂 hot point marker.
        HotPointHelper.remove(HotPointHelper.EType.知识堂);
    }

    @Override
    public void onClick(View view) {
        // Banner clicks are passed to AdHelper together with the banner view, and llNew starts the
        // create screen.
        switch (view.getId()) {
            case R.id.llBanner:
                AdHelper.onClick(llBanner);
                break;
            case R.id.llNew:
                AppHelper.startActivity(this, KnowledgeCreateActivity.class);
                break;
        }
    }
}
