/*
 * Robolectric tests for a lawyer's work hours, days off, fees and commonweal days, and for what a
 * member's booking screen then shows for that lawyer. Each test launches MainActivity through
 * AppHost and signs in a seeded lawyer. It changes settings with the same taps a user makes, then
 * waits for the save dialog's text. It then signs in a member with book, which replaces the
 * lawyer's session, and checks that lawyer's slots or price. The helpers pass the activity that
 * started a screen to AppHost.next, so they must run in the order the screens open.
 */
package com.dordevik.myLawyers;

import static com.dordevik.myLawyers.AppHost.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyImageButton;
import com.dordevik.model.CWWorkDay;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
	/**
	 * JUnit runs this after every test, even a failed one, so AppHost is stopped before the next
	 * test's launch.
	 */
	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** A lawyer approved earlier (its notice long read), who logs in through the app. */
	static Store.Account signInLawyer(String phone, String name) throws Exception {
		Store.Account a = LawyerJobsTest.lawyer(phone, name, 2, "3", 30, 120);
		// Emptying pending leaves the account with nothing outstanding, matching the already-read
		// notice in the doc comment.
		a.pending.clear();
		com.dordevik.helper.SessionHelper.login(phone, com.dordevik.helper.CryptographyHelper.encrypt("secret1"), null);
		// The account is returned only once SessionHelper reports a session, so callers can open
		// lawyer screens straight away.
		AppHost.waitFor(() -> com.dordevik.helper.SessionHelper.isLogin());
		return a;
	}

	/** The lawyer opens a settings entry: the my tab, 设置, then the entry. */
	static <T extends Activity> T openSetting(MainActivity main, int entry) {
		main.findViewById(R.id.btnToolbarMy).performClick();
		// Idling lets the tab switch finish before ibSetting is looked up in the my tab.
		AppHost.idle();
		main.findViewById(R.id.ibSetting).performClick();
		SettingActivity setting = AppHost.next(main);
		setting.findViewById(entry).performClick();
		return AppHost.next(setting);
	}

	/** A member (newly signed in) opens booking from the find-a-lawyer row of the only lawyer. */
	static OrderCreateActivity book(MainActivity main) throws Exception {
		// This member's phone differs from the lawyer's, so after this call a lawyer step has to
		// log in again, as the booked-slot test does.
		AppHost.signIn("13700000001", "secret1", false);
		return openBooking(main);
	}

	static OrderCreateActivity openBooking(MainActivity main) throws Exception {
		View tab = LawyerJobsTest.findLawyerTab(main);
		// Exactly one row is expected, so the test data must hold a single lawyer.
		AppHost.waitFor(() -> LawyerJobsTest.rows(tab).size() == 1);
		ListView lv = AppHost.find(tab, ListView.class).get(0);
		// getView builds a fresh row view from the adapter, and its consult button is clicked
		// directly instead of a row laid out on screen.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.flLawyerConsult).performClick();
		return AppHost.next(main);
	}

	static List<MyExButton> buttons(Activity a, int id) {
		// Collects every MyExButton under the view with that id, so a layout of buttons yields one
		// entry per cell.
		return AppHost.find(a.findViewById(id), MyExButton.class);
	}


	/** Taps the day's cell on the calendar as a user does. */
	static void tapDay(CalendarPickerView calendar, Date day) throws Exception {
		calendar.scrollToDate(day);
		// Scrolling and idling make the target month's cells exist before they are searched.
		AppHost.idle();
		for (CalendarCellView cell : AppHost.find(calendar, CalendarCellView.class)) {
			Object d = cell.getTag();
			Method date = d.getClass().getMethod("getDate"), current = d.getClass().getMethod("isCurrentMonth");
			// setAccessible lets invoke work even when the tag's class is not public.
			date.setAccessible(true);
			current.setAccessible(true);
			// A date also appears as a padding cell in a neighbouring month's grid; only the cell
			// that belongs to its own month is tapped.
			if (day.equals(date.invoke(d)) && (Boolean) current.invoke(d)) {
				cell.performClick();
				return;
			}
		}
		// Reached when no shown cell has that date, for example one outside the calendar's range.
		throw new AssertionError("no cell for " + day);
	}

	/** The days-off calendar of the work day screen, once its data has loaded. */
	static CalendarPickerView daysOff(WorkDayActivity work) throws Exception {
		// Two rest-day buttons and no showing dialog mean the screen's data has arrived.
		AppHost.waitFor(() -> buttons(work, R.id.flRestDay).size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		// The third toolbar button switches the screen to its days-off calendar.
		AppHost.find(work.findViewById(R.id.toolbar), MyImageButton.class).get(2).performClick();
		AppHost.idle();
		return work.findViewById(R.id.calendarView);
	}

	static void waitDialog(String content) throws Exception {
		// Polls the static CommonDialogActivity.content, so a message left by an earlier save
		// satisfies this at once unless it is reset first.
		AppHost.waitFor(() -> content.equals(CommonDialogActivity.content));
	}

	@Test
	public void workHoursAndDaysOffAreWhatMembersBook() throws Exception {
		MainActivity main = AppHost.launch();
		signInLawyer("13900000001", "甲");
		WorkDayActivity work = openSetting(main, R.id.ibWorkDay);
		// The screen offers 14 start-hour buttons and 2 weekly rest-day buttons.
		AppHost.waitFor(() -> buttons(work, R.id.flWorkTime).size() == 14 && buttons(work, R.id.flRestDay).size() == 2);
		for (MyExButton b : buttons(work, R.id.flWorkTime))
			if (b.isSelected() != (b.getStartTime() == 10 || b.getStartTime() == 20)) b.performClick();
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7; for Friday, 6 % 7 + 1 gives 7,
		// Saturday, and for Saturday, 7 % 7 + 1 wraps to 1, Sunday.
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
		// The weekly rest day is chosen so that tomorrow never falls on it: 周日 when tomorrow is
		// Saturday, 周六 otherwise.
		String rule = tomorrow == Calendar.SATURDAY ? "周日" : "周六";
		for (MyExButton b : buttons(work, R.id.flRestDay))
			if (AppHost.visibleTexts(b).contains(rule)) b.performClick();
		tapDay(daysOff(work), day(2));
		work.findViewById(R.id.btnOK).performClick();
		waitDialog("工作时段保存成功");

		// A new activity built from the same intent reads everything back from the backend, not
		// from the first screen's state.
		WorkDayActivity again = Robolectric.buildActivity(WorkDayActivity.class, work.getIntent()).setup().get();
		AppHost.waitFor(() -> buttons(again, R.id.flWorkTime).size() == 14 && buttons(again, R.id.flRestDay).size() == 2);
		List<Integer> open = new ArrayList<Integer>();
		for (MyExButton b : buttons(again, R.id.flWorkTime)) if (b.isSelected()) open.add(b.getStartTime());
		// Order matters: the selected start hours must come out as 10 then 20.
		assertEquals(Arrays.asList(10, 20), open);
		for (MyExButton b : buttons(again, R.id.flRestDay)) assertEquals(AppHost.visibleTexts(b).contains(rule), b.isSelected());
		CalendarPickerView calendar2 = daysOff(again);
		AppHost.waitFor(() -> calendar2.getSelectedDates().equals(Arrays.asList(day(2))));
		tapDay(calendar2, day(3));
		// The same success text comes again, so it is cleared here; otherwise waitDialog would
		// return before the second save.
		CommonDialogActivity.content = "";
		again.findViewById(R.id.btnOK).performClick();
		waitDialog("工作时段保存成功");
		CalendarPickerView calendar3 = daysOff(Robolectric.buildActivity(WorkDayActivity.class, work.getIntent()).setup().get());
		// Both days must be kept, so the second save added day(3) rather than replacing day(2).
		AppHost.waitFor(() -> calendar3.getSelectedDates().equals(Arrays.asList(day(2), day(3))));

		OrderCreateActivity booking = book(main);
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		booking.findViewById(R.id.btnNextDate).performClick();
		try {
			AppHost.waitFor(() -> buttons(booking, R.id.flTime).size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		} catch (AssertionError e) {
			List<Integer> got = new ArrayList<Integer>();
			for (MyExButton b : buttons(booking, R.id.flTime)) got.add(b.getStartTime());
			// The slot list, date and toast come from the booking screen as it stands when the
			// wait gave up.
			throw new AssertionError("slots " + got + " on " + ((TextView) booking.findViewById(R.id.txtDate)).getText() + " " + ShadowToast.getTextOfLatestToast());
		}
		for (MyExButton b : buttons(booking, R.id.flTime)) {
			assertTrue(b.getStartTime() == 10 || b.getStartTime() == 20);
			// A slot that can be picked has a click listener; this checks both open slots are
			// selectable.
			assertTrue(b.hasOnClickListeners());
		}
	}

	/** Tomorrow's slots in the booking screen: start hour -> whether it can be picked. */
	static java.util.Map<Integer, Boolean> tomorrowsSlots(OrderCreateActivity booking, int count) throws Exception {
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		booking.findViewById(R.id.btnNextDate).performClick();
		AppHost.waitFor(() -> buttons(booking, R.id.flTime).size() == count && !ShadowDialog.getLatestDialog().isShowing());
		// A TreeMap keeps the slots ordered by start hour; each value is whether the slot has a
		// click listener, meaning it can be picked.
		java.util.Map<Integer, Boolean> slots = new java.util.TreeMap<Integer, Boolean>();
		for (MyExButton b : buttons(booking, R.id.flTime)) slots.put(b.getStartTime(), b.hasOnClickListeners());
		return slots;
	}

	@Test
	public void aBookedSlotIsNoLongerFreeAndItsDayCannotBeTakenOff() throws Exception {
		MainActivity main = AppHost.launch();
		signInLawyer("13900000001", "甲");
		OrderCreateActivity booking = book(main);
		// With the seeded hours, tomorrow offers 7 slots.
		tomorrowsSlots(booking, 7);
		for (MyExButton b : buttons(booking, R.id.flTime)) if (b.getStartTime() == 10) b.performClick();
		booking.findViewById(R.id.btnOK).performClick();
		AppHost.idle();
		// Confirms the booking in the alert the OK button opens.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> AppHost.backend.store.orders.size() == 1);
		java.util.Map<Integer, Boolean> slots = tomorrowsSlots(openBooking(main), 7);
		// The booked 10 o'clock slot is shown but cannot be picked, while 9 o'clock still can.
		assertEquals(false, slots.get(10));
		assertEquals(true, slots.get(9));

		// book signed the member in, so the lawyer logs in again before opening the work-day
		// screen.
		com.dordevik.helper.SessionHelper.login("13900000001", com.dordevik.helper.CryptographyHelper.encrypt("secret1"), null);
		AppHost.waitFor(() -> com.dordevik.helper.SessionHelper.ActiveUser.Lawyer != null);
		CalendarPickerView calendar = daysOff(LawyerJobsTest.open(WorkDayActivity.class));
		tapDay(calendar, day(1));
		tapDay(calendar, day(2));
		// Tapping day(1), the day with the booked order, selects nothing, while day(2) is
		// selected.
		assertEquals(Arrays.asList(day(2)), calendar.getSelectedDates());
	}

	@Test
	public void pricesChosenAreWhatPagesAndBookingsShow() throws Exception {
		MainActivity main = AppHost.launch();
		Store.Account a = signInLawyer("13900000001", "甲");
		WorkChargeActivity charge = openSetting(main, R.id.ibCostCharge);
		AppHost.waitFor(() -> buttons(charge, R.id.flConsultCharge).size() == 2 && buttons(charge, R.id.flPhoneCharge).size() == 2);
		// Saving with no fee chosen is refused with a toast naming the missing online-consult fee.
		charge.findViewById(R.id.btnOK).performClick();
		AppHost.waitFor(() -> "请选择在线咨询收费".equals(ShadowToast.getTextOfLatestToast()));
		for (MyExButton b : buttons(charge, R.id.flConsultCharge)) if (AppHost.visibleTexts(b).contains("50 律币")) b.performClick();
		for (MyExButton b : buttons(charge, R.id.flPhoneCharge)) if (AppHost.visibleTexts(b).contains("100 律币")) b.performClick();
		charge.findViewById(R.id.btnOK).performClick();
		waitDialog("收费标准保存成功");
		assertEquals(3, a.lawyer.ConsultCostID);
		// The lawyer's record in the store now holds the IDs of the chosen fee options.
		assertEquals(5, a.lawyer.TelCostID);

		OrderCreateActivity booking = book(main);
		TextView price = booking.findViewById(R.id.txtPrice);
		AppHost.waitFor(() -> price.getText().toString().equals("在线咨询：50 律币"));
		View tab = LawyerJobsTest.findLawyerTab(main);
		ListView lv = AppHost.find(tab, ListView.class).get(0);
		View row = lv.getAdapter().getView(0, null, lv);
		// The find-a-lawyer row shows the phone fee, written without a space, unlike the booking
		// screen's text.
		assertEquals("100律币", ((TextView) row.findViewById(R.id.txtLawyerRealOrderPrice)).getText().toString());
	}

	@Test
	public void commonwealDaysAreSavedAndMakeTheDayFree() throws Exception {
		MainActivity main = AppHost.launch();
		Store.Account a = signInLawyer("13900000001", "甲");
		CommonwealWorkDayActivity cw = LawyerJobsTest.open(CommonwealWorkDayActivity.class);
		CalendarPickerView calendar = cw.findViewById(R.id.calendarView);
		// Waits for the loading dialog to have appeared and closed; null means no dialog has shown
		// yet.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// other is taken from the other half of the month so it stays in the shown month: on the
		// 10th it is 20, tapped as day(10); on the 25th it is 5, tapped as day(-20).
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), other = today <= 15 ? 20 : 5;
		tapDay(calendar, day(other - today));
		cw.findViewById(R.id.btnOK).performClick();
		waitDialog("公益日设置保存成功");
		Set<Integer> days = new TreeSet<Integer>();
		for (CWWorkDay d : AppHost.backend.store.cwWorkDays) if (d.LawyerID == a.lawyer.ID) days.add(d.Date);
		// Today is expected as well as the tapped day, so today was already a commonweal day
		// before the tap.
		assertEquals(new TreeSet<Integer>(Arrays.asList(today, other)), days);

		OrderCreateActivity booking = book(main);
		TextView price = booking.findViewById(R.id.txtPrice);
		// Without any date change, the booking price is the commonweal one at 0.
		AppHost.waitFor(() -> price.getText().toString().equals("公益日：0 律币"));
	}
}
