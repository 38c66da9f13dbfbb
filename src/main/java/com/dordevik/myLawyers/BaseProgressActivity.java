/*
 * Base activity whose initView binds the progress panel; a subclass must set a layout containing
 * progressPanel first.
 */
package com.dordevik.myLawyers;

import android.app.Activity;

import com.dordevik.activity.MyProgressPanel;

public class BaseProgressActivity extends Activity {

	public MyProgressPanel progressPanel;

	void initView() {
		progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
	}

	void updateView() {

	}
}
