/*
 * First page of a paged question form: it collects a title and content and, once the title has at
 * least five characters, moves the MyFragmentPager to page 1. Views are bound in onPageSelected on
 * the first selection only, so the fields and fragmentPager stay null until then.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.helper.AppHelper;

public class IssueCreateContentFragment extends Fragment implements FragmentFragment, OnClickListener {

	private Button btnOK;
	private MyFragmentPager fragmentPager;
	private EditText txtTitle;
	private EditText txtContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_issue_create_content, container, false);
	}

	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
		// Binding only on the first selection keeps listeners from being attached again each time
		// the page is shown.
		if (first) {
			this.fragmentPager = fragmentPager;
			initView();
		}
	}

	void initView() {
		btnOK = (Button) getView().findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		txtTitle = (EditText) getView().findViewById(R.id.txtTitle);
		txtContent = (EditText) getView().findViewById(R.id.txtContent);
	}

	public String getTitle() {
		return txtTitle.getText().toString();
	}

	/**
	 * Content is returned as typed; no length rule applies to it on this page.
	 */
	public String getContent() {
		return txtContent.getText().toString();
	}

	void onOK() {
		// A four-character title fails here; five or more moves the pager on.
		if (txtTitle.getText().length() < 5) {
			AppHelper.showError("标题必须至少输入 5 个字");
			txtTitle.setFocusable(true);
			return;
		} else {
			fragmentPager.setCurrentItem(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		}
	}
}
