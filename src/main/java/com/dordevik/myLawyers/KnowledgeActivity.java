/*
 * Shows a list of knowledge articles with a toolbar and a slide-out panel holding either a grid of
 * law-speciality buttons or a search bar. A KnowledgeListFragment in rlListView does the listing.
 * Each control here only calls searchByLawSpec or search with a type and a speciality ID. The
 * three sort buttons select the article type by position in EKnowledgeType. The speciality buttons
 * and the all button reuse the toolbar's currently selected index. The grid is built, the panel
 * measured and the first list load made one second after onCreate, in updateView.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordevik.activity.MyIconButton;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySlidePanelLayout;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyToolbar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.Knowledge;
import com.dordevik.model.LawSpec;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends FragmentActivity {
	
	private MyTitlebar titlebar;
	
	/** 滑动面板 */
	private MySlidePanelLayout slidePanel;
	/** 滑动搜索面板 */
	private LinearLayout llSlideSearch;
	/**
	 * Scroll panel wrapping tblLawSpec; the three sort buttons toggle it.
	 */
	private ScrollView svSlideLawSpec;
	
	/** 法务专长列表控件 */
	private TableLayout tblLawSpec;
	
	private MyToolbar mToolbar;
	
	/**
	 * The toolbar listener matches these by reference to choose EKnowledgeType index 0, 1 or 2.
	 */
	private MyImageButton ibSortBy1;
	private MyImageButton ibSortBy2;
	private MyImageButton ibSortBy3;
	/** 搜索按钮 */
	private MyImageButton ibSearch;
	/** 全部法务专长按钮 */
	private Button btnLawSpecAll;
	
	/** 搜索栏 */
	private MySearchBar searchBar;
	
	/** 列表主界面 */
	private KnowledgeListFragment knowledgeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fragment_knowledge);

		initView();
	}
	
	void initView(){
		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		titlebar.setOnActionListener(new MyTitlebar.OnActionListener() {
			
			@Override
			public boolean onAction() {
				return false;
			}
			
			@Override
			public void onMore(View v) {
				MyMenuPopupWindow menuWindow = new MyMenuPopupWindow(KnowledgeActivity.this);
				menuWindow.showPopupWindow(v);
			}
		});
		
		/// 滑动主界面
		slidePanel = (MySlidePanelLayout) findViewById(R.id.slidePanel);
		llSlideSearch = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSearch);
		svSlideLawSpec = (ScrollView) slidePanel.findViewById2(R.id.svSlideLawSpec);
		
		tblLawSpec = (TableLayout) svSlideLawSpec.findViewById(R.id.tblLawSpeciality);
		
		/// 搜索事件
		searchBar = (MySearchBar) llSlideSearch.findViewById(R.id.searchBar);
		// Cancelling closes every panel, resets the list to the first type with speciality 0, and
		// reselects toolbar item 0 so the toolbar matches the list.
		searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {
			@Override
			public void onSearchCancel() {
				slidePanel.hideAll();
				knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[0], 0);
				mToolbar.selectItem(0);
			}
			@Override
			public void onSearch(String keywords) {
				// Typing only triggers a search while the search panel is actually open.
				if(slidePanel.isShow(llSlideSearch)){
					knowledgeList.search(keywords);
				}
			}
		});
		
		/// 文章列表主界面
		knowledgeList = new KnowledgeListFragment(KnowledgeListFragment.EType.默认);
		// commit() schedules the transaction instead of running it at once, so the fragment is not
		// yet attached when initView returns.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rlListView, knowledgeList);
		fragmentTransaction.commit();
		
		mToolbar = (MyToolbar) findViewById(R.id.toolbar);
		mToolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener() {
			@Override
			public void onToolbarItemSelected(MyImageButton btn, int index) {
				// For example, tapping ibSortBy2 toggles the speciality panel and reloads with
				// values()[1] and speciality 0.
				if (btn == ibSortBy1) {
					slidePanel.toggle(svSlideLawSpec);
					knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[0], 0);
				} else if (btn == ibSortBy2) {
					slidePanel.toggle(svSlideLawSpec);
					knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[1], 0);
				} else if (btn == ibSortBy3) {
					slidePanel.toggle(svSlideLawSpec);
					knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[2], 0);
				} else if (btn == ibSearch) {
					slidePanel.toggle(llSlideSearch);
					if (slidePanel.isShow(llSlideSearch)) {
						searchBar.setFocusable(true);
					}
				}
			}
		});
		
		btnLawSpecAll = (Button) findViewById(R.id.btnLawSpecAll);
		btnLawSpecAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the first entry of the toolbar's selection as the type index and passes
				// speciality 0.
				knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[(Integer) mToolbar.getSelectedIndex().get(0)], 0);
				slidePanel.hide(svSlideLawSpec);
			}
		});
		
		// Bound after the toolbar listener is registered; the listener only reads these fields
		// when an item is selected later.
		ibSortBy1 = (MyImageButton) findViewById(R.id.ibSortBy1);
		ibSortBy2 = (MyImageButton) findViewById(R.id.ibSortBy2);
		ibSortBy3 = (MyImageButton) findViewById(R.id.ibSortBy3);
		ibSearch = (MyImageButton) findViewById(R.id.ibSearch);

		// The Handler is created on the main thread in onCreate, so updateView runs there 1000 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		}, 1000);
	}
	
	/**
	 * The grid is filled before measuring, so the slide panel records the height of the populated
	 * speciality panel.
	 */
	void updateView() {
		loadLawSpec();
		// 预先获取滑动面板高度
		slidePanel.measuredHeight(svSlideLawSpec);

		knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[(Integer) mToolbar.getSelectedIndex().get(0)], 0);
	}
	
	private List<MyIconButton> iconButtons = new ArrayList<MyIconButton>();
	
	/**
	 * Clears the table, then lays out one button per speciality, three per row. Seven specialities
	 * start rows at indexes 0, 3 and 6, giving rows of 3, 3 and 1. Each button has weight 1 and a
	 * 15dp bottom margin.
	 */
	private void loadLawSpec() {
		tblLawSpec.removeAllViews();
		TableRow tr = null;
		int index = 0;
		int dp10 = CommonHelper.DPToPix(this, 10);
		int dp15 = CommonHelper.DPToPix(this, 15);
		for (final LawSpec item : LawSpecDbHelper
				.getList(LawSpec.ELawSpecType.法务专长)) {
			// tr is never null at addView below, because index 0 always creates the first row.
			if (index % 3 == 0) {
				tr = new TableRow(this);
				tr.setLayoutParams(new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				tblLawSpec.addView(tr);
			}
			final MyIconButton iconButton = new MyIconButton(this);
			iconButton.setText(item.Name);
			iconButton.setImage(R.drawable.base_feature_big1);
			iconButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// item is final, so each button's listener searches with its own speciality
					// ID.
					knowledgeList.searchByLawSpec(Knowledge.EKnowledgeType.values()[(Integer) mToolbar.getSelectedIndex().get(0)],
							item.ID);
					slidePanel.hide(svSlideLawSpec);
				}
			});
			iconButtons.add(iconButton);
			// Only specialities with a non-empty Icon fetch a remote image; the rest keep the
			// placeholder drawable set above.
			if (!"".equals(item.Icon)) {
				RemoteFileHelper.loadImage(item.Icon,
						new RemoteFileHelper.IImageDownloadListener() {
							@Override
							public Bitmap PrepareImage(Bitmap bmp) {
								return bmp;
							}

							@Override
							public void Done(Bitmap bmp, String fileName) {
								iconButton.setImage(bmp);
							}
						});
			}
			TableRow.LayoutParams lp = new TableRow.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(0, 0, 0, dp15);
			iconButton.setLayoutParams(lp);

			tr.addView(iconButton);
			index++;
		}

		btnLawSpecAll.setVisibility(View.VISIBLE);
		ViewGroup vg = ((ViewGroup) btnLawSpecAll.getParent());
		// A view can have only one parent, so the all button is detached before being added to a
		// new last row below the grid.
		vg.removeView(btnLawSpecAll);

		TableRow tr1 = new TableRow(this);
		tr1.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

		// Full width, 50dp tall, with a 10dp gap above the grid.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, CommonHelper.DPToPix(this, 50), 1);
		lp.setMargins(0, dp10, 0, 0);
		btnLawSpecAll.setLayoutParams(lp);

		tr1.addView(btnLawSpecAll);
		tblLawSpec.addView(tr1);
	}
}
