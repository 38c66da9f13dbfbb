/*
 * Shows one demand (an order) and adapts the screen to the signed-in user's role. The passed-in
 * model supplies the OrderID, and refresh reloads the demand from the server before updateView
 * redraws it. The creator sees the bid list, filled by loadBidList, and can hire a lawyer by
 * tapping a row. A lawyer who is not the creator gets a take button, a check of whether they
 * already bid, and a once-a-second countdown from showTime. An order-state event with a matching
 * OrderID triggers refresh; the listener is registered in initView and removed in onDestroy.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyProgressPanel;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.ActivityResult;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnumHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.LawSpec;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemandActivity extends Activity implements View.OnClickListener {

    MyProgressPanel progressPanel;
    DemandViewButton viewButton;
    TextView txtStatus, txtTitle, txtOrderType, txtCount, txtContent, txtMemberName, txtRemindTime;
    ImageView ivLawSpecIcon;
    LinearLayout llContentLine, llTake;
    /**
     * Starts as the model handed over through AppHelper.getModel and is replaced by the server
     * copy after each refresh or hire; every request URL uses its OrderID.
     */
    Demand demand;

    Button btnBid;
    BaseAdapter dataAdapter;
    ListView listView;
    /**
     * Backing list read by the adapter; only loadBidList changes it, and it notifies the adapter
     * afterwards.
     */
    List<DemandBid> demandBidItems = new ArrayList<>();
    /**
     * Kept in a field so onDestroy can remove the same listener instance that was added.
     */
    DataUpdateEventHelper.IDataEventListener orderStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_demand);

        initView();
    }

    void initView() {
        progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
        viewButton = (DemandViewButton) findViewById(R.id.viewButton);

        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtOrderType = (TextView) findViewById(R.id.txtOrderType);
        llContentLine = (LinearLayout) findViewById(R.id.llContentLine);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtMemberName = (TextView) findViewById(R.id.txtMemberName);
        ivLawSpecIcon = (ImageView) findViewById(R.id.ivLawSpecIcon);
        txtRemindTime = (TextView) findViewById(R.id.txtRemindTime);

        btnBid = (Button) findViewById(R.id.btnBid);
        llTake = (LinearLayout) findViewById(R.id.llTake);
        listView = (ListView) findViewById(R.id.lvBid);
        // Role-specific views start hidden; updateView reveals only the ones the current user
        // should see.
        llTake.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        btnBid.setVisibility(View.GONE);

        btnBid.setOnClickListener(this);

        // Must be non-null with an OrderID, since refresh and the event listener both read
        // demand.OrderID.
        demand = (Demand) AppHelper.getModel(this);

        dataAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return demandBidItems.size();
            }

            @Override
            public Object getItem(int position) {
                return demandBidItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Any exception while binding a row is reported through handleError, and the
                // possibly half-bound row is still returned so the list keeps drawing.
                try {
                    Holder hold;
                    // Row recycling: child views are looked up once per inflated row and cached in
                    // a Holder stored as the tag, so reused rows skip findViewById.
                    if (convertView == null) {
                        hold = new Holder();
                        convertView = View.inflate(DemandActivity.this, R.layout.activity_demand_bid_row_item, null);

                        hold.txtHotPoint = (TextView) convertView.findViewById(R.id.txtHotPoint);
                        hold.txtLawSpec = (TextView) convertView.findViewById(R.id.txtLawSpec);
                        hold.txtOfficeName = (TextView) convertView.findViewById(R.id.txtOfficeName);
                        hold.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
                        hold.txtCreateUserName = (TextView) convertView.findViewById(R.id.txtCreateUserName);

                        hold.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                        hold.viewPhoto = (LawyerPhoto) convertView.findViewById(R.id.viewPhoto);
                        hold.imgVoice = (ImageView) convertView.findViewById(R.id.imgVoice);

                        convertView.setTag(hold);
                    } else {
                        hold = (Holder) convertView.getTag();
                    }

                    final DemandBid item = demandBidItems.get(position);

                    hold.txtHotPoint.setText(String.format("热度指数: %d", item.HeatIndex));
                    // Commas in the spec list become spaces, e.g. "a,b" shows as "a b".
                    hold.txtLawSpec.setText(item.LawSpec.replace(',', ' '));
                    hold.txtOfficeName.setText(item.LawOffice);
                    hold.txtPrice.setText(String.format("愿接单费用： %s元", CommonHelper.DoubleToString(item.Price)));
                    hold.txtCreateUserName.setText(item.LawyerName);

                    // Only a bid whose Type is the winning value gets the checked icon; every
                    // other type shows unchecked.
                    if (item.Type == DemandBid.EDemandBidType.中标)
                        hold.imgStatus.setImageResource(R.drawable.checkbox1_checked);
                    else
                        hold.imgStatus.setImageResource(R.drawable.checkbox1_unchecked);

                    hold.viewPhoto.setText("");
                    // Records the photo this row now expects, so the later Done callback can
                    // ignore a bitmap that belongs to the row's earlier item.
                    hold.photoUrl = item.LawyerPhoto;
                    if (!CommonHelper.StringIsEmpty(item.LawyerPhoto)) {
                        RemoteFileHelper.loadImage(item.LawyerPhoto, new RemoteFileHelper.IImageDownloadListener() {

                            @Override
                            public Bitmap PrepareImage(Bitmap bmp) {
                                return bmp;
                            }

                            @Override
                            public void Done(Bitmap bmp, String url) {
                                // The download finishes later, so the bitmap is only set if the
                                // row still shows this photo.
                                if (item.LawyerPhoto.equals(hold.photoUrl))
                                    hold.viewPhoto.setImageBitmap(bmp);
                            }
                        });
                    } else {
                        hold.viewPhoto.setImageResource(R.drawable.home_person_rect);
                    }

                    // The message icon appears only when the lawyer left Content; tapping it shows
                    // the lawyer's name and message in a popup.
                    if (CommonHelper.StringIsEmpty(item.Content))
                        hold.imgVoice.setVisibility(View.GONE);
                    else
                        hold.imgVoice.setVisibility(View.VISIBLE);

                    hold.imgVoice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppHelper.showPopup(DemandActivity.this, String.format("律师 %s 给您留言: \n%s", item.LawyerName, item.Content));
                        }
                    });

                } catch (Exception ex) {
                    AppHelper.handleError(ex.toString());
                }

                return convertView;
            }
        };
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only while demand.State contains flag 64 according to EnumHelper.in;
                // otherwise the tap does nothing.
                if (EnumHelper.in(demand.State, 64)) {// 当自己是咨询人
                    final DemandBid demandBid = demandBidItems.get(position);
                    AppHelper.showConfirmPopup(DemandActivity.this,
                            String.format("您确定要聘用%s律师吗？", demandBid.LawyerName),
                            new ConfirmRunnable() {

                                @Override
                                public void run(boolean result) {
                                    if (result) {
                                        String url = String.format("/Site/Demand/EmployOneLawyer?orderID=%s&lawyerID=%d",
                                                demand.OrderID, demandBid.LawyerID);
                                        // After confirmation, the hire request runs with a
                                        // progress display. On success the returned demand
                                        // replaces the current one, the screen is redrawn, and an
                                        // order-state event is raised, which this activity's own
                                        // listener also receives and answers with refresh.
                                        JsonHelper.loadWithProgress(DemandActivity.this, url, new TypeToken<JsonResult<Demand>>() {
                                        }.getType(), new JsonHandler<Demand>() {

                                            @Override
                                            public void onSuccess() {
                                                demand = JsonResult.Data;
                                                updateView();
                                                AppHelper.showPopup(DemandActivity.this,
                                                        String.format("您已成功聘用%s律师", demandBid.LawyerName));
                                                DataUpdateEventHelper.raise(EDataEvent.订单状态, demand.OrderID);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });

        // First load of the demand; updateView runs only once the server reply arrives.
        refresh();

        // The listener ignores null data and any event whose data, as a string, differs from this
        // demand's OrderID.
        DataUpdateEventHelper.addListener(EDataEvent.订单状态, orderStateListener = new DataUpdateEventHelper.IDataEventListener() {

            @Override
            public void onDataUpdate(EDataEvent type, Object data) {
                if (data != null && data.toString().equals(demand.OrderID)) {
                    refresh();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later order-state events from calling refresh on this
        // destroyed activity.
        DataUpdateEventHelper.removeListener(EDataEvent.订单状态, orderStateListener);
    }

    /**
     * Loads without a progress display; on success it replaces demand and calls updateView, which
     * also stops a progress panel started by onBid's callback.
     */
    void refresh() {
        String url = String.format("/Site/DemandView/GetOneDemand?orderID=%s", demand.OrderID);
        JsonHelper.load(url, new TypeToken<JsonResult<Demand>>() {
        }.getType(), new JsonHandler<Demand>() {

            @Override
            public void onSuccess() {
                demand = JsonResult.Data;
                updateView();
            }

        });
    }

    /**
     * Every role-dependent view is hidden first, so a redraw after a state change leaves no button
     * from an earlier role branch visible.
     */
    void updateView() {
        if (EnumHelper.in(demand.State, 64))
            txtStatus.setText("抢单中");
        else
            txtStatus.setText("已到期");
        llTake.setVisibility(View.GONE);
        btnBid.setVisibility(View.GONE);
        viewButton.setVisibility(View.GONE);
        txtContent.setText(demand.Content);
        txtTitle.setText(demand.Title);
        txtMemberName.setText(String.format("%s 发布于 %s", demand.CreateUserName, CommonHelper.DateToString(demand.BuyTime)));
        txtOrderType.setText(String.format("业务类型: %s", demand.Type.toString()));
        txtCount.setText(String.format("接单: %d人", demand.BidCount));

        // The content row is shown only when Content is non-empty; Content must not be null here.
        if (demand.Content.length() > 0) {
            txtContent.setVisibility(View.VISIBLE);
            llContentLine.setVisibility(View.VISIBLE);
        } else {
            llContentLine.setVisibility(View.GONE);
            txtContent.setVisibility(View.GONE);
        }

        // 根据 demand.Type 获取到 LawSpec
        LawSpec specItem = LawSpecDbHelper.get(demand.Type.toString());
        // If no local spec matches the type name, the icon keeps whatever it showed before.
        if (specItem != null) {
            RemoteFileHelper.loadImage(specItem.Icon, new RemoteFileHelper.IImageDownloadListener() {

                @Override
                public Bitmap PrepareImage(Bitmap bmp) {
                    return bmp;
                }

                @Override
                public void Done(Bitmap bmp, String url) {
                    ivLawSpecIcon.setImageBitmap(bmp);
                }
            });
        }

        // Users who are not logged in see only the basic fields. The creator branch is checked
        // first, so a creator never reaches the lawyer branch.
        if (SessionHelper.isLogin()) {
            // 1. 如果是我创建的订单
            if (SessionHelper.ActiveUser.ID.equals(demand.CreateUser)) {
                listView.setVisibility(View.VISIBLE);
                viewButton.setVisibility(View.VISIBLE);
                viewButton.update(demand);
                viewButton.btnBid.setVisibility(View.GONE);
                txtStatus.setText(demand.TopStateStr);

                loadBidList(); // find all bids
            }
            // 2. 我是律师
            else if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
                // The take button appears only while the state contains flag 64. The bid list is
                // fetched to check whether the current lawyer's RealID already appears in it.
                if (EnumHelper.in(demand.State, 64)) {
                    llTake.setVisibility(View.VISIBLE);
                    btnBid.setVisibility(View.VISIBLE);

                    String url = String.format("/Site/DemandBidView/BidLawyerList?orderID=%s", demand.OrderID);
                    JsonHelper.load(url, new TypeToken<JsonResult<ArrayList<DemandBid>>>() {
                    }.getType(), new JsonHandler<ArrayList<DemandBid>>() {

                        @Override
                        public void onSuccess() {
                            boolean find = false;
                            // Stops at the first bid from this lawyer; an empty list leaves find
                            // false, so the button stays enabled.
                            for (DemandBid i : JsonResult.Data) {
                                if (i.LawyerID == SessionHelper.ActiveUser.RealID) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                // 如果已经抢了单，则按钮置成不能点
                                btnBid.setText("您已接单");
                                btnBid.setEnabled(false);
                            } else {
                                btnBid.setText("我要接单");
                                btnBid.setEnabled(true);
                            }
                        }
                    });

                    // Starts the countdown; each call posts its own repeating tick.
                    showTime(); // renew remain time per second
                }

                // 如果我是这个订单聘用的律师
                if (SessionHelper.ActiveUser.RealID == demand.LawyerID) {
                    txtStatus.setText(demand.TopStateStr);

                    viewButton.setVisibility(View.VISIBLE);
                    viewButton.update(demand); // for update button
                }
            }
        }

        // Runs on every redraw, ending the progress display that onBid's callback started.
        progressPanel.stop();
    }

    // 按客户端时间每秒刷新剩余抢单时间
    void showTime() {
        // Each tick reads the client clock, redraws the remaining time, then posts the next tick
        // 1000 ms later; this method has no stop condition.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Date now = new Date();
                long cha = demand.BidEndTime.getTime() - now.getTime();
                // Once the deadline has passed, the remaining time is held at zero and the take
                // button is disabled, so the display reads 0分0秒.
                if (cha <= 0) {
                    cha = 0;
                    btnBid.setEnabled(false);
                }

                // Milliseconds are split into days, hours, minutes and seconds, e.g. 90061500 ms →
                // 90061 s → 1 day, leaving 3661 → 1 hour, leaving 61 → 1 min, 1 s.
                cha /= 1000;
                long day = cha / 60 / 60 / 24;
                cha -= day * 60 * 60 * 24;
                long hour = cha / 60 / 60;
                cha -= hour * 60 * 60;
                long min = cha / 60;
                cha -= min * 60;
                long second = cha;

                if (hour > 99)
                    hour = 99;
                if (min <= 0)
                    min = 0;
                if (second <= 0)
                    second = 0;

                // The format starts at the largest non-zero unit: days include every unit,
                // otherwise hours if above zero, otherwise only minutes and seconds.
                if (day > 0)
                    txtRemindTime.setText(String.format("%d天%d时%d分%d秒", day, hour, min, second));
                else if (hour > 0)
                    txtRemindTime.setText(String.format("%d时%d分%d秒", hour, min, second));
                else
                    txtRemindTime.setText(String.format("%d分%d秒", min, second));

                showTime();
            }
        }, 1000);

    }

    /**
     * The static callback must be set before DemandBidActivity starts, because that activity reads
     * and clears it once the bid succeeds. The callback restarts the progress panel and redraws
     * from the current demand.
     */
    void onBid() {
        DemandBidActivity.activityResult = new ActivityResult() {

            @Override
            public void onResult(Activity activity, boolean result) {
                progressPanel.start();
                updateView();
            }
        };
        AppHelper.startActivity(this, DemandBidActivity.class, demand);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBid:
            onBid();
            break;
        }
    }

    /**
     * Clears and refills the same list the adapter reads, so each load replaces all bids rather
     * than appending, and then notifies the adapter to redraw its rows.
     */
    void loadBidList() {
        String url = String.format("/Site/DemandBidView/BidLawyerList?orderID=%s", demand.OrderID);
        JsonHelper.load(url, new TypeToken<JsonResult<List<DemandBid>>>() {
        }.getType(), new JsonHandler<List<DemandBid>>() {

            @Override
            public void onSuccess() {
                demandBidItems.clear();
                for (DemandBid i : JsonResult.Data) {
                    demandBidItems.add(i);
                }

                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Per-row cache of child views; photoUrl holds the last photo requested for the row.
     */
    static class Holder {

        TextView txtHotPoint, txtLawSpec, txtOfficeName, txtPrice, txtCreateUserName;
        ImageView imgStatus, imgVoice;
        LawyerPhoto viewPhoto;
        String photoUrl;
    }
}
