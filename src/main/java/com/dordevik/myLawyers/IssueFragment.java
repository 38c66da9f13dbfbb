/*
 * Shows the question list page: a title bar, a banner that opens IssueCreateActivity, a toolbar
 * and an IssueListViewFragment placed into R.id.rlIssueList. The toolbar switches between newest
 * and hot sorting or toggles a sliding search panel. initView runs from onActivityCreated, after
 * the fragment's view exists, and wires every listener. The toolbar and search callbacks act on
 * issueListView, which is assigned later in the same method.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySearchBar.SearchHandler;
import com.dordevik.activity.MySlidePanelLayout;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyTitlebar.OnActionListener;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser.EUnityType;
import com.dordevik.myLawyers.IssueListViewFragment.EType;

public class IssueFragment extends Fragment implements FragmentFragment {
	private MyTitlebar titlebar;
	private ImageView imgBanner;
	private MyToolbar mToolbar;
	private MyImageButton ibSortByTime;
	private MyImageButton ibSortByHot;
	private MyImageButton ibSearch;

	private MySlidePanelLayout slidePanel;
	private LinearLayout llSlideSearch;
	private MySearchBar searchBar;
	/**
	 * Package-private; created in initView and swapped into the layout by a fragment transaction.
	 */
	IssueListViewFragment issueListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_issue, container, false);
	}

	/**
	 * Does nothing on page selection, because all setup happens in onActivityCreated.
	 */
	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		slidePanel = (MySlidePanelLayout) getView().findViewById(R.id.slidePanel);
		// findViewById2 is MySlidePanelLayout's own lookup; the search bar is then found inside
		// llSlideSearch.
		llSlideSearch = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSearch);

		ibSortByTime = (MyImageButton) getView().findViewById(R.id.ibSortByTime);
		ibSortByHot = (MyImageButton) getView().findViewById(R.id.ibSortByHot);
		ibSearch = (MyImageButton) getView().findViewById(R.id.ibSearch);

		searchBar = (MySearchBar) llSlideSearch.findViewById(R.id.searchBar);
		searchBar.setOnSearchHandler(new SearchHandler() {
			@Override
			public void onSearchCancel() {
				// Cancelling closes the panel, puts the list back to newest order and selects
				// toolbar item 0.
				slidePanel.hideAll();
				issueListView.sortBy(EType.最新问答);
				mToolbar.selectItem(0);
			}

			@Override
			public void onSearch(String keyword) {
				// The keyword is searched only while the search panel is open; the panel is hidden
				// either way.
				if (slidePanel.isShow(llSlideSearch)) {
					issueListView.search(keyword);
				}
				slidePanel.hideAll();
			}
		});

		mToolbar = (MyToolbar) getView().findViewById(R.id.toolbar);
		mToolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener() {
			@Override
			public void onToolbarItemSelected(MyImageButton btn, int index) {
				if (btn == ibSortByTime) {
					slidePanel.hideAll();
					issueListView.sortBy(EType.最新问答);
				} else if (btn == ibSortByHot) {
					slidePanel.hideAll();
					issueListView.sortBy(EType.热门问答);
				} else if (btn == ibSearch) {
					// The search button toggles rather than hides, so a second tap closes the
					// panel; setFocusable is called only when the panel ends up open.
					slidePanel.toggle(llSlideSearch);
					if (slidePanel.isShow(llSlideSearch)) {
						searchBar.setFocusable(true);
					}
				}
			}
		});

		issueListView = new IssueListViewFragment(EType.最新问答);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace drops any fragment already in rlIssueList, so the list always starts in newest
		// order.
		fragmentTransaction.replace(R.id.rlIssueList, issueListView);
		fragmentTransaction.commit();

		imgBanner = (ImageView) getView().findViewById(R.id.imgBanner);
		imgBanner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The runnable that opens IssueCreateActivity is handed to SessionHelper.login
				// together with EUnityType.客户 and a message string.
				SessionHelper.login(EUnityType.客户, "您的身份是律师，不能提问", new Runnable() {
					@Override
					public void run() {
						AppHelper.startActivity(getActivity(), IssueCreateActivity.class);
					}
				});
			}
		});

		titlebar = (MyTitlebar) getView().findViewById(R.id.titlebar);
		titlebar.setOnActionListener(new OnActionListener() {
			@Override
			public void onMore(View view) {
				// The overflow button opens a MyMenuPopupWindow anchored to the tapped view.
				final MyMenuPopupWindow popupWindow = new MyMenuPopupWindow(getActivity());
				popupWindow.showPopupWindow(view);
			}

			@Override
			public boolean onAction() {
				return false;
			}
		});
	}

}
