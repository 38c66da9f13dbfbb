/*
 * Fixed-portrait, untitled screen that hosts four fragments in four containers and shows one
 * container at a time, according to the checked tab. All four fragments are attached when the
 * screen is created, so a tab switch only toggles visibility, and each fragment keeps its loaded
 * content. The news and honor containers hold two instances of the same fragment class, told apart
 * only by the News.EType passed to newInstance.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

public class LawyerOfficeActivity extends FragmentActivity {
    RadioGroup rgTabs;
    View llLawyer;
    View llNews;
    View llHonor;
    View llArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_office);
        initView();
    }

    void initView() {
        final Fragment lawOfficeLawyerFragment = new LawOfficeLawyerFragment();
        // Same class as the honor fragment below, differing only in the type passed to
        // newInstance.
        final Fragment lawOfficeNewsFragment = LawOfficeNewsFragment.newInstance(com.dordevik.model.News.EType.律所动态);
        final Fragment lawOfficeHonorFragment = LawOfficeNewsFragment.newInstance(com.dordevik.model.News.EType.律所荣誉);
        final Fragment lawOfficeArticleFragment = new LawOfficeArticleFragment();
        // Four separate transactions, one per container. replace removes whatever fragment a
        // container already holds before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.llLawyer, lawOfficeLawyerFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.llNews, lawOfficeNewsFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.llHonor, lawOfficeHonorFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.llArticle, lawOfficeArticleFragment).commit();
        llLawyer = findViewById(R.id.llLawyer);
        llNews = findViewById(R.id.llNews);
        llHonor = findViewById(R.id.llHonor);
        llArticle = findViewById(R.id.llArticle);
        // Only the lawyer container is made visible here. The others keep their layout visibility
        // until a tab is checked.
        llLawyer.setVisibility(View.VISIBLE);
        rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows exactly one container and sets the other three to GONE so they
                // take no space. An unmatched id leaves visibility unchanged.
                switch (checkedId) {
                    case R.id.rbLawyerList:
                        llLawyer.setVisibility(View.VISIBLE);
                        llNews.setVisibility(View.GONE);
                        llHonor.setVisibility(View.GONE);
                        llArticle.setVisibility(View.GONE);
                        break;
                    case R.id.rbNewsList:
                        llLawyer.setVisibility(View.GONE);
                        llNews.setVisibility(View.VISIBLE);
                        llHonor.setVisibility(View.GONE);
                        llArticle.setVisibility(View.GONE);
                        break;
                    case R.id.rbHonorList:
                        llLawyer.setVisibility(View.GONE);
                        llNews.setVisibility(View.GONE);
                        llHonor.setVisibility(View.VISIBLE);
                        llArticle.setVisibility(View.GONE);
                        break;
                    case R.id.rbArticleList:
                        llLawyer.setVisibility(View.GONE);
                        llNews.setVisibility(View.GONE);
                        llHonor.setVisibility(View.GONE);
                        llArticle.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }
}
