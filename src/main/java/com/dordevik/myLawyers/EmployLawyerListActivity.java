/*
 * Shows the employ-lawyer list screen: onCreate hides the title bar, fixes portrait orientation,
 * inflates the layout and then calls initView.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class EmployLawyerListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_employ_lawyer_list);
		initView();
	}

	void initView() {

	}

}
