/*
 * Builds a portrait, title-less settings screen of MyInfobar rows, each routed through one click
 * handler to another activity or a confirm dialog. While it is alive, the activity listens to
 * DataUpdateEventHelper for EDataEvent.用户 and EDataEvent.热点: initView registers it and onDestroy
 * removes it, so the two must stay paired. Hot-point counts from HotPointHelper set the badge
 * values on the update and work-day rows. The session user's type decides whether the lawyer-only
 * rows are visible.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser;

public class SettingActivity extends Activity implements View.OnClickListener, DataUpdateEventHelper.IDataEventListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; if the two lines are swapped,
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private MyInfobar ibUpdate, ibAbout, ibProfile, ibFeedback, ibSafety, ibService, ibWorkDay, ibCostCharge;

	@SuppressWarnings("deprecation")
	void initView() {
		ibWorkDay = (MyInfobar) findViewById(R.id.ibWorkDay);
		ibWorkDay.setOnClickListener(this);
		ibCostCharge = (MyInfobar) findViewById(R.id.ibCostCharge);
		ibCostCharge.setOnClickListener(this);
		ibProfile = (MyInfobar) findViewById(R.id.ibProfile);
		ibProfile.setOnClickListener(this);
		ibFeedback = (MyInfobar) findViewById(R.id.ibFeedback);
		ibFeedback.setOnClickListener(this);
		ibSafety = (MyInfobar) findViewById(R.id.ibSafety);
		ibSafety.setOnClickListener(this);
		ibUpdate = (MyInfobar) findViewById(R.id.ibUpdate);
		ibUpdate.setOnClickListener(this);
		ibAbout = (MyInfobar) findViewById(R.id.ibAbout);
		ibAbout.setOnClickListener(this);
		ibService = (MyInfobar) findViewById(R.id.ibService);
		ibService.setOnClickListener(this);
		// The service row shows the phone number from EnvironmentHelper and puts the app name in
		// front of 客服 as its title.
		ibService.setInfoText(EnvironmentHelper.ServicePhoneNum);
		ibService.setTitle(String.format("%s客服", getString(R.string.app_name)));

		// Listeners are added only after every row is bound, so the rows that onDataUpdate writes
		// to already exist.
		DataUpdateEventHelper.addListener(EDataEvent.用户, this);
		DataUpdateEventHelper.addListener(EDataEvent.热点, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same two events that initView registered, so onDataUpdate stops being called
		// on this destroyed activity.
		DataUpdateEventHelper.removeListener(EDataEvent.用户, this);
		DataUpdateEventHelper.removeListener(EDataEvent.热点, this);
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		// Each badge is set to 1 when its HotPointHelper count is positive, otherwise 0. For
		// example, a 新版本 count of 2 gives value 1 and NewVersion's Name as the info text, or empty
		// text if NewVersion is null.
		if (type == EDataEvent.热点) {
			if (HotPointHelper.get(HotPointHelper.EType.新版本) > 0) {
				if (EnvironmentHelper.NewVersion != null) {
					ibUpdate.setInfoText(EnvironmentHelper.NewVersion.Name);
				} else {
					ibUpdate.setInfoText("");
				}
				ibUpdate.setValue(1);
			} else {
				ibUpdate.setInfoText("");
				ibUpdate.setValue(0);
			}
			
			if (HotPointHelper.get(HotPointHelper.EType.工作日) > 0) {
				ibWorkDay.setValue(1);
			} else {
				ibWorkDay.setValue(0);
			}
		} else if (type == EDataEvent.用户) {
			// The lawyer-only rows are shown only for a logged-in 律师 user. Until a 用户 event
			// arrives, they keep their layout's visibility.
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
				ibWorkDay.setVisibility(View.VISIBLE);
				ibCostCharge.setVisibility(View.VISIBLE);
			} else {
				ibWorkDay.setVisibility(View.GONE);
				ibCostCharge.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every row except service, update and about hands its navigation to SessionHelper.login
		// as a Runnable instead of starting the activity itself.
		switch (v.getId()) {
		case R.id.ibAccount:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(SettingActivity.this, AccountActivity.class);
				}
			});
			break;
		case R.id.ibProfile:
			SessionHelper.login(new Runnable() {

				@Override
				public void run() {
					// Only a 客户 user gets the member profile; every other user type, including 律师,
					// opens the lawyer profile.
					if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户)
						AppHelper.startActivity(SettingActivity.this, MemberProfileActivity.class);
					else
						AppHelper.startActivity(SettingActivity.this, LawyerProfileActivity.class);
				}
			});
			break;
		case R.id.ibFeedback:
			SessionHelper.login(new Runnable() {

				@Override
				public void run() {
					AppHelper.startActivity(SettingActivity.this, FeedbackActivity.class);
				}
			});
			break;
		case R.id.ibSafety:
			SessionHelper.login(new Runnable() {

				@Override
				public void run() {
					AppHelper.startActivity(SettingActivity.this, AccountSafetyActivity.class);
				}
			});
			break;
		case R.id.ibWorkDay:
			// This overload of login also receives 律师, the same user type the onDataUpdate check
			// requires before it shows these two rows.
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper.startActivity(SettingActivity.this, WorkDayActivity.class);
				}
			});
			break;
		case R.id.ibCostCharge:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable() {

				@Override
				public void run() {
					AppHelper.startActivity(SettingActivity.this, WorkChargeActivity.class);
				}
			});
			break;
		case R.id.ibService:
			// The prompt embeds the app name and the service number, and the call is placed only
			// when the dialog reports isOk as true.
			AppHelper.showConfirmPopup(this, String.format("是否拨打%s客服电话 %s ?", getString(R.string.app_name), EnvironmentHelper.ServicePhoneNum), new ConfirmRunnable() {
				@Override
				public void run(boolean isOk) {
					if (isOk)
						CommonHelper.phoneCall(EnvironmentHelper.ServicePhoneNum);
				}
			});
			break;
		case R.id.ibUpdate:
			// Update and about open directly, without going through SessionHelper.login.
			AppHelper.startActivity(this, UpdateActivity.class);
			break;
		case R.id.ibAbout:
			AppHelper.startActivity(this, AboutActivity.class);
			break;
		}
	}
}
