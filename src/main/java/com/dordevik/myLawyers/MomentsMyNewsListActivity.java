/*
 * Lists the current user's moments of one News.EType, read as an ordinal from the caller's
 * message, with the type name in the title bar. Tapping imgCreate starts
 * MomentsMyNewsCreateActivity with the same ordinal, so the create screen opens for the type this
 * list shows.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.model.News;

public class MomentsMyNewsListActivity extends Activity implements View.OnClickListener {

    private News.EType type;
    private MyTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_moments_my_news_list);
        initView();
    }

    void initView() {
        type = News.EType.values()[AppHelper.getMessage(this).TagInt];
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);
        titlebar.setText(String.format("我的%s",type.toString()));
        findViewById(R.id.imgCreate).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCreate:
                // type is set in initView, which onCreate runs before any click can arrive, so it
                // is always assigned here.
                AppHelper.startActivity(this, MomentsMyNewsCreateActivity.class, type.ordinal());
                break;
        }
    }
}
