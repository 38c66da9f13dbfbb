/*
 * Presents a form with fourteen lawyer-type rows, rlType1 to rlType14, in portrait without a title
 * bar. Every row gets this activity as its click listener, so all row clicks are routed through
 * the one onClick switch by view ID.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class EmployLawyerCreateActivity extends Activity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_employ_lawyer_create);
		initView();
	}

	void initView() {
		// 律师类型
		findViewById(R.id.rlType1).setOnClickListener(this);
		findViewById(R.id.rlType2).setOnClickListener(this);
		findViewById(R.id.rlType3).setOnClickListener(this);
		findViewById(R.id.rlType4).setOnClickListener(this);
		findViewById(R.id.rlType5).setOnClickListener(this);
		findViewById(R.id.rlType6).setOnClickListener(this);
		findViewById(R.id.rlType7).setOnClickListener(this);
		findViewById(R.id.rlType8).setOnClickListener(this);
		findViewById(R.id.rlType9).setOnClickListener(this);
		findViewById(R.id.rlType10).setOnClickListener(this);
		findViewById(R.id.rlType11).setOnClickListener(this);
		findViewById(R.id.rlType12).setOnClickListener(this);
		findViewById(R.id.rlType13).setOnClickListener(this);
		findViewById(R.id.rlType14).setOnClickListener(this);
	}

	/**
	 * Rows are told apart only by v.getId(), so a new row needs a matching case here as well as a
	 * listener in initView.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.rlType1:
			break;
		}
	}

}
