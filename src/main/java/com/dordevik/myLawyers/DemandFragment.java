/*
 * Hosts the demand screen: a title bar with a popup menu, a toolbar that switches the embedded
 * DemandListFragment between the 抢单中 and 已到期 lists or toggles a slide-out search panel, and a
 * banner that opens DemandCreateActivity through SessionHelper.login. initView runs from
 * onActivityCreated, once the layout exists. It wires the listeners and installs the list fragment
 * into rlDemanListView. The listeners share the slidePanel, mToolbar and demandListFragment
 * fields. When the pager selects this page, updateView runs 300 ms later and reloads the 抢单中 list.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySlidePanelLayout;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyToolbar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser;

import java.util.ArrayList;
import java.util.List;

//需求 发布，浏览，抢单
public class DemandFragment extends Fragment implements MyFragmentPager.FragmentFragment {

    private MySearchBar searchBar;
    /**
     * Created in initView and driven by the toolbar, search and page-selection paths below, so
     * callers use it only after initView has run.
     */
    private DemandListFragment demandListFragment;

    private List<MyInfobar> lawSpecItems = new ArrayList<MyInfobar>();

    private MyToolbar mToolbar;
    private MyImageButton ibSortBy1, ibSortBy2, ibSortBy3, ibSearch;

    private MyTitlebar titlebar;

    private LinearLayout llSlideSearch;
    private MySlidePanelLayout slidePanel;
    private TableLayout tblLawSpec;
    private Button btnLawSpecAll;
    private ScrollView svSlideLawSpec;


    private ImageView imgBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demand, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isSelected) {
        if (isSelected) {
            // new Handler() binds to the calling thread's Looper, so updateView runs on that
            // thread 300 ms later; the delayed task is not cancelled if the page is deselected in
            // the meantime.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    updateView();
                }
            }, 300);
        }
    }

    void initView() {

        titlebar = (MyTitlebar) getView().findViewById(R.id.titlebar);
        titlebar.setOnActionListener(new MyTitlebar.OnActionListener() {
            @Override
            public boolean onAction() {
                return false;
            }

            @Override
            public void onMore(View ibMore) {

                MyMenuPopupWindow popupWindow = new MyMenuPopupWindow(getActivity());
                popupWindow.showPopupWindow(ibMore);
            }
        });


        slidePanel = (MySlidePanelLayout) getView().findViewById(R.id.slidePanel);

        // findViewById2 is a MySlidePanelLayout method, and the search bar is then looked up
        // inside the panel's search child rather than from the fragment root.
        llSlideSearch = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSearch);
        searchBar = (MySearchBar) llSlideSearch.findViewById(R.id.searchBar);


        searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {

            @Override
            public void onSearch(String text) {
                //搜索
                if (slidePanel.isShow(llSlideSearch)) {
                    // Text is passed on only while the search panel is open; a search fired while
                    // the panel is hidden is dropped.
                    demandListFragment.search(text);
                }
            }

            @Override
            public void onSearchCancel() {
                // Cancelling hides the panels, moves the toolbar selection back to the first item
                // and reloads the 抢单中 list, leaving toolbar and list as a fresh 抢单中 selection
                // would.
                slidePanel.hideAll();
                mToolbar.selectItem(0);
                demandListFragment.searchByType(DemandListFragment.EType.抢单中);
            }
        });


        // The list starts with type 需求分类 until updateView switches it to 抢单中 on page selection;
        // commit() is asynchronous, so the child's view and list helper are not ready the moment
        // this returns.
        demandListFragment = new DemandListFragment(DemandListFragment.EType.需求分类);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rlDemanListView, demandListFragment);
        fragmentTransaction.commit();


        mToolbar = (MyToolbar) getView().findViewById(R.id.toolbar);
        mToolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener() {
            @Override
            public void onToolbarItemSelected(MyImageButton ibSelected, int index) {
                // Buttons are matched by reference against the fields assigned just below; the
                // listener reads those fields when it fires, so registering it first works as long
                // as no selection arrives before the lookups.
                if (ibSelected == ibSortBy1) { //抢单中
                    slidePanel.hideAll();
                    demandListFragment.searchByType(DemandListFragment.EType.抢单中);
                } else if (ibSelected == ibSortBy2) { //已到期
                    slidePanel.hideAll();
                    demandListFragment.searchByType(DemandListFragment.EType.已到期);
                } else if (ibSelected == ibSearch) {
                    // Toggling the search panel leaves the list unchanged; focus is requested only
                    // when the toggle left the panel open.
                    slidePanel.toggle(llSlideSearch);
                    if (slidePanel.isShow(llSlideSearch)) {
                        searchBar.setFocusable(true);
                    }
                }
            }
        });
        ibSortBy1 = (MyImageButton) getView().findViewById(R.id.ibSortBy1);
        ibSortBy2 = (MyImageButton) getView().findViewById(R.id.ibSortBy2);
        ibSearch = (MyImageButton) getView().findViewById(R.id.ibSearch);


        imgBanner = (ImageView) getView().findViewById(R.id.imgBanner);
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Runnable that opens DemandCreateActivity is handed to SessionHelper.login
                // together with the 客户 type and the message text, so the create screen opens only
                // when login runs it.
                SessionHelper.login(UnityUser.EUnityType.客户, "您的身份是律师，不能发布请律师需求", new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.startActivity(getActivity(), DemandCreateActivity.class);
                    }
                });

            }
        });

    }

    void updateView() {

        slidePanel.measuredHeight(svSlideLawSpec);

        // Reloads as 抢单中 on every page selection, whatever toolbar item was chosen before.
        demandListFragment.searchByType(DemandListFragment.EType.抢单中);
    }

}
