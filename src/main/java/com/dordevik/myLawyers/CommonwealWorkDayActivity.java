/*
 * Lets the lawyer choose days of the month as commonweal work days on a multi-select calendar. The
 * calendar spans the start of the current month to the start of the next. Saved days are loaded
 * from the server and preselected. WorkDays holds day-of-month numbers, kept in step by
 * onDateSelected and onDateUnselected. onOK posts those numbers.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.CWWorkDay;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CommonwealWorkDayActivity extends Activity implements
		OnClickListener, OnDateSelectedListener {

	private CalendarPickerView calendarView;
	private Button btnOK;

	Date startDate;
	Date endDate;
	/**
	 * Only day-of-month numbers are stored, so days are matched by number and not by full date.
	 */
	private List<CWWorkDay> WorkDays = new ArrayList<CWWorkDay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_commonweal_work_day);

		// The instance named lastYear is moved one month ahead. On 15 March, startDate is 1 March
		// and endDate is 1 April.
		Calendar nextYear = Calendar.getInstance();
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.MONTH, 1);
		// The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
		// month.
		startDate = new Date(nextYear.get(Calendar.YEAR) - 1900,
				nextYear.get(Calendar.MONTH), 1);
		endDate = new Date(lastYear.get(Calendar.YEAR) - 1900,
				lastYear.get(Calendar.MONTH), 1);

		calendarView = (CalendarPickerView) findViewById(R.id.calendarView);
		calendarView.init(startDate, endDate)
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		calendarView.setOnDateSelectedListener(this);

		initView();
	}

	private void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		loadWorkDays();
	}

	void loadWorkDays() {
		String url = String.format("/V1/Lawyer/GetCWWorkDay?lawyerID=%d",
				SessionHelper.ActiveUser.RealID);

		Type jsonType = new TypeToken<JsonResult<List<CWWorkDay>>>() {
		}.getType();

		JsonHelper.loadWithProgress(this, url, jsonType,
				new JsonHandler<List<CWWorkDay>>() {
					@Override
					public void onSuccess() {
						Collection<Date> Dates = new ArrayList<Date>();
						Collection<Date> DisabledDates = new ArrayList<Date>();
						Calendar tmp;
						tmp = Calendar.getInstance();
						// lastDay is the day of month of the lawyer's registration time.
						tmp.setTime(SessionHelper.ActiveUser.Lawyer.RegTime);
						int lastDay = tmp.get(Calendar.DAY_OF_MONTH);
						tmp = Calendar.getInstance();
						int nowMonth = tmp.get(Calendar.MONTH);
						for (CWWorkDay wd : JsonResult.Data) {
							// A server day equal to lastDay is skipped here; that day is added
							// separately below as both selected and highlighted. Every other day
							// is mapped into the current month by CommonHelper.getRealDay.
							if (wd.Date != lastDay) {
								wd.Date = CommonHelper.getRealDay(nowMonth,
										wd.Date);
								Date date = new Date(tmp.get(Calendar.YEAR)
										- 1900, tmp.get(Calendar.MONTH),
										wd.Date);
								Dates.add(date);
								// Calling onDateSelected directly seeds WorkDays, so onOK sees the
								// preloaded days without any tap.
								onDateSelected(date);
							}
						}
						Date date = new Date(tmp.get(Calendar.YEAR) - 1900,
								tmp.get(Calendar.MONTH),
								CommonHelper.getRealDay(nowMonth, lastDay));
						onDateSelected(date);
						DisabledDates.add(date);

						try {
							// The calendar is re-initialised with the same range to apply the
							// loaded selection and the highlighted registration day; a failure
							// here is passed to AppHelper.handleError.
							calendarView
									.init(startDate, endDate)
									.inMode(
											CalendarPickerView.SelectionMode.MULTIPLE)
									.withSelectedDates(Dates)
									.withHighlightedDates(DisabledDates);
						} catch (Exception e) {
							AppHelper.handleError(e);
						}
					}
				});
	}

	void onOK() {
		// At least one day must be chosen before saving.
		if (WorkDays.size() == 0) {
			AppHelper.showError("请至少选择一天作为您的公益日");
			return;
		}

		String postData = "";
		for (CWWorkDay cwd : WorkDays) {
			// For days 3 and 17, postData becomes "&day=3&day=17", including the leading
			// ampersand.
			postData += String.format("&day=%d", cwd.Date);
		}

		Type jsonType = new TypeToken<JsonResult<NullResult>>() {
		}.getType();

		JsonHelper.postWithProgress(this, "正在保存", "/V1/Lawyer/UpdateCWWorkDay",
				postData, jsonType, new JsonHandler<NullResult>() {
					@Override
					public void onSuccess() {
						AppHelper.showDialog(CommonwealWorkDayActivity.this,
								"公益日设置", "公益日设置保存成功");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSelected(Date date) {
		// A day already in WorkDays is ignored, so selecting the same day twice keeps one entry.
		for (CWWorkDay cwd : WorkDays) {
			if (cwd.Date == date.getDate()) {
				return;
			}
		}

		CWWorkDay cwd = new CWWorkDay();
		cwd.Date = date.getDate();
		WorkDays.add(cwd);
	}

	@Override
	public void onDateUnselected(Date date) {
		try {
			CWWorkDay dtd = null;
			// The match is found first and removed after the loop, because removing inside a
			// for-each over the list would throw ConcurrentModificationException.
			for (CWWorkDay cwd : WorkDays) {
				if (cwd.Date == date.getDate()) {
					dtd = cwd;
					break;
				}
			}
			if (dtd != null)
				WorkDays.remove(dtd);
		} catch (Exception e) {
			AppHelper.handleError(e);
		}
	}
}
