/*
 * Shows one category of the active user's orders as a paged list with two counts above it, and
 * builds each order row with action buttons chosen by the viewer's role, the order's type and its
 * status. The fragment passes itself to MyListViewHelper as its ListViewHolder, so page loads go
 * through getListViewItems and row binding goes through getListViewRowView, which hands off to the
 * static renderOrderView. The list category, type, is the one piece of instance state that every
 * request depends on; it comes from the constructor or from the saved Bundle, and it is sent to
 * the server as its ordinal. Setup happens in initView once the activity exists: title text, the
 * list helper, the count request, the first refresh, and a DataUpdateHelper binding that refreshes
 * the list when the 订单状态 event fires. onStart forwards to that binding and onDestroy releases it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.PList;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;

/**
 * Lint is silenced because the list type is passed through a constructor argument. If the system
 * recreates the fragment through the empty constructor, type is restored in onCreate from the
 * saved instance state.
 */
@SuppressLint("ValidFragment")
public class OrderListFragment extends Fragment implements MyListViewHelper.ListViewHolder {

    /**
     * List categories for this fragment. Both request URLs send type.ordinal() rather than the
     * name, so the declaration order is part of the server query: 全部 sends 0, 在线咨询 sends 1, and so
     * on. Reordering or inserting constants changes which orders and counts come back.
     */
    public enum EType {
        全部,
        在线咨询,
        在线通话,
        发布需求,
        接单
    }

    /**
     * Filled in by initView from the inflated layout. The two count views are written later by the
     * asynchronous callback in updateCount.
     */
    TextView txtTotalCount, txtRunCount, txtTitleLabel;
    /**
     * Created in initView with this fragment as its holder, so it calls back into getListViewItems
     * for pages and getListViewRowView for rows.
     */
    private MyListViewHelper<Order> listViewHelper;
    /**
     * The category that drives the title text and both server queries. It is kept across
     * recreation through the "orderListType" key in the saved state.
     */
    private EType type;

    /**
     * The constructor that carries the category. A fragment the system recreates through the empty
     * constructor gets type back only in onCreate.
     */
    public OrderListFragment(EType type) {
        this.type = type;
    }

    public OrderListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore runs only when no type is set yet. A type passed to the constructor
        // therefore wins over any saved value, and a first creation with a null Bundle leaves the
        // constructor's value as it is.
        if (type == null && savedInstanceState != null)
            type = (EType) savedInstanceState.getSerializable("orderListType");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every state save, so the category survives the fragment being destroyed and
        // rebuilt through the empty constructor.
        outState.putSerializable("orderListType", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView calls getView(), so it runs here, after onCreateView has returned the inflated
        // layout.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Sets up the whole screen, so it depends on getView() already being non-null. It issues the
     * count request and the first list refresh, and it creates the DataUpdateHelper that onStart
     * and onDestroy later use.
     */
    void initView() {
        txtTotalCount = (TextView) getView().findViewById(R.id.txtTotalCount);
        txtRunCount = (TextView) getView().findViewById(R.id.txtRunCount);
        txtTitleLabel = (TextView) getView().findViewById(R.id.txtTitleLabel);

        TextView txtTotalCountLabel = (TextView) getView().findViewById(R.id.txtTotalCountLabel);

        // Customers and every other unity type get the same text for 全部. For the other categories,
        // customers use orderList_title and everyone else uses orderLawyerList_title.
        if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
            if (type == EType.全部) {
                txtTitleLabel.setText("我的全部订单");
            } else {
                // The format argument is "咨询" only for 在线咨询. 在线通话, 发布需求 and 接单 all get "预约".
                txtTitleLabel.setText(String.format(
                        getResources().getString(R.string.orderList_title),
                        type == EType.在线咨询 ? "咨询" : "预约"));
            }
        } else {
            if (type == EType.全部) {
                txtTitleLabel.setText("我的全部订单");
            } else {
                txtTitleLabel.setText(String.format(
                        getResources().getString(R.string.orderLawyerList_title),
                        type == EType.在线咨询 ? "咨询" : "预约"));
            }
        }

        //list view
        MyListView listView = (MyListView) getView().findViewById(R.id.listView);
        // The helper is given this fragment as its ListViewHolder, which is how the two
        // getListView overrides below are reached.
        this.listViewHelper = new MyListViewHelper<Order>(this, listView);
        this.listViewHelper.setOnItemClickListener(new MyListViewHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int listViewID, Object rowItem, int rowIndex, View view) {
                // The clicked row object is cast straight to Order, because getListViewItems only
                // supplies PList<Order> pages.
                AppHelper.startActivity(getActivity(), OrderStatusActivity.class, (Order) rowItem);
            }
        });

        //下载订单数量
        updateCount();
        //下载订单列表
        this.listViewHelper.startRefresh();

        // On the bound event, only the list is refreshed. The two counts are fetched once, by the
        // updateCount call above, and are not re-read here.
        this.dataUpdateHelper = new DataUpdateHelper(this, new DataUpdateHelper.OnDataUpdate() {
            @Override
            public void onUpdate(EDataEvent dataEvent) {
                listViewHelper.startRefresh();
            }
        });
        // Subscribes only to the 订单状态 event, so other data events do not trigger a refresh of this
        // list.
        this.dataUpdateHelper.bind(EDataEvent.订单状态);
    }

    /**
     * Stays null until initView runs. onStart and onDestroy both check for null because either can
     * run before the helper has been created.
     */
    private DataUpdateHelper dataUpdateHelper;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initView, so a destroyed fragment no longer reacts to
        // order-state events.
        if (dataUpdateHelper != null) dataUpdateHelper.unbind(this);
    }

    /**
     * Fetches an int array for the current category. Index 0 goes to the total count and index 1
     * to the running count.
     */
    void updateCount() {
        String url = String.format("/v2/Order/UserCount?type=%d", type.ordinal());
        JsonHelper.load(url, new TypeToken<JsonResult<int[]>>() {
                }.getType(),
                new JsonHandler<int[]>() {
                    @Override
                    public void onSuccess() {
                        // A reply with fewer than two entries is ignored, and the two labels keep
                        // whatever text they already had.
                        if (this.JsonResult.Data.length >= 2) {
                            txtTotalCount.setText(String.valueOf(this.JsonResult.Data[0]));
                            txtRunCount.setText(String.valueOf(this.JsonResult.Data[1]));
                        }
                    }
                }
        );
    }

    /**
     * Row rendering is delegated to the static renderOrderView. The inflate callback is only used
     * when the list passes in no view to reuse, and it inflates activity_order_list_item without a
     * parent.
     */
    @Override
    public View getListViewRowView(int listViewID, Object rowItem, int rowIndex, View view) {
        return renderOrderView((Order) rowItem, getActivity(), view, new MyViewHelper.ViewInflateRunnable() {
            @Override
            public View inflate() {
                return View.inflate(OrderListFragment.this.getActivity(), R.layout.activity_order_list_item, null);
            }
        });
    }

    /**
     * Loads one page of orders in the current category, with isRun=true fixed in the query. The
     * pageIndex from the list helper is passed through unchanged.
     */
    @Override
    public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
        String url = String.format("/V2/Order/List?type=%d&pageIndex=%d&isRun=true", type.ordinal(), pageIndex);
        JsonHelper.load(url, new TypeToken<JsonResult<PList<Order>>>() {
                }.getType(),
                new JsonHandler<PList<Order>>() {
                    @Override
                    public void onSuccess() {
                        // The whole JsonResult, wrapper included, is handed to the list helper.
                        // Paging and appending are left to that helper.
                        callback.setData(this.JsonResult);
                    }
                }
        );
    }

    /**
     * View holder stored in a row's tag. It lets a reused row skip the findViewById lookups and
     * gives the async image callback a stable reference to the row's ImageView.
     */
    static class Holder {
        TextView txtOrderID, txtUserName, txtCreateTime, txtPrice, txtStatus,
                txtOrderDate, txtOrderStartTime, txtOrderEndTime;
        ImageView lpPhoto;
        Button btnContinue, btnClose, btnPay, btnSuccess, btnAppeal, btnOrderReject,
                btnOrderAccept, btnRefundReject, btnRefundAccept,
                btnRefundRequest, btnView, btnPhoneCall;
    }

    /**
     * Binds one order to a row view, reusing the view when one is passed in. This is public and
     * static, so any activity can use it with its own inflate callback. All click listeners
     * capture this order and the given activity. Any exception during binding is passed to
     * AppHelper.handleError, and the method still returns the view it has at that point.
     */
    public static View renderOrderView(final Order order, final Activity activity,
                                       View view, MyViewHelper.ViewInflateRunnable viewInflate) {
        try {
            final Holder hold;
            // A reused view is expected to have been built by this method, with a Holder in its
            // tag. Any other tag makes the cast below throw, which the catch block then reports.
            if (view == null) {
                hold = new Holder();
                view = viewInflate.inflate();

                hold.txtCreateTime = (TextView) view.findViewById(R.id.txtOrderListItemCreateTime);
                hold.txtOrderID = (TextView) view.findViewById(R.id.txtOrderListItemOrderID);
                hold.txtUserName = (TextView) view.findViewById(R.id.txtOrderListItemUserName);
                hold.txtOrderDate = (TextView) view.findViewById(R.id.txtOrderListItemOrderDate);
                hold.txtOrderStartTime = (TextView) view.findViewById(R.id.txtOrderListItemOrderStartTime);
                hold.txtOrderEndTime = (TextView) view.findViewById(R.id.txtOrderListItemOrderEndTime);
                hold.txtPrice = (TextView) view.findViewById(R.id.txtOrderListItemPrice);
                hold.txtStatus = (TextView) view.findViewById(R.id.txtOrderListItemStatus);

                hold.lpPhoto = (ImageView) view.findViewById(R.id.lpOrderListItemPhoto);
                hold.btnContinue = (Button) view.findViewById(R.id.btnOrderListItemContinue);
                hold.btnClose = (Button) view.findViewById(R.id.btnOrderListItemClose);
                hold.btnPay = (Button) view.findViewById(R.id.btnOrderListItemPay);
                hold.btnRefundRequest = (Button) view.findViewById(R.id.btnOrderListItemRefundRequest);
                hold.btnSuccess = (Button) view.findViewById(R.id.btnOrderListItemSuccess);
                hold.btnAppeal = (Button) view.findViewById(R.id.btnOrderListItemAppeal);
                hold.btnView = (Button) view.findViewById(R.id.btnOrderListItemView);
                hold.btnOrderReject = (Button) view.findViewById(R.id.btnOrderListItemOrderReject);
                hold.btnOrderAccept = (Button) view.findViewById(R.id.btnOrderListItemOrderAccept);
                hold.btnRefundAccept = (Button) view.findViewById(R.id.btnOrderListItemRefundAccept);
                hold.btnRefundReject = (Button) view.findViewById(R.id.btnOrderListItemRefundReject);
                hold.btnPhoneCall = (Button) view.findViewById(R.id.btnOrderListItemPhoneCall);

                view.setTag(hold);
            } else {
                hold = (Holder) view.getTag();
            }

            hold.txtOrderID.setText(order.ID);
            hold.txtPrice.setText(CommonHelper.DoubleToString(order.Price));
            // StateStr is shown when it is non-empty. Otherwise the text falls back to StatusStr.
            hold.txtStatus.setText(CommonHelper.StringIsEmpty(order.StateStr) ? order.StatusStr : order.StateStr);
            hold.txtCreateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.BuyTime));

            // OrderDate is formatted once at full precision only to compare it with the fixed
            // placeholder day in the code. A match leaves the field blank; any other date shows as
            // month and day only.
            String orderDate = new SimpleDateFormat("yyyy-MM-dd").format(order.OrderDate);
            if (orderDate.equals("1900-01-01")) {
                hold.txtOrderDate.setText("");
            } else {
                hold.txtOrderDate.setText(new SimpleDateFormat("MM-dd").format(order.OrderDate));
            }

            // Hours are printed with ":00" appended. For example, StartTime 9 and EndTime 14 give
            // "9:00" and "- 14:00". A StartTime of 0 or less blanks both fields, whatever EndTime
            // holds.
            if (order.StartTime > 0) {
                hold.txtOrderStartTime.setText(String.format("%s:00", order.StartTime));
                hold.txtOrderEndTime.setText(String.format("- %s:00", order.EndTime));
            } else {
                hold.txtOrderStartTime.setText("");
                hold.txtOrderEndTime.setText("");
            }

            // Every flag starts false, and every button is set to VISIBLE or GONE at the end. A
            // reused row therefore never keeps buttons from the order it showed before, and a
            // status that no switch below handles leaves all buttons hidden.
            boolean btnContinueVisible = false,
                    btnCloseVisible = false,
                    btnPayVisible = false,
                    btnRefundRequestVisible = false,
                    btnSuccessVisible = false,
                    btnAppealVisible = false,
                    btnViewVisible = false,
                    btnOrderRejectVisible = false,
                    btnOrderAcceptVisible = false,
                    btnRefundAcceptVisible = false,
                    btnRefundRejectVisible = false,
                    btnPhoneCallVisible = false;

            // The listener is attached for every viewer, but only a customer is sent to the lawyer
            // page, using order.LawyerID. For other unity types the click does nothing.
            hold.lpPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 点击律师头像进入律师详细
                    if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
                        AppHelper.startActivity(activity, LawyerActivity.class, order.LawyerID);
                    }
                }
            });

            // All listeners are reassigned on every bind, so a reused row's buttons act on the
            // order it now shows and not the one it held before.
            hold.btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入聊天详情，用户和律师
                    AppHelper.startActivity(activity, ChatActivity.class, order);
                }
            });
            // The close screen opens only after the confirmation popup returns true. Cancelling
            // does nothing.
            hold.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 关闭订单
                    AppHelper.showConfirmPopup(activity, "您确定要关闭订单吗？", new ConfirmRunnable() {
                        @Override
                        public void run(boolean result) {
                            if (result) {
                                AppHelper.startActivity(activity, OrderCloseActivity.class, order);
                            }
                        }
                    });

                }
            });
            hold.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 支付
                    AppHelper.startActivity(activity, OrderPayActivity.class, order);
                }
            });
            hold.btnRefundRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 退款申请
                    AppHelper.startActivity(activity, OrderRefundMemberRequestActivity.class, order);
                }
            });
            hold.btnSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 订单完成 评价
                    AppHelper.startActivity(activity, OrderEvaluateActivity.class, order);
                }
            });
            // Uses the same confirm-then-open pattern as close. OrderAppealActivity starts only on
            // a positive result.
            hold.btnAppeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用户 拒绝退款后 客服介入
                    AppHelper.showConfirmPopup(activity, "您确定要申请客服介入吗？", new ConfirmRunnable() {
                        @Override
                        public void run(boolean result) {
                            if (result) {
                                AppHelper.startActivity(activity, OrderAppealActivity.class, order);
                            }
                        }
                    });
                }
            });

            // Accept and reject open the same OrderAcceptActivity. Only the trailing "true" or
            // "false" argument tells them apart. Refund accept and refund reject follow the same
            // pattern with OrderRefundLawyerRequestActivity.
            hold.btnOrderAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //律师同意接单
                    AppHelper.startActivity(activity, OrderAcceptActivity.class, order, "true");
                }
            });

            hold.btnOrderReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //律师拒绝接单
                    AppHelper.startActivity(activity, OrderAcceptActivity.class, order, "false");
                }
            });
            hold.btnRefundAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //律师同意退款
                    AppHelper.startActivity(activity, OrderRefundLawyerRequestActivity.class, order, "true");
                }
            });
            hold.btnRefundReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //律师拒绝退款
                    AppHelper.startActivity(activity, OrderRefundLawyerRequestActivity.class, order, "false");
                }
            });
            // Opens ChatActivity with the order, the same target as btnContinue. Which of the two
            // buttons appears is decided by the status switches below.
            hold.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看订单
                    AppHelper.startActivity(activity, ChatActivity.class, order);
                }
            });

            // A customer dials the lawyer's phone and any other unity type dials the creator's
            // phone, and an empty number skips the dial.
            hold.btnPhoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打电话
                    if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
                        if (!CommonHelper.StringIsEmpty(order.LawyerPhone))
                            CommonHelper.phoneCall(order.LawyerPhone);
                    } else {
                        if (!CommonHelper.StringIsEmpty(order.CreateUserPhone))
                            CommonHelper.phoneCall(order.CreateUserPhone);
                    }

                    // The PhoneCall request is sent on every click, even when no number was
                    // dialled. Its reply is ignored because onSuccess is empty.
                    JsonHelper.load(String.format("/V1/Order/PhoneCall?orderID=%s", order.ID), new TypeToken<JsonResult<NullResult>>() {
                                    }.getType(),
                            new JsonHandler<NullResult>() {
                                @Override
                                public void onSuccess() {
                                }
                            }
                    );
                }
            });

            // Done sets the photo only while the row still shows this order.
            hold.lpPhoto.setTag(order);
            // From here the row splits by viewer. A customer sees the lawyer's name with the "律师"
            // suffix and photo, and any other unity type sees the creating user's name and photo.
            if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
                hold.txtUserName.setText(order.LawyerName + "律师");
                if (CommonHelper.StringIsEmpty(order.LawyerPhoto)) {
                    // With no photo URL, a fixed rectangular placeholder is shown. Lawyers viewing
                    // the list get the circular one instead.
                    hold.lpPhoto.setImageResource(R.drawable.home_person_rect);
                } else {
                    // The photo loads asynchronously and Done writes into this holder's ImageView.
                    RemoteFileHelper.IImageDownloadListener loadListener = new RemoteFileHelper.IImageDownloadListener() {
                        @Override
                        public Bitmap PrepareImage(Bitmap bmp) {
                            // Each downloaded photo is passed through a rounded-corner step with
                            // radius 10 before Done receives it.
                            return ImageHelper.getRoundedCornerBitmap(bmp, 10);
                        }

                        @Override
                        public void Done(Bitmap bmp, String fileName) {
                            // The tag check uses reference identity with the Order object. A
                            // download started for an earlier order, or for an earlier copy of the
                            // same order, is dropped if the row has since been rebound.
                            if (hold.lpPhoto.getTag() == order)
                                hold.lpPhoto.setImageBitmap(bmp);
                        }
                    };
                    RemoteFileHelper.loadImage(order.LawyerPhoto, loadListener);
                }

                // For customers, 在线咨询 orders get the chat-style buttons. btnView appears only when
                // ConsultCount > 0, in statuses from 已结束待评价 onward.
                if (order.Type == Order.EType.在线咨询) {
                    switch (order.Status) {
                        case 等待付款:
                            btnPayVisible = true;
                            break;
                        case 等待开始:
                            btnRefundRequestVisible = true;
                            break;
                        // Only this status shows btnContinue and btnClose. Refund request and
                        // completion are offered alongside them.
                        case 订单进行中:
                            btnRefundRequestVisible = true;
                            btnSuccessVisible = true;
                            btnContinueVisible = true;
                            btnCloseVisible = true;
                            break;
                        case 已结束待评价:
                            btnRefundRequestVisible = true;
                            btnSuccessVisible = true;
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 交易完成:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 申请退款中:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        // After 拒绝退款 the customer can either complete the order or ask for an
                        // appeal, and btnView appears if there was any consultation.
                        case 拒绝退款:
                            btnSuccessVisible = true;
                            btnAppealVisible = true;
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服审核中:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服同意退款:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服拒绝退款:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 退款成功:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 交易关闭:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                    }
                } else {
                    // Customer orders of every other type have no btnView and no chat continue.
                    // The phone-call button appears only while the order is 订单进行中, and statuses
                    // not listed here show no buttons.
                    switch (order.Status) {
                        case 等待付款:
                            btnPayVisible = true;
                            break;
                        case 等待开始:
                            btnRefundRequestVisible = true;
                            break;
                        case 订单进行中:
                            btnPhoneCallVisible = true;
                            btnRefundRequestVisible = true;
                            btnSuccessVisible = true;
                            break;
                        case 已结束待评价:
                            btnRefundRequestVisible = true;
                            btnSuccessVisible = true;
                            break;
                        case 拒绝退款:
                            btnSuccessVisible = true;
                            btnAppealVisible = true;
                            break;
                    }

                }
            } else {//律师登录看到的
                hold.txtUserName.setText(order.CreateUserName);
                if (CommonHelper.StringIsEmpty(order.CreateUserPhoto)) {
                    hold.lpPhoto.setImageResource(R.drawable.home_person_circle);
                } else {
                    RemoteFileHelper.IImageDownloadListener loadListener = new RemoteFileHelper.IImageDownloadListener() {
                        @Override
                        public Bitmap PrepareImage(Bitmap bmp) {
                            return ImageHelper.getRoundedCornerBitmap(bmp, 10);
                        }

                        @Override
                        public void Done(Bitmap bmp, String fileName) {
                            if (hold.lpPhoto.getTag() == order)
                                hold.lpPhoto.setImageBitmap(bmp);
                        }
                    };
                    RemoteFileHelper.loadImage(order.CreateUserPhoto, loadListener);
                }

                // Lawyer view of 在线咨询 orders. A pending order offers accept or reject, a running
                // one offers continue, and 申请退款中 offers refund accept or reject. Later statuses
                // show only btnView, and only when ConsultCount > 0.
                if (order.Type == Order.EType.在线咨询) {
                    switch (order.Status) {
                        case 等待律师接受:
                            btnOrderRejectVisible = true;
                            btnOrderAcceptVisible = true;
                            break;
                        case 订单进行中:
                            btnContinueVisible = true;
                            break;
                        case 申请退款中:
                            btnRefundAcceptVisible = true;
                            btnRefundRejectVisible = true;
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 已结束待评价:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 交易完成:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 拒绝退款:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服审核中:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服拒绝退款:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 客服同意退款:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 退款成功:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                        case 交易关闭:
                            if (order.ConsultCount > 0)
                                btnViewVisible = true;
                            break;
                    }
                } else {
                    // Lawyer view of every other order type. There is no btnView or continue, and
                    // only these three statuses show any buttons.
                    switch (order.Status) {
                        case 申请退款中:
                            btnRefundAcceptVisible = true;
                            btnRefundRejectVisible = true;
                            break;
                        case 等待律师接受:
                            btnOrderRejectVisible = true;
                            btnOrderAcceptVisible = true;
                            break;
                        case 订单进行中:
                            btnPhoneCallVisible = true;
                            break;
                    }
                }
            }

            // Applies each flag to its button. GONE rather than INVISIBLE is used, so hidden
            // buttons take up no space in the row.
            if (btnContinueVisible) hold.btnContinue.setVisibility(View.VISIBLE);
            else hold.btnContinue.setVisibility(View.GONE);

            if (btnCloseVisible) hold.btnClose.setVisibility(View.VISIBLE);
            else hold.btnClose.setVisibility(View.GONE);

            if (btnPayVisible) hold.btnPay.setVisibility(View.VISIBLE);
            else hold.btnPay.setVisibility(View.GONE);

            if (btnRefundRequestVisible) hold.btnRefundRequest.setVisibility(View.VISIBLE);
            else hold.btnRefundRequest.setVisibility(View.GONE);

            if (btnSuccessVisible) hold.btnSuccess.setVisibility(View.VISIBLE);
            else hold.btnSuccess.setVisibility(View.GONE);

            if (btnAppealVisible) hold.btnAppeal.setVisibility(View.VISIBLE);
            else hold.btnAppeal.setVisibility(View.GONE);

            if (btnViewVisible) hold.btnView.setVisibility(View.VISIBLE);
            else hold.btnView.setVisibility(View.GONE);

            if (btnOrderRejectVisible) hold.btnOrderReject.setVisibility(View.VISIBLE);
            else hold.btnOrderReject.setVisibility(View.GONE);

            if (btnOrderAcceptVisible) hold.btnOrderAccept.setVisibility(View.VISIBLE);
            else hold.btnOrderAccept.setVisibility(View.GONE);

            if (btnRefundAcceptVisible) hold.btnRefundAccept.setVisibility(View.VISIBLE);
            else hold.btnRefundAccept.setVisibility(View.GONE);

            if (btnRefundRejectVisible) hold.btnRefundReject.setVisibility(View.VISIBLE);
            else hold.btnRefundReject.setVisibility(View.GONE);

            if (btnPhoneCallVisible) hold.btnPhoneCall.setVisibility(View.VISIBLE);
            else hold.btnPhoneCall.setVisibility(View.GONE);

        } catch (Exception ex) {
            // Any failure while binding, including a bad cast of a reused view's tag, is reported
            // here instead of being thrown back to the list.
            AppHelper.handleError(ex.toString());
        }

        // Returned even after an error, so the list may get a partly bound row, or null if
        // inflating failed.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper exists only after initView has run from onActivityCreated, so an onStart that
        // comes before that is skipped.
        if (dataUpdateHelper != null)
            dataUpdateHelper.onStart();
    }
}
