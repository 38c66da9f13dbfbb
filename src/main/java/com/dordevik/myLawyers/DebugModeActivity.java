/*
 * Debug screen that sets the run mode and the development server base and resource URLs. Each
 * change is saved at once through SharedPreferenceHelper. A mode change also updates
 * EnvironmentHelper.RunMode and raises the debug-mode data event.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.SharedPreferenceHelper;

public class DebugModeActivity extends Activity implements
		OnCheckedChangeListener {

	private RadioButton rbRelease;
	private RadioButton rbDev;
	private RadioButton rbTest;
	private EditText txtBaseUrl;
	private EditText txtResUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_debug_mode);

		initView();
	}

	void initView() {
		rbRelease = (RadioButton) findViewById(R.id.rbRelease);
		rbDev = (RadioButton) findViewById(R.id.rbDev);
		rbTest = (RadioButton) findViewById(R.id.rbTest);

		txtResUrl = (EditText) findViewById(R.id.txtResUrl);
		// Each keystroke saves the whole current text, so the stored URL always matches the field.
		txtResUrl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				SharedPreferenceHelper.setDevServerResUrl(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		txtBaseUrl = (EditText) (findViewById(R.id.txtBaseUrl));
		txtBaseUrl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				SharedPreferenceHelper.setDevServerBaseUrl(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 0 = release, 1 = test, 2 = dev
		switch (EnvironmentHelper.RunMode) {
		case 1:
			rbTest.setChecked(true);
			break;
		case 2:
			rbDev.setChecked(true);
			break;
		default:
			// Any RunMode other than 1 or 2 shows release as checked.
			rbRelease.setChecked(true);
			break;
		}

		// Listeners are attached after the initial check, so showing the current mode does not
		// write preferences or raise the event.
		rbRelease.setOnCheckedChangeListener(this);
		rbDev.setOnCheckedChangeListener(this);
		rbTest.setOnCheckedChangeListener(this);

		// The TextWatchers are already attached, so these setText calls write the loaded values
		// back to preferences unchanged.
		txtBaseUrl.setText(SharedPreferenceHelper.getDevServerBaseUrl());
		txtResUrl.setText(SharedPreferenceHelper.getDevServerResUrl());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that became checked is handled; unchecked callbacks do nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbRelease:
				EnvironmentHelper.RunMode = 0;
				SharedPreferenceHelper.setRunMode(0);
				break;
			case R.id.rbTest:
				EnvironmentHelper.RunMode = 1;
				SharedPreferenceHelper.setRunMode(1);
				break;
			case R.id.rbDev:
				EnvironmentHelper.RunMode = 2;
				SharedPreferenceHelper.setRunMode(2);
				break;
			default:
				break;
			}
			// The event is raised after both the static field and the stored preference hold the
			// new mode.
			DataUpdateEventHelper.raise(EDataEvent.调试模式);
		}
	}
}
