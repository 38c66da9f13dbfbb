/*
 * Shows the task-creation form; pressing OK shows a success popup and closes the screen, and
 * nothing from the form is read or sent first.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.dordevik.helper.AppHelper;

public class MissonCreateActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_misson_create);
		initView();
	}

	void initView() {
		findViewById(R.id.btnOK).setOnClickListener(this);
	}

	void onOK() {
		AppHelper.showPopup(this, "发布成功，请到 \"我的-我发布的任务\" 查看律师接单情况");
		// finish is called right after showPopup rather than from a popup callback, so the screen
		// closes without waiting on the popup.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		default:
			break;
		}
	}
}
