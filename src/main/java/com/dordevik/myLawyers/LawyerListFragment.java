/*
 * Builds a lawyer-list screen inside an Android support fragment: a title bar, a toolbar of three
 * buttons, and a slide panel holding four sort options, a search bar and a grid of LawSpec
 * buttons, above an embedded LawyerListViewFragment that does the listing. onCreate restores the
 * type, onActivityCreated wires every view in initView, and updateView then fills the grid, either
 * at once for 今日公益 or on the first onPageSelected call. Sort, search and LawSpec choices are
 * forwarded to the child list. goToSortByHot and goToSearchLawyerLawspec poll until that grid
 * exists and then click buttons to drive the same paths.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyIconButton;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySlidePanelLayout;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyToolbar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.LawSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-default constructor needs this lint suppression. It saves type in the arguments, so a
 * fragment the system recreates through the empty constructor reads it back.
 */
@SuppressLint("ValidFragment")
public class LawyerListFragment extends Fragment implements MyFragmentPager.FragmentFragment,
        View.OnClickListener,
        MyToolbar.OnItemSelectedListener{
    private MyTitlebar titlebar;
    private MySlidePanelLayout slidePanel;
    private MyToolbar mToolbar;
    private MyImageButton ibSortBy;
    private MyImageButton ibLawSpec;
    private MyImageButton ibSearch;
    private MyInfobar ibSortByDistance;
    private MyInfobar ibSortByHot;
    private MyInfobar ibSortByOrder;
    private MyInfobar ibSortByAttention;
    private LinearLayout llSlideSearch;
    private LinearLayout llSlideSortBy;
    private LawyerListViewFragment lawyerList;
    private MySearchBar searchBar;
    private ScrollView svSlideLawSpec;
    private TableLayout tblLawSpec;
    private Button btnLawSpecAll;
    /**
     * Index of the last sort option chosen through onClick: 0 hot, 1 distance, 2 order, 3
     * attention; onSearchCancel uses it to restore that sort, and it starts at 0 to match the
     * child list's initial 热度 order.
     */
    private int sortBy;
    /**
     * Every LawSpec button created by loadLawSpec, in list order; the goTo methods treat a
     * non-empty list as proof that the grid has been built.
     */
    private List<MyIconButton> iconButtons = new ArrayList<>();
    /**
     * Retry counter shared by both goTo methods and never reset in this class, so their retries
     * draw on one budget.
     */
    private int loopCount = 0;

    /**
     * This is the default type, which the empty constructor keeps.
     */
    private EType type = EType.今日公益;
    /**
     * Its constant name becomes the title text, and 今日公益 also decides whether the grid loads
     * immediately and what the child list's boolean flag receives.
     */
    public enum EType{
        今日公益,
        找律师,
    }
    public LawyerListFragment(){}
    public LawyerListFragment(EType type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments override the field default, which is how a fragment recreated through the
        // empty constructor gets its type back.
        if (getArguments() != null)
            type = (EType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_lawyer_list, container, false);
       return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, since updateView uses the views it looks up.
        initView();
        if(type == EType.今日公益){
            updateView();
        }
    }


    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
        // Only the first selection loads the grid, 300 ms later; later selections leave it as it
        // is.
        if(first){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            },300);
        }
    }

    void initView() {
        titlebar = (MyTitlebar) getView().findViewById(R.id.titlebar);
        titlebar.setText(type.toString());
        titlebar.setShowInfo(true);
        titlebar.setOnActionListener(new MyTitlebar.OnActionListener() {
            @Override
            public boolean onAction() {
                return false;
            }

            @Override
            public void onMore(View view) {
                MyMenuPopupWindow popupWindow = new MyMenuPopupWindow(LawyerListFragment.this.getActivity());
                popupWindow.showPopupWindow(view);
            }
        });
        slidePanel = (MySlidePanelLayout) getView().findViewById(R.id.slidePanel);
        llSlideSortBy = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSortBy);
        llSlideSearch = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSearch);
        svSlideLawSpec = (ScrollView) slidePanel.findViewById2(R.id.svSlideLawSpec);
        tblLawSpec = (TableLayout) svSlideLawSpec.findViewById(R.id.tblLawSpeciality);
        searchBar = (MySearchBar) llSlideSearch.findViewById(R.id.searchBar);
        searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {
            @Override
            public void onSearch(String value) {
                // The query reaches the list only while the search panel is showing; the panel is
                // closed in either case.
                if (slidePanel.isShow(llSlideSearch)) {
                    lawyerList.search(value);
                }
                slidePanel.hideAll();
            }
            @Override
            public void onSearchCancel() {
                // Cancelling clears the query with an empty string, resets the toolbar to item 0
                // and reapplies the stored sort; for example, with sortBy 2 ibSortByOrder is
                // marked and the list switches to 成交量.
                lawyerList.search("");
                slidePanel.hideAll();
                mToolbar.selectItem(0);
                switch (sortBy) {
                    case 0:selectSortBy(ibSortByHot);lawyerList.updateType(LawyerListViewFragment.EType.热度);break;
                    case 1:selectSortBy(ibSortByDistance);lawyerList.updateType(LawyerListViewFragment.EType.距离);break;
                    case 2:selectSortBy(ibSortByOrder);lawyerList.updateType(LawyerListViewFragment.EType.成交量);break;
                    case 3:selectSortBy(ibSortByAttention);lawyerList.updateType(LawyerListViewFragment.EType.关注数);break;
                }
            }
        });
        // The child starts sorted by 热度, gets true only for 今日公益, and gets 0, the same value the
        // all-button passes to updateLawSpec; commit only schedules the transaction, so the
        // child's own view may not exist yet.
        lawyerList = new LawyerListViewFragment(LawyerListViewFragment.EType.热度,type == EType.今日公益,0);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.lawyerList, lawyerList);
        fragmentTransaction.commit();

        mToolbar = (MyToolbar) getView().findViewById(R.id.toolbar);
        mToolbar.setOnToolbarItemSelectedListener(this);
        btnLawSpecAll = (Button) getView().findViewById(R.id.btnLawSpecAll);
        btnLawSpecAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the toolbar label and passes 0 so that no single LawSpec filters the
                // list.
                ibLawSpec.setText("法务专长");
                lawyerList.updateLawSpec(0);
                slidePanel.hide(svSlideLawSpec);
            }
        });

        ibSortBy = (MyImageButton) getView().findViewById(R.id.ibSortBy);
        ibLawSpec = (MyImageButton) getView().findViewById(R.id.ibLawSpec);
        ibSearch = (MyImageButton) getView().findViewById(R.id.ibSearch);

        ibSortByDistance = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByDistance);
        ibSortByHot = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByHot);
        ibSortByOrder = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByOrder);
        ibSortByAttention = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByAttention);

        // All four infobars share this fragment's onClick, which tells them apart by view id.
        ibSortByDistance.setOnClickListener(this);
        ibSortByHot.setOnClickListener(this);
        ibSortByOrder.setOnClickListener(this);
        ibSortByAttention.setOnClickListener(this);
    }

    void updateView() {
        loadLawSpec();
        // Measuring comes after loadLawSpec so the panel sees the filled grid, and selectSortBy
        // then marks hot without calling the list, which already starts in 热度 order.
        slidePanel.measuredHeight(svSlideLawSpec);
        selectSortBy(ibSortByHot);
    }

    @Override
    public void onToolbarItemSelected(MyImageButton btn, int index) {
       // Each toolbar button toggles its own panel; index is not used.
       if (btn == ibSortBy) {
            slidePanel.toggle(llSlideSortBy);
        } else if (btn == ibLawSpec) {
            slidePanel.toggle(svSlideLawSpec);
        } else if (btn == ibSearch) {
            slidePanel.toggle(llSlideSearch);
            if (slidePanel.isShow(llSlideSearch)) {
                searchBar.setFocusable(true);
            }
        }
    }

    private void loadLawSpec() {
        // The table is emptied and rebuilt on each call, but iconButtons is not cleared here.
        tblLawSpec.removeAllViews();
        TableRow tr = null;
        int i=0;
        int dp10 = CommonHelper.DPToPix(getActivity(),10);
        int dp15 = CommonHelper.DPToPix(getActivity(),15);
        // three buttons per table row
        for (final LawSpec item : LawSpecDbHelper.getList(LawSpec.ELawSpecType.法务专长)) {
            // A new row starts at every third item; tr is null until i is 0, and with 7 items the
            // rows hold 3, 3 and 1 buttons.
            if (i % 3 == 0) {
                tr = new TableRow(getActivity());
                tr.setLayoutParams(new TableLayout.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tblLawSpec.addView(tr);
            }
            final MyIconButton iconButton = new MyIconButton(getActivity());
            iconButton.setText(item.Name);
            iconButton.setImage(R.drawable.base_feature_big1);
            // The name is stored as the tag so goToSearchLawyerLawspec can find the button by
            // LawSpec name.
            iconButton.setTag(item.Name);
            iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ibLawSpec.setText(item.Name);
                    lawyerList.updateLawSpec(item.ID);
                    slidePanel.hide(svSlideLawSpec);
                }
            });
            iconButtons.add(iconButton);
            // The placeholder drawable stays until the download's Done callback swaps in the
            // bitmap, which PrepareImage passes through unchanged.
            if(!"".equals(item.Icon)){
                RemoteFileHelper.loadImage(item.Icon, new RemoteFileHelper.IImageDownloadListener(){
                    @Override
                    public Bitmap PrepareImage(Bitmap bmp) {
                        return bmp;
                    }

                    @Override
                    public void Done(Bitmap bmp, String filename) {
                        iconButton.setImage(bmp);
                    }
                });
            }
            // Weight 1 makes the buttons share a row's width equally, with 15 dp below each.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(0,0,0,dp15);
            iconButton.setLayoutParams(lp);
            tr.addView(iconButton);
            i++;
        }
        btnLawSpecAll.setVisibility(View.VISIBLE);
        ((ViewGroup) btnLawSpecAll.getParent()).removeView(btnLawSpecAll);
        TableRow tr1 = new TableRow(getActivity());
        tr1.setLayoutParams(new TableLayout.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        // The all-button fills its own final row, 50 dp tall with a 10 dp top margin.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT
                ,CommonHelper.DPToPix(getActivity(),50), 1);
        lp.setMargins(0,dp10,0,0);
        btnLawSpecAll.setLayoutParams(lp);
        tr1.addView(btnLawSpecAll);
        tblLawSpec.addView(tr1);
    }
    /**
     * Clears all four infobars, selects one, copies its title to the toolbar button and closes the
     * sort panel; sortBy and the child list are left unchanged.
     */
    void selectSortBy(final MyInfobar infobar){
        ibSortByHot.setSelected(false);
        ibSortByDistance.setSelected(false);
        ibSortByOrder.setSelected(false);
        ibSortByAttention.setSelected(false);
        infobar.setSelected(true);
        ibSortBy.setText(infobar.getTitle());
        slidePanel.hide(llSlideSortBy);
    }

    public void goToSortByHot(){
        // retry every 100 ms until the fragment is ready, at most 30 times
        if(loopCount>30) return;
        if(isAdded() && iconButtons.size()>0){
            ibSearch.setSelected(false);
            ibSortBy.setSelected(true);
            ibLawSpec.setSelected(false);
            // Clicking goes through onClick, so sortBy becomes 0 and the child list is reordered.
            ibSortByHot.performClick();
        }else{
            loopCount++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSortByHot();
                }
            }, 100);
        }
    }

    public void goToSearchLawyerLawspec(final LawSpec lawSpec){
        if(loopCount>30) return;
        if(isAdded() && iconButtons.size()>0){
            ibSearch.setSelected(false);
            ibSortBy.setSelected(false);
            ibLawSpec.setSelected(true);
            for(MyIconButton iconButton : iconButtons){
                // Tags are compared by String equality, and every button with a matching name is
                // clicked.
                if(lawSpec.Name.equals(iconButton.getTag())){
                    iconButton.performClick();
                }
            }
        }else{
            loopCount++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSearchLawyerLawspec(lawSpec);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case records the sortBy index, marks the infobar and reorders the child list; other
        // ids do nothing.
        switch (view.getId()) {
            case R.id.ibSortByHot:
                sortBy = 0;
                selectSortBy(ibSortByHot);
                lawyerList.updateType(LawyerListViewFragment.EType.热度);
                break;
            case R.id.ibSortByDistance:
                sortBy = 1;
                selectSortBy(ibSortByDistance);
                lawyerList.updateType(LawyerListViewFragment.EType.距离);
                break;
            case R.id.ibSortByOrder:
                sortBy = 2;
                selectSortBy(ibSortByOrder);
                lawyerList.updateType(LawyerListViewFragment.EType.成交量);
                break;
            case R.id.ibSortByAttention:
                sortBy = 3;
                selectSortBy(ibSortByAttention);
                lawyerList.updateType(LawyerListViewFragment.EType.关注数);
                break;
            default:
                break;
        }

    }
}
