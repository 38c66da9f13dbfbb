/*
 * Robolectric tests that drive the app's lawyer screens against the backend that AppHost.launch
 * starts. Each test seeds the backend's store directly, opens screens by clicking as a user would,
 * and reads what those screens render. Every test launches first, because lawyer() and the store
 * calls need AppHost.backend. A test then adds accounts, follows, commonweal days, ads or topics,
 * and polls with AppHost.waitFor until the rows or texts match. rows, rowTexts and waitRows read
 * list contents by rendering each adapter item. tearDown's AppHost.stop drops the backend so the
 * next test's launch starts its own.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyIconButton;
import com.dordevik.activity.MyListView;
import com.dordevik.activity.MySearchBar;
import com.dordevik.activity.MySideBar;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.LocationHelper;
import com.dordevik.model.CWWorkDay;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class LawyerJobsTest {
	/**
	 * Runs after every test, passing or failing, so one test's backend and app loop are stopped
	 * before the next test launches again.
	 */
	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** An approved lawyer with a profile, as staff review leaves it. */
	static Store.Account lawyer(String phone, String name, int areaId, String specs, double lat, double lng) {
		// Needs AppHost.launch to have run, since AppHost.backend is null before it; every lawyer
		// made here gets the same password, encrypted with the same CryptographyHelper the app's
		// sign-in uses.
		Store.Account a = AppHost.backend.createUser(phone, com.dordevik.helper.CryptographyHelper.encrypt("secret1"), true);
		// The profile is written while holding the store's monitor, the same one AppHost.ad takes
		// before it writes to the store.
		synchronized (AppHost.backend.store) {
			Lawyer l = a.lawyer;
			l.Name = name;
			// The office name is the lawyer's name plus 律师事务所, so searching 丙律师事务所 matches only
			// 丙's office among the lawyers seeded at that point.
			l.LawOffice = name + "律师事务所";
			l.AreaID = areaId;
			// AreaName is copied from the store's own area with that ID, so the two fields agree.
			l.AreaName = AppHost.backend.store.area(areaId).Name;
			// Specialties are a comma-separated ID list, such as "4,6".
			l.LawSpecID = specs;
			l.Introduction = name + "的个人简介";
			l.Latitude = lat;
			l.Longitude = lng;
			l.Status = Lawyer.ELawyerStatus.审核中;
		}
		AppHost.backend.reviewLawyer(phone, true);
		return a;
	}

	/** The lawyer names the list rows under root show, in order. */
	static List<String> rows(View root) {
		// Only adapter items that are Lawyer objects count, and items of other types are skipped.
		// Each row is rendered fresh with getView, so rows scrolled out of sight are read as well.
		List<String> names = new ArrayList<String>();
		// Every ListView under root is walked in tree order, and their names are joined into one
		// list.
		for (ListView lv : AppHost.find(root, ListView.class)) {
			ListAdapter ad = lv.getAdapter();
			// A list that has no adapter yet adds nothing instead of failing.
			for (int i = 0; ad != null && i < ad.getCount(); i++)
				if (ad.getItem(i) instanceof Lawyer) names.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.txtLawyerName)).getText().toString());
		}
		return names;
	}

	/** The texts of the list rows under root, as the rows render them. */
	static List<String> rowTexts(View root) {
		// Unlike rows, this reads every item that is not null. Each TextView in the rendered row
		// adds its text, including empty ones.
		List<String> texts = new ArrayList<String>();
		for (ListView lv : AppHost.find(root, ListView.class))
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) != null)
					for (TextView t : AppHost.find(lv.getAdapter().getView(i, null, lv), TextView.class)) texts.add(t.getText().toString());
		return texts;
	}

	/**
	 * Passes only when the names match exactly and in the same order.
	 */
	static void waitRows(final View root, final String... names) throws Exception {
		try {
			AppHost.waitFor(() -> rows(root).equals(Arrays.asList(names)));
		} catch (AssertionError e) {
			// Rows are read once more after the wait gives up, so the message shows the final rows
			// next to the expected ones; the original cause is dropped.
			throw new AssertionError("rows " + rows(root) + ", expected " + Arrays.asList(names));
		}
	}

	/**
	 * Switches the main screen to its lawyer tab and returns the root view of the first
	 * LawyerListFragment. Callers must still wait for rows, because the refreshed rows arrive
	 * later.
	 */
	static View findLawyerTab(MainActivity main) throws Exception {
		main.findViewById(R.id.btnToolbarLawyer).performClick();
		// Idling lets the fragment change started by the click run before getFragments is read.
		AppHost.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof LawyerListFragment) {
				// The tab loaded at start; the user pulls the list down to refresh it.
				AppHost.find(f.getView(), MyListView.class).get(0).onRefresh();
				return f.getView();
			}
		throw new AssertionError("no lawyer tab");
	}

	/**
	 * The screen is built from a bare intent and is not registered with AppHost, so it must not be
	 * passed to AppHost.close, which only knows screens opened by launch or next.
	 */
	static <T extends Activity> T open(Class<T> cls) {
		T a = Robolectric.buildActivity(cls).setup().get();
		AppHost.idle();
		return a;
	}

	@Test
	public void findALawyerTabSortsFiltersSearchesAndPages() throws Exception {
		MainActivity main = AppHost.launch();
		// Sets the phone's last GPS fix to 30.0, 120.0, stamped with the current time.
		// LocationClient, as built for these tests, reports the newest fix across all providers,
		// so this fix becomes the app's location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.0);
		here.setLongitude(120.0);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Store.Account a = lawyer("13900000001", "甲", 2, "3", 30.5, 120.5);
		Store.Account b = lawyer("13900000002", "乙", 2, "4,6", 30.01, 120.01);
		Store.Account c = lawyer("13900000003", "丙", 3, "4", 31, 121);
		// Heat falls from 甲 30 to 乙 20 to 丙 10, while order counts rise from 甲 1 to 乙 5 to 丙 9.
		a.lawyer.HeatIndex = 30; b.lawyer.HeatIndex = 20; c.lawyer.HeatIndex = 10;
		a.lawyer.OrderCount = 1; b.lawyer.OrderCount = 5; c.lawyer.OrderCount = 9;
		// Followers: 丙 has two (fan1 and fan2), 甲 has one and 乙 has none.
		AppHost.backend.store.attentionsOf("fan1").add(c.lawyer.ID);
		AppHost.backend.store.attentionsOf("fan2").add(c.lawyer.ID);
		AppHost.backend.store.attentionsOf("fan2").add(a.lawyer.ID);
		// Waits until the app has taken in that fix, so the distance sort below uses it.
		AppHost.waitFor(() -> LocationHelper.getLatitude() == 30.0);

		View tab = findLawyerTab(main);
		// The first order, 甲 乙 丙, is the same as falling heat.
		waitRows(tab, "甲", "乙", "丙");
		tab.findViewById(R.id.ibSortBy).performClick();
		// ibSortBy opens the choices. Distances from 30.0, 120.0 are about 0.01° for 乙, 0.5° for 甲
		// and 1° for 丙.
		tab.findViewById(R.id.ibSortByDistance).performClick();
		waitRows(tab, "乙", "甲", "丙");
		// Sorted by order count, highest first: 丙 9, 乙 5, 甲 1.
		tab.findViewById(R.id.ibSortByOrder).performClick();
		waitRows(tab, "丙", "乙", "甲");
		// Sorted by followers: 丙 2, 甲 1, 乙 0.
		tab.findViewById(R.id.ibSortByAttention).performClick();
		waitRows(tab, "丙", "甲", "乙");

		// Specialty 4 is in 乙's "4,6" and 丙's "4" but not in 甲's "3". The button is found by the
		// name the store gives ID 4.
		tab.findViewById(R.id.ibLawSpec).performClick();
		for (MyIconButton spec : AppHost.find(tab, MyIconButton.class))
			if (AppHost.visibleTexts(spec).contains(AppHost.backend.store.lawSpec(4).Name)) spec.performClick();
		waitRows(tab, "乙", "丙");

		tab.findViewById(R.id.ibSearch).performClick();
		com.dordevik.activity.MySlidePanelLayout panel = tab.findViewById(R.id.slidePanel);
		AppHost.waitFor(() -> panel.isShow(tab.findViewById(R.id.llSlideSearch)));
		MySearchBar searchBar = tab.findViewById(R.id.searchBar);
		searchBar.setText("丙律师事务所");
		EditText keyword = AppHost.find(searchBar, EditText.class).get(0);
		// An Enter key-down sent to the search bar's EditText submits the keyword.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitRows(tab, "丙");

		// Adds twenty more lawyers, with phones 13900000100 to 13900000119 and names 律0 to 律19,
		// for 23 lawyers in all.
		for (int i = 0; i < 20; i++) lawyer(String.format("1390000%04d", 100 + i), "律" + i, 4, "5", 28, 118);
		tab.findViewById(R.id.ibSortBy).performClick();
		tab.findViewById(R.id.ibSortByHot).performClick();
		// The first load shows 20 of the 23, with 甲 乙 丙 leading under the heat sort.
		AppHost.waitFor(() -> rows(tab).size() == 20);
		assertEquals(Arrays.asList("甲", "乙", "丙"), rows(tab).subList(0, 3));
		MyListView list = AppHost.find(tab, MyListView.class).get(0);
		// Reports the list scrolled to its end (first row 0, 21 visible of 21) and then at rest.
		// The test expects this to fetch the next page: 20 plus the last 3 gives 23.
		list.onScroll(null, 0, 21, 21);
		list.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(() -> rows(tab).size() == 23);
	}

	@Test
	public void lawyersPageShowsProfilePricesSlotsCommonwealAndFollows() throws Exception {
		MainActivity main = AppHost.launch();
		// A member, not a lawyer, signs in, so the follow button below acts.
		AppHost.signIn("13700000001", "secret1", false);
		Store.Account a = lawyer("13900000001", "甲", 2, "3", 30, 120);
		// The page is expected to show these cost IDs as 50律币 for an issue and 100律币 for an order.
		a.lawyer.ConsultCostID = 3;
		a.lawyer.TelCostID = 5;
		// The commonweal day stays within 1 to 28, so it exists in every month, and it is never
		// today's date. For example, the 5th gives 6, the 28th gives 1 and the 31st gives 4.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
		CWWorkDay cw = new CWWorkDay();
		cw.LawyerID = a.lawyer.ID;
		cw.Date = day;
		AppHost.backend.store.cwWorkDays.add(cw);

		View tab = findLawyerTab(main);
		waitRows(tab, "甲");
		ListView lv = AppHost.find(tab, ListView.class).get(0);
		lv.performItemClick(null, 0, 0);
		LawyerActivity page = AppHost.next(main);
		View root = page.getWindow().getDecorView();
		AppHost.waitFor(() -> AppHost.visibleTexts(root).contains("甲的个人简介"));
		assertEquals("甲律师", ((MyTitlebar) page.findViewById(R.id.titlebar)).getText());
		assertEquals("50律币", ((TextView) page.findViewById(R.id.txtLawyerRealIssuePrice)).getText().toString());
		assertEquals("100律币", ((TextView) page.findViewById(R.id.txtLawyerRealOrderPrice)).getText().toString());
		AppHost.waitFor(() -> AppHost.visibleTexts(page.findViewById(R.id.flCommonweal)).contains("每月" + day + "日"));
		// Consult slots are the hours 9 to 11 and 14 to 17 still to come today. At 14:30, for
		// example, only 15, 16 and 17 are left, so 3 children are expected; after 17:00, none are.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), free = 0;
		for (int h : new int[]{9, 10, 11, 14, 15, 16, 17}) if (h > hour) free++;
		final int slots = free;
		AppHost.waitFor(() -> ((android.view.ViewGroup) page.findViewById(R.id.llConsultTime)).getChildCount() == slots);

		TextView follow = page.findViewById(R.id.tvFavorite);
		// The label reads 关注 while the lawyer is not followed; a click turns it to 取消关注 and shows
		// a toast.
		AppHost.waitFor(() -> follow.getText().toString().equals("关注"));
		page.findViewById(R.id.llFavorite).performClick();
		AppHost.waitFor(() -> follow.getText().toString().equals("取消关注"));
		assertEquals("已关注甲律师", ShadowToast.getTextOfLatestToast());
		// A second page built from the same intent must also show the follow, and clicking it
		// there undoes the follow.
		LawyerActivity again = Robolectric.buildActivity(LawyerActivity.class, page.getIntent()).setup().get();
		AppHost.waitFor(() -> ((TextView) again.findViewById(R.id.tvFavorite)).getText().toString().equals("取消关注"));
		again.findViewById(R.id.llFavorite).performClick();
		AppHost.waitFor(() -> "已取消关注甲律师".equals(ShadowToast.getTextOfLatestToast()));
		// Unfollowing empties the member's follow list in the store, which is keyed by the
		// account's id.
		assertTrue(AppHost.backend.store.attentionsOf(AppHost.backend.store.byPhone("13700000001").id).isEmpty());

		page.findViewById(R.id.llShare).performClick();
		// Sharing starts an intent that wraps another in EXTRA_INTENT, as Intent.createChooser
		// builds it. Each getNextStartedActivity takes one started intent off Robolectric's
		// record, so reading right after each click pairs the click with its intent.
		Intent share = shadowOf(page).getNextStartedActivity();
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("甲律师"));
		page.findViewById(R.id.cpPhone).findViewById(R.id.llMyPanelLayout).performClick();
		// The phone panel is checked only by the screen it targets; that screen is not opened.
		assertEquals(OrderCreateActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.cpKnowledge).findViewById(R.id.llMyPanelLayout).performClick();
		assertTrue(AppHost.next(page) instanceof LawyerViewKnowledgeActivity);
		page.findViewById(R.id.cpIssue).findViewById(R.id.llMyPanelLayout).performClick();
		assertTrue(AppHost.next(page) instanceof LawyerViewIssueActivity);
		page.findViewById(R.id.cpArticle).findViewById(R.id.llMyPanelLayout).performClick();
		assertTrue(AppHost.next(page) instanceof LawyerViewArticleActivity);
	}

	@Test
	public void lawyersPageListsTheirNewestArticles() throws Exception {
		MainActivity main = AppHost.launch();
		Store.Account a = lawyer("13900000001", "甲", 2, "3", 30, 120);
		// Adds eight topics dated 1 to 8 days back, so 论著1 is the newest. 论著7 is a 话题 and 论著8
		// belongs to lawyer ID 0, not to 甲. The expected list is therefore 甲's five newest 论著,
		// which leaves 论著6 out.
		for (int i = 1; i <= 8; i++) {
			Store.SNSTopic t = new Store.SNSTopic();
			t.LawyerID = i == 8 ? 0 : a.lawyer.ID;
			t.Type = i == 7 ? com.dordevik.model.News.EType.话题 : com.dordevik.model.News.EType.论著;
			t.Time = AppHost.day(-i);
			t.Title = "论著" + i;
			AppHost.backend.store.snsTopics.add(t);
		}
		View tab = findLawyerTab(main);
		waitRows(tab, "甲");
		AppHost.find(tab, ListView.class).get(0).performItemClick(null, 0, 0);
		LawyerActivity page = AppHost.next(main);
		View articles = page.findViewById(R.id.lvArticle);
		// Waits until any row appears, then reads all rows at once.
		AppHost.waitFor(() -> !rowTexts(articles).isEmpty());
		List<String> titles = new ArrayList<String>();
		// Rows hold other texts too, so only texts starting with 论著 are kept, in row order.
		for (String text : rowTexts(articles)) if (text.startsWith("论著")) titles.add(text);
		assertEquals(Arrays.asList("论著1", "论著2", "论著3", "论著4", "论著5"), titles);
	}

	@Test
	public void aLawyerCannotFollowAnotherLawyer() throws Exception {
		MainActivity main = AppHost.launch();
		// The signed-in account is a lawyer, and the app refuses follows from lawyers.
		AppHost.signIn("13900000009", "secret1", true);
		lawyer("13900000001", "甲", 2, "3", 30, 120);
		View tab = findLawyerTab(main);
		waitRows(tab, "甲");
		AppHost.find(tab, ListView.class).get(0).performItemClick(null, 0, 0);
		LawyerActivity page = AppHost.next(main);
		// Waits for the title so the click lands on a page that has loaded.
		AppHost.waitFor(() -> ((MyTitlebar) page.findViewById(R.id.titlebar)).getText().equals("甲律师"));
		page.findViewById(R.id.llFavorite).performClick();
		AppHost.waitFor(() -> "您无法操作此功能".equals(ShadowToast.getTextOfLatestToast()));
		// The label stays 关注, because the refusal changes nothing.
		assertEquals("关注", ((TextView) page.findViewById(R.id.tvFavorite)).getText().toString());
	}

	@Test
	public void followedCommonwealAndPromotedLists() throws Exception {
		MainActivity main = AppHost.launch();
		AppHost.signIn("13700000001", "secret1", false);
		Store.Account a = lawyer("13900000001", "甲", 2, "3", 30, 120);
		Store.Account b = lawyer("13900000002", "乙", 2, "3", 30, 120);
		Store.Account c = lawyer("13900000003", "丙", 2, "3", 30, 120);
		// The member follows only 甲.
		AppHost.backend.store.attentionsOf(AppHost.backend.store.byPhone("13700000001").id).add(a.lawyer.ID);
		CWWorkDay cw = new CWWorkDay();
		cw.LawyerID = b.lawyer.ID;
		// 乙's commonweal day is today's day of the month, so 乙 is the lawyer expected in
		// LawyerListActivity below.
		cw.Date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		AppHost.backend.store.cwWorkDays.add(cw);
		// 丙's ordinary recommendation started an hour ago (3,600,000 ms), so it is running now.
		AppHost.ad(c.lawyer.ID, LawAd.EType.普通推荐, new Date(System.currentTimeMillis() - 3600000));

		main.findViewById(R.id.btnToolbarMy).performClick();
		AppHost.idle();
		main.findViewById(R.id.ibAttention).performClick();
		// Opened through next, so AppHost.close can close it later.
		MemberAttentionActivity followed = AppHost.next(main);
		waitRows(followed.getWindow().getDecorView(), "甲");
		// A separately built follow screen, recreated as after a configuration change, must load
		// the same row.
		waitRows(Robolectric.buildActivity(MemberAttentionActivity.class).setup().recreate().get().getWindow().getDecorView(), "甲");
		Fragment list = followed.getSupportFragmentManager().getFragments().get(0);
		// Closing pauses, stops and destroys the screen. Its list fragment must then be gone from
		// the app's data-event listeners.
		AppHost.close(followed);
		assertFalse(AppHost.listening(list));
		waitRows(open(LawyerListActivity.class).getWindow().getDecorView(), "乙");
		main.findViewById(R.id.btnToolbarHome).performClick();
		// On the home tab, the promoted-lawyer entry opens the list of running ads, where 丙 is
		// expected.
		main.findViewById(R.id.llAdLawyer).performClick();
		LawyerAdListActivity promoted = AppHost.next(main);
		waitRows(promoted.getWindow().getDecorView(), "丙");
		// Rebuilt from its saved state, the main screen's lawyer tab is still 找律师, not 今日公益.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.waitFor(() -> again.get().findViewById(R.id.ivSplash).getVisibility() == View.GONE);
		findLawyerTab(again.get());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MainActivity rebuilt = again.recreate().get();
		AppHost.waitFor(() -> rebuilt.findViewById(R.id.ivSplash).getVisibility() == View.GONE);
		View tab = findLawyerTab(rebuilt);
		AppHost.waitFor(() -> AppHost.visibleTexts(tab).contains("找律师"));
	}

	@Test
	public void lawOfficeListsItsLawyersAndNews() throws Exception {
		AppHost.launch();
		lawyer("13900000001", "甲", 2, "3", 30, 120);
		// The office screen, built from a bare intent, shows the seeded 甲 in its lawyer list.
		LawyerOfficeActivity office = open(LawyerOfficeActivity.class);
		View lawyers = office.findViewById(R.id.llLawyer);
		waitRows(lawyers, "甲");
		AppHost.find(lawyers, ListView.class).get(0).performItemClick(null, 0, 0);
		// A row click starts LawyerActivity, but only the intent is checked.
		assertEquals(LawyerActivity.class.getName(), shadowOf(office).getNextStartedActivity().getComponent().getClassName());
		// Each radio button shows its own panel and hides the lawyer list.
		office.findViewById(R.id.rbNewsList).performClick();
		assertEquals(View.VISIBLE, office.findViewById(R.id.llNews).getVisibility());
		assertEquals(View.GONE, office.findViewById(R.id.llLawyer).getVisibility());
		// The news and honor texts are not seeded by this test, so they come from the backend's
		// own data.
		AppHost.waitFor(() -> rowTexts(office.findViewById(R.id.llNews)).contains("律所乔迁新址"));
		office.findViewById(R.id.rbHonorList).performClick();
		assertEquals(View.VISIBLE, office.findViewById(R.id.llHonor).getVisibility());
		AppHost.waitFor(() -> rowTexts(office.findViewById(R.id.llHonor)).contains("荣获年度优秀律师事务所"));
		office.findViewById(R.id.rbArticleList).performClick();
		assertEquals(View.VISIBLE, office.findViewById(R.id.llArticle).getVisibility());
	}

	@Test
	public void pickedCityFiltersTheLawyerList() throws Exception {
		MainActivity main = AppHost.launch();
		lawyer("13900000001", "甲", 2, "3", 30, 120);
		lawyer("13900000002", "乙", 3, "3", 30, 120);
		View tab = findLawyerTab(main);
		// Both lawyers show before any city is picked.
		waitRows(tab, "甲", "乙");
		main.findViewById(R.id.btnToolbarHome).performClick();
		main.findViewById(R.id.llCity).performClick();
		// Robolectric only records an activity started for a result. The test therefore builds
		// AreaActivity itself from the same intent, and later hands its result back with
		// receiveResult.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, pick.intent).setup().get();
		AppHost.idle();
		ListView list = area.findViewById(R.id.listView);
		List<String> all = new ArrayList<String>();
		// Rows 2 to 8 hold the hot-city header, 全部 and five cities; rows 0 and 1 are not checked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) all.add(((com.dordevik.model.Area) list.getAdapter().getItem(i)).Name);
		assertEquals(Arrays.asList("热门城市", "全部", "广州", "杭州", "宁波", "南京", "深圳"), all.subList(2, 9));
		MySideBar bar = area.findViewById(R.id.slidebar);
		// A y of 6.5/26 of the bar's height is the middle of the seventh of 26 equal bands. The
		// list is expected to jump so that its first visible row is the one named G.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 6.5f / 26, 0));
		AppHost.idle();
		assertEquals("G", ((com.dordevik.model.Area) list.getAdapter().getItem(list.getFirstVisiblePosition())).Name);

		MySearchBar search = area.findViewById(R.id.searchBar);
		// After searching "nb", the last row is expected to be 宁波; clicking that row sets the
		// activity's result.
		search.setText("nb");
		AppHost.find(search, EditText.class).get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		int last = list.getAdapter().getCount() - 1;
		assertEquals("宁波", ((com.dordevik.model.Area) list.getAdapter().getItem(last)).Name);
		list.performItemClick(null, last, last);
		shadowOf(main).receiveResult(pick.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		AppHost.idle();
		// 宁波 is area 3, the area 乙 was created in, so only 乙 remains on the lawyer tab.
		assertEquals(3, ConfigDbHelper.getAreaID());
		assertTrue(AppHost.visibleTexts(main.findViewById(R.id.llCity)).contains("宁波"));
		waitRows(tab, "乙");
	}
}
