/*
 * Shows a searchable list of areas and returns the tapped one to the caller. onSearch rebuilds the
 * shared dataItems list each time. It puts in a fixed top section (the located city, a selectable
 * row with ID 0, and the AreaDbHelper host list), followed by either letter-grouped areas or
 * keyword matches. The adapter, click listener and side bar all index into that one list. A tap on
 * an enabled row sends the Area back as the result and finishes the activity. The search bar
 * drives onSearch and onSearchCancel through the SearchHandler interface.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySearchBar.SearchHandler;
import com.dordevik.activity.MySideBar;
import com.dordevik.activity.MySideBar.OnTouchingLetterChangedListener;
import com.dordevik.db.AreaDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.LocationHelper;
import com.dordevik.model.Area;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends Activity implements SearchHandler {

	/**
	 * onSearch clears and refills this list in place, so the adapter keeps the same reference and
	 * only needs notifyDataSetChanged.
	 */
	private List<Area> dataItems = new ArrayList<Area>();
	private BaseAdapter dataAdapter;
	private ListView listView;

	private MySearchBar searchBar;
	private TextView txtAreaNowName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_area);

		initView();
	}

	void initView() {
		listView = (ListView) findViewById(R.id.listView);

		dataAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return dataItems.size();
			}

			@Override
			public Object getItem(int position) {
				return dataItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Positions serve as IDs because onSearch rebuilds the whole list and no row has a
				// stable identity.
				return position;
			}

			// Rows with ID -9999 are section headers and ID -1 the city not yet located; neither can
			// be returned as a choice.
			@Override
			public boolean isEnabled(int position) {
				Area area = dataItems.get(position);
				if (area.ID == -9999 || area.ID == -1)
					return false;
				return super.isEnabled(position);
			}

			@Override
			public View getView(int rowIndex, View row, ViewGroup parent) {
				try {
					final Area area = dataItems.get(rowIndex);
					// Each call inflates a fresh row, using the group layout for ID -9999 header
					// rows and the item layout for everything else; the Holder only carries the
					// lookups for this call.
					Holder hold = new Holder();
					if (area.ID == -9999) {
						row = View.inflate(AreaActivity.this,
								R.layout.activity_lawyer_area_row_group, null);
					} else {
						row = View.inflate(AreaActivity.this,
								R.layout.activity_lawyer_area_row_item, null);
					}
					hold.txtAreaName = (TextView) row
							.findViewById(R.id.txtAreaName);
					hold.txtAreaParent = (TextView) row
							.findViewById(R.id.txtAreaParent);
					hold.txtSplit = (TextView) row.findViewById(R.id.txtSplit);

					hold.txtAreaName.setText(area.Name);
					hold.txtAreaParent.setText(area.ParentName);

					// The separator is hidden when there is no parent name, so header rows and the
					// fixed top rows show only a name; INVISIBLE still keeps its space in the
					// layout.
					if (CommonHelper.StringIsEmpty(area.ParentName)) {
						hold.txtSplit.setVisibility(View.INVISIBLE);
					} else {
						hold.txtSplit.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					AppHelper.handleError(e);
				}
				return row;
			}
		};

		listView.setAdapter(dataAdapter);

		dataAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// Clicks only reach here for rows that isEnabled allows. The Area goes back in a
				// Bundle under "Model", wrapped in the extra "value", with RESULT_OK.
				b.putSerializable("Model", (Serializable) dataItems.get(position));
				i.putExtra("value", b);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		MySideBar sideBar = (MySideBar) findViewById(R.id.slidebar);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// There is no break, so the last row whose Name equals the letter wins. Header
				// names are single upper-case letters (see onSearch), so touching "B" jumps to the
				// "B" header.
				for (int index = 0; index < dataItems.size(); index++) {
					if (dataItems.get(index).Name.equals(s)) {
						listView.setSelection(index);
					}
				}
			}
		});

		searchBar = (MySearchBar) findViewById(R.id.searchBar);
		searchBar.setOnSearchHandler(this);

		txtAreaNowName = (TextView) findViewById(R.id.txtNowAreaName);
		// The label keeps its default unless an area from AreaDbHelper.getList() has the same ID
		// as the model passed in. area.ID is read directly, so the caller must supply an Area
		// model.
		txtAreaNowName.setText("全部");
		Area area = (Area) AppHelper.getModel(this);
		for (Area a : AreaDbHelper.getList()) {
			if (a.ID == area.ID) {
				txtAreaNowName.setText(a.Name);
				break;
			}
		}

		// An empty keyword fills the list with the full, letter-grouped view.
		onSearch("");
	}

	static class Holder {
		TextView txtAreaName;
		TextView txtAreaParent;
		TextView txtSplit;
	}

	@Override
	public void onSearch(String keyword) {
		// Only the keyword is lower-cased. The fields are matched as stored, so pinyin fields
		// match only in their stored case.
		String keyword2 = keyword.toLowerCase();
		dataItems.clear();

		Area areaLocal = new Area();
		areaLocal.ID = -9999;
		areaLocal.Name = "您所在的城市";
		areaLocal.ParentName = "";
		dataItems.add(areaLocal);
		// The located city row is disabled in isEnabled when its ID is -1.
		dataItems.add(LocationHelper.getCity());

		areaLocal = new Area();
		areaLocal.ID = -9999;
		areaLocal.Name = "热门城市";
		areaLocal.ParentName = "";
		dataItems.add(areaLocal);

		areaLocal = new Area();
		// ID 0 is the only fixed row that isEnabled leaves selectable.
		areaLocal.ID = 0;
		areaLocal.Name = "全部";
		areaLocal.ParentName = "";
		dataItems.add(areaLocal);

		for (Area a : AreaDbHelper.getHostList()) {
			dataItems.add(a);
		}

		// A header is added whenever the first Jianpin letter differs from the previous entry's,
		// once per run of consecutive entries. For Jianpin values bj, bd, cd, this gives headers B
		// and C. Entries with an empty Jianpin add no header.
		String lastJian = "";
		if (CommonHelper.StringIsEmpty(keyword2)) {
			for (Area a : AreaDbHelper.getList()) {
				if ((a.Jianpin.length() > 0)
						&& (!a.Jianpin.substring(0, 1).equals(lastJian))) {
					lastJian = a.Jianpin.substring(0, 1);
					Area area = new Area();
					area.ID = -9999;
					area.Name = lastJian.toUpperCase();
					area.ParentName = "";
					dataItems.add(area);
				}
				// Only areas whose Path has a '/' after its first character are listed. The header
				// check runs before this, so a letter can get a header even if all its areas are
				// skipped.
				if (a.Path.lastIndexOf('/') > 0)
					dataItems.add(a);
			}
		} else {
			for (Area a : AreaDbHelper.getList()) {
				// The filtered view applies the same Path rule but adds no letter headers.
				if (a.Path.lastIndexOf('/') > 0)
					if (a.Jianpin.contains(keyword2)
							|| a.Quanpin.contains(keyword2)
							|| a.Name.contains(keyword2)
							|| a.ParentJianpin.contains(keyword2)
							|| a.ParentQuanpin.contains(keyword2)
							|| a.ParentName.contains(keyword2)) {
						dataItems.add(a);
					}
			}
		}

		dataAdapter.notifyDataSetChanged();

		listView.setSelection(0);
	}

	@Override
	public void onSearchCancel() {
		// Cancelling restores the full grouped list.
		onSearch("");
	}

}
