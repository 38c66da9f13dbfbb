/*
 * Opens the form for publishing a moment of the type the caller passes as a News.EType ordinal,
 * and titles the screen with a fixed prefix and that type's name. The llArticle section stays
 * visible only for 活动 and is hidden for every other type.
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

public class MomentsMyNewsCreateActivity extends Activity {

    private News.EType type;
    private MyTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_moments_my_news_create);
        initView();
    }

    void initView() {
        // An ordinal outside News.EType's range throws ArrayIndexOutOfBoundsException here, before
        // any view is touched.
        type = News.EType.values()[AppHelper.getMessage(this).TagInt];
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);
        titlebar.setText(String.format("发布%s",type.toString()));

        if(type != News.EType.活动)
            findViewById(R.id.llArticle).setVisibility(View.GONE);
    }
}
