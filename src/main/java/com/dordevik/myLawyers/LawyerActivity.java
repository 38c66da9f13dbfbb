/*
 * Shows one lawyer's detail page. initView binds the views and requests the lawyer's detail from
 * the server, and updateView runs only when that request succeeds. updateView fills the header,
 * builds the knowledge, issue and article list adapters and starts their loaders, along with loads
 * for the consultation and phone time slots, the public-service days and, for a logged-in user,
 * the attention state. The lawyer field and the three data lists are the state these steps share:
 * each loader reads lawyer.ID, and each list callback notifies its adapter, so updateView must
 * create the adapters before starting their loads. onClick routes taps to the attention toggle,
 * sharing, the office page, order creation and the full list screens.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevik.activity.MyCollapsePanel;
import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.activity.MyProgressPanel;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.NavigateItem;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ShareHelper;
import com.dordevik.model.CWWorkDay;
import com.dordevik.model.FavoriteResult;
import com.dordevik.model.Issue;
import com.dordevik.model.Knowledge;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.News;
import com.dordevik.model.Order;
import com.dordevik.model.UnityUser;
import com.dordevik.model.WorkTime;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LawyerActivity extends Activity implements View.OnClickListener {
    private MyTitlebar titlebar;
    private LinearLayout llFavorite;
    private LinearLayout llShare;
    private LinearLayout llConsultTime;
    private LinearLayout llPhoneTime;
    private ListView lvKnowledge;
    private ListView lvIssue;
    private ListView lvArticle;
    private MyFlowLayout flCommonweal;
    private ScrollView svContent;
    private MyProgressPanel progressPanel;
    private TextView txtIntroduction;
    private MyCollapsePanel cpConsult;
    private MyCollapsePanel cpPhone;
    private MyCollapsePanel cpKnowledge;
    private MyCollapsePanel cpIssue;
    private MyCollapsePanel cpArticle;
    private MyCollapsePanel cpCommonweal;
    private MyCollapsePanel cpIntroduction;
    private TextView tvFavorite;
    private TextView txtOfficeName;
    private LinearLayout llOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, because window features cannot be added once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer);

        initView();
    }

    /**
     * Null until initView finds a passed model or the detail request succeeds; the server's copy
     * then replaces it, and updateView and every loader read it.
     */
    private Lawyer lawyer;

    void initView() {
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);

        llFavorite = (LinearLayout) findViewById(R.id.llFavorite);
        llShare = (LinearLayout) findViewById(R.id.llShare);

        llConsultTime = (LinearLayout) findViewById(R.id.llConsultTime);
        llPhoneTime = (LinearLayout) findViewById(R.id.llPhoneTime);

        lvKnowledge = (ListView) findViewById(R.id.lvKnowledge);
        lvIssue = (ListView) findViewById(R.id.lvIssue);
        lvArticle = (ListView) findViewById(R.id.lvArticle);
        flCommonweal = (MyFlowLayout) findViewById(R.id.flCommonweal);

        svContent = (ScrollView) findViewById(R.id.svContent);
        progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
        txtIntroduction = (TextView) findViewById(R.id.txtIntroduction);

        cpConsult = (MyCollapsePanel) findViewById(R.id.cpConsult);
        cpPhone = (MyCollapsePanel) findViewById(R.id.cpPhone);
        cpKnowledge = (MyCollapsePanel) findViewById(R.id.cpKnowledge);
        cpIssue = (MyCollapsePanel) findViewById(R.id.cpIssue);
        cpArticle = (MyCollapsePanel) findViewById(R.id.cpArticle);
        cpCommonweal = (MyCollapsePanel) findViewById(R.id.cpCommonweal);
        cpIntroduction = (MyCollapsePanel) findViewById(R.id.cpIntroduction);

        tvFavorite = (TextView) findViewById(R.id.tvFavorite);

        llOffice = (LinearLayout) findViewById(R.id.llOffice);
        llOffice.setOnClickListener(this);
        txtOfficeName = (TextView) findViewById(R.id.txtOfficeName);

        // Only these five panels, the office row and the two action rows route to onClick; the
        // introduction and public-service panels get no click handling here.
        cpConsult.setOnClickListener(this);
        cpPhone.setOnClickListener(this);
        cpIssue.setOnClickListener(this);
        cpKnowledge.setOnClickListener(this);
        cpArticle.setOnClickListener(this);

        llFavorite.setOnClickListener(this);
        llShare.setOnClickListener(this);

        titlebar = (MyTitlebar) findViewById(R.id.titlebar);

        // A model handed over by the starting activity supplies only the ID: both branches reload
        // the detail, so the page shows what the server returns.
        lawyer = (Lawyer) AppHelper.getModel(this);
        if (lawyer == null) {
            Message msg = AppHelper.getMessage(this);
            // Without a model, the ID comes from the message's TagInt; for example, TagInt 12
            // gives /V1/Lawyer/Detail/12.
            String url = String.format("/V1/Lawyer/Detail/%d", msg.TagInt);

            JsonHelper.load(url, new TypeToken<JsonResult<Lawyer>>() {
            }.getType(), new JsonHandler<Lawyer>() {

                @Override
                public void onSuccess() {
                    // updateView runs only from this callback, so none of the list loads start
                    // before the detail arrives.
                    lawyer = (Lawyer) JsonResult.Data;
                    updateView();
                }
            });
        } else {
            String url = String.format("/V1/Lawyer/Detail/%d", lawyer.ID);

            JsonHelper.load(url, new TypeToken<JsonResult<Lawyer>>() {
            }.getType(), new JsonHandler<Lawyer>() {

                @Override
                public void onSuccess() {
                    lawyer = (Lawyer) JsonResult.Data;
                    updateView();
                }
            });
        }

    }

    void updateView() {
        // Stops the loading panel now that the detail has arrived.
        progressPanel.stop();

        // Adds the 律师 suffix only when the name does not already end with it, so a name ending in
        // 律师 is not doubled in the title.
        if (lawyer.Name.endsWith("律师"))
            titlebar.setText(lawyer.Name);
        else
            titlebar.setText(lawyer.Name + "律师");
        txtOfficeName.setText(lawyer.LawOffice);

        // The inflate callback returns the row already in this layout, so the lawyer summary is
        // rendered into R.id.lawyerItem instead of into a newly inflated view.
        LawyerListViewFragment.RenderLawyerView(lawyer, this, null,
                new MyViewHelper.ViewInflateRunnable() {

                    @Override
                    public View inflate() {

                        return findViewById(R.id.lawyerItem);
                    }
                });

        // 设置知识堂
        kbAdapter = new BaseAdapter() {

            // Each of the three adapters reads its list directly, so its count is zero until the
            // matching loader appends items and calls notifyDataSetChanged.
            @Override
            public int getCount() {
                return kbDataItems.size();
            }

            @Override
            public Object getItem(int position) {
                return kbDataItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row IDs are plain positions, not server IDs.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                try {
                    Holder hold;
                    // A recycled row already carries its Holder in the tag, so only new rows are
                    // inflated and searched; both branches leave hold pointing at this row's two
                    // TextViews.
                    if (view == null) {
                        hold = new Holder();

                        view = View
                                .inflate(
                                        LawyerActivity.this,
                                        R.layout.activity_lawyer_panel_item,
                                        null);

                        hold.txtTitle = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTitle);
                        hold.txtTime = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTime);

                        view.setTag(hold);
                    } else
                        hold = (Holder) view.getTag();

                    Knowledge knowledge = kbDataItems.get(position);
                    hold.txtTitle.setText(knowledge.Title);

                    // A new formatter for each row shows the time as year-month-day only, dropping
                    // the time of day.
                    hold.txtTime.setText((new SimpleDateFormat("yyyy-MM-dd"))
                            .format(knowledge.Time));

                } catch (Exception ex) {
                    // An error while binding a row is reported through AppHelper.handleError
                    // rather than thrown, and the view is still returned to the list.
                    AppHelper.handleError(ex.toString());
                }

                return view;
            }
        };

        lvKnowledge.setAdapter(kbAdapter);
        lvKnowledge
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                            View view, int dataIndex, long id) {

                        // The viewer gets a bare item with no navigation bar and no previous or
                        // next links, so it shows only the tapped entry.
                        final NavigateItem navigateItem = new NavigateItem();

                        navigateItem.hasNaviBar = false;
                        navigateItem.hasNext = false;
                        navigateItem.hasPrev = false;

                        navigateItem.item = kbDataItems.get(dataIndex);

                        // The start of the viewer is wrapped in a Runnable handed to
                        // SessionHelper.login rather than run directly; navigateItem is filled
                        // before that call, so it holds the tapped entry.
                        SessionHelper.login(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.startActivity(LawyerActivity.this,
                                        KnowledgeViewActivity.class,
                                        navigateItem);
                            }
                        });
                    }
                });

        // Started only after kbAdapter is assigned, because its success callback calls
        // notifyDataSetChanged on it.
        loadKbItems();

        issueAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return issueDataItems.size();
            }

            @Override
            public Object getItem(int position) {
                return issueDataItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                try {
                    Holder hold;
                    if (view == null) {
                        hold = new Holder();

                        view = View
                                .inflate(
                                        LawyerActivity.this,
                                        R.layout.activity_lawyer_panel_item,
                                        null);

                        hold.txtTitle = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTitle);
                        hold.txtTime = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTime);

                        view.setTag(hold);
                    } else
                        hold = (Holder) view.getTag();

                    Issue issue = issueDataItems.get(position);
                    hold.txtTitle.setText(issue.Title);

                    hold.txtTime.setText((new SimpleDateFormat("yyyy-MM-dd"))
                            .format(issue.Time));

                } catch (Exception ex) {
                    AppHelper.handleError(ex.toString());
                }

                return view;
            }
        };

        lvIssue.setAdapter(issueAdapter);
        lvIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int dataIndex, long id) {
                // The issue itself is passed to the viewer, not wrapped in a NavigateItem as
                // knowledge entries are.
                final Issue issue = issueDataItems.get(dataIndex);

                SessionHelper.login(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.startActivity(LawyerActivity.this,
                                IssueViewActivity.class, issue);
                    }
                });
            }
        });

        articleAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return articleDataItems.size();
            }

            @Override
            public Object getItem(int position) {
                return articleDataItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                try {
                    Holder hold;
                    if (view == null) {
                        hold = new Holder();

                        view = View
                                .inflate(
                                        LawyerActivity.this,
                                        R.layout.activity_lawyer_panel_item,
                                        null);

                        hold.txtTitle = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTitle);
                        hold.txtTime = (TextView) view
                                .findViewById(R.id.txtLawyerPanelItemTime);

                        view.setTag(hold);
                    } else
                        hold = (Holder) view.getTag();

                    News issue = articleDataItems.get(position);
                    hold.txtTitle.setText(issue.Title);

                    hold.txtTime.setText((new SimpleDateFormat("yyyy-MM-dd"))
                            .format(issue.Time));

                } catch (Exception ex) {
                    AppHelper.handleError(ex.toString());
                }

                return view;
            }
        };

        lvArticle.setAdapter(articleAdapter);
        lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int dataIndex, long id) {
                // Article taps open a server page instead of an activity. The link is built from
                // the server resource URL and the article ID, with the active user's TokenID as
                // the token when logged in and an empty token otherwise; no login step runs first.
                News issue = articleDataItems.get(dataIndex);

                CommonHelper.openUrl(String.format(
                        "%sSNStreatise/OfficeSNS_%d_1_1.html"
                                + "?mobile=true&token=%s",
                        EnvironmentHelper.getServerResUrl(), issue.ID,
                        SessionHelper.isLogin() ? SessionHelper.ActiveUser.TokenID
                                : ""));

            }
        });

        // These loads start after all three adapters exist; loadArticle in particular needs
        // articleAdapter, which is assigned above.
        loadIssueItems();

        loadCommonweal();

        loadArticle();

        // loadTimes only appends buttons, so each panel is emptied first to keep one set of slots
        // per load.
        llConsultTime.removeAllViews();
        loadTimes(llConsultTime, Order.EType.在线咨询);

        llPhoneTime.removeAllViews();
        loadTimes(llPhoneTime, Order.EType.电话预约);

        txtIntroduction.setText(lawyer.Introduction);
        cpIntroduction.updateHeight(100);

        // The attention state is checked only for a logged-in user, whose ID goes into the query;
        // otherwise the favorite label keeps its layout text.
        if (SessionHelper.isLogin()) {

            String url = String.format(
                    "/V1/Lawyer/GetHasAttention?lawyerID=%d&unityUserID=%s",
                    lawyer.ID, SessionHelper.ActiveUser.ID);

            JsonHelper.load(url, new TypeToken<JsonResult<Boolean>>() {
            }.getType(), new JsonHandler<Boolean>() {

                @Override
                public void onSuccess() {
                    updateFavorite((Boolean) JsonResult.Data);
                }
            });

        }

        // The scroll back to the top is posted 100 ms later so that it runs after the pass that
        // filled the views above; list results that arrive after that do not cause another reset.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                svContent.scrollTo(0, 0);
            }
        }, 100);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.llFavorite:
            // 关注或取消关注

            SessionHelper.login(UnityUser.EUnityType.客户, new Runnable() {

                @Override
                public void run() {
                    // Runs only inside SessionHelper.login with the 客户 user type. The same request
                    // toggles the attention, and the server's Result gives the new state: true
                    // means now followed, and false means just unfollowed.
                    String url = String.format("/V1/Lawyer/Attention?lawyerID=%d",
                            lawyer.ID);
                    JsonHelper.load(url, new TypeToken<JsonResult<FavoriteResult>>() {
                    }.getType(), new JsonHandler<FavoriteResult>() {

                        @Override
                        public void onSuccess() {
                            if (JsonResult.Data.Result)
                                AppHelper.showInfo(String.format("已关注%s",
                                        titlebar.getText()));
                            else
                                AppHelper.showInfo(String.format("已取消关注%s",
                                        titlebar.getText()));

                            // The label is set from the server's answer rather than flipped
                            // locally, so it follows the server's state.
                            updateFavorite(JsonResult.Data.Result);

                        }
                    });
                }
            });

            break;
        case R.id.llShare:
            // 分享
            if (lawyer == null)
                break;
            // Unlike the title, the share name checks whether 律师 occurs anywhere in the name, not
            // only at its end.
            String name = lawyer.Name
                    + ((lawyer.Name.indexOf("律师") != -1) ? "" : "律师");

            String title = getString(R.string.app_name) + ": " + name;
            String text = String
                    .format("我在%s上看到了%s，%s提供公益服务、在线咨询...",
                            getString(R.string.app_name), name,
                            getString(R.string.app_name));
            String url = String.format("http://www.lawyer-site.example/lawyers/lawyer_%d.html",
                    lawyer.ID);

            ShareHelper.show(this, title, text, url);

            break;

        case R.id.llOffice:

            // Does nothing until the detail has loaded, and only acts when the lawyer has an
            // office ID above zero; the token is the active user's TokenID, or empty when logged
            // out.
            if (lawyer != null && lawyer.OfficeID > 0)
                CommonHelper.openUrl(String.format(
                        "%sOffice/Office_%d?mobile=true&token=%s",
                        EnvironmentHelper.getServerResUrl(),
                        lawyer.OfficeID,
                        SessionHelper.isLogin() ? SessionHelper.ActiveUser.TokenID
                                : ""));
            break;

        case R.id.cpConsult:
        case R.id.cpPhone:
            // Both panels start an order with only its type set, while a time button from
            // loadTimes also fills in the start and end times; lawyer and the order go to
            // OrderCreateActivity in that order.
            Order orderNew = new Order();

            if (view.getId() == R.id.cpConsult)
                orderNew.Type = Order.EType.在线咨询;
            else
                orderNew.Type = Order.EType.电话预约;

            AppHelper.startActivity(this, OrderCreateActivity.class, lawyer,
                    orderNew);
            break;

        case R.id.cpKnowledge:
            AppHelper.startActivity(this, LawyerViewKnowledgeActivity.class,
                    lawyer);
            break;

        case R.id.cpIssue:
            AppHelper.startActivity(this, LawyerViewIssueActivity.class, lawyer);
            break;
        case R.id.cpArticle:
            AppHelper.startActivity(this, LawyerViewArticleActivity.class,
                    lawyer);
            break;
        }

    }

    void loadKbItems() {
        // Items are appended without clearing kbDataItems, so each call adds to whatever is
        // already listed.
        String url = String.format("/V1/Knowledge/GetLawyer/%d", lawyer.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<List<Knowledge>>>() {
        }.getType(), new JsonHandler<List<Knowledge>>() {

            @Override
            public void onSuccess() {
                for (Knowledge info : JsonResult.Data) {
                    kbDataItems.add(info);
                }

                kbAdapter.notifyDataSetChanged();
            }
        });
    }

    void loadIssueItems() {
        // Like loadKbItems, this appends to issueDataItems without clearing it first.
        String url = String.format("/V1/Issue/Lawyer/%d", lawyer.ID);

        JsonHelper.load(url, new TypeToken<JsonResult<List<Issue>>>() {
        }.getType(), new JsonHandler<List<Issue>>() {

            @Override
            public void onSuccess() {
                for (Issue info : JsonResult.Data) {
                    issueDataItems.add(info);
                }

                issueAdapter.notifyDataSetChanged();

            }
        });

    }

    // 咨询时间、电话时间
    void loadTimes(final LinearLayout llPanel, final Order.EType type) {

        // The type is sent as its enum ordinal, so reordering Order.EType's constants changes
        // which slots are requested.
        String url = String.format(
                "/V1/Lawyer/GetTopOrderWorkTime?lawyerID=%d&type=%d", lawyer.ID,
                type.ordinal());
        JsonHelper.load(url, new TypeToken<JsonResult<List<WorkTime>>>() {
        }.getType(), new JsonHandler<List<WorkTime>>() {

            @Override
            public void onSuccess() {
                // Each returned slot becomes a time button appended to llPanel; an empty result
                // adds nothing and leaves the panel as updateView emptied it.
                for (WorkTime wt : JsonResult.Data) {
                    MyExButton timePanel = new MyExButton(LawyerActivity.this,
                            MyExButton.EType.Time);

                    timePanel.setStartTime(wt.StartTime);
                    timePanel.setEndTime(wt.EndTime);

                    llPanel.addView(timePanel);

                    // 单击进入预约页面
                    timePanel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // The slot is read back from the clicked button, so each listener
                            // creates an order with its own button's start and end times.
                            MyExButton timePanel = (MyExButton) view;

                            Order order = new Order();

                            order.Type = type;
                            order.StartTime = timePanel.getStartTime();
                            order.EndTime = timePanel.getEndTime();

                            AppHelper.startActivity(LawyerActivity.this,
                                    OrderCreateActivity.class, lawyer, order);

                        }
                    });

                }
            }
        });
    }

    // 知识、问答、文章
    static class Holder {
        /**
         * Caches a row's two TextViews so that recycled rows skip findViewById; all three adapters
         * share it because they inflate the same row layout.
         */
        TextView txtTitle;
        TextView txtTime;
    }

    /**
     * The lists start empty and are filled only by the loaders' success callbacks, which notify
     * these adapters, so each adapter must be assigned before its loader runs.
     */
    private BaseAdapter kbAdapter;
    private List<Knowledge> kbDataItems = new ArrayList<Knowledge>();

    private BaseAdapter issueAdapter;
    private List<Issue> issueDataItems = new ArrayList<Issue>();

    private BaseAdapter articleAdapter;
    private List<News> articleDataItems = new ArrayList<News>();

    void loadArticle() {
        // Requests the 论著 type by its News.EType ordinal, so the query also depends on that enum's
        // constant order.
        String url = String.format("/Site/SNSTopic/LawyerTop?type=%d&lawyerID=%d",
                News.EType.论著.ordinal(), lawyer.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<List<News>>>() {
        }.getType(), new JsonHandler<List<News>>() {

            @Override
            public void onSuccess() {
                for (News info : JsonResult.Data) {
                    articleDataItems.add(info);
                }

                articleAdapter.notifyDataSetChanged();
            }
        });

    }

    // 公益服务
    private BaseAdapter cwWorkDayAdapter;
    private List<CWWorkDay> cwWorkDayDataItems = new ArrayList<CWWorkDay>();

    void loadCommonweal() {
        String url = String.format("/V1/Lawyer/GetCWWorkDay?lawyerID=%d", lawyer.ID);
        JsonHelper.load(url, new TypeToken<JsonResult<List<CWWorkDay>>>() {
        }.getType(), new JsonHandler<List<CWWorkDay>>() {

            @Override
            public void onSuccess() {
                // Unlike the list loaders, this clears the flow layout first, so a repeated load
                // replaces the day labels instead of adding to them.
                flCommonweal.removeAllViews();
                for (CWWorkDay day : JsonResult.Data) {
                    MyExButton dayButton = new MyExButton(LawyerActivity.this, MyExButton.EType.Label);
                    // Each day's Date becomes a monthly day label; for example, Date 15 gives
                    // 每月15日.
                    dayButton.setText(String.format("每月%d日", day.Date));
                    flCommonweal.addView(dayButton);
                }
            }
        });
    }

    /**
     * The label names the action the next tap performs: true (already followed) shows 取消关注, and
     * false shows 关注.
     */
    void updateFavorite(boolean hasFavorite) {

        if (hasFavorite)
            tvFavorite.setText("取消关注");
        else
            tvFavorite.setText("关注");

    }
}
