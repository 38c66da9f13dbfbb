/*
 * Runs a help screen that shows a row of recommended lawyers loaded from the server and a set of
 * shortcut panels that open other activities. Once the activity exists, initView binds the views,
 * routes every click to onClick, subscribes to the 调试模式 and 广告 events and starts the first lawyer
 * load. loadAdLawyer rebuilds the row of LawyerPhoto views on each successful response, and
 * pull-to-refresh calls it again. The event subscriptions made in initView are removed in
 * onDestroy.
 */
package com.dordevik.myLawyers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment implements MyFragmentPager.FragmentFragment, android.view.View.OnClickListener, DataUpdateEventHelper.IDataEventListener, SwipeRefreshLayout.OnRefreshListener {

    private MyTitlebar titlebar;

    private LinearLayout llLawyerAd;

    private ImageView ivAd;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listView;

    private ScrollView scrollView;

    private BaseAdapter dataAdapter;

    private List<Lawyer> dataItems = new ArrayList<>();

    /**
     * Marker value stored under R.id.tag_event on each lawyer photo, so onClick's default branch
     * can tell those views apart from the fixed panels; that branch matches the literal 1.
     */
    class EventType {
        public final static int 好律师 = 1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView; by now getView() returns the
        // layout inflated above, so every findViewById in initView has a root to search.
        initView();
    }

    private void initView() {
        titlebar = (MyTitlebar) getView().findViewById(R.id.titlebar);
        llLawyerAd = (LinearLayout) getView().findViewById(R.id.llLawyerAd);
        llLawyerAd.setOnClickListener(this);
        getView().findViewById(R.id.llSOS).setOnClickListener(this);
        getView().findViewById(R.id.llIssue).setOnClickListener(this);
        getView().findViewById(R.id.llEmploy).setOnClickListener(this);
        getView().findViewById(R.id.llDocument).setOnClickListener(this);
        ivAd = (ImageView) getView().findViewById(R.id.ivAd);
        ivAd.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        // Pairs with the removeListener calls in onDestroy; of the two events, onDataUpdate acts
        // only on 调试模式.
        DataUpdateEventHelper.addListener(EDataEvent.调试模式, this);
        DataUpdateEventHelper.addListener(EDataEvent.广告, this);
        loadAdLawyer();
        // Scrolls back to the top one second later, after the first layout pass and any content
        // added since, so the screen opens at its top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same two events added in initView, so the helper stops calling back into
        // this destroyed fragment.
        DataUpdateEventHelper.removeListener(EDataEvent.调试模式, this);
        DataUpdateEventHelper.removeListener(EDataEvent.广告, this);
    }

    @Override
    public void onPageSelected(MyFragmentPager ViewPager, boolean first) {

    }

    @Override
    public void onDataUpdate(EDataEvent type, Object tag) {
        switch (type) {
            case 调试模式: {
                // Recolours the title bar with the colour that EnvironmentHelper returns for the
                // current run mode.
                titlebar.setBackgroundResource(EnvironmentHelper.getRunModeColor());
                break;
            }
        }
    }

    private void loadAdLawyer() {
        // Asynchronous request; the Gson TypeToken describes the JsonResult wrapping a List of
        // LawAd, and only the success callback is handled here.
        JsonHelper.load("/v1/Ad/TopLawyer", new TypeToken<JsonResult<List<LawAd>>>() {
        }.getType(), new JsonHandler<List<LawAd>>() {
            @Override
            public void onSuccess() {
                // Clears old photos first, so a pull-to-refresh replaces the row instead of
                // appending a second copy.
                llLawyerAd.removeAllViews();
                for (LawAd item : JsonResult.Data) {
                    final LawyerPhoto lp = new LawyerPhoto(getActivity());
                    // Width MATCH_PARENT with weight 1 gives every photo an equal share of the
                    // row; with four ads, each takes a quarter.
                    lp.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                    // The plain tag holds the LawAd itself and tag_event holds the marker; onClick
                    // reads both, the marker to pick the branch and the LawAd for its LawyerID.
                    lp.setTag(item);
                    lp.setTag(R.id.tag_event, EventType.好律师);
                    lp.setShowPoint(false);
                    // All photos share this fragment as click listener; their ids match none of
                    // the fixed cases, so they reach the default branch.
                    lp.setOnClickListener(HelpFragment.this);
                    lp.setText(item.LawyerName);
                    // The image arrives later; the final lp captured here lets Done set the bitmap
                    // on the right photo even after the loop has moved on.
                    RemoteFileHelper.loadImage(item.LawyerPhoto, new RemoteFileHelper.IImageDownloadListener() {
                        @Override
                        public Bitmap PrepareImage(Bitmap bmp) {
                            // Rounds the downloaded bitmap's corners with radius 10 before it is
                            // displayed.
                            Bitmap b = ImageHelper.getRoundedCornerBitmap(bmp, 10);
                            return b;
                        }

                        @Override
                        public void Done(Bitmap bmp, String fileName) {
                            lp.setImageBitmap(bmp);
                        }
                    });
                    llLawyerAd.addView(lp);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the fixed panels each open their own activity, and anything else
        // falls through to the tag-based default branch.
        switch (v.getId()) {
            case R.id.ivAd: {
                // The ad image opens a web page only when its tag holds a non-empty string, which
                // is used as the page URL.
                if (ivAd.getTag() != null) {
                    String url = ivAd.getTag().toString();
                    if (!CommonHelper.StringIsEmpty(url)) {
                        AppHelper.startActivity(MainActivity.getInstance(), com.dordevik.activity.MyWebPageActivity.class, null, url);
                    }
                }
                break;
            }
            case R.id.llSOS: {
                AppHelper.startActivity(getActivity(), MissonCreateActivity.class);
                break;
            }
            case R.id.llIssue: {
                AppHelper.startActivity(
                        getActivity(),
                        LawyerListActivity.class
                );
                break;
            }
            case R.id.llEmploy: {
                AppHelper.startActivity(getActivity(), EmployLawyerCreateActivity.class);
                break;
            }

            case R.id.llDocument: {

                break;
            }

            case R.id.llLawyerAd: {
                AppHelper.startActivity(
                        getActivity(),
                        LawyerAdListActivity.class
                );
                break;
            }

            default: {
                // Views without a tag_event are ignored; for a lawyer photo the tag is the Integer
                // 1, whose toString "1" parses back to 1.
                Object tag = v.getTag(R.id.tag_event);
                if (tag == null)
                    return;
                int eventID = Integer.parseInt(tag.toString());
                switch (eventID) {
                    case 1: {
                        // Casts the plain tag set in loadAdLawyer back to LawAd and opens the
                        // lawyer page by that ad's LawyerID.
                        LawAd lawAd = (LawAd) v.getTag();
                        AppHelper.startActivity(
                                getActivity(),
                                LawyerActivity.class,
                                lawAd.LawyerID
                        );
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onRefresh() {
        loadAdLawyer();
        // The refresh spinner is cleared after a fixed two seconds, not when the load finishes; a
        // slow response can still replace the row after the spinner is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }
}
