/*
 * Portrait, untitled screen that puts a single OrderListFragment of type 在线咨询 into its frame and
 * calls HotPointHelper.remove for 在线咨询, the hot-point type InteractionFragment reads for its
 * consult bars.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.helper.HotPointHelper;

public class LawyerConsultOrderActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_lawyer_consult_order);
		initView();
	}

	void initView()
	{
		OrderListFragment orderListFragment = new OrderListFragment(OrderListFragment.EType.在线咨询);
		// replace leaves only this fragment in the frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, orderListFragment).commit();
		HotPointHelper.remove(HotPointHelper.EType.在线咨询);
	}

}
