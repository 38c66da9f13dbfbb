/*
 * Shows a paged, refreshable list of lawyers inside a pager page. MyListViewHelper calls back into
 * getListViewItems for each page and into getListViewRowView for each row. getListViewItems posts
 * the current filters to one of two endpoints and hands the parsed page to the helper's callback.
 * Each row is drawn by the static RenderLawyerView, which reuses a Holder kept in the view's tag.
 * sortBy, keyword and lawSpecID are shared state: updateType, search and updateLawSpec change them
 * and then restart the refresh, and every later page request reads them. initView, run from
 * onActivityCreated, must come first, because it creates the helper and registers the
 * area-selection listener that onDestroy removes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.LocationHelper;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Order;
import com.dordevik.model.PList;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Lint is suppressed because of the non-default constructor. It saves sortBy, isCW and lawSpecID in
 * the arguments, so a fragment the framework re-creates through the empty one reads them back.
 */
@SuppressLint("ValidFragment")
public class LawyerListViewFragment extends Fragment implements MyListViewHelper.ListViewHolder, MyFragmentPager.FragmentFragment, DataUpdateEventHelper.IDataEventListener {
    /**
     * Null until initView runs in onActivityCreated. updateView, updateType, search, updateLawSpec
     * and onDataUpdate all dereference it, so calling any of them earlier throws
     * NullPointerException.
     */
    private MyListViewHelper<Lawyer> listViewHelper;
    /**
     * Its ordinal is sent as the "type" parameter, so it selects the server-side ordering, not
     * just the local state.
     */
    private EType sortBy = EType.热度;
    private int lawSpecID = 0;
    private boolean isCW = false;
    /**
     * Sent with every page request. search sets it, and updateType and updateLawSpec clear it.
     */
    private String keyword = "";

    /**
     * Reordering these constants changes the numbers sent as "type". For example, 热度 sends 0, 搜索
     * sends 4 and 自荐律师 sends 7.
     */
    public enum EType {热度, 距离, 成交量, 关注数, 搜索, 我的关注, 法务专长, 自荐律师}

    /**
     * With no arguments set, onCreate leaves the defaults: 热度, isCW false, lawSpecID 0.
     */
    public LawyerListViewFragment() {
    }

    public LawyerListViewFragment(EType sortBy, boolean isCW, int lawSpecID) {
        this.sortBy = sortBy;
        this.isCW = isCW;
        this.lawSpecID = lawSpecID;
        Bundle args = new Bundle();
        args.putSerializable("sortBy", sortBy);
        args.putBoolean("isCW", isCW);
        args.putInt("lawSpecID", lawSpecID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields take the constructor's values again here. Changes made later through
        // updateType, search or updateLawSpec are not written back to the arguments, so a
        // re-created fragment starts from the constructor's sort, not the last one used.
        if (getArguments() != null) {
            sortBy = (EType) getArguments().getSerializable("sortBy");
            isCW = getArguments().getBoolean("isCW");
            lawSpecID = getArguments().getInt("lawSpecID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lawyer_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initView needs getView(), which is only non-null after onCreateView
        // has returned.
        initView();
    }

    void initView() {
        MyListView listView = (MyListView) getView().findViewById(R.id.listView);
        // Passing this as the ListViewHolder makes the helper call back getListViewItems for data
        // and getListViewRowView for rows.
        listViewHelper = new MyListViewHelper<>(this, listView);

        listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View view) {
                // The clicked row item is always a Lawyer, because getListViewItems only supplies
                // PList<Lawyer> pages.
                AppHelper.startActivity(getActivity(), LawyerActivity.class, (Lawyer) rowItem);
            }
        });
        // Keeps the current sort but clears any keyword, and starts the first load.
        updateType(sortBy);
        // Registered once per view creation. onDataUpdate reloads the list only for this event and
        // only when its tag is non-null.
        DataUpdateEventHelper.addListener(EDataEvent.地区选择, this);
    }

    void updateView() {
        // Reloads with the current filters unchanged.
        listViewHelper.startRefresh();
    }

    public void updateType(EType type) {
        this.sortBy = type;
        // Switching the sort drops the search keyword, so an old search does not silently narrow
        // the new ordering.
        this.keyword = "";
        listViewHelper.startRefresh();
    }

    /**
     * Only the keyword and the sort change. isCW and lawSpecID stay as they are, so they still
     * filter the search results.
     */
    public void search(String key) {
        keyword = key;
        sortBy = EType.搜索;
        listViewHelper.startRefresh();
    }

    /**
     * Example: updateLawSpec(5) gives 法务专长 with lawSpecID 5, and updateLawSpec(0) falls back to 热度
     * with lawSpecID 0.
     */
    public void updateLawSpec(int lawSpecID) {
        if (lawSpecID != 0) {
            this.sortBy = EType.法务专长;
        } else {
            this.sortBy = EType.热度;
        }
        this.keyword = "";
        this.lawSpecID = lawSpecID;
        updateView();
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        // The inflate runnable is used only when the helper offers no recycled view, and it always
        // inflates the simple row layout.
        View view1 = RenderLawyerView((Lawyer) rowItem, getActivity(), view, new MyViewHelper.ViewInflateRunnable() {
            @Override
            public View inflate() {
                return View.inflate(getActivity(), R.layout.activity_lawyer_list_view_item_simple, null);
            }
        });
        // RenderLawyerView sets this badge's visibility from IsAd on every bind, so this hide must
        // come after that call to take effect for 自荐律师.
        if (sortBy == EType.自荐律师) {
            view1.findViewById(R.id.txtLawyerPoint).setVisibility(View.GONE);
        }
        return view1;
    }

    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        // Only 距离 switches to the distance endpoint. Every other sort uses the general list
        // endpoint and is told apart by its ordinal.
        String url = "/V1/Lawyer/List";
        if (sortBy == EType.距离) url = "/V1/Lawyer/ListByDistance";
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise lose, so the JSON can be parsed into JsonResult<PList<Lawyer>>.
        Type typeOfT = new TypeToken<JsonResult<PList<Lawyer>>>() {
        }.getType();
        // The current location and area are sent with every request, not only for the distance
        // sort. pageIndex comes from the helper, so paging state lives there.
        PostDataHelper postDataHelper = PostDataHelper.create()
                .add("keyword", keyword)
                .add("pageIndex", String.valueOf(pageIndex))
                .add("type", String.valueOf(sortBy.ordinal()))
                .add("isCW", String.valueOf(isCW))
                .add("lawSpecID", lawSpecID)
                .add("areaID", ConfigDbHelper.getAreaID())
                .add("latitude", String.valueOf(LocationHelper.getLatitude()))
                .add("longitude", String.valueOf(LocationHelper.getLongitude()));
        JsonHelper.post(url, postDataHelper.get(), typeOfT, new JsonHandler<PList<Lawyer>>() {
            @Override
            public void onSuccess() {
                // Hands the handler's JsonResult to the helper, which then shows the page. Only
                // the success callback is overridden here.
                callback.setData(JsonResult);
            }
        });
    }


    /**
     * Static so it can bind a lawyer row with any layout the runnable inflates. A null view makes
     * it inflate one and cache its children in a Holder. A non-null view must be one this method
     * produced earlier, since its tag is cast to Holder. Children that some layouts may lack are
     * null-checked. The others must exist, or the resulting exception is caught and reported, and
     * the partly bound view is returned.
     */
    public static View RenderLawyerView(final Lawyer lawyer, final Activity activity, View view, MyViewHelper.ViewInflateRunnable runnable) {

        try {
            final Holder hold;
            if (view == null) {
                hold = new Holder();
                view = runnable.inflate();
                hold.txtLawyerName = (TextView) view.findViewById(R.id.txtLawyerName);
                hold.txtAreaName = (TextView) view.findViewById(R.id.txtLawyerAreaName);
                hold.txtLawOffice = (TextView) view.findViewById(R.id.txtLawyerLawOffice);
                hold.txtOnline = (TextView) view.findViewById(R.id.txtLawyerOnline);
                hold.txtDistance = (TextView) view.findViewById(R.id.txtLawyerDistance);
                hold.txtHeatIndex = (TextView) view.findViewById(R.id.txtLawyerHeatIndex);
                hold.txtRealConsultPrice = (TextView) view.findViewById(R.id.txtLawyerRealIssuePrice);
                hold.txtRealTelPrice = (TextView) view.findViewById(R.id.txtLawyerRealOrderPrice);
                hold.txtLawSpec = (TextView) view.findViewById(R.id.txtLawyerLawSpec);
                hold.txtAttentionCount = (TextView) view.findViewById(R.id.txtLawyerAttentionCount);
                hold.txtOrderCount = (TextView) view.findViewById(R.id.txtLawyerOrderCount);
                hold.txtHighOpinionCount = (TextView) view.findViewById(R.id.txtHighOpinionCount);
                hold.flConsult = (LinearLayout) view.findViewById(R.id.flLawyerConsult);
                hold.flPhone = (LinearLayout) view.findViewById(R.id.flLawyerOrder);
                hold.flDemand = (LinearLayout) view.findViewById(R.id.flLawyerDemand);
                hold.imgLawyerPhotoImage = (ImageView) view.findViewById(R.id.imgLawyerPhotoImage);
                hold.txtLawyerPoint = (TextView) view.findViewById(R.id.txtLawyerPoint);
                hold.txtLawyerPracticeNum = (TextView) view.findViewById(R.id.txtLawyerPracticeNum);
                view.setTag(hold);
            } else {
                // A recycled row reuses its cached children and skips the findViewById lookups.
                hold = (Holder) view.getTag();
            }
            hold.txtLawyerName.setText(lawyer.Name);
            // Null checks cover ids that a given row layout may omit. Unchecked fields such as
            // txtHeatIndex must be present.
            if (hold.txtAreaName != null) {
                hold.txtAreaName.setText(lawyer.AreaName);
            }
            if (hold.txtLawOffice != null) {
                hold.txtLawOffice.setText(lawyer.LawOffice);
            }
            hold.txtHeatIndex.setText(String.valueOf(lawyer.HeatIndex));
            if (hold.txtLawyerPracticeNum != null) {
                hold.txtLawyerPracticeNum.setText(lawyer.PracticeNum);
            }
            // Each price is formatted by DoubleToString, and the virtual coin name is appended
            // directly.
            hold.txtRealConsultPrice.setText(CommonHelper.DoubleToString(lawyer.RealConsultCostPrice) + AppHelper.getString(R.string.virtualCoin_name));
            hold.txtRealTelPrice.setText(CommonHelper.DoubleToString(lawyer.RealTelCostPrice) + AppHelper.getString(R.string.virtualCoin_name));
            if (hold.txtOrderCount != null) {
                hold.txtOrderCount.setText(String.valueOf(lawyer.OrderCount));
            }
            if (hold.txtAttentionCount != null) {
                hold.txtAttentionCount.setText(String.valueOf(lawyer.AttentionCount));
            }
            if (hold.txtHighOpinionCount != null) {
                hold.txtHighOpinionCount.setText(String.valueOf(lawyer.HighOpinionCount));
            }
            // Listeners are reassigned on every bind, so a recycled row acts on the lawyer
            // captured for this bind, not an earlier one.
            if (hold.flPhone != null) {
                hold.flPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Order order = new Order();
                        order.Type = Order.EType.电话预约;
                        AppHelper.startActivity(activity, OrderCreateActivity.class, lawyer, order);
                    }
                });
            }
            if (hold.flConsult != null) {
                hold.flConsult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Order order = new Order();
                        order.Type = Order.EType.在线咨询;
                        AppHelper.startActivity(activity, OrderCreateActivity.class, lawyer, order);
                    }
                });
            }
            if (hold.flDemand != null) {
                hold.flDemand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SessionHelper.login gates the demand screen on the 客户 user type, with
                        // the given message. Only its Runnable opens DemandCreateActivity, passing
                        // just lawyer.ID.
                        SessionHelper.login(UnityUser.EUnityType.客户, "您的身份是律师，不能发布请律师需求", new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.startActivity(activity, DemandCreateActivity.class, lawyer.ID);
                            }
                        });
                    }
                });
            }
            if (lawyer.Online) {
                hold.txtOnline.setText("在线");
                hold.txtOnline.setTextColor(activity.getResources().getColor(R.color.HighlightColor));
            } else {
                hold.txtOnline.setText("离线");
                hold.txtOnline.setTextColor(activity.getResources().getColor(R.color.GrayColor));
            }
            if (hold.txtDistance != null) {
                hold.txtDistance.setText(LocationHelper.calcDistanceString(lawyer.Latitude, lawyer.Longitude));
            }
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // it shows.
            if (lawyer.IsAd) {
                hold.txtLawyerPoint.setVisibility(View.VISIBLE);
            } else {
                hold.txtLawyerPoint.setVisibility(View.INVISIBLE);
            }
            // The name list is built once and stored on the Lawyer object, so later binds of the
            // same object skip the database lookups. Example: LawSpecID "3,7" with both ids found
            // gives "<name of 3>  <name of 7>  ", with two spaces after each name. Ids missing
            // from LawSpecDbHelper are skipped. A non-numeric entry throws NumberFormatException,
            // which the outer catch reports, and the rest of the binding is skipped.
            if (lawyer.LawSpecName == null || lawyer.LawSpecName.length() == 0) {
                lawyer.LawSpecName = "";
                if (lawyer.LawSpecID != null && lawyer.LawSpecID.length() > 0) {
                    for (String lawSpecID : lawyer.LawSpecID.split(",")) {
                        int lsID = Integer.valueOf(lawSpecID);
                        LawSpec lawSpec = LawSpecDbHelper.get(lsID);
                        if (lawSpec != null) {
                            lawyer.LawSpecName += LawSpecDbHelper.get(lsID).Name + "  ";
                        }
                    }
                }
            }
            hold.txtLawSpec.setText(lawyer.LawSpecName);
            // The photo is hidden until the download finishes, so a recycled row never shows the
            // previous lawyer's photo for long. A late callback for a holder that has since been
            // rebound is ignored.
            hold.imgLawyerPhotoImage.setVisibility(View.INVISIBLE);
            // The tag records which lawyer this image view currently shows. Done compares
            // references against it to drop late downloads.
            hold.imgLawyerPhotoImage.setTag(lawyer);
            // With no photo URL the image stays invisible, so the recycled row shows no old photo.
            if (!CommonHelper.StringIsEmpty(lawyer.Photo)) {
                final Holder holder = hold;
                RemoteFileHelper.loadImage(lawyer.Photo, new RemoteFileHelper.IImageDownloadListener() {
                    @Override
                    public Bitmap PrepareImage(Bitmap bmp) {
                        // Rounds the corners with radius 10 before Done receives the bitmap.
                        return ImageHelper.getRoundedCornerBitmap(bmp, 10);
                    }

                    @Override
                    public void Done(Bitmap bmp, String fileName) {
                        if (holder.imgLawyerPhotoImage.getTag() != lawyer) {
                            return;
                        }
                        holder.imgLawyerPhotoImage.setImageBitmap(bmp);
                        holder.imgLawyerPhotoImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception ex) {
            // Errors are reported rather than rethrown, so one bad row does not crash the list.
            // The view is returned as far as it was bound, and it is still null if inflation
            // failed.
            AppHelper.handleError(ex.toString());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in initView, so the event source stops calling this
        // fragment.
        DataUpdateEventHelper.removeListener(EDataEvent.地区选择, this);
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean first) {
        // Loads only the first time the page is selected. Later selections keep the data already
        // shown.
        if (first) {
            updateView();
        }
    }

    @Override
    public void onDataUpdate(EDataEvent type, Object tag) {
        if (type == EDataEvent.地区选择) {
            // An area event with a null tag causes no reload.
            if (tag != null) {
                listViewHelper.startRefresh();
            }
        }
    }

    /**
     * Caches one row's child views. Fields for ids the layout lacks stay null, which is why
     * RenderLawyerView checks them.
     */
    static class Holder {
        ImageView imgLawyerPhotoImage;
        TextView txtLawyerName;
        TextView txtAreaName;
        TextView txtLawOffice;
        TextView txtOnline;
        TextView txtDistance;
        TextView txtHeatIndex;
        TextView txtRealConsultPrice;
        TextView txtRealTelPrice;
        TextView txtLawSpec;
        TextView txtAttentionCount;
        TextView txtOrderCount;
        TextView txtHighOpinionCount;
        TextView txtLawyerPoint;
        TextView txtLawyerPracticeNum;
        LinearLayout flConsult;
        LinearLayout flPhone;
        LinearLayout flDemand;
        Bitmap defaultPhoto;
    }
}
