/*
 * Shows the activity_knowledge_my layout in a portrait window without a title bar, requesting the
 * no-title feature before setContentView.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class KnowledgeMyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消activity标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕显示方向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置屏幕布局
		setContentView(R.layout.activity_knowledge_my);
	}
}
