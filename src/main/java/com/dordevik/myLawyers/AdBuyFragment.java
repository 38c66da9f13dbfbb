/*
 * Lets a lawyer choose days on a multi-select calendar for one ad type and shows the total cost as
 * selected days times the day price. Each time the page is shown, initView fetches that type's day
 * price and the per-day sale status, which limits and highlights the calendar. OK builds an Order
 * and stores a PayResult callback in OrderPayActivity.payResult before opening that screen. The
 * callback posts the chosen dates and then raises 购买推荐 with the type's ordinal, so pages of the
 * same type reload their days.
 */
package com.dordevik.myLawyers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AdDay;
import com.dordevik.model.Cost;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * ValidFragment is suppressed because of the type-taking constructor; Android re-creates fragments
 * with the no-argument one, which falls back to 首页推荐.
 */
@SuppressLint("ValidFragment")
public class AdBuyFragment extends Fragment implements MyFragmentPager.FragmentFragment,
		View.OnClickListener, DataUpdateEventHelper.IDataEventListener, CalendarPickerView.OnDateSelectedListener {
	private CalendarPickerView calendar;

	private LawAd.EType type;
	private Button btnOK;
	private TextView txtPrice;
	private TextView txtDayPrice;
	private LinearLayout llBanner;

	/**
	 * Holds one LawAd per selected calendar day, and its size drives the total in updatePrice.
	 */
	private final List<LawAd> selectedDates = new ArrayList<LawAd>();
	private double price;

	public AdBuyFragment()
	{
		this.type = LawAd.EType.首页推荐;
	}

	public AdBuyFragment(LawAd.EType type)
	{
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_ad_buy, container, false);

		// The initial range runs from now to the first day of the month three months ahead; loadAd
		// later replaces it with the server's range.
		final Calendar nextYear = Calendar.getInstance();
		nextYear.set(Calendar.DATE, 1);
		nextYear.add(Calendar.MONTH, 3);

		final Calendar lastYear = Calendar.getInstance();

		calendar = (CalendarPickerView) view.findViewById(R.id.calendarView);
		calendar.init(lastYear.getTime(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);

		calendar.setOnDateSelectedListener(this);

		return view;
	}

	@Override
	public void onPageSelected(MyFragmentPager pager, boolean show) {
		if (show) {
			initView();
		}
	}

	void initView()
	{
		txtPrice = (TextView) getView().findViewById(R.id.txtPrice);
		txtPrice.setText(String.format(AppHelper.getString(R.string.adBuy_info), "0"));

		btnOK = (Button) getView().findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		llBanner = (LinearLayout) getView().findViewById(R.id.llBanner);
		txtDayPrice = (TextView) getView().findViewById(R.id.txtDayPrice);

		if (type == LawAd.EType.普通推荐) {
			llBanner.setBackgroundResource(R.drawable.mc_ad_buy_banner2);
			txtDayPrice
					.setText(String.format(
							AppHelper.getString(R.string.adBuy_day_price),
							CommonHelper.DoubleToString(price)));
		} else {
			txtDayPrice
					.setText(String.format(
							AppHelper.getString(R.string.adBuy_day_price),
							CommonHelper.DoubleToString(price)));
		}

		// Default day prices apply until the GetCost reply overwrites price and recomputes the
		// total.
		this.price = (this.type == LawAd.EType.首页推荐) ? 200 : 50;
		String url = String.format("/V1/Ad/GetCost?type=%d", type.ordinal());
		JsonHelper.load(url, new TypeToken<JsonResult<Cost>>(){}.getType(), new JsonHandler<Cost>(){

			@Override
			public void onSuccess() {
				price = JsonResult.Data.Price;
				txtDayPrice
				.setText(String.format(
						AppHelper.getString(R.string.adBuy_day_price),
						CommonHelper.DoubleToString(price)));
				
				updatePrice();
			}
			
		});

		if (SessionHelper.ActiveUser.Lawyer.Status != Lawyer.ELawyerStatus.已通过) {
			btnOK.setEnabled(false);
		}

		this.loadAd();

		DataUpdateEventHelper.addListener(EDataEvent.购买推荐, this);
	}

	void loadAd()
	{
		selectedDates.clear();

		String url = String.format("/V1/Ad/GetAdBuyDay?type=%d", type.ordinal());

		JsonHelper.loadWithProgress(getActivity(), url,
				new TypeToken<JsonResult<List<AdDay>>>() {
				}.getType(), new JsonHandler<List<AdDay>>() {
					@Override
					public void onSuccess() {
						// The first and last entries are taken as the range ends, so this relies
						// on the list being in date order; an empty list leaves the calendar
						// unchanged.
						if (JsonResult.Data.size() > 0) {
							AdDay minDay = JsonResult.Data.get(0);
							AdDay maxDay = JsonResult.Data
									.get(JsonResult.Data.size() - 1);

							final Calendar nextYear = Calendar.getInstance();
							nextYear.setTime(maxDay.Date);
							// One day past the last entry is used because the library treats the
							// maximum date as exclusive, so the last entry's own date stays inside
							// the range.
							nextYear.add(Calendar.DATE, 1);

							Collection<Date> HasBuyDates = new ArrayList<Date>();
							Collection<Date> DisabledDates = new ArrayList<Date>();
							for (AdDay wd : JsonResult.Data) {
								// Bought days are only highlighted and skip the CanSell check;
								// days that cannot be sold are the only ones the filter blocks.
								if (wd.HasBuy) {
									HasBuyDates.add(wd.Date);
									continue;
								}

								if (!wd.CanSell) {
									DisabledDates.add(wd.Date);
								}
							}

							calendar.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
								@Override
								public boolean isDateSelectable(Date date) {
									// contains uses Date.equals, so a day is blocked only when its
									// timestamp exactly matches a server date.
									return !DisabledDates.contains(date);
								}
							});
							calendar.init(minDay.Date, nextYear.getTime())
									.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
									.withHighlightedDates(HasBuyDates);

						}

					}

				});
	}

	void updatePrice()
	{
		// For example, 3 selected days at a price of 50 show a total of 150.
		txtPrice.setText(String.format(
				AppHelper.getString(R.string.adBuy_info),
				CommonHelper.DoubleToString(selectedDates.size() * price)));
	}

	@Override
	public void onDateSelected(Date date) {
		LawAd ad = new LawAd();
		ad.StartDate = date;
		selectedDates.add(ad);

		updatePrice();
	}

	@Override
	public void onDateUnselected(Date date) {
		try {
			for (LawAd ad : selectedDates) {
				// The break after removing is needed because continuing the for-each loop over a
				// list that was just changed would throw ConcurrentModificationException.
				if (ad.StartDate.compareTo(date) == 0) {
					selectedDates.remove(ad);
					break;
				}
			}
		} catch (Exception ex) {
			AppHelper.handleError(ex);
		}

		updatePrice();
	}

	@Override
	public void onDataUpdate(EDataEvent event, Object obj) {
		// The event carries the purchased type's ordinal, so only the page of that type reloads.
		if (obj != null && (Integer) obj == type.ordinal()) {
			loadAd();
		}

	}

	void onOK()
	{
		if (selectedDates.size() == 0) {
			AppHelper.showError("请选择要推荐的日期");
			return;
		}

		if (SessionHelper.ActiveUser.Lawyer.Status != Lawyer.ELawyerStatus.已通过) {
			AppHelper.showPopup(getActivity(), "只有认证律师才能购买自荐");
			return;
		}

		final Order order = new Order();
		order.Type = (this.type == LawAd.EType.首页推荐) ? Order.EType.购买首页推荐
				: Order.EType.购买普通推荐;
		// The order total uses the same formula as the on-screen total, based on the current day
		// price.
		order.Price = (selectedDates.size() * price);

		// The callback is stored in a static field before OrderPayActivity starts, which then
		// calls it with itself as the activity to close.
		OrderPayActivity.payResult = new OrderPayActivity.PayResult() {

			@Override
			public void onAction(final Activity activity) {

				String postData = String.format("&type=%d&price=%s",
						AdBuyFragment.this.type.ordinal(),
						CommonHelper.DoubleToString(order.Price));

				// Each selected day adds its own date parameter in yyyy-MM-dd, so two days append
				// two date pairs after type and price.
				for (LawAd lawAd : selectedDates) {
					postData += String.format("&date=%s",
							new SimpleDateFormat("yyyy-MM-dd").format(lawAd.StartDate));
				}

				JsonHelper.post("/V1/Ad/Buy", postData,
						new TypeToken<JsonResult<Order>>() {
						}.getType(),
						new JsonHandler<Order>() {

							@Override
							public void onSuccess() {
								AccountHelper.updateAccount();

								AppHelper.showDialog(AdBuyFragment.this.getActivity(),
										"付款成功", "您已成功购买自荐律师");

								// Raising the event reloads this type's calendar, so the newly
								// bought days show as highlighted.
								DataUpdateEventHelper.raise(EDataEvent.购买推荐,
										AdBuyFragment.this.type.ordinal());

								activity.finish();
							}

						});

			}

		};

		AppHelper.startActivity(getActivity(), OrderPayActivity.class, order);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataUpdateEventHelper.removeListener(EDataEvent.购买推荐, this);
	}

}
