/*
 * Shows the signed-in user's demands or taken orders as a paged list with two counters. The list
 * is chosen by a DemandListFragment.EType ordinal passed by the caller. The activity acts as the
 * list holder: it builds request URLs from that type and renders rows through renderOrderView. It
 * is also an 订单状态 event listener that recounts and reloads the list whenever the event fires.
 * initView must run first, because it sets type, the count views and listViewHelper, which
 * updateCount, getListViewItems and onDataUpdate all use.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.Order;
import com.dordevik.model.PList;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

public class MyDemandOrderActivity extends Activity implements MyListViewHelper.ListViewHolder, DataUpdateEventHelper.IDataEventListener {

    private TextView txtRunCount;
    private TextView txtTotalCount;
    private MyTitlebar titlebar;
    private MyListViewHelper<Order> listViewHelper;
    private TextView txtTitleLabel;
    /**
     * Set once in initView from the caller's message. Its ordinal is the type parameter of both
     * server URLs.
     */
    private DemandListFragment.EType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_demand_order);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataUpdateEventHelper.removeListener(EDataEvent.订单状态, this);
    }

    void initView() {
        txtTotalCount = (TextView) findViewById(R.id.txtTotalCount);
        txtRunCount = (TextView) findViewById(R.id.txtRunCount);
        txtTitleLabel = (TextView) findViewById(R.id.txtTitleLabel);
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);
        TextView txtTotalCountLabel = (TextView) findViewById(R.id.txtTotalCountLabel);

        // An ordinal outside the enum's range throws here, before the list is set up.
        type = DemandListFragment.EType.values()[AppHelper.getMessage(this).TagInt];

        // SessionHelper.ActiveUser is read without a login check, so this screen expects a
        // signed-in user. A 客户 user always sees 我的需求. Other users see it only for 律师_我的需求, and
        // 我的接单 otherwise.
        if(SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户){
            txtTitleLabel.setText("我的需求");
            titlebar.setText("我的需求");
        }else{
            txtTitleLabel.setText(type == DemandListFragment.EType.律师_我的需求 ? "我的需求" : "我的接单");
            titlebar.setText(type == DemandListFragment.EType.律师_我的需求 ? "我的需求" : "我的接单");
        }
        MyListView listView = (MyListView) findViewById(R.id.listView);
        // Passing this makes the activity the row and page source for the helper.
        listViewHelper = new MyListViewHelper<Order>(this, listView);
        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View convertView) {
                // rowItem is cast to Demand, the type getListViewItems loads, and passed as the
                // message for DemandActivity.
                AppHelper.startActivity(MyDemandOrderActivity.this, DemandActivity.class, (Demand) rowItem);
            }
        });
        // The count request and the list refresh start one after the other and do not depend on
        // each other.
        updateCount();
        listViewHelper.startRefresh();
        // The listener is registered here, and onDestroy removes it.
        DataUpdateEventHelper.addListener(EDataEvent.订单状态, this);
        // Clears the 请律师 hot point once this screen has been opened.
        HotPointHelper.remove(HotPointHelper.EType.请律师);
    }

    @Override
    public void onDataUpdate(EDataEvent dataEvent, Object tag) {
        // Each 订单状态 event repeats the startup loading: the counts first, then a list refresh.
        updateCount();
        listViewHelper.startRefresh();
    }


    void updateCount() {

        // For example, a type with ordinal 2 requests /Site/Demand/UserCount?type=2.
        String url = String.format("/Site/Demand/UserCount?type=%d", type.ordinal());
        JsonHelper.load(url, new TypeToken<JsonResult<int[]>>() {
        }.getType(), new JsonHandler<int[]>() {
            @Override
            public void onSuccess() {
                // A reply with fewer than two numbers leaves both counters unchanged. Element [0]
                // goes to txtTotalCount and [1] to txtRunCount.
                if (JsonResult.Data.length >= 2) {
                    txtTotalCount.setText(String.valueOf(JsonResult.Data[0]));
                    txtRunCount.setText(String.valueOf(JsonResult.Data[1]));
                }
            }
        });
    }


    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View convertView) {
        // The inflate callback supplies this screen's row layout, so renderOrderView can also
        // serve other layouts that carry the same view ids.
        return renderOrderView((Demand) rowItem, this, convertView, new MyViewHelper.ViewInflateRunnable() {
            @Override
            public View inflate() {
                return View.inflate(MyDemandOrderActivity.this, R.layout.activity_my_demand_order_row_item, null);
            }
        });
    }

    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        // orderType is fixed at 0 and pageIndex comes from the helper. For example, type ordinal 1
        // and page 3 give /Site/Demand/List?type=1&pageIndex=3&orderType=0.
        String url = String.format("/Site/Demand/List?type=%d&pageIndex=%d&orderType=0", type.ordinal(), pageIndex);
        JsonHelper.load(url, new TypeToken<JsonResult<PList<Demand>>>() {
        }.getType(), new JsonHandler<PList<Demand>>() {
            @Override
            public void onSuccess() {
                // The whole JsonResult, not just its data, goes back to the helper.
                callback.setData(JsonResult);
            }
        });
    }


    /**
     * Caches one row's child views and is stored as the row's tag.
     */
    static class Holder {
        TextView txtTitle;
        TextView txtDate;
        ImageView imgPrice;
        DemandViewButton viewButton;
        TextView txtCount;
        TextView txtOrderID, txtOrderType, txtOrderDate, txtMemberName, txtStatus,txtTrusteeshipPrice;

    }

    /**
     * A recycled convertView must carry a Holder tag set by this method. Any exception, such as a
     * view id missing from the inflated layout, goes to AppHelper.handleError, and the partly
     * filled or null view is still returned.
     */
    public static View renderOrderView(Demand demand, Activity activity, View convertView, MyViewHelper.ViewInflateRunnable viewInflateRunnable) {
        try {
            Holder hold;
            if (convertView == null) {
                hold = new Holder();
                convertView = viewInflateRunnable.inflate();
                hold.txtOrderID = (TextView) convertView.findViewById(R.id.txtOrderListItemOrderID);
                hold.viewButton = (DemandViewButton) convertView.findViewById(R.id.viewButton);
                hold.imgPrice = (ImageView) convertView.findViewById(R.id.imgPrice);
                hold.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                hold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

                hold.txtOrderType = (TextView) convertView.findViewById(R.id.txtOrderType);
                hold.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                hold.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
                hold.txtOrderDate= (TextView) convertView.findViewById(R.id.txtOrderDate);
                hold.txtTrusteeshipPrice= (TextView) convertView.findViewById(R.id.txtTrusteeshipPrice);
                convertView.setTag(hold);
            } else
                hold = (Holder) convertView.getTag();

            Order order = new Order();
            order.ID = demand.OrderID;

            // Every field is set on each call, including an empty order date, because a recycled
            // row still shows the previous row's values.
            hold.txtOrderID.setText(String.format("订单号: %s", demand.OrderID));
            hold.txtTitle.setText(demand.Title);
            hold.txtDate.setText(CommonHelper.DateToString(demand.BuyTime));
            hold.txtOrderType.setText(String.format("业务类型: %s", demand.Type.toString()));


            // Lawyers see who published the demand. Everyone else, including signed-out users,
            // sees how many have taken it; for example, BidCount 3 gives 接单: 3人.
            if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
                hold.txtCount.setText(String.format("发布人: %s", demand.CreateUserName));
            } else {
                hold.txtCount.setText(String.format("接单: %d人", demand.BidCount));
            }
            // "1900-01-01" marks an unset order date
            if(!CommonHelper.DateToShortString(demand.OrderDate).equals("1900-01-01")) {
                String dateTemp = CommonHelper.DateToShortString(demand.OrderDate);
                // The hour range is appended only when StartTime is positive. For example,
                // StartTime 9 and EndTime 11 append " - 9:00-11:00".
                if (demand.StartTime > 0)
                    dateTemp = String.format("%s - %d:00-%d:00", dateTemp, demand.StartTime, demand.EndTime);
                hold.txtOrderDate.setText(dateTemp);
            }else
                hold.txtOrderDate.setText("");
            hold.txtTrusteeshipPrice.setText(String.format("已托管服务费: %s律豆", CommonHelper.DoubleToString(demand.TrusteeshipPrice)));

            hold.txtStatus.setText(demand.TopStateStr);

            // The button updates itself from the same Demand, so its state follows each rebind.
            hold.viewButton.update(demand);
        } catch (Exception ex) {
            AppHelper.handleError(ex.toString());
        }
        return convertView;
    }

}
