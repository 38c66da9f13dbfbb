/*
 * Shows the signed-in user's coin balance and a paged list of account entries for one chosen
 * month. initView first picks the member or lawyer list from the session user's type. It then sets
 * the current month, registers for 账户信息 events and asks AccountHelper to refresh; the balance
 * label changes only in onDataUpdate. Picking a month in the date dialog calls updateMonth, which
 * relabels the header and restarts the list. MyListViewHelper then calls getListViewItems for each
 * page and getListViewRowView for each row.
 */
package com.dordevik.myLawyers;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyDatePicker;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MyListViewHelper;
import com.dordevik.activity.MySlideHandler;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AccountList;
import com.dordevik.model.Lawyer;
import com.dordevik.model.PList;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用户余额
 */
public class AccountActivity extends FragmentActivity implements View.OnClickListener, DataUpdateEventHelper.IDataEventListener, MyListViewHelper.ListViewHolder {
    /**
     * True when the session user is a 客户; it chooses between the MemberList and LawyerList
     * endpoints in getListViewItems.
     */
    private boolean isMember = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_member_account);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the addListener call in initView, so this destroyed activity is taken off the
        // 账户信息 listeners.
        DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
    }

    private LinearLayout llDate, llReceivable;
    private TextView txtYear, txtMonth, txtPrice;
    private MyListViewHelper<Lawyer> listViewHelper;
    private MySlideHandler mySlideHandler;

    void initView() {
        try {
            // Read once here, so the endpoint choice does not follow later changes to the session
            // user.
            isMember = SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户;
            llDate = (LinearLayout) findViewById(R.id.llDate);
            llDate.setOnClickListener(this);
            llReceivable = (LinearLayout) findViewById(R.id.llReceivable);

            txtYear = (TextView) findViewById(R.id.txtYear);
            txtMonth = (TextView) findViewById(R.id.txtMonth);

            txtPrice = (TextView) findViewById(R.id.txtPrice);
            // Placeholder until onDataUpdate supplies the real balance.
            txtPrice.setText("0");

            MyListView listView = (MyListView) findViewById(R.id.listView);
            listViewHelper = new MyListViewHelper<Lawyer>(this, listView);
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3; year and
            // month must be set before updateMonth, which starts the first load.
            month = calendar.get(Calendar.MONTH) + 1;
            updateMonth();

            // Registered before updateAccount is called, so a 账户信息 event raised for that refresh
            // reaches onDataUpdate.
            DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
            AccountHelper.updateAccount();
        } catch (Exception e) {
            AppHelper.handleError(e);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.llDate: {
                final MyDatePicker datePicker = new MyDatePicker("请选择月份", year, month);
                datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The picker's values are read only when the dialog closes, and every
                        // close reloads the list, even when the month is unchanged.
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        updateMonth();
                    }
                });
                datePicker.show(getSupportFragmentManager());
            }
            break;
            default:
                break;
        }
    }

    int year, month;

    /**
     * Year and month must already hold the new values, because startRefresh leads to
     * getListViewItems, which reads them into the query.
     */
    void updateMonth() {
        txtYear.setText(String.format("%d年", year));
        txtMonth.setText(String.format("%d月", month));
        listViewHelper.startRefresh();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class Holder {
        TextView txtOrderID;
        TextView txtTitle;
        TextView txtInfo;
        TextView txtPrice;
        TextView txtComment;
        TextView txtTime;
        ImageView ivType;
    }

    @Override
    public View getListViewRowView(int listViewID, Object rowItem,
                                   int rowIndex, View convertView) {
        try {
            Holder holder;
            // A null convertView means no row is being recycled, so a new one is inflated and
            // given a Holder; otherwise the Holder from the earlier inflate is reused.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(this, R.layout.activity_account_list_item, null);
                holder.txtOrderID = (TextView) convertView.findViewById(R.id.txtOrderID);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
                holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);

                holder.ivType = (ImageView) convertView.findViewById(R.id.ivType);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            @SuppressWarnings("unchecked")
            AccountList item = (AccountList) rowItem;
            holder.txtOrderID.setText(item.OrderID);
            holder.txtTitle.setText(item.Type.toString());
            holder.txtInfo.setText(String.format("%s/%s", item.PayeeName, item.OrderType.toString()));
            // Shows month, day and time without the year.
            holder.txtTime.setText(new SimpleDateFormat("MM-dd HH:mm:ss").format(item.Time));
            holder.txtPrice.setText(String.format(getString(R.string.memberAccount_title), CommonHelper.DoubleToString(item.Price)));

            // An empty comment hides the view and clears its text, so a recycled row does not keep
            // an earlier row's comment.
            if (CommonHelper.StringIsEmpty(item.Comment)) {
                holder.txtComment.setVisibility(View.GONE);
                holder.txtComment.setText("");
            } else {
                holder.txtComment.setVisibility(View.VISIBLE);
                holder.txtComment.setText(item.Comment);
            }

            // Looks up a drawable by name at run time: a Type value of 2 resolves
            // ma_account_mode2, and getIdentifier returns 0 when no drawable has that name.
            holder.ivType.setImageResource(getResources().getIdentifier(String.format("ma_account_mode%d", item.Type.getValue()), "drawable", getPackageName()));
        } catch (Exception ex) {
            // The error is reported and the partly filled row is still returned.
            AppHelper.handleError(ex.toString());
        }
        return convertView;
    }

    @Override
    public void getListViewItems(int listViewID, final int pageIndex,
                                 final MyListViewHelper.DataCallback callback) {
        // The month is sent without zero padding: month 3 of year Y with page 1 gives
        // month=Y-3&pageIndex=1 on the list chosen by isMember.
        String command = String.format("/V1/Account/%s?month=%d-%d&pageIndex=%d", (isMember ? "MemberList" : "LawyerList"), year, month, pageIndex);
        JsonHelper.load(command, new TypeToken<JsonResult<PList<AccountList>>>() {
        }.getType(), new JsonHandler<PList<AccountList>>() {
            @Override
            public void onSuccess() {
                // Hands the whole parsed JsonResult, not just its Data, to the list helper's
                // callback.
                callback.setData(JsonResult);
            }
        });
    }

    @Override
    public void onDataUpdate(EDataEvent type, Object tag) {
        // Only 账户信息 is registered, and the type check keeps any other event from touching the
        // label.
        if (type == EDataEvent.账户信息) {
            txtPrice.setText(CommonHelper.DoubleToString(AccountHelper.getAccount().Price));
        }
    }
}
