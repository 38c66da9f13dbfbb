/*
 * Robolectric tests of the home tab, the my tab, message delivery and notification dots, the
 * moments screens, and the web page bridge. Each test launches MainActivity through AppHost and
 * reads or edits the in-process backend's store under its lock. Started screens are checked
 * through the Robolectric shadow's queue of started intents. drain() empties that queue before a
 * click, so that the next read sees only what the click started.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dordevik.activity.MessageHandlerActivity;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyWebPageActivity;
import com.dordevik.helper.AppHelper;
import com.dordevik.model.ImageAd;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.News;
import com.dordevik.model.Order;
import com.dordevik.model.PrizeQuiz;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Set by each test's launch; used by drain() and notifications().
	 */
	private MainActivity main;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void homeTabShowsTheBackendsAdsPromotedLawyersAndQuizAndLinksIntoTheTabs() throws Exception {
		main = AppHost.launch();
		View home = fragment(main, HomeFragment.class).getView();
		// The banner's first ViewPager holds one page per home-header ad.
		final ViewPager banner = AppHost.find(home.findViewById(R.id.imageCycleView), ViewPager.class).get(0);
		int ads = 0;
		String adUrl = null;
		for (ImageAd ad : AppHost.backend.store.imageAds) {
			// Only ads of the home-header type count; adUrl is left as the last such ad with a
			// non-empty Url.
			if (ad.Type != ImageAd.EAdType.App首页头部) continue;
			ads++;
			if (!ad.Url.isEmpty()) adUrl = ad.Url;
		}
		final int adCount = ads;
		AppHost.waitFor(() -> banner.getAdapter().getCount() == adCount);
		AppHost.waitFor(() -> {
			for (ImageView page : AppHost.find(banner, ImageView.class))
				if (!(page.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() != 640) return false;
			return true;
		});
		// Draining first means the intent read after clicking comes from the banner clicks.
		drain();
		for (ImageView page : AppHost.find(banner, ImageView.class)) if (page.hasOnClickListeners()) page.performClick();
		assertEquals(adUrl, shadowOf(main).getNextStartedActivity().getDataString());

		final PrizeQuiz quiz = AppHost.backend.store.prizeQuizzes.get(0);
		// The home tab shows the first quiz's title and the text 99.
		AppHost.waitFor(() -> AppHost.visibleTexts(home).contains(quiz.Title) && AppHost.visibleTexts(home).contains("99"));

		Store.Account lawyer = approvedLawyer("13900000001", "王明律师");
		// The promotion is dated one second in the past; onRefresh then reloads the home tab so
		// the lawyer appears.
		AppHost.ad(lawyer.lawyer.ID, LawAd.EType.首页推荐, new Date(System.currentTimeMillis() - 1000));
		fragment(main, HomeFragment.class).onRefresh();
		final ListView lawyers = home.findViewById(R.id.listView);
		AppHost.waitFor(() -> lawyers.getAdapter().getCount() == 1);
		AppHost.waitFor(() -> AppHost.visibleTexts(lawyers).contains("王明律师"));
		lawyers.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LawyerActivity.class.getName(), open.getComponent().getClassName());
		// The opened intent carries the Lawyer model, read back with AppHelper.getModel.
		assertEquals(lawyer.lawyer.ID, ((Lawyer) AppHelper.getModel(open)).ID);

		home.findViewById(R.id.llAdLawyer).performClick();
		assertEquals(LawyerAdListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.llSOS).performClick();
		// llSOS switches MainActivity's pager to the 找律师 page instead of starting a screen.
		AppHost.idle();
		assertEquals(MainActivity.EFragment.找律师.ordinal(), ((ViewPager) main.findViewById(R.id.fragmentPager)).getCurrentItem());
	}

	@Test
	public void homeTilesForMembersOnlyRefuseALawyer() throws Exception {
		main = AppHost.launch();
		// The true flag signs in as a lawyer, which the member-only tiles refuse.
		AppHost.signIn("13900000002", "abc123", true);
		View home = fragment(main, HomeFragment.class).getView();
		// Draining first lets the final null check cover only the two tile clicks.
		drain();
		home.findViewById(R.id.rlIssue).performClick();
		AppHost.idle();
		assertEquals("您的身份是律师，不能提问", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.llEmploy).performClick();
		AppHost.idle();
		assertEquals("您的身份是律师，不能发布请律师需求", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void myTabShowsTheMemberAndTheLawyerAndOpensEachEntry() throws Exception {
		main = AppHost.launch();
		AppHost.signIn("13800000001", "abc123", false);
		synchronized (AppHost.backend.store) {
			AppHost.backend.store.byPhone("13800000001").price = 30;
		}
		main.findViewById(R.id.btnToolbarMy).performClick();
		final View my = fragment(main, MyFragment.class).getView();
		// The phone appears masked as 138****0001, and the balance of 30 as 30律豆.
		AppHost.waitFor(() -> AppHost.visibleTexts(my).contains("138****0001") && AppHost.visibleTexts(my).contains("30律豆"));
		assertEquals(View.GONE, my.findViewById(R.id.llLogin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.ibAdBuy).getVisibility());
		// Each pair is an entry's view id and the activity class its click must start.
		Object[][] member = { { R.id.ibSetting, SettingActivity.class }, { R.id.ibIssue, MemberIssueActivity.class },
				{ R.id.ibAttention, MemberAttentionActivity.class }, { R.id.ibFavorite, MemberFavoriteActivity.class },
				{ R.id.btnMyDemand, DemandCreateActivity.class }, { R.id.btnMyConsultOrder, UserOrderActivity.class },
				{ R.id.btnMyPhoneOrder, UserOrderActivity.class }, { R.id.btnMyDemandOrder, MyDemandOrderActivity.class },
				{ R.id.txtMyAccount, AccountActivity.class }, { R.id.btnRecharge, AccountRechargeActivity.class },
				{ R.id.btnWithdraw, AccountWithdrawCashActivity.class }, { R.id.txtMyScore, ScoreActivity.class } };
		assertEntriesOpen(my, member);

		Store.Account follower = AppHost.backend.store.byPhone("13800000001");
		AppHost.signIn("13900000003", "abc123", true);
		synchronized (AppHost.backend.store) {
			// Adding the lawyer's ID to the member's attention set gives the lawyer one fan.
			AppHost.backend.store.attentionsOf(follower.id).add(AppHost.backend.store.byPhone("13900000003").lawyer.ID);
		}
		// Signing in as a lawyer swaps the my tab to the lawyer's entries and shows the fan count.
		AppHost.waitFor(() -> my.findViewById(R.id.ibKnowledge).getVisibility() == View.VISIBLE && AppHost.visibleTexts(my).contains("粉丝 1"));
		assertTrue(AppHost.visibleTexts(my).contains("咨询我的"));
		Object[][] lawyer = { { R.id.ibAdBuy, AdBuyActivity.class }, { R.id.ibKnowledge, LawyerKnowledgeActivity.class },
				{ R.id.ibIssue, LawyerIssueActivity.class }, { R.id.ibFavorite, LawyerFavoriteActivity.class },
				{ R.id.btnMyDemandOrder, MyDemandOrderActivity.class } };
		assertEntriesOpen(my, lawyer);
		my.findViewById(R.id.btnMyDemand).performClick();
		AppHost.idle();
		// For a lawyer, btnMyDemand switches the pager to the 请律师 page rather than starting a
		// screen.
		assertEquals(MainActivity.EFragment.请律师.ordinal(), ((ViewPager) main.findViewById(R.id.fragmentPager)).getCurrentItem());
		Fragment home = fragment(main, HomeFragment.class), mine = fragment(main, MyFragment.class);
		AppHost.close(main);
		// Closing main must leave it and both fragments unregistered with AppHost.
		assertFalse(AppHost.listening(main) || AppHost.listening(home) || AppHost.listening(mine));
	}

	@Test
	public void aHeartbeatMessageRaisesTheHotPointsAndOpeningTheListClearsThem() throws Exception {
		main = AppHost.launch();
		AppHost.signIn("13800000002", "abc123", false);
		synchronized (AppHost.backend.store) {
			// The confirmed-order message is tagged with the online-consult order type, so only
			// the consult entry gets a dot.
			push("13800000002", Message.EType.客户_订单已确认101101, "律师已确认您的订单", "O100").TagValue2 = Order.EType.在线咨询.ordinal();
		}
		final View toolbarDot = main.findViewById(R.id.btnToolbarMy).findViewById(R.id.imgShowPoint);
		final View my = fragment(main, MyFragment.class).getView();
		final View consultDot = my.findViewById(R.id.btnMyConsultOrder).findViewById(R.id.imgShowPoint);
		AppHost.waitFor(() -> toolbarDot.getVisibility() == View.VISIBLE && consultDot.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.findViewById(R.id.btnMyPhoneOrder).findViewById(R.id.imgShowPoint).getVisibility());
		assertEquals("律师已确认您的订单", notifications().get(0).tickerText.toString());

		drain();
		my.findViewById(R.id.btnMyConsultOrder).performClick();
		Activity orders = AppHost.next(main);
		assertTrue(orders instanceof UserOrderActivity);
		// Opening the consult order list clears both the toolbar dot and the entry dot.
		AppHost.waitFor(() -> toolbarDot.getVisibility() == View.GONE && consultDot.getVisibility() == View.GONE);
	}

	@Test
	public void messagesAreDeliveredOnceListedAndOpenTheirScreens() throws Exception {
		main = AppHost.launch();
		AppHost.signIn("13800000003", "abc123", false);
		final Store.Account user = AppHost.backend.store.byPhone("13800000003");
		push("13800000003", Message.EType.公共消息_文本, "律所通知", null);
		push("13800000003", Message.EType.公共消息_Android跳转, "关于新版本", AboutActivity.class.getName());
		AppHost.waitFor(() -> notifications().size() == 2);
		// Delivery is seen as the account's pending queue emptying once both notifications are
		// shown.
		AppHost.waitFor(() -> {
			synchronized (AppHost.backend.store) {
				return user.pending.isEmpty();
			}
		});

		Notification jump = null;
		for (Notification n : notifications()) if ("关于新版本".equals(n.tickerText.toString())) jump = n;
		drain();
		// Tapping the jump notification starts the activity class named in its TagString.
		Robolectric.buildActivity(MessageHandlerActivity.class, shadowOf(jump.contentIntent).getSavedIntent()).create();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		fragment(main, HomeFragment.class).getView().findViewById(R.id.imgMore).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llMessage).performClick();
		Activity list = AppHost.next(main);
		assertTrue(list instanceof MessageActivity);
		final View root = list.getWindow().getDecorView();
		AppHost.waitFor(() -> AppHost.visibleTexts(root).contains("律所通知"));
		// The jump message is not listed in the message screen; the text message is.
		assertFalse(AppHost.visibleTexts(root).contains("关于新版本"));
		AppHost.find(root, ListView.class).get(0).performItemClick(null, 0, 0);
		assertEquals(CommonDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening a listed message starts CommonDialogActivity and removes it from the list.
		AppHost.waitFor(() -> !AppHost.visibleTexts(root).contains("律所通知"));
	}

	@Test
	public void momentsTabsShowWhatTheyLoadAndOpenTheirScreens() throws Exception {
		main = AppHost.launch();
		// Starting with the 律所动态 ordinal opens the pager on item 1.
		AppHelper.startActivity(main, MomentsMoreActivity.class, News.EType.律所动态.ordinal());
		FragmentActivity more = AppHost.next(main);
		ViewPager pager = more.findViewById(R.id.fragmentPager);
		assertEquals(1, pager.getCurrentItem());
		List<MyImageButton> tabs = AppHost.find(more.findViewById(R.id.toolbar), MyImageButton.class);

		// Tabs are used by index: 2 for meetings, 3 for topics, 0 for offices.
		tabs.get(2).performClick();
		final View meetings = fragment(more, MomentsMeetingFragment.class).getView();
		AppHost.waitFor(() -> AppHost.visibleTexts(meetings).contains("青年律师演讲比赛") && AppHost.visibleTexts(meetings).contains("律师队伍主题教育实践活动启动"));
		assertTrue(AppHost.visibleTexts(meetings).contains("收藏111"));
		drain();
		AppHost.find(meetings, ListView.class).get(0).performItemClick(null, 0, 0);
		assertEquals(MomentsMeetingViewActivity.class, AppHost.next(more).getClass());

		tabs.get(3).performClick();
		final View topics = fragment(more, MomentsTopicFragment.class).getView();
		AppHost.waitFor(() -> AppHost.visibleTexts(topics).contains("工作、加班时间规定一览集体合同的相关法律知识"));
		assertTrue(AppHost.visibleTexts(topics).contains("2015-9-13"));

		tabs.get(0).performClick();
		fragment(more, MomentsLawyerOfficeFragment.class).getView().findViewById(R.id.llOffice1).performClick();
		assertEquals(LawyerOfficeActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		// My moments leads to the news list and then its create screen, each opened from the
		// previous one.
		AppHelper.startActivity(main, MomentsMyActivity.class);
		Activity mine = AppHost.next(main);
		mine.findViewById(R.id.imgNews).performClick();
		Activity news = AppHost.next(mine);
		assertTrue(AppHost.visibleTexts(news.getWindow().getDecorView()).contains("我的律所动态"));
		news.findViewById(R.id.imgCreate).performClick();
		Activity create = AppHost.next(news);
		assertTrue(AppHost.visibleTexts(create.getWindow().getDecorView()).contains("发布律所动态"));
		assertEquals(View.GONE, create.findViewById(R.id.llArticle).getVisibility());
	}

	@Test
	public void aLinkMessageOpensTheWebPageWhoseScriptSharesThroughTheShareSheet() throws Exception {
		main = AppHost.launch();
		AppHost.signIn("13800000004", "abc123", false);
		String page = AppHost.backend.baseUrl() + "PrizeQuiz?mobile=true";
		// A link message opens MyWebPageActivity on its own once delivered, loading the tag's page
		// address.
		push("13800000004", Message.EType.公共消息_链接, "有奖竞答", page);
		drain();
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity web = AppHost.next(main);
		assertTrue(web instanceof MyWebPageActivity);
		WebView webView = web.findViewById(R.id.webView);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());

		// The page's script interface is registered under the name app.
		final WebAppAPI app = (WebAppAPI) shadowOf(webView).getJavascriptInterface("app");
		final int lawyerId = approvedLawyer("13900000004", "李华律师").lawyer.ID;
		// Bridge calls run on another thread as page scripts do; idle() then runs what they posted
		// to the main looper.
		onBridgeThread(() -> app.alert("答题已提交"));
		AppHost.idle();
		assertEquals("答题已提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		onBridgeThread(() -> app.showLawyer(lawyerId));
		AppHost.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent lawyerPage = shadowOf(web).getNextStartedActivity();
		assertEquals(LawyerActivity.class.getName(), lawyerPage.getComponent().getClassName());
		assertEquals(lawyerId, ((Lawyer) AppHelper.getModel(lawyerPage)).ID);

		// shareUrl wraps an ACTION_SEND intent carrying the subject and a text with the
		// description and address in a chooser.
		app.shareUrl("律师帮: 有奖竞答", "答对即可参与积分抽奖", "http://www.lawyer-app.example/PrizeQuiz");
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("律师帮: 有奖竞答", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("答对即可参与积分抽奖"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.lawyer-app.example/PrizeQuiz"));
	}

	private void assertEntriesOpen(View screen, Object[][] entries) {
		for (Object[] e : entries) {
			drain();
			screen.findViewById((Integer) e[0]).performClick();
			AppHost.idle();
			Intent i = shadowOf(main).getNextStartedActivity();
			// A click that starts nothing compares null, so the failure names the expected class.
			assertEquals(((Class<?>) e[1]).getName(), i == null ? null : i.getComponent().getClassName());
		}
	}

	private Store.Account approvedLawyer(String phone, String name) {
		// The account is set to 已通过 directly, with no review step.
		Store.Account a = AppHost.backend.createUser(phone, "x", true);
		synchronized (AppHost.backend.store) {
			a.lawyer.Name = name;
			a.lawyer.Status = Lawyer.ELawyerStatus.已通过;
		}
		return a;
	}

	/** Page scripts call WebAppAPI on the WebView's own thread. */
	private static void onBridgeThread(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		// Joining makes the call finish before the test goes on.
		bridge.join();
	}

	private Message push(String phone, Message.EType type, String title, String tag) {
		synchronized (AppHost.backend.store) {
			// The message has empty content; the tag is set on it while the lock is still held.
			Message m = AppHost.backend.store.push(AppHost.backend.store.byPhone(phone), type, title, "");
			m.TagString = tag;
			return m;
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void drain() {
		while (shadowOf(main).getNextStartedActivity() != null) ;
	}

	private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
		// Returns the first attached fragment of the type, cast to it; fails if none is attached.
		for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}
}
