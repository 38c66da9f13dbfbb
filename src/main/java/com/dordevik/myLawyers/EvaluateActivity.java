/*
 * Shows the rating screen in portrait with no system title bar. initView finds the custom
 * MyTitlebar and sets its text to a format string with the app name resource filled in.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.dordevik.activity.MyTitlebar;

public class EvaluateActivity extends Activity {

	private MyTitlebar tbTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_evaluate);
		initView();
	}

	void initView() {
		tbTitle = (MyTitlebar) findViewById(R.id.titlebar);
		tbTitle.setText(String.format("为%s评分", getString(R.string.app_name)));
	}

}
