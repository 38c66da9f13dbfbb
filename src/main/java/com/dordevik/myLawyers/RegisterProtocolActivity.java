/*
 * Shows the registration protocol, loaded as HTML from the RegisterProtocol.html asset into a
 * scrollable TextView. On OK it returns RESULT_OK with an "ActivityResult" extra set to true and
 * closes.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;

public class RegisterProtocolActivity extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_register_protocol);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(Html.fromHtml(CommonHelper
				.getFromAsset("RegisterProtocol.html")));
		// ScrollingMovementMethod lets the TextView scroll long text by itself, without a
		// surrounding ScrollView.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			Intent intent = new Intent();
			intent.putExtra("ActivityResult", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
