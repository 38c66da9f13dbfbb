/*
 * Full-screen portrait screen that only inflates the meeting view layout; initView does nothing,
 * so the Meeting passed in by MomentsFragment is never read here.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class MomentsMeetingViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_moments_meeting_view);
		initView();
	}

	void initView()
	{
		
	}
}
