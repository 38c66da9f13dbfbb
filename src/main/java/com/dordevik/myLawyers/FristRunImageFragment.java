/*
 * Shows one image page inside a MyFragmentPager, optionally with an OK button that ends the
 * hosting activity with RESULT_OK. The constructor writes the image resource and button flag into
 * the fragment arguments, and onCreate reads them back, so they survive the system re-creating the
 * fragment through the empty constructor. Views are bound in onActivityCreated, once the layout
 * from onCreateView exists.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;

@SuppressLint("ValidFragment")
public class FristRunImageFragment extends Fragment implements OnClickListener,
		FragmentFragment {

	private int imageResID;
	private ImageView ivImage;
	private Button btnOK;
	
	private boolean showButton = false;

	/**
	 * Used when the framework re-creates the fragment; the values then come from the saved
	 * arguments.
	 */
	public FristRunImageFragment() {

	}

	public FristRunImageFragment(int imageResID) {
		this(imageResID, false);
	}

	public FristRunImageFragment(int imageResID, boolean showButtom) {
		this.imageResID = imageResID;
		this.showButton = showButtom; 
		Bundle args = new Bundle();
		args.putInt("imageResID", imageResID);
		args.putBoolean("showButton", showButtom);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the fields keep their defaults: image id 0 and the button hidden.
		if (getArguments() != null) {
			imageResID = getArguments().getInt("imageResID");
			showButton = getArguments().getBoolean("showButton");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_image, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ivImage = (ImageView) getView().findViewById(R.id.ivImage);
		ivImage.setImageResource(imageResID);

		btnOK = (Button) getView().findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		// Only a page built with showButton true offers the button that closes the activity.
		if (!showButton) {
			btnOK.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		}
	}

	/**
	 * Page selection needs no handling here.
	 */
	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean selected) {
	}
}
