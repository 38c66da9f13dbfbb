/*
 * Shows a paged list of Demand rows fetched from the server, filtered the way the host asks:
 * DemandFragment calls search and searchByType, and searchByOrderType also changes the order type.
 * Each such call only stores the new filter in the type, keyword or orderType field and calls
 * listViewHelper.startRefresh. MyListViewHelper then calls back getListViewItems, which posts all
 * three filters plus the page index, and getListViewRowView, which renders each row through the
 * static RenderView. A DataUpdateHelper bound to the 订单状态 event refreshes the list when that event
 * arrives, and tapping a row opens DemandActivity through SessionHelper.login.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnumHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.NavigateItemHandler;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Order;
import com.dordevik.model.PList;
import com.google.gson.reflect.TypeToken;

/**
 * The lint suppression covers the constructor taking an EType; when the system recreates the
 * fragment it uses the empty constructor, so type falls back to 需求分类.
 */
@SuppressLint("ValidFragment")
public class DemandListFragment extends Fragment implements MyListViewHelper.ListViewHolder, MyFragmentPager.FragmentFragment {

    public static NavigateItemHandler NavigateHandler = null; //导航栏回调函数
    private MySearchBar searchBar;
    private MyListViewHelper<Demand> listViewHelper;

    private int dataIndex = 0; //上次点击单元

    private DataUpdateHelper dataUpdateHelper;

    private EType type = EType.需求分类;
    /**
     * The keyword persists across searchByType and searchByOrderType calls, which change only type
     * or orderType.
     */
    private String keyword = ""; //搜索关键字
    private int lawSpecID;
    /**
     * Changed only by searchByOrderType and posted as its ordinal with every page request.
     */
    private Order.EType orderType = Order.EType.在线咨询;

    public DemandListFragment() {
    }

    public DemandListFragment(EType etype) {
        this.type = etype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knowledge_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    void initView() {

        searchBar = (MySearchBar) getView().findViewById(R.id.searchBar);

        MyListView listView = (MyListView) getView().findViewById(R.id.listView);
        // The helper calls back into this fragment through ListViewHolder for page data and row
        // views, so it must exist before updateView starts the first refresh.
        listViewHelper = new MyListViewHelper<Demand>(this, listView);

        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, final Object rowItem, int rowIndex, View convertView) {
                // The clicked index is recorded first either way; the row's Demand reaches
                // DemandActivity only if SessionHelper.login runs the Runnable.
                dataIndex = rowIndex;
                SessionHelper.login(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppHelper.startActivity(getActivity(), DemandActivity.class, (Demand) rowItem);
                                        }
                                    }
                );
            }
        });


        // updateView installs the search handler and starts the first load; the fragment's own
        // search bar is then hidden, so searches normally arrive from DemandFragment through
        // search().
        updateView();

        searchBar.setVisibility(View.GONE);

        // Any 订单状态 event reloads the list with the filters currently stored.
        dataUpdateHelper = new DataUpdateHelper(this, new DataUpdateHelper.OnDataUpdate() {
            @Override
            public void onUpdate(EDataEvent dataEvent) {
                listViewHelper.startRefresh();
            }
        });
        dataUpdateHelper.bind(EDataEvent.订单状态);
    }


    public void search(String text) {
        // Example: search("x") sets type to 搜索, so the next request posts type 1 with keyword x.
        type = EType.搜索;
        this.keyword = text;
        listViewHelper.startRefresh();
    }

    public void searchByType(EType etype) {
        // Only type changes here; the last keyword is still posted, and for example 抢单中 posts type
        // 5.
        type = etype;
        listViewHelper.startRefresh();
    }

    public void searchByOrderType(Order.EType orderType) {
        type = EType.需求分类;
        this.orderType = orderType;
        listViewHelper.startRefresh();
    }

    /**
     * The server receives these as ordinals, 需求分类 as 0 through 已到期 as 6, so inserting or
     * reordering constants changes what every request asks for.
     */
    public enum EType {
        需求分类,
        搜索,
        客户_我的需求,
        律师_我的需求,
        律师_我的接单,

        抢单中,
        已到期
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initView ran.
        if (dataUpdateHelper != null)
            dataUpdateHelper.unbind(this);
    }

    void updateView() {

        // Runs on each page selection; this handler's onSearch stores the keyword without touching
        // type, and onSearchCancel reloads with the filters unchanged.
        searchBar.setOnSearchHandler(new MySearchBar.SearchHandler() {

            @Override
            public void onSearch(String text) {
                //搜索
                keyword = text;
                listViewHelper.startRefresh();
            }

            @Override
            public void onSearchCancel() {
                //恢复列表
                listViewHelper.startRefresh();
            }
        });

        listViewHelper.startRefresh();
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isSelected) {
        if (isSelected) {
            updateView();
        }
    }

    /**
     * Static and given its own inflate step, it needs no fragment instance. A new row is inflated
     * once and its child views are cached in a Holder stored as the view's tag; a recycled
     * convertView reuses that Holder, so every field is set again here for the new data.
     */
    public static View RenderView(Demand data, Activity activity, View convertView,
                                  MyViewHelper.ViewInflateRunnable inflateRunnable) {
        Holder hold = null;
        try {
            if (convertView == null) {
                hold = new Holder();

                //ViewHolder创建
                convertView = inflateRunnable.inflate();

                //获取布局中各个显示元素
                hold.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                hold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                hold.txtOrderType = (TextView) convertView.findViewById(R.id.txtOrderType);
                hold.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                hold.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
                hold.ivLawSpecIcon = (ImageView) convertView.findViewById(R.id.ivLawSpecIcon);
                hold.txtMemberName = (TextView) convertView.findViewById(R.id.txtMemberName);
                hold.txtOrderDate = (TextView) convertView.findViewById(R.id.txtOrderDate);
                hold.txtTrusteeshipPrice= (TextView) convertView.findViewById(R.id.txtTrusteeshipPrice);

                convertView.setTag(hold);
            } else {
                hold = (Holder) convertView.getTag();
            }

            //初始化数据
            {
                hold.txtTitle.setText(data.Title);
                hold.txtMemberName.setText(data.CreateUserName);





                // State is tested against the flag value passed to EnumHelper.in; any State
                // failing that test shows 已到期.
                if (EnumHelper.in(data.State,64))
                    hold.txtStatus.setText("抢单中");
                else
                	hold.txtStatus.setText("已到期");
                hold.txtDate.setText(CommonHelper.DateToString(data.BuyTime));
                hold.txtOrderType.setText(String.format("业务类型: %s", data.Type.toString()));
                hold.txtCount.setText(String.format("接单: %d人", data.BidCount));

                {
                    // The order period shows only when OrderDate's short form differs from the
                    // fixed date string compared here; otherwise the text is cleared so a recycled
                    // row drops an earlier item's period.
                    if (!CommonHelper.DateToShortString(data.OrderDate).equals("1900-01-01")) {
                        String text = String.format("订单时段: %s", CommonHelper.DateToShortString(data.OrderDate));

                        // Example: StartTime 9 and EndTime 17 append " - 9:00-17:00"; a StartTime
                        // of 0 or less shows the date alone.
                        if (data.StartTime > 0) {
                            text = String.format("%s - %d:00-%d:00", text, data.StartTime, data.EndTime);
                        }
                        hold.txtOrderDate.setText(text);
                    } else
                        hold.txtOrderDate.setText("");
                }
                hold.txtTrusteeshipPrice.setText(String.format("已托管服务费: %s律豆", CommonHelper.DoubleToString(data.TrusteeshipPrice)));


                // The tag is set even when the lookup returns null, so a download still pending
                // for this row's earlier item fails the identity check in Done.
                LawSpec info = LawSpecDbHelper.get(data.Type.toString());
                hold.ivLawSpecIcon.setTag(info);
                if (info != null) {

                    // Final copy so the download callback can reach the row's icon; a recycled row
                    // ignores an image for its earlier item.
                    final Holder holder = hold;
                    RemoteFileHelper.loadImage(info.Icon, new RemoteFileHelper.IImageDownloadListener() {
                        @Override
                        public Bitmap PrepareImage(Bitmap bmp) {
                            return bmp;
                        }

                        @Override
                        public void Done(Bitmap bmp, String name) {
                            if (holder.ivLawSpecIcon.getTag() == info)
                                holder.ivLawSpecIcon.setImageBitmap(bmp);
                        }
                    });

                }

            }

        } catch (Exception ex) {
            // Any failure while filling the row is reported through AppHelper.handleError, and the
            // view is returned as it stands, which is still null if inflating threw.
            AppHelper.handleError(ex.toString());
        }

        return convertView;
    }

    @Override
    public View getListViewRowView(int listViewID, final Object rowItem, int rowIndex, View convertView) {
        View view = RenderView((Demand) rowItem, getActivity(), convertView, new MyViewHelper.ViewInflateRunnable() {
            @Override
            public View inflate() {
                return View.inflate(getActivity(), R.layout.activity_demand_row_item, null);
            }
        });

        // Only 客户_我的需求, 律师_我的需求 and 律师_我的接单 keep status, order period and trusteeship fee; every
        // other type hides those three views.
        if (type != EType.客户_我的需求
                && type != EType.律师_我的需求
                && type != EType.律师_我的接单) {
            view.findViewById(R.id.txtStatus).setVisibility(View.GONE);
            view.findViewById(R.id.txtOrderDate).setVisibility(View.GONE);
            view.findViewById(R.id.txtTrusteeshipPrice).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void getListViewItems(int listViewID, int index, final MyListViewHelper.DataCallback dataCallback) {

        // demandState=1 is fixed in the URL; keyword, orderType, type and pageIndex, the page the
        // list helper asks for, go as post data.
        String url = "/Site/Demand/List?demandState=1";
        {
            PostDataHelper postData = PostDataHelper.create()
                    .add("keyword", keyword)
                    .add("orderType", orderType.ordinal())
                    .add("pageIndex", index)
                    .add("type", type.ordinal());

            // The response is parsed as a JsonResult wrapping a PList of Demand, and onSuccess
            // hands the whole JsonResult to the data callback; no failure override is given, so
            // errors are left to JsonHandler.
            JsonHelper.post(url, postData.get(), new TypeToken<JsonResult<PList<Demand>>>() {
                    }.getType(),
                    new JsonHandler<PList<Demand>>() {
                        @Override
                        public void onSuccess() {
                            dataCallback.setData(JsonResult);
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check covers onStart arriving when initView has not set the helper.
        if (dataUpdateHelper != null)
            dataUpdateHelper.onStart();
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; one Holder per inflated
     * row, kept as its tag.
     */
    static class Holder {
        TextView txtStatus; //订单状态
        TextView txtTitle;  //标题
        TextView txtOrderType; //类型
        TextView txtDate;  //发布日期
        TextView txtCount; //接单数
        ImageView ivLawSpecIcon;
        TextView txtMemberName; //发布人
        TextView txtOrderDate; //订单时段
        TextView txtTrusteeshipPrice; //托管费
    }
}
