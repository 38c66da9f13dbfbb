/*
 * Portrait, untitled screen that lists 在线咨询 orders through OrderListFragment, fills a banner with
 * the App公众_我的咨询头部 ad and calls HotPointHelper.remove for 在线咨询 on open. Clicking llNew calls
 * goToSearchLawyer on the MainActivity instance, and clicking the banner goes to AdHelper.onClick.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dordevik.helper.AdHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.model.ImageAd;

public class MemberConsultOrderActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Kept as a field because onClick passes it back to AdHelper.onClick.
	 */
	private LinearLayout llBanner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_member_consult_order);
		initView();
	}
	void initView(){
		OrderListFragment orderListFragment = new OrderListFragment(OrderListFragment.EType.在线咨询);
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,orderListFragment ).commit();
		LinearLayout llNew = (LinearLayout)findViewById(R.id.llNew);
		llNew.setOnClickListener(this); 
		llBanner = (LinearLayout) findViewById(R.id.llBanner);
		llBanner.setOnClickListener(this); 
		// mc_banner is the drawable resource handed to AdHelper along with the ad slot.
		AdHelper.updateImageAd(ImageAd.EAdType.App公众_我的咨询头部, llBanner,R.drawable.mc_banner);
		HotPointHelper.remove(HotPointHelper.EType.在线咨询);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.llBanner:
			AdHelper.onClick(llBanner);
			break;
		case R.id.llNew:
			// Uses the shared instance from MainActivity.getInstance() instead of starting a new
			// activity.
			MainActivity.getInstance().goToSearchLawyer();
			break;
		}
	}
}
