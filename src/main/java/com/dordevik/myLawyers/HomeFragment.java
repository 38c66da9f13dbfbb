/*
 * Runs the home screen: it shows the current city, a banner carousel, a list of recommended
 * lawyers, a prize-quiz title with a countdown, and entry panels that require login. initView
 * binds the views, installs a list adapter over the shared dataItems field, registers for the 调试模式
 * and 广告 events and starts the lawyer and quiz loads. Picking a city goes through AreaActivity;
 * onActivityResult saves the new area to ConfigDbHelper and raises events that, among other
 * things, reload this screen's banner. showTime reschedules itself once a second, recomputing the
 * countdown from the last loaded quiz.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyImageCycleView;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.db.ImageAdDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Area;
import com.dordevik.model.ImageAd;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.dordevik.model.PrizeQuiz;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements MyFragmentPager.FragmentFragment, android.view.View.OnClickListener, DataUpdateEventHelper.IDataEventListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the city picker; onActivityResult only acts on results carrying it.
     */
    public static final int USER_AREA = 0;

    private LinearLayout llCity;
    private TextView tvCity;

    private LinearLayout llAdLawyer;

    private  RelativeLayout rlGuess;

    private RelativeLayout rlIssue;

    private LinearLayout llEmploy;

    private LinearLayout llSOS;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listView;

    private ScrollView scrollView;

    private BaseAdapter dataAdapter;

    private List<Lawyer> dataItems = new ArrayList<>();

    private ImageView imgMore;
    private RelativeLayout llTitlebarPanel;


    private MyImageCycleView imageCycleView;

    private TextView txtPrizeQuizTitle;

    /**
     * Set by the PrizeQuiz/Top response and read by each showTime tick; while it is null the
     * countdown shows zeros.
     */
    private PrizeQuiz LastPrizeQuiz;

    private TextView tvTimeSecond; // 秒

    private TextView tvTimeHour; // 时

    private TextView tvTimeMinute; // 分

    /**
     * Marker value compared as the literal 1 in onClick's default branch.
     */
    class EventType {
        public final static int 好律师 = 1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        imgMore= (ImageView) getView().findViewById(R.id.imgMore);
        llTitlebarPanel  = (RelativeLayout) getView().findViewById(R.id.llTitlebarPanel);
        llCity = (LinearLayout) getView().findViewById(R.id.llCity);
        llCity.setOnClickListener(this);
        llAdLawyer = (LinearLayout) getView().findViewById(R.id.llAdLawyer);
        llAdLawyer.setOnClickListener(this);
        rlGuess=(RelativeLayout) getView().findViewById(R.id.rlGuess);
        rlGuess.setOnClickListener(this);
        rlIssue = (RelativeLayout) getView().findViewById(R.id.rlIssue);
        rlIssue.setOnClickListener(this);
        llEmploy = (LinearLayout) getView().findViewById(R.id.llEmploy);
        llEmploy.setOnClickListener(this);
        llSOS = (LinearLayout) getView().findViewById(R.id.llSOS);
        llSOS.setOnClickListener(this);
        tvCity = (TextView) getView().findViewById(R.id.tvCity);
        tvTimeSecond = (TextView) getView().findViewById(R.id.tvTimeSecond);
        tvTimeHour = (TextView) getView().findViewById(R.id.tvTimeHour);
        tvTimeMinute = (TextView) getView().findViewById(R.id.tvTimeMinute);
        txtPrizeQuizTitle = (TextView) getView().findViewById(R.id.txtPrizeQuizTitle);
        txtPrizeQuizTitle.setText("");
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        listView = (ListView) getView().findViewById(R.id.listView);
        // The adapter reads the dataItems field on every call, so loadAdLawyer can swap in a new
        // list object and it is picked up after notifyDataSetChanged.
        dataAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dataItems.size();
            }

            @Override
            public Object getItem(int i) {
                return dataItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public boolean isEnabled(int position) {
                return super.isEnabled(position);
            }

            @Override
            public View getView(int rowIndex, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // Logs each call made without a recycled row.
                    Log.d("listview1", "getView: null");
                }
                // Rendering is delegated to LawyerListViewFragment.RenderLawyerView, which is
                // given the recycled view and a callback that inflates the simple item layout.
                View view1 = LawyerListViewFragment.RenderLawyerView(dataItems.get(rowIndex), getActivity(), view, new MyViewHelper.ViewInflateRunnable() {
                    @Override
                    public View inflate() {
                        return View.inflate(getActivity(), R.layout.activity_lawyer_list_view_item_simple, null);
                    }
                });
                // The point label is hidden on every call, including rows built from a recycled
                // view.
                view1.findViewById(R.id.txtLawyerPoint).setVisibility(View.GONE);
                return view1;
            }
        };
        listView.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the Lawyer object at the clicked position to LawyerActivity.
                AppHelper.startActivity(getActivity(), LawyerActivity.class, dataItems.get(i));
            }
        });
        imageCycleView = (MyImageCycleView) getView().findViewById(R.id.imageCycleView);
        // Shows the bundled home_banner drawable until a 广告 event swaps in the banner ads stored
        // for the current area.
        imageCycleView.setImageResources(R.drawable.home_banner);
        imgMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MyMenuPopupWindow popupWindow=new MyMenuPopupWindow(getActivity());
                popupWindow.showPopupWindow(imgMore);
            }
        });
        // These subscriptions are removed in onDestroy; onDataUpdate handles both events.
        DataUpdateEventHelper.addListener(EDataEvent.调试模式, this);
        DataUpdateEventHelper.addListener(EDataEvent.广告, this);
        loadArea();
        loadAdLawyer();
        // Resets the scroll to the top after two seconds, since list items loaded later can change
        // the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 2000);

        //获取最新的一个猜出奖趣味问答
        JsonHelper.load("/site/PrizeQuiz/Top", new TypeToken<JsonResult<PrizeQuiz>>() {
        }.getType(), new JsonHandler<PrizeQuiz>() {
            @Override
            public void onSuccess() {
                // Stores the quiz for showTime to read and starts the countdown loop only after a
                // quiz has arrived.
                LastPrizeQuiz = JsonResult.Data;
                txtPrizeQuizTitle.setText(LastPrizeQuiz.Title);
                showTime();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
                // Recolours the title panel for the current run mode.
                llTitlebarPanel.setBackgroundResource(EnvironmentHelper.getRunModeColor());
                break;
            }
            case 广告: {
                // Loads the 'App首页头部' banner ads saved for the area currently in ConfigDbHelper;
                // onActivityResult saves the new area before raising this event, so the new area's
                // ads are used.
                imageCycleView.setImageResources(ImageAdDbHelper.get(ImageAd.EAdType.App首页头部, ConfigDbHelper.getAreaID()));
                break;
            }
        }
    }

    private void loadAdLawyer() {
        String url = "/V2/Ad/HomeTopLawyer";
        JsonHelper.load(url, new TypeToken<JsonResult<List<Lawyer>>>() {
        }.getType(), new JsonHandler<List<Lawyer>>() {
            @Override
            public void onSuccess() {
                // Replaces the list reference instead of filling the old list; the adapter sees it
                // because it reads the field each time.
                dataItems = JsonResult.Data;
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    void showTime() {
        // Posts on the main-thread Handler every second; each tick calls showTime again, so the
        // loop keeps running for the fragment's lifetime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long hour=0;
                long minute=0;
                long second=0;
                if (LastPrizeQuiz != null) {
                    Date now = new Date();
                    // The deadline is EndDate plus one day plus 100 ms; for example, with EndDate
                    // at 10:00 and now at 09:00 the same day, remain is 25 hours and 100 ms.
                    long endTime = LastPrizeQuiz.EndDate.getTime() + 100 + (24 * 60 * 60 * 1000);
                    long remain = endTime - now.getTime();
                    if (remain <= 0) {
                        remain = 0;
                    }
                    // Whole seconds, so the extra 100 ms is dropped; remain 3725 gives hour 1,
                    // minute (3725 - 3600) / 60 = 2 and second 3725 - 3600 - 120 = 5.
                    remain = remain / 1000;
                    hour = (remain / 60 / 60);
                    minute = (remain - (hour * 60 * 60)) / 60;
                    second = (remain - (hour * 60 * 60) - (minute * 60));
                    // Keeps hours to two digits; a deadline 120 hours away shows 99. A remaining
                    // time below zero was already clamped to 0, so it shows 00:00:00.
                    if (hour > 99) {
                        hour = 99;
                    }
                    if (minute <= 0) {
                        minute = 0;
                    }
                    if (second <= 0) {
                        second = 0;
                    }
                }
                // %02d pads to two digits, so 5 seconds shows as 05.
                tvTimeHour.setText(String.format("%02d", hour));
                tvTimeSecond.setText(String.format("%02d", second));
                tvTimeMinute.setText(String.format("%02d", minute));
                showTime();
            }
        }, 1000);
    }

    private void loadArea() {
        tvCity.setText(ConfigDbHelper.getAreaName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSOS: {
                // Hands off to MainActivity's singleton to switch to lawyer search instead of
                // starting a new activity.
                MainActivity.getInstance().goToSearchLawyer();
                break;
            }
            case R.id.llEmploy: {
                // Runs the action only after SessionHelper.login succeeds for a 客户 account; the
                // message is passed along for the case where the signed-in identity doesn't match.
                SessionHelper.login(
                        UnityUser.EUnityType.客户,
                        "您的身份是律师，不能发布请律师需求",
                        new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.startActivity(getActivity(), DemandCreateActivity.class);
                            }
                        }
                );
                break;
            }
            case R.id.llCity: {
                Area area = new Area();
                // Sends the current area id to AreaActivity as a Serializable under "Model" inside
                // a Bundle under "value"; the chosen area comes back in onActivityResult under
                // USER_AREA.
                area.ID = ConfigDbHelper.getAreaID();
                Intent intent = new Intent(getActivity(), AreaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Model", area);
                intent.putExtra("value", bundle);
                startActivityForResult(intent, USER_AREA);
                break;
            }
            case R.id.rlGuess:
                SessionHelper.login(new Runnable() {
                    @Override
                    public void run() {
                        // Built inside the login callback, where SessionHelper.ActiveUser is
                        // signed in; the URL is the server resource base followed by the PrizeQuiz
                        // path, a mobile flag and the session token.
                        String url = String.format("%sPrizeQuiz?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID);
                        CommonHelper.openUrl(url);
                    }
                });
                break;
            case R.id.rlIssue: {
                SessionHelper.login(
                        UnityUser.EUnityType.客户,
                        "您的身份是律师，不能提问",
                        new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.startActivity(getActivity(), IssueCreateActivity.class);
                            }
                        }
                );
                break;
            }

            case R.id.llAdLawyer: {
                AppHelper.startActivity(
                        getActivity(),
                        LawyerAdListActivity.class
                );
                break;
            }


            default: {
                // Same fallback as the help screen: a view tagged with tag_event 1 carries a LawAd
                // as its plain tag, and clicking it opens that lawyer by LawyerID.
                Object tag = v.getTag(R.id.tag_event);
                if (tag == null)
                    return;
                int eventID = Integer.parseInt(tag.toString());
                switch (eventID) {
                    case 1: {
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
        // Only the lawyer list is reloaded; the spinner stops after a fixed two seconds, whatever
        // the state of the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other request codes are ignored, leaving the saved area unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == USER_AREA) {
                Area area = (Area) AppHelper.getModel(data);
                // Saves the area before raising events, so listeners that read ConfigDbHelper,
                // including this fragment's own 广告 handler, see the new id and name.
                ConfigDbHelper.setAreaID(area.ID);
                ConfigDbHelper.setAreaName(area.Name);
                loadArea();
                // 地区选择 carries the chosen Area as its tag; 广告 has no tag and makes listeners such
                // as onDataUpdate reload their ads.
                DataUpdateEventHelper.raise(EDataEvent.地区选择, area);
                DataUpdateEventHelper.raise(EDataEvent.广告);
            }
        }
    }
}
