/*
 * Shows the about page: a portrait screen with no window title, whose titlebar reads 关于 followed
 * by the app name and whose body renders the About.html asset as HTML.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.CommonHelper;

public class AboutActivity extends Activity  {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about);
		
		initView();
	}
	
	private MyTitlebar tbTitle;
	
	void initView () {
		tbTitle = (MyTitlebar) findViewById(R.id.tbTitle);
        tbTitle.setText(String.format("关于%s", getString(R.string.app_name)));
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        // Html.fromHtml turns the asset's markup into styled text, so tags in About.html show as
        // formatting rather than as raw text.
        txtContent.setText(Html.fromHtml(CommonHelper.getFromAsset("About.html")));
		
	}
	
}
