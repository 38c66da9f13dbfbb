/*
 * Lawyer-office page of the moments pager: each of the four office rows opens
 * LawyerOfficeActivity, and nothing is passed to tell that activity which row was tapped.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.helper.AppHelper;

public class MomentsLawyerOfficeFragment extends Fragment implements
		OnClickListener, FragmentFragment {

	/**
	 * A public no-argument constructor lets the system recreate the fragment.
	 */
	public MomentsLawyerOfficeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_moments_lawyer_office,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	void initView() {

		// Listeners are attached in onActivityCreated, once getView returns the inflated layout.
		getView().findViewById(R.id.llOffice1).setOnClickListener(this);
		getView().findViewById(R.id.llOffice2).setOnClickListener(this);
		getView().findViewById(R.id.llOffice3).setOnClickListener(this);
		getView().findViewById(R.id.llOffice4).setOnClickListener(this);

	}

	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four cases fall through to the same action, so every office row opens the same
		// screen.
		case R.id.llOffice1:
		case R.id.llOffice2:
		case R.id.llOffice3:
		case R.id.llOffice4:
			AppHelper.startActivity(getActivity(), LawyerOfficeActivity.class);
			break;
		default:
			break;
		}
	}
}
