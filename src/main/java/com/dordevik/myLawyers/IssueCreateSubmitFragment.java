/*
 * Second page of the paged question form: it lists legal specialties from LawSpecDbHelper as a
 * two-column table of radio-style MyInfobar rows. When btnOK is tapped with one row selected, it
 * calls fragmentPager.onOK(). The views, the selection list and the table are built in
 * onPageSelected on the first selection, so getLawSpec returns null before that. Each row's check
 * listener keeps selectedLawSpecs to at most one entry.
 */
package com.dordevik.myLawyers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyInfobar.Type;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IImageDownloadListener;
import com.dordevik.model.LawSpec;
import com.dordevik.model.LawSpec.ELawSpecType;

import java.util.ArrayList;
import java.util.List;

public class IssueCreateSubmitFragment extends Fragment implements FragmentFragment, OnClickListener {

	private Button btnOK;
	private MyFragmentPager fragmentPager;
	private TableLayout tblLawSpec;
	/**
	 * All rows, so that a row's listener can reach the others.
	 */
	private List<MyInfobar> ibLawSpecs;
	private List<LawSpec> selectedLawSpecs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_issue_create_submit, container, false);
	}

	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
		if (first) {
			this.fragmentPager = fragmentPager;
			initView();
		}
	}

	void initView() {
		btnOK = (Button) getView().findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		tblLawSpec = (TableLayout) getView().findViewById(R.id.tblLawSpec);
		selectedLawSpecs = new ArrayList<LawSpec>();

		loadLawSpec();
	}

	private void loadLawSpec() {
		ibLawSpecs = new ArrayList<MyInfobar>();
		// Clearing the table first keeps a repeat call from duplicating rows.
		tblLawSpec.removeAllViews();

		TableRow tr = null;
		int rowBgRes = 0;
		int index = 0;
		// Margin unit, converted to pixels for this screen's density.
		int dp10 = CommonHelper.DPToPix(getActivity(), 10);

		// two specialties per row, row backgrounds alternate
		for (final LawSpec item : LawSpecDbHelper.getList(ELawSpecType.法务专长)) {
			if (index % 2 == 0) {
				tr = new TableRow(getActivity());
				tr.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// Counts the row about to be added: odd rows (1, 3, ...) take bg1 and even rows
				// take bg2. For example, the third specialty (index 2, rowCount 2) gets bg2.
				int rowCount = tblLawSpec.getChildCount() + 1;
				if (rowCount % 4 == 1 || rowCount % 4 == 3)
					rowBgRes = R.drawable.home_feature_row_bg1;
				else
					rowBgRes = R.drawable.home_feature_row_bg2;
				tblLawSpec.addView(tr);
			}

			final MyInfobar infobar = new MyInfobar(getActivity());
			infobar.setShowMore(false);
			infobar.setTitle(item.Name);
			infobar.setType(Type.Radio);
			infobar.setTitleImage(R.drawable.base_feature_big1);
			infobar.setPadding(0, 0, 0, 0);
			infobar.setTag(item);

			infobar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each change rebuilds the selection: checking a row makes it the only entry,
					// and unchecking leaves the list empty.
					selectedLawSpecs.clear();
					if (isChecked) selectedLawSpecs.add(item);

					for (MyInfobar ibItem : ibLawSpecs) {
						if (ibItem == infobar) continue;
						ibItem.setText("0");
					}
				}
			});
			ibLawSpecs.add(infobar);

			// A non-empty Icon is fetched asynchronously; until Done runs, the row keeps the
			// default drawable.
			if (!"".equals(item.Icon)) {
				RemoteFileHelper.loadImage(item.Icon, new IImageDownloadListener() {
					@Override
					public Bitmap PrepareImage(Bitmap bmp) {
						return bmp;
					}

					@Override
					public void Done(Bitmap bmp, String fileName) {
						infobar.setTitleImage(bmp);
					}
				});
			}

			// Weight 1 splits the row width equally between its cells; the negative margins extend
			// each cell 10dp above and below and 20dp to the right.
			TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(0, -dp10, -dp10 * 2, -dp10);
			infobar.setLayoutParams(lp);
			infobar.setBackgroundResource(rowBgRes);

			tr.addView(infobar);
			index++;
		}
	}

	/**
	 * Returns the list itself, not a copy, so callers see later selection changes.
	 */
	public List<LawSpec> getLawSpec() {
		return selectedLawSpecs;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// Only the selection is checked here; with none chosen, the pager is not notified.
			if (selectedLawSpecs.size() == 0) {
				AppHelper.showPopup(getActivity(), "为了便于律师解答您的问题，您必须选择法务分类");
				return;
			}
			fragmentPager.onOK();
			break;
		}
	}
}
