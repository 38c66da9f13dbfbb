/*
 * Robolectric tests of consultation and phone orders and of chat. The member works through the
 * app's screens, while the lawyer or the setup calls the backend directly over HTTP through api.
 * Orders are put into fixed states by a chain of helpers: newOrder creates, paidOrder pays from
 * the balance, and runningOrder has the lawyer accept. Each helper adds one backend call to the
 * one before. The static helpers open, confirm, waitFor, text and tomorrow are shared with
 * MoneyJobsTest. open takes started-activity intents off a queue, so each test opens screens in
 * the order the app starts them.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordevik.activity.MessageHandlerActivity;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.activity.XListView;
import com.dordevik.alipay.AlipayHelper;
import com.dordevik.db.ChatDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.AccountList;
import com.dordevik.model.Chat;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.dordevik.model.Order.EOrderStatus;
import com.dordevik.model.OrderStatus;
import com.dordevik.wxpay.WXPayHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Consultation orders and chat. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The two accounts are found by phone number; PWD is the plain password, encrypted before
	 * every use.
	 */
	static final String LAWYER = "13900000111", MEMBER = "13800000222", PWD = "secret1";
	private MainActivity main;
	/**
	 * The backend's records of the two accounts; login replaces lawyer when the lawyer logs in.
	 */
	private Store.Account lawyer, member;

	@After
	public void tearDown() {
		// Both payment flags are static and would otherwise carry into the next test.
		AlipayHelper.answerPaidForTest = WXPayHelper.answerPaidForTest = false;
		AppHost.stop();
	}

	@Test
	public void memberBooksTomorrowsSlotAndPaysFromTheBalanceTheBackendRefusesWhenShort() throws Exception {
		// The consult price is the lawyer's RealConsultCostPrice of 20, set in start.
		start(100);
		final OrderPayActivity pay = book();
		final Store.OrderRec o = order(0);
		assertEquals(EOrderStatus.等待付款, o.order.Status);
		// %tF gives yyyy-MM-dd, the same form tomorrow returns.
		assertEquals(tomorrow(), String.format("%tF", o.order.OrderDate));
		assertEquals(20, o.order.Price, 0);
		waitFor(() -> "100".equals(text(pay, R.id.txtBalance)) && "20".equals(text(pay, R.id.txtPrice)));
		// With only 10 against a price of 20, the backend refuses, and neither the order status
		// nor the balance may change; with 100 restored the payment passes, leaving 80.
		member.price = 10;
		pay.findViewById(R.id.llBalancePay).performClick();
		confirm();
		waitFor(() -> "您的账户余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(EOrderStatus.等待付款, o.order.Status);
		assertEquals(10, member.price, 0);
		member.price = 100;
		pay.findViewById(R.id.llBalancePay).performClick();
		confirm();
		waitFor(() -> o.order.Status == EOrderStatus.等待律师接受);
		assertEquals(80, member.price, 0);
		open(CommonDialogActivity.class);
		assertEquals("付款成功", CommonDialogActivity.title);
	}

	@Test
	public void unpaidWeChatLeavesTheOrderUnpaidAndAPaidAlipayRechargesAndPays() throws Exception {
		start(0);
		final OrderPayActivity pay = book();
		final Store.OrderRec o = order(0);
		waitFor(() -> "0".equals(text(pay, R.id.txtBalance)));
		pay.findViewById(R.id.llWeixin).performClick();
		// The WeChat tap adds a second order to the store beside the booking; it stays unpaid, and
		// idle lets pending callbacks run before the booking is checked as still unpaid.
		waitFor(() -> AppHost.backend.store.orders.size() == 2);
		AppHost.idle();
		assertEquals(EOrderStatus.等待付款, o.order.Status);
		assertFalse(order(1).paid);
		// With a balance of 0 the Alipay payment must first recharge 20 and then pay, giving a
		// ledger of 账户充值 followed by -20 and a final balance of 0.
		AlipayHelper.answerPaidForTest = true;
		pay.findViewById(R.id.llAlipay).performClick();
		waitFor(() -> o.order.Status == EOrderStatus.等待律师接受);
		assertEquals(0, member.price, 0);
		assertEquals(AccountList.EAccountMode.账户充值, member.ledger.get(0).Type);
		assertEquals(-20, member.ledger.get(1).Price, 0);
	}

	@Test
	public void lawyerIsToldOfTheNewOrderByTheHeartbeatAndAcceptsIt() throws Exception {
		start(100);
		final Store.OrderRec o = paidOrder(Order.EType.在线咨询);
		login(LAWYER);
		// The lawyer's app learns of the paid order by itself and posts a notification with this
		// ticker; replaying its content intent through MessageHandlerActivity must lead to the
		// accept screen listing the order.
		Notification n = notification("新订单待确认");
		Robolectric.buildActivity(MessageHandlerActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		final OrderAcceptActivity accept = open(OrderAcceptActivity.class);
		waitFor(() -> AppHost.visibleTexts(accept.getWindow().getDecorView()).contains(o.id));
		accept.findViewById(R.id.btnOK).performClick();
		waitFor(() -> o.order.Status == EOrderStatus.订单进行中);
		open(CommonDialogActivity.class);
		assertEquals("您已确认接单", CommonDialogActivity.title);
		// Accepting must also queue a 客户_订单已确认101101 message for the member.
		assertEquals(Message.EType.客户_订单已确认101101, member.pending.get(member.pending.size() - 1).TypeID);
	}

	@Test
	public void theChatInputHidesOnceTheOrderTimeIsOver() throws Exception {
		start(100);
		final Store.OrderRec o = runningOrder(Order.EType.在线咨询);
		// The end time is written under the store's lock, as the backend reads the store from its
		// own threads; 3 seconds gives the chat time to open with the input shown before it must
		// hide.
		synchronized (AppHost.backend.store) {
			o.order.OrderEndTime = new java.util.Date(System.currentTimeMillis() + 3000);
		}
		UserOrderActivity list = orders(R.id.btnMyConsultOrder);
		row(list, o.id, R.id.btnOrderListItemContinue).performClick();
		final View input = open(ChatActivity.class).findViewById(R.id.richInput);
		assertEquals(View.VISIBLE, input.getVisibility());
		waitFor(() -> input.getVisibility() == View.GONE);
	}

	@Test
	public void memberChatsWithTextPhotoAndVoiceAndSeesTheLawyersRepliesAndOlderMessages() throws Exception {
		start(100);
		final Store.OrderRec o = runningOrder(Order.EType.在线咨询);
		// 21 lawyer replies: the chat opens with the newest 20, and page 2 of the local chat store
		// holds the one left over, which the wait checks before the chat is opened.
		for (int i = 1; i <= 21; i++) api(lawyer, "/V1/Consult/Reply?mode=0&voiceTime=0&orderID=" + o.id + "&content=" + URLEncoder.encode("答复" + i, "UTF-8"));
		waitFor(() -> ChatDbHelper.getPage(o.id, 2).data.size() == 1);
		UserOrderActivity list = orders(R.id.btnMyConsultOrder);
		row(list, o.id, R.id.btnOrderListItemContinue).performClick();
		final ChatActivity chat = open(ChatActivity.class);
		final XListView listView = chat.findViewById(R.id.listView);
		assertEquals(20, chats(listView).size());
		// Pulling down from the top loads the older page, 20 + 1 = 21 messages.
		pull(listView);
		waitFor(() -> chats(listView).size() == 21);

		((EditText) chat.findViewById(R.id.txtRichInputMessage)).setText("劳动合同到期不续签有补偿吗");
		chat.findViewById(R.id.btnRichInputSend).performClick();
		// 21 replies plus this text make 22 chats; the photo makes 23 and the voice 24.
		waitFor(() -> o.chats.size() == 22);
		chat.findViewById(R.id.ivRichInputPhoto).performClick();
		pickPhoto(chat);
		waitFor(() -> o.chats.size() == 23);
		assertEquals(Chat.EMode.图片, o.chats.get(22).Mode);
		// The photo chat's Content without its first character must be a key of the backend's
		// uploaded files.
		assertTrue(AppHost.backend.store.files.containsKey(o.chats.get(22).Content.substring(1)));
		chat.findViewById(R.id.ivRichInputVoice).performClick();
		View speak = chat.findViewById(R.id.btnRichInputSpeak);
		// Pressing the speak button starts recording; bytes are written to the temp voice file so
		// there is a file to send on release.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		try (FileOutputStream mic = new FileOutputStream(EnvironmentHelper.getPath() + EnvironmentHelper.getVoicePath() + EnvironmentHelper.getVoiceTempFileName())) {
			mic.write(new byte[]{1, 2, 3, 4});
		}
		// Both the main looper and the real clock move on 1200 ms, so the recording spans at least
		// one second and VoiceTime is at least 1.
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		Thread.sleep(1200);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> o.chats.size() == 24);
		assertEquals(Chat.EMode.语音, o.chats.get(23).Mode);
		assertTrue(o.chats.get(23).VoiceTime >= 1);
		// One 通用_在线咨询消息101200 message is queued for the lawyer for each of the member's text,
		// photo and voice.
		assertEquals(3, AppHost.backend.store.byPhone(LAWYER).pending.stream().filter(m -> m.TypeID == Message.EType.通用_在线咨询消息101200).count());
		api(lawyer, "/V1/Consult/Reply?mode=0&voiceTime=0&orderID=" + o.id + "&content=" + URLEncoder.encode("可以要求经济补偿", "UTF-8"));
		waitFor(() -> AppHost.visibleTexts(chat.getWindow().getDecorView()).contains("可以要求经济补偿"));

		final EditText draft = chat.findViewById(R.id.txtRichInputMessage);
		draft.setText("还没发出的草稿");
		// A notice for another running order arrives while a draft is typed; the chat must switch
		// to that order and clear the draft.
		final Store.OrderRec other = runningOrder(Order.EType.在线咨询);
		Message notice = new Message();
		notice.TagString = other.id;
		Bundle value = new Bundle();
		value.putSerializable("Message", notice);
		chat.onNewIntent(new Intent(chat, ChatActivity.class).putExtra("value", value));
		waitFor(() -> other.id.equals(ChatActivity.OrderID));
		assertEquals("", draft.getText().toString());
	}

	@Test
	public void memberAsksARefundTheLawyerRefusesTheMemberAppealsAndSeesTheTimeline() throws Exception {
		start(100);
		final Store.OrderRec refused = runningOrder(Order.EType.在线咨询), accepted = runningOrder(Order.EType.在线咨询);
		UserOrderActivity list = orders(R.id.btnMyConsultOrder);
		// The first reason is sent as it is; the second has an ampersand, which must reach
		// RefundReason unchanged.
		final String reason = "律师一直没有答复我的问题，咨询时间已经过去了一半", withAmpersand = "律师一直没有答复 & 咨询时间已经过去了一半，请退款";
		for (Store.OrderRec o : new Store.OrderRec[]{refused, accepted}) {
			row(list, o.id, R.id.btnOrderListItemRefundRequest).performClick();
			OrderRefundMemberRequestActivity refund = open(OrderRefundMemberRequestActivity.class);
			((EditText) refund.findViewById(R.id.txtReason)).setText("没有答复");
			refund.findViewById(R.id.btnOK).performClick();
			waitFor(() -> "请输入退款理由，不能少于 20 字".equals(ShadowToast.getTextOfLatestToast()));
			((EditText) refund.findViewById(R.id.txtReason)).setText(o == refused ? reason : withAmpersand);
			refund.findViewById(R.id.btnOK).performClick();
			waitFor(() -> o.order.Status == EOrderStatus.申请退款中);
		}
		assertEquals(withAmpersand, accepted.order.RefundReason);
		login(LAWYER);
		list = orders(R.id.btnMyConsultOrder);
		row(list, refused.id, R.id.btnOrderListItemRefundReject).performClick();
		OrderRefundLawyerRequestActivity reject = open(OrderRefundLawyerRequestActivity.class);
		assertEquals(reason, text(reject, R.id.txtReason));
		reject.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> refused.order.Status == EOrderStatus.拒绝退款);
		row(list, accepted.id, R.id.btnOrderListItemRefundAccept).performClick();
		open(OrderRefundLawyerRequestActivity.class).findViewById(R.id.btnOK).performClick();
		waitFor(() -> accepted.order.Status == EOrderStatus.退款成功);
		// 100 minus two consults of 20 is 60, and the accepted refund returns 20, giving 80.
		assertEquals(80, member.price, 0);
		login(MEMBER);
		list = orders(R.id.btnMyConsultOrder);
		row(list, refused.id, R.id.btnOrderListItemAppeal).performClick();
		confirm();
		open(OrderAppealActivity.class);
		waitFor(() -> refused.order.Status == EOrderStatus.客服审核中);
		ListView rows = AppHost.find(list.getWindow().getDecorView(), ListView.class).get(0);
		// The row position is looked up by order ID, since the list's order of rows is not fixed
		// by the test.
		rows.performItemClick(null, position(rows, refused.id), 0);
		final OrderStatusActivity timeline = open(OrderStatusActivity.class);
		final ListView steps = AppHost.find(timeline.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> steps.getAdapter().getCount() >= 6);
		List<String> seen = new ArrayList<String>();
		// Only OrderStatus items are read, so other rows of the timeline do not enter the list of
		// titles.
		for (int i = 0; i < steps.getAdapter().getCount(); i++)
			if (steps.getAdapter().getItem(i) instanceof OrderStatus)
				seen.add(((TextView) steps.getAdapter().getView(i, null, steps).findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(java.util.Arrays.asList("等待付款", "等待律师接受", "订单进行中", "申请退款中", "拒绝退款", "客服审核中"), seen);
	}

	@Test
	public void memberClosesAndRatesTheConsultationAndTheLawyerIsPaidAndNotified() throws Exception {
		start(100);
		final Store.OrderRec o = runningOrder(Order.EType.在线咨询);
		UserOrderActivity list = orders(R.id.btnMyConsultOrder);
		row(list, o.id, R.id.btnOrderListItemClose).performClick();
		confirm();
		open(OrderCloseActivity.class);
		waitFor(() -> o.order.Status == EOrderStatus.已结束待评价);
		waitFor(() -> row(list, o.id, R.id.btnOrderListItemSuccess).isShown());
		row(list, o.id, R.id.btnOrderListItemSuccess).performClick();
		OrderEvaluateActivity rate = open(OrderEvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(0);
		rate.findViewById(R.id.btnOK).performClick();
		waitFor(() -> AppHost.visibleTexts(rate.getWindow().getDecorView()).contains("请为律师的服务评分"));
		assertFalse(rate.isFinishing());
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
		rate.findViewById(R.id.btnOK).performClick();
		waitFor(() -> o.order.Status == EOrderStatus.交易完成);
		// Completion pays the lawyer the 20 consult price and counts one high opinion.
		assertEquals(20, lawyer.price, 0);
		assertEquals(1, lawyer.lawyer.HighOpinionCount);
		login(LAWYER);
		Notification n = notification("客户已评价");
		Robolectric.buildActivity(MessageHandlerActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		final OrderCommonActivity notice = open(OrderCommonActivity.class);
		waitFor(() -> AppHost.visibleTexts(notice.getWindow().getDecorView()).contains(o.id));
	}

	@Test
	public void orderListsCountTheirOrdersAndEachRowOffersItsSteps() throws Exception {
		// Charges come to 20 for the running consult and 50 each for the two paid phone orders,
		// leaving 80; the unpaid order costs nothing until paid.
		start(200);
		final Store.OrderRec unpaid = newOrder(Order.EType.在线咨询), running = runningOrder(Order.EType.在线咨询);
		final Store.OrderRec phone = runningOrder(Order.EType.电话预约), waiting = paidOrder(Order.EType.电话预约);
		final UserOrderActivity consult = orders(R.id.btnMyConsultOrder);
		waitFor(() -> "2".equals(text(consult, R.id.txtTotalCount)) && "2".equals(text(consult, R.id.txtRunCount)));
		assertFalse(row(consult, running.id, R.id.btnOrderListItemPay).isShown());
		row(consult, unpaid.id, R.id.btnOrderListItemPay).performClick();
		assertEquals(unpaid.id, ((Order) AppHelper.getModel(open(OrderPayActivity.class))).ID);
		UserOrderActivity phones = orders(R.id.btnMyPhoneOrder);
		// Tapping call must add a 客户拨打律师电话 step to the phone order's history.
		row(phones, phone.id, R.id.btnOrderListItemPhoneCall).performClick();
		waitFor(() -> phone.history.get(phone.history.size() - 1).Status == EOrderStatus.客户拨打律师电话);
		Order draft = new Order();
		draft.Type = Order.EType.在线咨询;
		draft.LawyerID = lawyer.realId;
		draft.OrderDate = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(tomorrow());
		// Hours 16–17 avoid the hours newOrder gave the four orders made so far (9, 10, 11, 14);
		// submitting adds the fifth order.
		draft.StartTime = 16;
		draft.EndTime = 17;
		AppHelper.startActivity(main, OrderCreateSubmitActivity.class, draft);
		open(OrderCreateSubmitActivity.class);
		waitFor(() -> AppHost.backend.store.orders.size() == 5);
		login(LAWYER);
		phones = orders(R.id.btnMyPhoneOrder);
		row(phones, waiting.id, R.id.btnOrderListItemOrderReject).performClick();
		OrderAcceptActivity reject = open(OrderAcceptActivity.class);
		reject.findViewById(R.id.btnCancel).performClick();
		// The rejected phone order's 50 is refunded: 80 + 50 = 130.
		waitFor(() -> waiting.order.Status == EOrderStatus.律师未确认);
		assertEquals(130, member.price, 0);
		// Each list screen must set up and contain its frameLayout.
		for (Class<? extends Activity> c : java.util.Arrays.<Class<? extends Activity>>asList(MemberConsultOrderActivity.class,
				MemberPhoneOrderActivity.class, LawyerConsultOrderActivity.class, LawyerPhoneOrderActivity.class))
			assertTrue(Robolectric.buildActivity(c).setup().get().findViewById(R.id.frameLayout) != null);
	}

	// --- setup and steps

	private void start(double balance) throws Exception {
		main = AppHost.launch();
		// The lawyer is created approved, with a consult price of 20 and a phone price of 50.
		lawyer = AppHost.backend.createUser(LAWYER, CryptographyHelper.encrypt(PWD), true);
		Lawyer l = lawyer.lawyer;
		l.Name = "王明";
		l.Status = Lawyer.ELawyerStatus.已通过;
		l.AreaID = 2;
		l.AreaName = "杭州";
		l.LawOffice = "明德律师事务所";
		l.RealConsultCostPrice = 20;
		l.RealTelCostPrice = 50;
		// The member is signed in through the app, then fetched from the store so its balance can
		// be set.
		AppHost.signIn(MEMBER, PWD, false);
		member = AppHost.backend.store.byPhone(MEMBER);
		member.member.Name = "李华";
		member.price = balance;
	}

	/** Books tomorrow's first free consultation slot from the lawyer list; returns the payment screen. */
	private OrderPayActivity book() throws Exception {
		main.findViewById(R.id.btnToolbarLawyer).performClick();
		AppHost.idle();
		View tab = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof LawyerListFragment) tab = f.getView();
		// Triggers the list's refresh; the wait then checks that the first item is a Lawyer before
		// its row is built.
		AppHost.find(tab, com.dordevik.activity.MyListView.class).get(0).onRefresh();
		final ListView lawyers = AppHost.find(tab, ListView.class).get(0);
		waitFor(() -> lawyers.getAdapter().getCount() > 0 && lawyers.getAdapter().getItem(0) instanceof Lawyer);
		Dialog before = ShadowDialog.getLatestDialog();
		lawyers.getAdapter().getView(0, null, lawyers).findViewById(R.id.flLawyerConsult).performClick();
		final OrderCreateActivity create = open(OrderCreateActivity.class);
		loaded(before);
		before = ShadowDialog.getLatestDialog();
		// Moves the order screen's date on by one day, which the assertion below checks is
		// tomorrow.
		create.findViewById(R.id.btnNextDate).performClick();
		loaded(before);
		final MyFlowLayout slots = create.findViewById(R.id.flTime);
		assertTrue(text(create, R.id.txtDate).startsWith(tomorrow()));
		// Takes the first slot that is enabled, passing over hours already booked.
		for (int i = 0; i < slots.getChildCount(); i++)
			if (slots.getChildAt(i).isEnabled()) {
				slots.getChildAt(i).performClick();
				break;
			}
		create.findViewById(R.id.btnOK).performClick();
		confirm();
		return open(OrderPayActivity.class);
	}

	/** Books the lawyer's next free hour tomorrow (of the default 9, 10, 11, 14, 15, 16, 17) as the member. */
	/** Waits for a progress dialog shown after `before` to close. */
	private static void loaded(final Dialog before) throws Exception {
		// Comparing against the dialog seen before keeps an older, already closed dialog from
		// ending the wait too early.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	private Store.OrderRec newOrder(Order.EType type) throws Exception {
		// The hour is picked by how many orders exist, so the n-th order gets the n-th of 9, 10,
		// 11, 14, 15; a sixth call would index past the array.
		int n = AppHost.backend.store.orders.size(), hour = new int[]{9, 10, 11, 14, 15}[n];
		api(member, String.format("/V1/Order/Create?type=%d&lawyerID=%d&orderDate=%s&startTime=%d&endTime=%d", type.ordinal(), lawyer.realId, tomorrow(), hour, hour + 1));
		// order(n) sorts orders by id, so this relies on ids sorting in the order they were made.
		return order(n);
	}

	private Store.OrderRec paidOrder(Order.EType type) throws Exception {
		Store.OrderRec o = newOrder(type);
		api(member, "/V1/Order/BalancePay?orderID=" + o.id);
		return o;
	}

	private Store.OrderRec runningOrder(Order.EType type) throws Exception {
		Store.OrderRec o = paidOrder(type);
		api(lawyer, "/V1/Order/Accept?orderID=" + o.id);
		return o;
	}

	/** The n-th order made (from 0). */
	private static Store.OrderRec order(int n) {
		List<Store.OrderRec> all = new ArrayList<Store.OrderRec>(AppHost.backend.store.orders.values());
		java.util.Collections.sort(all, (x, y) -> x.id.compareTo(y.id));
		return all.get(n);
	}

	/** Calls the backend as that account (the other side, or setup). */
	private static String api(Store.Account as, String path) throws Exception {
		// The token is appended with &, so every path must already carry a query string. The call
		// is a POST with all parameters in the URL.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.baseUrl() + "api" + path + "&token=" + as.token).openConnection();
		c.setRequestMethod("POST");
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter reads the whole response as one token.
			String json = in.useDelimiter("\\A").next();
			// Fails with the response itself as the message unless the backend answered success.
			assertTrue(json, json.contains("\"isSuccess\":true"));
			return json;
		}
	}

	/** Logs the app in as that account (as LoginActivity does). */
	private void login(final String phone) throws Exception {
		SessionHelper.login(phone, CryptographyHelper.encrypt(PWD), null);
		waitFor(() -> SessionHelper.isLogin() && phone.equals(SessionHelper.ActiveUser.PhoneNum)
				&& (SessionHelper.ActiveUser.Lawyer != null || SessionHelper.ActiveUser.Member != null));
		// Refreshes the lawyer field with the record the store holds for that phone.
		if (LAWYER.equals(phone)) lawyer = AppHost.backend.store.byPhone(phone);
	}

	/** The 我的 tab's order list of that button. */
	private UserOrderActivity orders(int button) throws Exception {
		main.findViewById(R.id.btnToolbarMy).performClick();
		AppHost.idle();
		main.findViewById(button).performClick();
		return open(UserOrderActivity.class);
	}

	/** A button of the list row of that order, once the row shows. */
	private static View row(final Activity list, final String orderId, final int button) throws Exception {
		// A one-element array lets the lambda hand back the found view.
		final View[] found = new View[1];
		waitFor(() -> {
			// Finds the row by the text of its order-ID view, then climbs to the ListView's child
			// so the button is looked up only inside that row.
			for (View v : AppHost.find(list.getWindow().getDecorView(), View.class))
				if (v.getId() == R.id.txtOrderListItemOrderID && orderId.equals(((TextView) v).getText().toString()))
					found[0] = rowOf(v).findViewById(button);
			return found[0] != null;
		});
		return found[0];
	}

	private static View rowOf(View v) {
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		return v;
	}

	private static int position(ListView rows, String orderId) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof Order && orderId.equals(((Order) rows.getAdapter().getItem(i)).ID)) return i;
		throw new AssertionError("no row " + orderId);
	}

	private static List<Chat> chats(ListView listView) {
		List<Chat> out = new ArrayList<Chat>();
		ListAdapter a = listView.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Chat && !((Chat) a.getItem(i)).isRowGroup) out.add((Chat) a.getItem(i));
		return out;
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(XListView list) {
		// Selecting position 0 and idling puts the list at its top, where a pull-down can start.
		list.setSelection(0);
		AppHost.idle();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves of 60 pixels drag the finger from 60 down to 600 before release.
		for (int y = 60; y <= 600; y += 60) list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static void pickPhoto(Activity from) throws Exception {
		PhotoTakeActivity take = open(PhotoTakeActivity.class);
		take.findViewById(R.id.btnSelect).performClick();
		Intent pick = shadowOf(take).getNextStartedActivity();
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.png");
		// A blank 40×30 PNG is written to the cache and returned as the picker's result.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppHost.idle();
	}

	private static Notification notification(final String title) throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		waitFor(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (title.equals(n.tickerText == null ? null : n.tickerText.toString())) found[0] = n;
			return found[0] != null;
		});
		return found[0];
	}

	/** The started activity of that type (others started meanwhile are passed over), created. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Intents of other types are taken off the queue and dropped for good. The found[0]
			// check stops taking once a match is made, so later intents stay for the next open.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		T a = Robolectric.buildActivity(type, found[0]).setup().get();
		AppHost.idle();
		return a;
	}

	static void confirm() {
		// Idling lets the alert dialog show before its positive button is pressed.
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		AppHost.waitFor(c);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Tomorrow in the default time zone, as yyyy-MM-dd.
		return String.format("%tF", c);
	}
}
