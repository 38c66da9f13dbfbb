/*
 * Robolectric tests that drive the app's screens against the in-process backend to check buying
 * recommendation days and the money flows: balance pay, an Alipay top-up followed by a purchase,
 * recharges that count only once paid, the ledger's month filter, withdrawals, and points. Each
 * test first calls start to create and log in one account. It then reaches screens through my,
 * which taps an entry of the 我的 tab, and uses open, waitFor, confirm and text from OrderJobsTest.
 * Assertions read both the on-screen texts and the backend's account record held in me.
 */
package com.dordevik.myLawyers;

import static com.dordevik.myLawyers.AppHost.day;
import static com.dordevik.myLawyers.OrderJobsTest.confirm;
import static com.dordevik.myLawyers.OrderJobsTest.open;
import static com.dordevik.myLawyers.OrderJobsTest.text;
import static com.dordevik.myLawyers.OrderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.dordevik.activity.MyExButton;
import com.dordevik.alipay.AlipayHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AccountList;
import com.dordevik.model.AdBuyPayItem;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Method;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Recommendation days, and money (balance, recharge, withdrawal, points). */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
	/**
	 * Set by start and used by my, so start must run before any screen step.
	 */
	private MainActivity main;
	/**
	 * The backend's own record for the account: writing price here changes the balance the backend
	 * checks and reports, and ledger holds its entries in the order they were made.
	 */
	private Store.Account me;

	/**
	 * answerPaidForTest is static, so a true value left behind would make the Alipay taps of later
	 * tests come back paid.
	 */
	@After
	public void tearDown() {
		AlipayHelper.answerPaidForTest = false;
		AppHost.stop();
	}

	@Test
	public void lawyerBuysTodayOnTheHomePageButNotASoldOutDayAndIsPromoted() throws Exception {
		start("13900000333", true, 100);
		// Five 首页推荐 ads on day(1) make that day unselectable, which the click on its cell below
		// checks by finding no date selected.
		for (int i = 0; i < 5; i++) AppHost.ad(100 + i, LawAd.EType.首页推荐, day(1));
		// The latest dialog is kept so the wait can tell the buy screen's own loading dialog apart
		// and wait until it has closed before the calendar is read.
		Dialog before = ShadowDialog.getLatestDialog();
		my(R.id.ibAdBuy);
		AdBuyActivity buy = open(AdBuyActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		final CalendarPickerView calendar = buy.findViewById(R.id.calendarView);
		cell(calendar, day(1)).performClick();
		assertTrue(calendar.getSelectedDates().isEmpty());
		cell(calendar, day(0)).performClick();
		// One day costs 30, so paying from the balance of 100 must leave 70.
		assertEquals("合计：30 律币", text(buy, R.id.txtPrice));
		buy.findViewById(R.id.btnOK).performClick();
		final OrderPayActivity pay = open(OrderPayActivity.class);
		waitFor(() -> "100".equals(text(pay, R.id.txtBalance)) && "30".equals(text(pay, R.id.txtPrice)));
		// The WeChat tap only creates an order in the store (size 1) and pays nothing; the balance
		// tap that follows pays it.
		pay.findViewById(R.id.llWeixin).performClick();
		waitFor(() -> AppHost.backend.store.orders.size() == 1);
		pay.findViewById(R.id.llBalancePay).performClick();
		confirm();
		waitFor(() -> me.price == 70);
		// 5 seeded ads plus the one just bought.
		assertEquals(6, AppHost.backend.store.lawAds.size());
		assertTrue(AppHost.backend.store.hasAd(me.realId, LawAd.EType.首页推荐));
		assertEquals(AccountList.EAccountMode.购买推荐, me.ledger.get(0).Type);
		// The cell is rebuilt on each check, so this passes once the calendar marks the bought day
		// as highlighted.
		waitFor(() -> flag(cell(calendar, day(0)), "isHighlighted"));
		// Opens the pay screen directly with a 普通推荐 item of 20 to check it shows that price beside
		// the balance left after the purchase, 70.
		AdBuyPayItem item = new AdBuyPayItem();
		item.Type = LawAd.EType.普通推荐;
		item.Price = 20;
		AppHelper.startActivity(main, AdBuyPayActivity.class, item);
		final AdBuyPayActivity adPay = open(AdBuyPayActivity.class);
		waitFor(() -> "20".equals(text(adPay, R.id.txtPrice)) && "70".equals(text(adPay, R.id.txtBalance)));
	}

	@Test
	public void lawyerPaysRecommendationDaysThroughAlipay() throws Exception {
		// The balance is 0, so the 30 must come through Alipay: a 账户充值 of 30 and then the 购买推荐,
		// leaving 0.
		start("13900000333", true, 0);
		my(R.id.ibAdBuy);
		AdBuyActivity buy = open(AdBuyActivity.class);
		final CalendarPickerView calendar = buy.findViewById(R.id.calendarView);
		// Waits for today's cell to become selectable, a sign that the calendar has loaded its
		// data.
		waitFor(() -> flag(cell(calendar, day(0)), "isSelectable"));
		cell(calendar, day(0)).performClick();
		buy.findViewById(R.id.btnOK).performClick();
		final OrderPayActivity pay = open(OrderPayActivity.class);
		waitFor(() -> "30".equals(text(pay, R.id.txtPrice)));
		AlipayHelper.answerPaidForTest = true;
		pay.findViewById(R.id.llAlipay).performClick();
		waitFor(() -> AppHost.backend.store.hasAd(me.realId, LawAd.EType.首页推荐));
		assertEquals(0, me.price, 0);
		assertEquals(AccountList.EAccountMode.账户充值, me.ledger.get(0).Type);
		assertEquals(AccountList.EAccountMode.购买推荐, me.ledger.get(1).Type);
	}

	@Test
	public void memberBuysBeansOnlyWhenPaidThenSeesTheLedgerWithdrawsAndSeesPoints() throws Exception {
		start("13800000444", false, 0);
		my(R.id.btnRecharge);
		final AccountRechargeActivity recharge = open(AccountRechargeActivity.class);
		// Waits until the three amount buttons are built; the second one must put 100 in the
		// WeChat amount.
		waitFor(() -> AppHost.find(recharge.findViewById(R.id.flRecharge), MyExButton.class).size() == 3);
		AppHost.find(recharge.findViewById(R.id.flRecharge), MyExButton.class).get(1).performClick();
		assertEquals("100", text(recharge, R.id.txtWeixinMoney));
		// Without the paid flag the WeChat payment is reported unpaid by toast and the balance
		// stays 0.
		recharge.findViewById(R.id.llWeixin).performClick();
		waitFor(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, me.price, 0);
		AlipayHelper.answerPaidForTest = true;
		recharge.findViewById(R.id.llAlipay).performClick();
		waitFor(() -> me.price == 100);
		open(CommonDialogActivity.class);
		assertEquals("律豆购买成功", CommonDialogActivity.title);

		my(R.id.txtMyAccount);
		final AccountActivity account = open(AccountActivity.class);
		final ListView ledger = AppHost.find(account.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> "100".equals(text(account, R.id.txtPrice)) && AppHost.visibleTexts(ledger).contains("账户充值"));
		assertTrue(AppHost.visibleTexts(ledger).contains("100 律币"));
		// Opens the month picker; the second NumberPicker in the dialog is taken as the month.
		account.findViewById(R.id.llDate).performClick();
		AppHost.idle();
		NumberPicker month = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).get(1);
		// setValueInternal is called through reflection with notify true so the picker's change
		// listener fires, which setValue would not do.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		// Moves one month on, with 12 wrapping to 1; after the dismiss, this month's recharge must
		// drop out of the list.
		turn.invoke(month, month.getValue() % 12 + 1, true);
		ShadowDialog.getLatestDialog().dismiss();
		waitFor(() -> !AppHost.visibleTexts(ledger).contains("账户充值"));

		my(R.id.btnWithdraw);
		final AccountWithdrawCashActivity withdraw = open(AccountWithdrawCashActivity.class);
		waitFor(() -> "100".equals(text(withdraw, R.id.txtAccountPrice)));
		withdraw.findViewById(R.id.btnOK).performClick();
		// Tapping OK before any amount is set must be refused with a toast.
		waitFor(() -> "请输入提现金额".equals(ShadowToast.getTextOfLatestToast()));
		((SeekBar) withdraw.findViewById(R.id.seekBar)).setProgress(100);
		// The balance is lowered behind the app's back so the backend, not the screen, refuses the
		// withdrawal; restoring 100 lets it pass, leaving 0 and a last ledger entry of -100.
		me.price = 50;
		withdraw.findViewById(R.id.btnOK).performClick();
		confirm();
		waitFor(() -> "提现金额不能超过账户余额".equals(ShadowToast.getTextOfLatestToast()));
		me.price = 100;
		withdraw.findViewById(R.id.btnOK).performClick();
		confirm();
		waitFor(() -> me.price == 0);
		assertEquals(-100, me.ledger.get(me.ledger.size() - 1).Price, 0);

		my(R.id.txtMyScore);
		final ScoreActivity score = open(ScoreActivity.class);
		// The 100 bought earlier must show as 100 points with a +100 row.
		waitFor(() -> "100".equals(text(score, R.id.txtPrice)) && AppHost.visibleTexts(score.getWindow().getDecorView()).contains("+100"));
		assertTrue(AppHost.visibleTexts(score.getWindow().getDecorView()).contains("用户充值"));
	}

	/** An account with that balance (a member with an Alipay account, or an approved lawyer), logged in. */
	private void start(String phone, boolean lawyer, double balance) throws Exception {
		main = AppHost.launch();
		// The password is stored encrypted, the same way SessionHelper.login sends it.
		me = AppHost.backend.createUser(phone, CryptographyHelper.encrypt("secret1"), lawyer);
		if (lawyer) {
			me.lawyer.Name = "赵律师";
			// 已通过 makes the lawyer an approved one; AreaID is set alongside it.
			me.lawyer.Status = Lawyer.ELawyerStatus.已通过;
			me.lawyer.AreaID = 2;
		} else {
			me.member.AlipayAccount = "li@example.com";
		}
		me.price = balance;
		SessionHelper.login(phone, CryptographyHelper.encrypt("secret1"), null);
		// Waits until the session also holds a Lawyer or Member profile, since the screens read
		// it.
		waitFor(() -> SessionHelper.isLogin() && (SessionHelper.ActiveUser.Lawyer != null || SessionHelper.ActiveUser.Member != null));
	}

	/** Taps an entry of the 我的 tab. */
	private void my(int entry) {
		main.findViewById(R.id.btnToolbarMy).performClick();
		// Lets the tab switch run so the entry view exists before it is tapped.
		AppHost.idle();
		main.findViewById(entry).performClick();
	}


	/** The calendar's cell of that day (its month row built as the list shows it). */
	private static CalendarCellView cell(CalendarPickerView calendar, Date date) throws Exception {
		// Each month row is built fresh from the adapter, so repeated calls see state changes such
		// as highlighting. Cells are matched by the tag's getDate through reflection, and
		// isCurrentMonth skips the same date shown as padding in a neighbouring month's row.
		for (int i = 0; i < calendar.getAdapter().getCount(); i++)
			for (CalendarCellView c : AppHost.find(calendar.getAdapter().getView(i, null, calendar), CalendarCellView.class))
				if (c.getTag() != null && date.equals(call(c.getTag(), "getDate")) && c.isCurrentMonth()) return c;
		throw new AssertionError("no cell " + date);
	}

	/**
	 * Reads a boolean getter of the cell's tag by name, such as isSelectable or isHighlighted; a
	 * null result would fail the unboxing.
	 */
	private static boolean flag(View cell, String name) throws Exception {
		return (Boolean) call(cell.getTag(), name);
	}

	/**
	 * getDeclaredMethod finds only methods declared on the tag's own class, not inherited ones;
	 * setAccessible lets non-public ones be called.
	 */
	private static Object call(Object o, String method) throws Exception {
		Method m = o.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(o);
	}
}
