/*
 * Shows the signed-in user's score history for one chosen month and the account's current score
 * total. initView picks the member or lawyer list from the active user's type, starts at the
 * current month and subscribes to account events before asking for fresh account data. The list
 * helper calls back into getListViewItems to fetch each page and into getListViewRowView to draw
 * each Score row. Picking a month in the date picker overwrites year and month and reloads the
 * list through updateMonth.
 */
package com.dordevik.myLawyers;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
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
import com.dordevik.model.Lawyer;
import com.dordevik.model.PList;
import com.dordevik.model.Score;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;

public class ScoreActivity extends FragmentActivity implements View.OnClickListener, DataUpdateEventHelper.IDataEventListener, MyListViewHelper.ListViewHolder {
	/**
	 * Replaced in initView; true selects the MemberList endpoint in getListViewItems, false
	 * selects LawyerList.
	 */
	private boolean isMember = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_member_score);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addListener call in initView so the helper stops calling this activity
		// once it is destroyed.
		DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
	}

	private MySlideHandler mySlideHandler;
	private LinearLayout llMonthSelect, llDate;
	private TextView txtYear, txtMonth, txtPrice;
	private MyListViewHelper<Lawyer> listViewHelper; 

	@SuppressWarnings("deprecation")
	void initView() {
		try {
			// Only UnityType 客户 counts as a member; every other type loads the lawyer list.
			isMember = SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户;
			
			llDate = (LinearLayout) findViewById(R.id.llDate);
			llDate.setOnClickListener(this);
			txtYear = (TextView) findViewById(R.id.txtYear);
			txtMonth = (TextView) findViewById(R.id.txtMonth);
			txtPrice = (TextView) findViewById(R.id.txtPrice);
			// Shows zero until onDataUpdate receives the account event and writes the real score.
			txtPrice.setText("0");

			MyListView listView = (MyListView) findViewById(R.id.listView);
			listViewHelper = new MyListViewHelper<Lawyer>(this, listView);

			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month that is shown and
			// sent in the query; March gives 2 + 1 = 3.
			month = calendar.get(Calendar.MONTH) + 1;

			// Must run after the text views and listViewHelper are assigned above, because
			// updateMonth uses all of them.
			updateMonth();

			// The listener is registered before updateAccount is called, so an account event
			// raised by that update reaches onDataUpdate.
			DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
			AccountHelper.updateAccount();
		} catch (Exception ex) {
			AppHelper.handleError(ex);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llDate:
			final MyDatePicker datePicker = new MyDatePicker("请选择月份", year, month);
			datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Both values are read back on any dismissal, and updateMonth reloads the list
					// even when the month did not change.
					year = datePicker.getYear();
					month = datePicker.getMonth();
					updateMonth();
				}
			});
			datePicker.show(getSupportFragmentManager());
			break;
		}
	}

	/**
	 * The period the list shows, filled in initView and replaced after each date pick.
	 */
	int year, month;

	void updateMonth() {
		txtYear.setText(String.format("%d年", year));
		txtMonth.setText(String.format("%d月", month));
		// Reloading the list makes the helper fetch pages again through getListViewItems with the
		// new year and month.
		listViewHelper.startRefresh();
	}

	@Override
	public View getListViewRowView(int listViewID, final Object rowItem, int rowIndex, View contentView) {
		try {
			Holder holder;
			// A row view is inflated only when no recycled view is offered; its child views are
			// cached in a Holder tag so reused rows skip findViewById.
			if (contentView == null) {
				holder = new Holder();
				contentView = View.inflate(this, R.layout.activity_score_row_item, null);
				holder.txtTitle = (TextView) contentView.findViewById(R.id.txtTitle);
				holder.txtScore = (TextView) contentView.findViewById(R.id.txtScore);
				holder.txtTime = (TextView) contentView.findViewById(R.id.txtTime);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}
			Score score = (Score) rowItem;
			// Positive scores get an explicit "+" prefix, while zero and negative values get none,
			// so a score of 5 shows "+" followed by DoubleToString(5).
			holder.txtScore.setText(String.format("%s%s", score.Score > 0 ? "+" : "", CommonHelper.DoubleToString(score.Score)));
			holder.txtTitle.setText(score.Type.toString());
			holder.txtTime.setText(CommonHelper.DateToString(score.Time));

		} catch (Exception ex) {
			// On failure the error is reported and the view is still returned, possibly only
			// partly filled.
			AppHelper.handleError(ex.toString());
		}
		return contentView;
	}

	static class Holder {
		TextView txtScore;
		TextView txtTitle;
		TextView txtTime;
	}

	@Override
	public void getListViewItems(int listViewID, int pageIndex, final MyListViewHelper.DataCallback callback) {
		// The month is not zero-padded, so a member viewing month 7 on page 1 requests
		// "MemberList?month=<year>-7&pageIndex=1".
		String url = String.format("/v2/Score/%s?month=%d-%d&pageIndex=%d", isMember ? "MemberList" : "LawyerList", year, month, pageIndex);
		JsonHelper.load(url, new TypeToken<JsonResult<PList<Score>>>() {
		}.getType(), new JsonHandler<PList<Score>>() {
			@Override
			public void onSuccess() {
				// Only the success path hands the parsed page to the helper's callback.
				callback.setData(JsonResult);
			}
		});
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		// Other event types are ignored; only the account event updates the score total.
		if (type == EDataEvent.账户信息) {
			txtPrice.setText(CommonHelper.DoubleToString(AccountHelper.getAccount().Score));
		}
	}
}
