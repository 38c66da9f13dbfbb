/*
 * Hosts a LawyerListViewFragment and lets the user narrow it through three slide-out panels opened
 * from the toolbar: sort order, law speciality and keyword search. Each panel choice is forwarded
 * to the fragment (updateType, updateLawSpec, search), and the chosen label is copied onto the
 * matching toolbar button. The speciality table is built by loadLawSpec, which runs only through
 * updateView. goToSortByHot and goToSearchLawyerLawspec poll until that table exists and then
 * drive the panels with simulated clicks.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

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

public class LawyerListActivity extends FragmentActivity implements View.OnClickListener, MyToolbar.OnItemSelectedListener {
    public enum EType {
        今日公益, 找律师
    }

    /**
     * Sets the title text, the boolean passed to the fragment, and whether updateView runs in
     * onCreate.
     */
    private EType type = EType.今日公益;

    /**
     * The framework creates activities through the no-argument constructor, so a normally launched
     * screen gets 今日公益; the EType constructor takes effect only when the class is built directly.
     */
    public LawyerListActivity() {
        this(EType.今日公益);
    }

    public LawyerListActivity(EType type) {
        this.type = type;
    }

    /**
     * Speciality cells built by loadLawSpec; while this list is empty, the goTo methods treat the
     * table as not ready. loopCount is their shared retry counter and is never reset.
     */
    private List<MyInfobar> lawSpecItems = new ArrayList<MyInfobar>();
    private int loopCount = 0;

    private MyTitlebar titlebar;

    private MyToolbar mToolbar;

    private MySlidePanelLayout slidePanel;
    private LinearLayout llSlideSortBy, llSlideSearch;
    private MySearchBar searchBar;
    private ScrollView svSlideLawSpec;
    private TableLayout tblLawSpec;
    private Button btnLawSpecAll;

    private MyImageButton ibSortBy, ibLawSpec, ibSearch;

    private MyInfobar ibSortByDistance, ibSortByHot, ibSortByOrder, ibSortByAttention;

    private LawyerListViewFragment lawyerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fragment_lawyer_list);

        initView();
        // Only the 今日公益 type loads the speciality table and preselects the hot sort here.
        if (type == EType.今日公益) {
            updateView();
        }
    }

    void initView() {
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);
        // The title shows the enum constant's name.
        titlebar.setText(type.toString());

        slidePanel = (MySlidePanelLayout) findViewById(R.id.slidePanel);
        // The three panels are looked up through the slide panel's findViewById2, and the
        // speciality table through its scroll view.
        llSlideSortBy = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSortBy);
        llSlideSearch = (LinearLayout) slidePanel.findViewById2(R.id.llSlideSearch);
        svSlideLawSpec = (ScrollView) slidePanel.findViewById2(R.id.svSlideLawSpec);
        tblLawSpec = (TableLayout) svSlideLawSpec.findViewById(R.id.tblLawSpeciality);

        searchBar = (MySearchBar) llSlideSearch.findViewById(R.id.searchBar);
        searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {
            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearch(String keyword) {
                // A search reaches the fragment only while the search panel is shown.
                if (slidePanel.isShow(llSlideSearch)) {
                    lawyerList.search(keyword);
                }
            }
        });

        // The fragment starts with 热度 order and speciality 0, the same value the all button sends.
        lawyerList = new LawyerListViewFragment(LawyerListViewFragment.EType.热度, type == EType.今日公益, 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.lawyerList, lawyerList).commit();

        mToolbar = (MyToolbar) findViewById(R.id.toolbar);
        mToolbar.setOnToolbarItemSelectedListener(this);

        btnLawSpecAll = (Button) findViewById(R.id.btnLawSpecAll);
        btnLawSpecAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The all button resets the speciality label to 法务专长, sends 0 to the fragment and
                // closes the panel.
                ibLawSpec.setText("法务专长");
                lawyerList.updateLawSpec(0);
                slidePanel.hide(svSlideLawSpec);
            }
        });

        ibSortBy = (MyImageButton) findViewById(R.id.ibSortBy);
        ibLawSpec = (MyImageButton) findViewById(R.id.ibLawSpec);
        ibSearch = (MyImageButton) findViewById(R.id.ibSearch);

        ibSortByDistance = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByDistance);
        ibSortByHot = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByHot);
        ibSortByOrder = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByOrder);
        ibSortByAttention = (MyInfobar) llSlideSortBy.findViewById(R.id.ibSortByAttention);

        ibSortByDistance.setOnClickListener(this);
        ibSortByHot.setOnClickListener(this);
        ibSortByOrder.setOnClickListener(this);
        ibSortByAttention.setOnClickListener(this);
    }

    void updateView() {
        loadLawSpec();
        // Runs after loadLawSpec, so the panel is measured with the filled table.
        slidePanel.measuredHeight(svSlideLawSpec);
        selectSortBy(ibSortByHot);
    }

    @Override
    public void onToolbarItemSelected(MyImageButton btn, int idx) {
        // Each toolbar button toggles its own panel; any other button does nothing.
        if (btn == ibSortBy) {
            slidePanel.toggle(llSlideSortBy);
        } else if (btn == ibLawSpec) {
            slidePanel.toggle(svSlideLawSpec);
        } else if (btn == ibSearch) {
            slidePanel.toggle(llSlideSearch);
        }
    }

    private void loadLawSpec() {
        tblLawSpec.removeAllViews();
        TableRow tr = null;
        int rowBgRes = 0;
        int index = 0;
        int dp10 = CommonHelper.DPToPix(this, 10);
        for (final LawSpec item : LawSpecDbHelper.getList(LawSpec.ELawSpecType.法务专长)) {
            if (index % 2 == 0) {
                tr = new TableRow(this);
                tr.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                int rowCount = tblLawSpec.getChildCount() + 1;
                if (rowCount % 4 == 1 || rowCount % 4 == 3) {
                    rowBgRes = R.drawable.home_feature_row_bg1;
                } else {
                    rowBgRes = R.drawable.home_feature_row_bg2;
                }
                tblLawSpec.addView(tr);
            }

            final MyInfobar infobar = new MyInfobar(this);
            infobar.setShowMore(false);
            infobar.setText(item.Name);
            infobar.setTitleImage(R.drawable.base_feature_big1);
            infobar.setPadding(0, 0, 0, 0);
            infobar.setTag(item);

            // A tap clears the selection on every cell, selects the tapped one, copies its name
            // onto the speciality button, filters the fragment by the item's ID and closes the
            // panel.
            infobar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (MyInfobar infobar : lawSpecItems) {
                        infobar.setSelected(false);
                    }
                    ibLawSpec.setText(item.Name);
                    ((MyInfobar) view).setSelected(true);

                    lawyerList.updateLawSpec(item.ID);
                    slidePanel.hide(svSlideLawSpec);
                }
            });

            lawSpecItems.add(infobar);

            if (!"".equals(item.Icon)) {
                RemoteFileHelper.loadImage(item.Icon, new RemoteFileHelper.IImageDownloadListener() {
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
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
            // Unlike the picker screen, the bottom margin is also -10dp, and the selected
            // background is given the same row drawable as the normal one.
            lp.setMargins(0, -dp10, -dp10 * 2, -dp10);
            infobar.setLayoutParams(lp);
            infobar.setBackgroundResource(rowBgRes);
            infobar.setSelectedBackgroundResource(rowBgRes);
            tr.addView(infobar);
            index++;
        }

        // Move the "all" button into its own row at the end of the table
        btnLawSpecAll.setVisibility(View.VISIBLE);
        ((ViewGroup) btnLawSpecAll.getParent()).removeView(btnLawSpecAll);
        // The button gets a 50dp height, a 10dp top margin and weight 1, so it spans its own row
        // below every speciality row.
        TableRow tr1 = new TableRow(this);
        tr1.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, CommonHelper.DPToPix(this, 50), 1.0F);
        lp.setMargins(0, dp10, 0, 0);
        btnLawSpecAll.setLayoutParams(lp);
        tr1.addView(btnLawSpecAll);

        tblLawSpec.addView(tr1);
    }

    /**
     * Exactly one of the four sort options ends up selected; its title becomes the sort button's
     * label and the sort panel closes.
     */
    void selectSortBy(MyInfobar infobar) {
        ibSortByHot.setSelected(false);
        ibSortByDistance.setSelected(false);
        ibSortByOrder.setSelected(false);
        ibSortByAttention.setSelected(false);
        infobar.setSelected(true);
        ibSortBy.setText(infobar.getTitle());

        slidePanel.hide(llSlideSortBy);
    }

    public void goToSortByHot() {
        // Polls every 100 ms until the speciality table exists. loopCount climbs from 0 to 31, so
        // at most 31 retries (about 3.1 s) are made before it stops without notice. The count is
        // shared and never reset, so later calls get only whatever budget is left.
        if (loopCount <= 30) {
            if (lawSpecItems.size() > 0) {
                ibSearch.setSelected(false);
                ibSortBy.setSelected(true);
                ibLawSpec.setSelected(false);
                // performClick goes through onClick, which selects the hot option and calls
                // updateType with 热度.
                ibSortByHot.performClick();
            } else {
                loopCount++;
                // new Handler() binds to the calling thread's looper, so the retry runs on that
                // same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToSortByHot();
                    }
                }, 100);
            }
        }
    }

    public void goToSearchLawyerLawspec(final LawSpec lawSpec) {
        if (loopCount <= 30) {
            if (lawSpecItems.size() > 0) {
                ibSearch.setSelected(false);
                ibSortBy.setSelected(false);
                ibLawSpec.setSelected(true);
                for (MyInfobar infobar : lawSpecItems) {
                    // Cells are matched by display name, since loadLawSpec sets each cell's text
                    // to item.Name. Every matching cell is clicked, so with duplicate names the
                    // last click decides.
                    if (infobar.getText().equals(lawSpec.Name)) {
                        infobar.performClick();
                    }
                }
            } else {
                loopCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToSearchLawyerLawspec(lawSpec);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each sort cell maps to a fragment order: distance to 距离, hot to 热度, order to 成交量 and
        // attention to 关注数.
        switch (view.getId()) {
            case R.id.ibSortByHot:
                selectSortBy(ibSortByHot);
                lawyerList.updateType(LawyerListViewFragment.EType.热度);
                break;
            case R.id.ibSortByDistance:
                selectSortBy(ibSortByDistance);
                lawyerList.updateType(LawyerListViewFragment.EType.距离);
                break;
            case R.id.ibSortByOrder:
                selectSortBy(ibSortByOrder);
                lawyerList.updateType(LawyerListViewFragment.EType.成交量);
                break;
            case R.id.ibSortByAttention:
                selectSortBy(ibSortByAttention);
                lawyerList.updateType(LawyerListViewFragment.EType.关注数);
                break;
        }
    }
}
