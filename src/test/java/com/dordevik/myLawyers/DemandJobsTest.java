/*
 * Robolectric end-to-end tests of the demand workflow. Members post demands and pay fees, lawyers
 * bid and pay info fees, and members hire, after which the lawyer accepts or declines. They go on
 * to consultations, escrow payment and release, closing and completion. Each test drives the app's
 * screens against AppHost's in-process backend and checks the backend's Store objects directly.
 * Setup that is not the job under test goes through api(), which calls the backend over HTTP as a
 * given account. Every test first runs start(), directly or through biddenByTwo(), to fill main
 * and store. Started screens are collected with open(), and dialogs are answered by their message
 * text.
 */
package com.dordevik.myLawyers;

import static com.dordevik.model.Order.EState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MessageHandlerActivity;
import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyListView;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class DemandJobsTest {
	/**
	 * PW is the one password every account here is created with; the three phone numbers key the
	 * accounts that account() and login() look up. T1 and T2 are the demand titles that titles()
	 * reads back to identify hall rows.
	 */
	static final String PW = "abc12345", MEMBER = "13900000001", LAWYER = "13900000002", LAWYER2 = "13900000003";
	static final String T1 = "公司拖欠三个月工资，需要律师帮忙追讨", T2 = "房屋买卖合同需要律师帮忙审查条款";
	/**
	 * Both fields are set by start(); helpers that use them must run after it.
	 */
	private MainActivity main;
	private Store store;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void memberPostsADemandAndPaysItsFeeFromTheBalance() throws Exception {
		start();
		AppHost.signIn(MEMBER, PW, false);
		// The balance is set to 100 so that the 10-bean info fee shown for this type leaves 90
		// after payment.
		account(MEMBER).price = 100;
		View tab = tab(DemandFragment.class, R.id.btnToolbarDemand);
		tab.findViewById(R.id.imgBanner).performClick();
		DemandCreateActivity create = open(main);
		pick(create, R.id.clType, "委托案件");
		// The fee text changes only once the type pick has taken effect, so waiting on it orders
		// the later steps after the pick.
		AppHost.waitFor(() -> text(create, R.id.txtPrice).equals("仅需支付 10 律豆信息费"));
		pick(create, R.id.clTime, "3天");
		((EditText) create.findViewById(R.id.txtTitle)).setText("公司拖欠工资");
		// The title set just before has 6 characters, under the 10-character minimum, so OK must
		// be refused with the length toast and no pay screen.
		create.findViewById(R.id.btnOK).performClick();
		AppHost.waitFor(() -> "需求概要不能少于 10 字".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) create.findViewById(R.id.txtTitle)).setText(T1);
		((EditText) create.findViewById(R.id.txtContent)).setText("入职两年，公司连续三个月未发工资");
		((EditText) create.findViewById(R.id.txtPay)).setText("3000");
		create.findViewById(R.id.btnOK).performClick();
		// With a valid title, content and pay, OK starts OrderPayActivity from the create screen.
		OrderPayActivity pay = open(create);
		AppHost.waitFor(() -> text(pay, R.id.txtBalance).equals("100") && text(pay, R.id.txtPrice).equals("10"));
		pay.findViewById(R.id.llBalancePay).performClick();
		// Balance payment shows two dialogs in turn: the confirmation, then the success notice;
		// each must be answered before the next appears.
		answer("您确定要使用账户余额支付吗", true);
		answer("您已成功发布需求，请等待律师接单", true);
		// This test posts a single demand, so index 0 is it.
		Demand d = store.demands.get(0);
		assertEquals(Order.EType.委托案件, d.Type);
		assertEquals(T1, d.Title);
		assertEquals(3000, d.Price, 0);
		// State is a bitwise OR of Order.EState flags; a newly paid demand carries these three.
		assertEquals(请律师 | 聘请律师中 | 等待接单, d.State);
		// Picking 3天 puts BidEndTime about three days ahead; comparing against 2.9 days (2.9 ×
		// 86400000 ms) leaves slack for the time the test itself takes.
		assertTrue(d.BidEndTime.getTime() - System.currentTimeMillis() > 2.9 * 86400000);
		// 100 − 10 = 90.
		assertEquals(90, account(MEMBER).price, 0);
		assertTrue(create.isFinishing() && pay.isFinishing());
		// The hall tab is reloaded afterwards and must list only the new demand.
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T1)));
	}

	@Test
	public void hallListsOpenAndExpiredDemandsAndADemandsPageShowsItsBidders() throws Exception {
		start();
		member(MEMBER);
		lawyer(LAWYER, "王明");
		Demand open = post(MEMBER, Order.EType.代写合同, T1);
		// Moving the second demand's bid end a minute into the past makes it expired, so it is
		// left out of the default hall list.
		post(MEMBER, Order.EType.代写合同, T2).BidEndTime = new Date(System.currentTimeMillis() - 60000);
		// The bid price 800 is what the bid row later shows as its 愿接单费用.
		api(LAWYER, "/Site/Demand/CreateDemandBid", "SureOrderID", open.OrderID, "BidContent", "擅长合同审查", "BidPrice", "800");
		login(MEMBER);
		View tab = tab(DemandFragment.class, R.id.btnToolbarDemand);
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T1)));
		// ibSortBy2 switches the hall to expired demands only; ibSortBy1 switches back to open
		// ones.
		tab.findViewById(R.id.ibSortBy2).performClick();
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T2)));
		tab.findViewById(R.id.ibSortBy1).performClick();
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T1)));
		list(tab).performItemClick(null, 0, 0);
		DemandActivity page = open(main);
		ListView bids = page.findViewById(R.id.lvBid);
		AppHost.waitFor(() -> bids.getAdapter().getCount() == 1 && text(page, R.id.txtCount).equals("接单: 1人"));
		List<String> row = texts(bids.getAdapter().getView(0, null, bids));
		// The row shows the lawyer's specialty names with the stored comma turned into a space;
		// the whole text list is the failure message.
		assertTrue(row.toString(), row.containsAll(Arrays.asList("王明", "明理律师事务所", "劳动争议 合同纠纷", "愿接单费用： 800元")));
		assertEquals("抢单中", text(page, R.id.txtStatus));
		assertEquals(T1, text(page, R.id.txtTitle));

		tab(MyFragment.class, R.id.btnToolbarMy).findViewById(R.id.btnMyDemandOrder).performClick();
		MyDemandOrderActivity mine = open(main);
		// The expired demand still counts, so both the total and the running count are 2.
		AppHost.waitFor(() -> text(mine, R.id.txtTotalCount).equals("2") && text(mine, R.id.txtRunCount).equals("2"));
		AppHost.close(page);
		AppHost.close(mine);
		// Closing the screens must leave neither of them registered with AppHost, which
		// listening() reports.
		assertFalse(AppHost.listening(page) || AppHost.listening(mine));
	}

	@Test
	public void lawyerTakesADemandAndPaysTheInfoFee() throws Exception {
		start();
		member(MEMBER);
		// The lawyer starts with 50 beans; this type's info fee is 20, so 30 must remain after
		// paying.
		lawyer(LAWYER, "王明").price = 50;
		Demand d = post(MEMBER, Order.EType.法律顾问, T1);
		login(LAWYER);
		View tab = tab(DemandFragment.class, R.id.btnToolbarDemand);
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T1)));
		list(tab).performItemClick(null, 0, 0);
		DemandActivity page = open(main);
		Button bid = page.findViewById(R.id.btnBid);
		// The bid button is only checked once the page has loaded and shown it to a lawyer.
		AppHost.waitFor(() -> bid.isShown() && "我要接单".contentEquals(bid.getText()));
		bid.performClick();
		DemandBidActivity take = open(page);
		AppHost.waitFor(() -> text(take, R.id.txtPrice).equals("仅需支付 20 律豆信息费"));
		((EditText) take.findViewById(R.id.txtContent)).setText("常年担任企业法律顾问");
		((EditText) take.findViewById(R.id.txtPay)).setText("5000");
		take.findViewById(R.id.btnOK).performClick();
		OrderPayActivity pay = open(take);
		AppHost.waitFor(() -> text(pay, R.id.txtBalance).equals("50"));
		pay.findViewById(R.id.llBalancePay).performClick();
		answer("您确定要使用账户余额支付吗", true);
		answer("您已成功接单", true);
		assertEquals(30, account(LAWYER).price, 0);
		DemandBid b = store.demandBids.get(0);
		assertEquals(DemandBid.EDemandBidType.抢单, b.Type);
		assertEquals(5000, b.Price, 0);
		assertEquals(d.OrderID, b.OrderID);
		// After taking, the page's button turns to 您已接单 and is disabled, and the bidder count
		// becomes 1.
		AppHost.waitFor(() -> "您已接单".contentEquals(bid.getText()) && !bid.isEnabled() && text(page, R.id.txtCount).equals("接单: 1人"));
	}

	@Test
	public void onlyApprovedLawyersMayTakeADemand() throws Exception {
		start();
		member(MEMBER);
		Demand d = post(MEMBER, Order.EType.代写合同, T1);
		// Unlike lawyer(), this lawyer account is never passed to reviewLawyer, so its profile is
		// not approved.
		AppHost.signIn(LAWYER, PW, true);
		DemandActivity page = openInHall(0);
		Button bid = page.findViewById(R.id.btnBid);
		AppHost.waitFor(() -> bid.isShown() && bid.isEnabled());
		bid.performClick();
		DemandBidActivity take = open(page);
		// This demand type shows a fee of 0, so OK goes straight to the bid request with no pay
		// screen.
		AppHost.waitFor(() -> text(take, R.id.txtPrice).equals("仅需支付 0 律豆信息费"));
		take.findViewById(R.id.btnOK).performClick();
		AppHost.waitFor(() -> "您的律师认证尚未通过，无法接单".equals(ShadowToast.getTextOfLatestToast()));
		// The refused bid must leave no stored bid and the demand's state untouched.
		assertTrue(store.demandBids.isEmpty());
		assertEquals(请律师 | 聘请律师中 | 等待接单, d.State);
	}

	@Test
	public void memberHiresOneBidderWhoAcceptsFromTheNotice() throws Exception {
		Demand d = biddenByTwo();
		DemandActivity page = hireTheSecondBidder(d);
		// Hiring moves the demand from 等待接单 to 等待接受 until the hired lawyer answers.
		assertEquals(请律师 | 聘请律师中 | 等待接受, d.State);
		AppHost.waitFor(() -> text(page, R.id.txtStatus).equals("等待律师接受聘请"));

		login(LAWYER2);
		// Once the second lawyer logs in, the hire notice arrives as a system notification with
		// this ticker text.
		AppHost.waitFor(() -> notice("您被聘请了") != null);
		// Building MessageHandlerActivity from the notification's saved intent stands for tapping
		// it; the handler then opens DemandAcceptActivity from main.
		Robolectric.buildActivity(MessageHandlerActivity.class, shadowOf(notice("您被聘请了").contentIntent).getSavedIntent()).create();
		DemandAcceptActivity accept = open(main);
		AppHost.waitFor(() -> text(accept, R.id.txtOrderID).contains(d.OrderID));
		accept.findViewById(R.id.btnOK).performClick();
		answer("您确定要接单吗", true);
		answer("您已成功接单", true);
		assertEquals(请律师 | 交易进行中 | 等待付款, d.State);
		// demandBids keeps bid order, so index 0 is the first bidder and index 1 the hired second;
		// acceptance marks one 中标 and the other 未中标.
		assertEquals(DemandBid.EDemandBidType.中标, store.demandBids.get(1).Type);
		assertEquals(DemandBid.EDemandBidType.未中标, store.demandBids.get(0).Type);
		// Acceptance queues a hire-confirmed message for the member.
		assertEquals(Message.EType.当事人_律师确认聘请101127, account(MEMBER).pending.get(0).TypeID);
	}

	@Test
	public void memberPutsADemandOnTopAndStopsHiringAfterTheLawyerDeclines() throws Exception {
		start();
		// Pinning costs 20 points, so a score of 50 leaves 30.
		member(MEMBER).score = 50;
		lawyer(LAWYER, "王明");
		Demand d = post(MEMBER, Order.EType.代写合同, T1);
		post(MEMBER, Order.EType.代写合同, T2);
		api(LAWYER, "/Site/Demand/CreateDemandBid", "SureOrderID", d.OrderID);
		login(MEMBER);
		View tab = tab(DemandFragment.class, R.id.btnToolbarDemand);
		// By default the later-posted T2 is listed above T1, so index 1 opens T1.
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T2, T1)));
		DemandActivity page = openInHall(1);
		AppHost.waitFor(() -> page.findViewById(R.id.btnOrderListItemSetUp).isShown());
		page.findViewById(R.id.btnOrderListItemSetUp).performClick();
		answer("需求置顶需要使用 20 积分", true);
		answer("需求置顶成功", true);
		assertEquals(30, account(MEMBER).score, 0);
		// After pinning, T1 must move above T2.
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T1, T2)));

		// The hire is set up through the API; only the decline is driven through the screens.
		api(MEMBER, "/Site/Demand/EmployOneLawyer", "orderID", d.OrderID, "lawyerID", String.valueOf(account(LAWYER).realId));
		decline(LAWYER);
		assertEquals(请律师 | 聘请律师中 | 等待接单, d.State);
		// A decline returns the demand to 等待接单 and clears LawyerID to 0.
		assertEquals(0, d.LawyerID);

		login(MEMBER);
		// T1 is still pinned, so it is at index 0.
		DemandActivity again = openInHall(0);
		AppHost.waitFor(() -> again.findViewById(R.id.btnOrderListItemClose).isShown());
		again.findViewById(R.id.btnOrderListItemClose).performClick();
		answer("您确定要关闭需求发布吗", true);
		answer("订单已成功关闭", true);
		// Only the 已关闭 bit is checked; the other bits are masked off.
		assertEquals(已关闭, d.State & 已关闭);
		// A closed demand drops out of the hall, leaving T2.
		AppHost.waitFor(() -> titles(tab).equals(Arrays.asList(T2)));
	}

	@Test
	public void afterTheHiredLawyerDeclinesTheMemberHiresAnotherBidder() throws Exception {
		Demand d = biddenByTwo();
		api(MEMBER, "/Site/Demand/EmployOneLawyer", "orderID", d.OrderID, "lawyerID", String.valueOf(account(LAWYER).realId));
		decline(LAWYER);
		// hireTheSecondBidder asserts that LawyerID now holds the second lawyer's id, replacing
		// the declined first one.
		hireTheSecondBidder(d);
	}

	@Test
	public void memberBuysAConsultationWithTheHiredLawyer() throws Exception {
		start();
		// The consultation costs the lawyer's RealConsultCostPrice of 20, so 100 leaves 80.
		member(MEMBER).price = 100;
		lawyer(LAWYER, "王明");
		Demand d = hiredDemand();
		login(MEMBER);
		MyDemandOrderActivity mine = myDemands();
		View row = row(mine, 0);
		AppHost.waitFor(() -> row.findViewById(R.id.btnOrderListItemBuyConsult).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.btnOrderListItemBuyConsult).performClick();
		DemandConsultCreateActivity consult = open(mine);
		ViewGroup slots = consult.findViewById(R.id.flTime);
		// Tomorrow's date in the same yyyy-MM-dd form the date label starts with and the stored
		// OrderDate is compared in.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000));
		// The first wait only needs the date label filled (longer than 10 characters) and the
		// seven slot buttons drawn before moving on.
		AppHost.waitFor(() -> slots.getChildCount() == 7 && text(consult, R.id.txtDate).length() > 10);
		// btnNextDate moves the picker one day ahead, so the slot picked is on tomorrow's date.
		consult.findViewById(R.id.btnNextDate).performClick();
		AppHost.waitFor(() -> slots.getChildCount() == 7 && text(consult, R.id.txtDate).startsWith(tomorrow));
		MyExButton slot = (MyExButton) slots.getChildAt(0);
		assertTrue(slot.isEnabled());
		slot.performClick();
		consult.findViewById(R.id.btnOK).performClick();
		answer("您确定要购买在线咨询吗", true);
		OrderPayActivity pay = open(consult);
		AppHost.waitFor(() -> text(pay, R.id.txtBalance).equals("100"));
		pay.findViewById(R.id.llBalancePay).performClick();
		answer("您确定要使用账户余额支付吗", true);
		answer("您已成功购买在线咨询服务", true);
		assertEquals(80, account(MEMBER).price, 0);
		assertEquals(tomorrow, new SimpleDateFormat("yyyy-MM-dd").format(d.OrderDate));
		// The stored StartTime is the picked slot's start hour.
		assertEquals(slot.getStartTime(), d.StartTime);
		assertEquals(请律师 | 交易进行中 | 在线咨询 | 等待开始, d.State);
		// row() is called again so the row is drawn from the reloaded data; e.g. StartTime 9 and
		// EndTime 10 give the ending " - 9:00-10:00".
		AppHost.waitFor(() -> text(row(mine, 0), R.id.txtOrderDate).endsWith(String.format(" - %d:00-%d:00", d.StartTime, d.EndTime)));
	}

	@Test
	public void lawyerAsksForEscrowTheMemberPaysItInReleasesItAndCompletes() throws Exception {
		start();
		member(MEMBER).price = 1000;
		Store.Account wang = lawyer(LAWYER, "王明");
		Demand d = hiredDemand();
		// Buying a 9–10 consultation for tomorrow charges 20, leaving the 980 the pay screen later
		// shows.
		api(MEMBER, "/Site/Demand/BuyConsultForDemand", "orderID", d.OrderID, "lawyerID", String.valueOf(wang.realId), "orderType", "0",
				"orderDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000)), "startTime", "9", "endTime", "10");
		// The edit is made under the store lock that every other store access in these tests also
		// takes.
		synchronized (store) { // the consultation's hour has come
			// Formatting and reparsing drops the time of day, leaving midnight today; hours 0 to
			// 24 then cover the current time whenever the test runs.
			d.OrderDate = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			d.StartTime = 0;
			d.EndTime = 24;
		}
		login(LAWYER);
		tab(MyFragment.class, R.id.btnToolbarMy).findViewById(R.id.btnMyDemandOrder).performClick();
		MyDemandOrderActivity taken = open(main);
		// The lawyer's escrow-request button appears only once the consultation window has been
		// reached.
		AppHost.waitFor(() -> row(taken, 0).findViewById(R.id.btnOrderListItemTrusteeship).getVisibility() == View.VISIBLE);
		row(taken, 0).findViewById(R.id.btnOrderListItemTrusteeship).performClick();
		DemandTrusteeshipRequestActivity ask = open(taken);
		((EditText) ask.findViewById(R.id.txtPrice)).setText("600");
		ask.findViewById(R.id.btnOK).performClick();
		answer("申请托管服务费成功", true);
		// The lawyer's request is stored on the demand as LawyerTrusteeshipPrice.
		assertEquals(600, d.LawyerTrusteeshipPrice, 0);

		login(MEMBER);
		MyDemandOrderActivity mine = myDemands();
		AppHost.waitFor(() -> text(mine, R.id.txtRunCount).equals("1") && row(mine, 0).findViewById(R.id.btnOrderListItemTrusteeship).getVisibility() == View.VISIBLE);
		row(mine, 0).findViewById(R.id.btnOrderListItemTrusteeship).performClick();
		DemandTrusteeshipActivity escrow = open(mine);
		EditText price = escrow.findViewById(R.id.txtPrice);
		// The escrow screen's hint names the minimum amount of 100.
		AppHost.waitFor(() -> String.valueOf(price.getHint()).contains("最低金额 100"));
		price.setText("600");
		escrow.findViewById(R.id.btnOK).performClick();
		OrderPayActivity pay = open(escrow);
		AppHost.waitFor(() -> text(pay, R.id.txtBalance).equals("980"));
		pay.findViewById(R.id.llBalancePay).performClick();
		answer("您确定要使用账户余额支付吗", true);
		answer("托管服务费成功", true);
		// 980 − 600 = 380.
		assertEquals(380, account(MEMBER).price, 0);
		assertEquals(Demand.ETrusteeshipStatus.托管中, d.TrusteeshipStatus);
		assertEquals(请律师 | 托管服务中 | 在线咨询 | 已托管, d.State);

		AppHost.waitFor(() -> row(mine, 0).findViewById(R.id.btnOrderListItemTrusteeshipPay).getVisibility() == View.VISIBLE);
		row(mine, 0).findViewById(R.id.btnOrderListItemTrusteeshipPay).performClick();
		answer("您确定要将在平台托管的 600 元支付给律师吗", true);
		answer("托管服务费已支付给律师", true);
		// Releasing the escrow credits the 600 to the lawyer's balance.
		assertEquals(600, wang.price, 0);
		// The backend's recorded queries must contain no password= parameter.
		assertFalse(AppHost.backend.queries.toString().contains("password="));
		AppHost.waitFor(() -> row(mine, 0).findViewById(R.id.btnOrderListItemSuccess).getVisibility() == View.VISIBLE);
		row(mine, 0).findViewById(R.id.btnOrderListItemSuccess).performClick();
		answer("您确定要完成订单吗", true);
		answer("订单已完成", true);
		assertEquals(请律师 | 交易结束 | 已完成, d.State);
		// Completing adds 20 more, the same amount as the consultation fee charged earlier: 600 +
		// 20 = 620.
		assertEquals(620, wang.price, 0);
		// A completed order leaves the running count at 0 while the total stays 1.
		AppHost.waitFor(() -> text(mine, R.id.txtRunCount).equals("0") && text(mine, R.id.txtTotalCount).equals("1"));
	}

	@Test
	public void theFirstPhoneCallStartsAnEmergencyConsultation() throws Exception {
		start();
		member(MEMBER).price = 100;
		lawyer(LAWYER, "王明");
		Demand d = post(MEMBER, Order.EType.紧急求助, T1);
		// Paying the emergency demand from the balance charges 30: 100 − 30 = 70.
		api(MEMBER, "/V1/Order/BalancePay", "orderID", d.OrderID);
		assertEquals(70, account(MEMBER).price, 0);
		// hired() adds the bid, the hire and the acceptance in that order.
		hired(d);
		// An accepted emergency demand moves to 咨询服务 | 等待开始 rather than 等待付款.
		assertEquals(请律师 | 交易进行中 | 咨询服务 | 等待开始, d.State);
		login(MEMBER);
		View row = row(myDemands(), 0);
		Button call = row.findViewById(R.id.btnOrderListItemPhoneCall);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// The call button starts a dial intent whose data is tel: followed by the lawyer's phone.
		assertEquals("tel:" + LAWYER, shadowOf(main).getNextStartedActivity().getDataString());
		// The button is re-enabled after the call is reported, and the state moves to 进行中.
		AppHost.waitFor(() -> call.isEnabled());
		assertEquals(请律师 | 交易进行中 | 咨询服务 | 进行中, d.State);
	}

	// --- setup ---

	private void start() throws Exception {
		// main and store are taken from the launched host here.
		main = AppHost.launch();
		store = AppHost.backend.store;
		// The app's local list of demand types must be loaded before any screen that shows demand
		// types is used.
		AppHost.waitFor(() -> LawSpecDbHelper.getList(LawSpec.ELawSpecType.需求类型).size() > 0);
	}

	private Store.Account member(String phone) throws Exception {
		// A member is created as a non-lawyer with the encrypted shared password.
		AppHost.backend.createUser(phone, CryptographyHelper.encrypt(PW), false);
		return account(phone);
	}

	/** A lawyer whose profile the staff approved. */
	private Store.Account lawyer(String phone, String name) throws Exception {
		// The profile is filled under the store lock and left at 审核中, and reviewLawyer then
		// approves it; LawSpecID and LawSpecName list the same two specialties in the same order.
		AppHost.backend.createUser(phone, CryptographyHelper.encrypt(PW), true);
		synchronized (store) {
			Lawyer l = account(phone).lawyer;
			l.Name = name;
			l.LawOffice = "明理律师事务所";
			l.LawSpecID = "8,9";
			l.LawSpecName = "劳动争议,合同纠纷";
			l.RealConsultCostPrice = 20;
			l.RealTelCostPrice = 50;
			l.Status = Lawyer.ELawyerStatus.审核中;
		}
		AppHost.backend.reviewLawyer(phone, true);
		return account(phone);
	}

	private Store.Account account(String phone) {
		synchronized (store) {
			return store.byPhone(phone);
		}
	}

	/** A free demand posted by the member. */
	private Demand post(String phone, Order.EType type, String title) throws Exception {
		int time = 0, cost = 0;
		// The time ID is the first DemandTime of the type (the time == 0 guard stops later
		// matches), and the cost ID the last DemandCost of the type; either stays 0 if none
		// matches.
		for (com.dordevik.model.DemandTime t : store.demandTimes) if (t.Type == type && time == 0) time = t.ID;
		for (com.dordevik.model.DemandCost c : store.demandCosts) if (c.Type == type) cost = c.ID;
		// The type is sent by its ordinal, and the response's OrderID is matched against the
		// stored demands to return the live object.
		JsonObject d = api(phone, "/Site/Demand/CreateDemand", "CurrentDemandType", String.valueOf(type.ordinal()), "CreateDemandTitle", title,
				"DemandContent", "详情面谈", "TimeID", String.valueOf(time), "CostID", String.valueOf(cost)).getAsJsonObject();
		for (Demand x : store.demands) if (x.OrderID.equals(d.get("OrderID").getAsString())) return x;
		// Thrown when no stored demand has the returned OrderID.
		throw new AssertionError();
	}

	/** The member's demand, bid on by LAWYER, who was hired and accepted. */
	private Demand hiredDemand() throws Exception {
		return hired(post(MEMBER, Order.EType.代写合同, T1));
	}

	private Demand hired(Demand d) throws Exception {
		api(LAWYER, "/Site/Demand/CreateDemandBid", "SureOrderID", d.OrderID);
		// Employing needs an existing bid, and accepting needs the hire, so the three calls must
		// run in this order.
		api(MEMBER, "/Site/Demand/EmployOneLawyer", "orderID", d.OrderID, "lawyerID", String.valueOf(account(LAWYER).realId));
		api(LAWYER, "/Site/Demand/Accept", "OrderID", d.OrderID);
		return d;
	}

	/** Calls the backend as the account (setup that is not the job itself); the answer's Data. */
	private com.google.gson.JsonElement api(String phone, String path, String... fields) throws Exception {
		// The token comes first, then fields as name/value pairs; an odd count throws on the
		// missing value. Only values are URL-encoded, e.g. "orderID", "A B" becomes &orderID=A+B.
		StringBuilder q = new StringBuilder("token=" + account(phone).token);
		for (int i = 0; i < fields.length; i += 2) q.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		// All parameters go in the query string even though the method is POST.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.baseUrl() + "api" + path + "?" + q).openConnection();
		c.setRequestMethod("POST");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Reads the body a byte at a time until read() returns −1.
			for (int b; (b = in.read()) >= 0; ) out.write(b);
		}
		JsonObject r = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
		// A response without isSuccess true fails the test with the whole response as message.
		assertTrue(r.toString(), r.get("isSuccess").getAsBoolean());
		return r.get("Data");
	}

	/** The app logged in as an existing account. */
	private void login(String phone) throws Exception {
		SessionHelper.login(phone, CryptographyHelper.encrypt(PW), null);
		// Waiting until ActiveUser has this phone makes sure an earlier session has been replaced
		// before the caller goes on.
		AppHost.waitFor(() -> SessionHelper.isLogin() && phone.equals(SessionHelper.ActiveUser.PhoneNum));
	}

	/** A demand of MEMBER's that 王明 (LAWYER) and then 李强 (LAWYER2) have bid on. */
	private Demand biddenByTwo() throws Exception {
		start();
		member(MEMBER);
		lawyer(LAWYER, "王明");
		lawyer(LAWYER2, "李强");
		Demand d = post(MEMBER, Order.EType.代写合同, T1);
		// Bid order fixes the hall page's bid rows: the first lawyer at position 0, the second at
		// 1.
		api(LAWYER, "/Site/Demand/CreateDemandBid", "SureOrderID", d.OrderID);
		api(LAWYER2, "/Site/Demand/CreateDemandBid", "SureOrderID", d.OrderID);
		return d;
	}

	// --- screens ---

	/** The member hires 李强, the second bidder, on the demand's page in the hall. */
	private DemandActivity hireTheSecondBidder(Demand d) throws Exception {
		login(MEMBER);
		DemandActivity page = openInHall(0);
		ListView bids = page.findViewById(R.id.lvBid);
		AppHost.waitFor(() -> bids.getAdapter().getCount() == 2);
		// Clicking position 1 picks the second bidder and brings up the hire confirmation.
		bids.performItemClick(null, 1, 1);
		answer("您确定要聘用李强律师吗", true);
		answer("您已成功聘用李强律师", true);
		assertEquals(account(LAWYER2).realId, d.LawyerID);
		return page;
	}

	/** The hired lawyer declines the demand from 我的需求. */
	private void decline(String lawyer) throws Exception {
		login(lawyer);
		tab(MyFragment.class, R.id.btnToolbarMy).findViewById(R.id.btnMyDemandOrder).performClick();
		// The my-demands screen opened from main has the declined demand as its first row.
		View row = row(open(main), 0);
		AppHost.waitFor(() -> row.findViewById(R.id.btnOrderListItemOrderReject).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.btnOrderListItemOrderReject).performClick();
		answer("您确定要拒绝此单吗", true);
		answer("您已成功拒接订单", true);
	}


	private View tab(Class<? extends Fragment> type, int button) {
		main.findViewById(button).performClick();
		AppHost.idle();
		// Returns the root view of the first fragment of the given type; fails with an
		// AssertionError if none is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
		throw new AssertionError("no " + type);
	}

	private DemandActivity openInHall(int index) throws Exception {
		View tab = tab(DemandFragment.class, R.id.btnToolbarDemand);
		// Waits until the hall has more rows than index before clicking it.
		AppHost.waitFor(() -> titles(tab).size() > index);
		list(tab).performItemClick(null, index, index);
		return open(main);
	}

	private MyDemandOrderActivity myDemands() throws Exception {
		tab(MyFragment.class, R.id.btnToolbarMy).findViewById(R.id.btnMyDemandOrder).performClick();
		return open(main);
	}

	/** The activity the given one started last (skipping none), once it was started. */
	private static <T extends Activity> T open(Activity from) throws Exception {
		// Waits for a started activity to be queued on from, then lets AppHost.next bring it up.
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.next(from);
	}

	/** The list row as the screen's adapter draws it now. */
	private static View row(Activity a, int index) throws Exception {
		// The first paged list anywhere in the activity's window is the one used.
		ListView list = list(a.getWindow().getDecorView());
		AppHost.waitFor(() -> list.getAdapter().getCount() > index);
		// A null convertView makes the adapter build a new row each call, so callers that poll
		// call row() again to see reloaded data.
		return list.getAdapter().getView(index, null, list);
	}

	/** The screen's paged list (MyListView's inner list). */
	private static ListView list(View root) {
		// Takes the first MyListView in the tree and the first ListView inside it.
		return AppHost.find(AppHost.find(root, MyListView.class).get(0), ListView.class).get(0);
	}

	private static List<String> titles(View root) {
		List<String> out = new ArrayList<String>();
		ListView list = list(root);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle);
			// Rows without a txtTitle view are skipped.
			if (title != null) out.add(title.getText().toString());
		}
		return out;
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (TextView t : AppHost.find(root, TextView.class)) out.add(t.getText().toString());
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void pick(Activity a, int collection, String label) throws Exception {
		ViewGroup cells = a.findViewById(collection);
		AppHost.waitFor(() -> {
			// Waits until some cell's start label equals the wanted text, as cells fill in after
			// loading.
			for (int i = 0; i < cells.getChildCount(); i++) if (text(cells.getChildAt(i), R.id.txtMyTimeButtonStart).equals(label)) return true;
			return false;
		});
		for (int i = 0; i < cells.getChildCount(); i++)
			if (text(cells.getChildAt(i), R.id.txtMyTimeButtonStart).equals(label)) cells.getChildAt(i).performClick();
		AppHost.idle();
	}

	/** Waits for the app's dialog saying text and presses its positive (or negative) button. */
	private static void answer(String text, boolean yes) throws Exception {
		// A one-element array because the lambda cannot assign a local; the last matching dialog
		// found wins.
		AlertDialog[] found = new AlertDialog[1];
		AppHost.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		// yes presses the positive button, otherwise the negative one.
		found[0].getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
	}

	private Notification notice(String title) {
		// Returns the first posted notification whose ticker text equals title, or null if none
		// does.
		for (Notification n : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (title.equals(String.valueOf(n.tickerText))) return n;
		return null;
	}
}
