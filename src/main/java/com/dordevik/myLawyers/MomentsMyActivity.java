/*
 * Shows the user's own moment categories as image buttons and opens MomentsMyNewsListActivity for
 * the one tapped. It passes the News.EType ordinal that the list screen reads back through
 * AppHelper.getMessage. The activity is the click listener for every image registered in initView.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordevik.helper.AppHelper;
import com.dordevik.model.News;

public class MomentsMyActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_moments_my);
        initView();
    }

    void initView() {
        findViewById(R.id.imgNews).setOnClickListener(this);
        findViewById(R.id.imgHonor).setOnClickListener(this);
        findViewById(R.id.imgArticle).setOnClickListener(this);
        findViewById(R.id.imgTopic).setOnClickListener(this);
        findViewById(R.id.imgMeeting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each handled id passes a different enum ordinal to the same list screen. An image whose
        // id has no case here does nothing when tapped.
        switch (v.getId()) {
            case R.id.imgNews:
                AppHelper.startActivity(this, MomentsMyNewsListActivity.class, News.EType.律所动态.ordinal());
                break;
            case R.id.imgHonor:
                AppHelper.startActivity(this, MomentsMyNewsListActivity.class, News.EType.律所荣誉.ordinal());
                break;
        }
    }
}
