/*
 * Lists the status history of one order. onCreate sets up the window and calls initView, which
 * reads the Order handed over through AppHelper, wraps the list in a MyListViewHelper and starts a
 * refresh. As that helper's ListViewHolder, this activity then serves each page of OrderStatus
 * items and builds each row's view. order must be set before startRefresh, because every page
 * request uses its ID.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.model.Order;
import com.dordevik.model.OrderStatus;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

public class OrderStatusActivity extends Activity implements MyListViewHelper.ListViewHolder {
    private Order order;
    private MyListViewHelper<OrderStatus> listViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_order_status);
        initView();
    }

    void initView() {
        order = (Order) AppHelper.getModel(this);
        MyListView listView = (MyListView) findViewById(R.id.listView);
        listViewHelper = new MyListViewHelper<OrderStatus>(this, listView);
        listViewHelper.startRefresh();
    }

    /**
     * Keeps a row's text views in the row's tag so that recycled rows skip findViewById.
     */
    static class Holder {
        TextView txtTitle;
        TextView txtTime;
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem, final int rowIndex,
                                   View convertView) {
        try {
            Holder hold;
            // A null convertView means no row is being recycled, so a new one is inflated and
            // given a Holder; otherwise the Holder stored in its tag is reused.
            if (convertView == null) {
                hold = new Holder();
                convertView = View.inflate(this, R.layout.activity_order_status_list_item, null);
                hold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                hold.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                convertView.setTag(hold);
            } else
                hold = (Holder) convertView.getTag();
            final OrderStatus orderStatus = (OrderStatus) rowItem;
            // Shows StateStr when it is non-empty, otherwise the Status enum's toString.
            hold.txtTitle.setText(CommonHelper.StringIsEmpty(orderStatus.StateStr) ? orderStatus.Status
                    .toString() : orderStatus.StateStr);
            hold.txtTime.setText(CommonHelper.DateToString(orderStatus.Time));

        } catch (Exception ex) {
            AppHelper.handleError(ex.toString());
        }
        return convertView;
    }

    /*
     * 设置MyListViewHelper的数据源
     */
    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        // The order ID and the page index supplied by the helper go into the query string, and the
        // reply is parsed as a JsonResult wrapping a PList of OrderStatus.
        String url = String.format("/V1/Order/OrderStatus?orderID=%s&pageIndex=%d", order.ID,
                pageIndex);
        JsonHelper.load(url, new TypeToken<JsonResult<PList<OrderStatus>>>() {
        }.getType(), new JsonHandler<PList<OrderStatus>>() {
            @Override
            public void onSuccess() {
                // Only onSuccess is overridden here, so setData is called only when a load
                // succeeds.
                callback.setData(JsonResult);
            }
        });
    }
}
