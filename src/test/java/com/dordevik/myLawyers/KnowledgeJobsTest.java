/*
 * Drives the knowledge-article screens the same way as IssueJobsTest. setUp launches the app,
 * waits for the specialty cache and creates one approved lawyer. article() then posts articles as
 * that lawyer through the backend's HTTP Create endpoint, approving them or leaving them in
 * review. Tests cover writing and review, listing by sort, specialty and keyword, reading and
 * stepping between articles, favourites, sharing and deletion, asserting on both views and
 * store.knowledges. PW, open, confirm and text come from IssueJobsTest, while titles and lists
 * here read Knowledge rows and KnowledgeListFragment pages.
 */
package com.dordevik.myLawyers;

import static com.dordevik.myLawyers.AppHost.idle;
import static com.dordevik.myLawyers.AppHost.waitFor;
import static com.dordevik.myLawyers.IssueJobsTest.PW;
import static com.dordevik.myLawyers.IssueJobsTest.confirm;
import static com.dordevik.myLawyers.IssueJobsTest.open;
import static com.dordevik.myLawyers.IssueJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyIconButton;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyListView;
import com.dordevik.db.CacheWrapperDbHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Knowledge;
import com.dordevik.model.Lawyer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Knowledge articles. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {
	static final String LAWYER = "13900000001", READER = "13800000001";
	/**
	 * At 18 characters this passes the 10-character title minimum that the 8-character draft
	 * fails.
	 */
	static final String TITLE = "房屋买卖合同违约金过高时法院如何调整";
	private MainActivity main;
	private Store store;

	@Before
	public void setUp() throws Exception {
		main = AppHost.launch();
		store = AppHost.backend.store;
		waitFor(() -> CacheWrapperDbHelper.getValue("Easy.CMS.LawSpec") != -1);
		// Created for every test because article() posts with this account's token.
		Store.Account a = AppHost.backend.createUser(LAWYER, CryptographyHelper.encrypt(PW), true);
		a.lawyer.Name = "王明";
		a.lawyer.LawOffice = "明理律师事务所";
		a.lawyer.Status = Lawyer.ELawyerStatus.已通过;
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void aLawyerWritesAnArticleWhichWaitsForReview() throws Exception {
		logIn(LAWYER);
		tab(MyFragment.class).findViewById(R.id.ibKnowledge).performClick();
		LawyerKnowledgeActivity mine = open(LawyerKnowledgeActivity.class);
		// The create screen is started from the lawyer's own list, so open searches that
		// activity's intents.
		mine.findViewById(R.id.llNew).performClick();
		KnowledgeCreateActivity create = open(mine, KnowledgeCreateActivity.class);
		EditText title = create.findViewById(R.id.txtTitle);
		title.setText("违约金过高怎么办");
		create.findViewById(R.id.btnOK).performClick();
		idle();
		// The too-short title is refused before anything is sent.
		assertEquals("标题必须至少输入 10 个字", ShadowToast.getTextOfLatestToast());

		title.setText(TITLE);
		((EditText) create.findViewById(R.id.txtContent)).setText("<p>约定的违约金过分高于造成的损失的，当事人可以请求法院予以适当减少。</p>");
		// Picking 合同纠纷 is expected to give TopLawSpecID 15 below.
		for (MyInfobar bar : AppHost.find(create.findViewById(R.id.tblLawSpec), MyInfobar.class))
			if (bar.getTitle().equals("合同纠纷")) bar.findViewById(R.id.llMyInfobarParent).performClick();
		((ViewGroup) create.findViewById(R.id.clType)).getChildAt(1).performClick();
		create.findViewById(R.id.btnOK).performClick();
		// Submitting ends in a dialog rather than a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您的知识已提交，请等待客服审核", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The store holds no article before this one, so index 0 is it.
		Knowledge k = store.knowledges.get(0);
		assertEquals(Knowledge.EKnowledgeStatus.审核中, k.Status);
		// The second child of clType, tapped above, yields 案例.
		assertEquals(Knowledge.EKnowledgeType.案例, k.KnowledgeType);
		assertEquals(15, k.TopLawSpecID);
		confirm();
		// Confirming the dialog finishes the create screen.
		assertTrue(create.isFinishing());

		// The lawyer's own list shows the new article with the 审核中 status.
		View own = lists(mine).get(0);
		waitFor(() -> titles(own).equals(Arrays.asList(TITLE)));
		ListView list = AppHost.find(own, ListView.class).get(0);
		assertEquals("审核中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtStatus)).getText().toString());
	}

	@Test
	public void theListsShowArticlesByTypeSpecialtyAndKeywordAndOneLawyersArticles() throws Exception {
		// 21 approved type-1 articles in specialty 8, one approved type-2 article in specialty 15,
		// and one type-2 article left in review.
		for (int n = 1; n <= 21; n++) article("第" + n + "篇实务：劳动合同解除的经济补偿计算", 1, 8, true);
		article("房屋买卖合同纠纷一审判决评析与启示", 2, 15, true);
		article("另一篇案例：尚在审核中的文章不应出现", 2, 15, false);
		KnowledgeActivity kb = openKnowledge();
		View list = kb.findViewById(R.id.rlListView);
		kb.findViewById(R.id.ibSortBy2).performClick();
		// First page of 20, newest first.
		waitFor(() -> titles(list).size() == 20);
		assertEquals("第21篇实务：劳动合同解除的经济补偿计算", titles(list).get(0));
		MyListView rows = AppHost.find(list, MyListView.class).get(0);
		ListView inner = AppHost.find(rows, ListView.class).get(0);
		// Reports a scroll showing 21 of 21 rows, then an idle state, until the second page brings
		// the 21st article.
		waitFor(() -> { // the user scrolls to the end of the list (until the next page comes)
			rows.onScroll(inner, 0, 21, 21);
			rows.onScrollStateChanged(inner, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return titles(list).size() == 21;
		});

		kb.findViewById(R.id.ibSortBy3).performClick();
		// The 3 sort lists only the approved type-2 article; the one in review never appears.
		waitFor(() -> titles(list).equals(Arrays.asList("房屋买卖合同纠纷一审判决评析与启示")));
		pickSpecialty(kb, "合同纠纷");
		// Waits until the refresh has ended too, so a reload still in flight cannot pass the check
		// early.
		waitFor(() -> titles(list).equals(Arrays.asList("房屋买卖合同纠纷一审判决评析与启示")) && !refreshing(list));
		pickSpecialty(kb, "劳动争议");
		// 劳动争议 leaves no article in this list.
		waitFor(() -> titles(list).isEmpty());

		kb.findViewById(R.id.ibSearch).performClick();
		EditText keyword = kb.findViewById(R.id.slidePanel).findViewById(R.id.txtKeyword);
		keyword.setText("第13篇");
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> titles(list).size() == 1 && titles(list).get(0).startsWith("第13篇"));

		main.findViewById(R.id.btnToolbarLawyer).performClick();
		MyListView lawyerList = AppHost.find(tabView(LawyerListFragment.class), MyListView.class).get(0);
		// Refreshing loads the lawyer list. Its first Lawyer row is the only lawyer account,
		// created in setUp.
		lawyerList.onRefresh(); // the user pulls the list down
		ListView lawyers = AppHost.find(lawyerList, ListView.class).get(0);
		waitFor(() -> lawyers.getAdapter().getCount() > 0 && lawyers.getAdapter().getItem(0) instanceof Lawyer);
		lawyers.performItemClick(null, 0, 0);
		LawyerActivity page = open(LawyerActivity.class);
		// The lawyer page shows 5 articles, although this lawyer has 22 approved.
		waitFor(() -> ((ListView) page.findViewById(R.id.lvKnowledge)).getAdapter().getCount() == 5);
		page.findViewById(R.id.cpKnowledge).findViewById(R.id.llMyPanelLayout).performClick();
		LawyerViewKnowledgeActivity all = open(page, LawyerViewKnowledgeActivity.class);
		View allList = all.findViewById(R.id.listView);
		// The full list's first page holds 20, headed by the type-2 article posted last.
		waitFor(() -> titles(allList).size() == 20);
		assertEquals("房屋买卖合同纠纷一审判决评析与启示", titles(allList).get(0));
	}

	@Test
	public void anArticleIsReadSteppedThroughFavouritedSharedAndItsAuthorDeletesOneInReview() throws Exception {
		for (int n = 1; n <= 3; n++) article("第" + n + "篇：劳动合同解除的经济补偿计算", 1, 8, true);
		// The first stored article gets specialty 0, which has no known name.
		store.knowledges.get(0).TopLawSpecID = 0; // a specialty the app does not know
		int pending = article("尚在审核中的文章：试用期辞退的赔偿", 1, 8, false);
		AppHost.signIn(READER, PW, false);
		KnowledgeActivity kb = openKnowledge();
		View list = kb.findViewById(R.id.rlListView);
		kb.findViewById(R.id.ibSortBy2).performClick();
		// Only the three approved articles appear; the one in review is left out.
		waitFor(() -> titles(list).size() == 3);
		ListView rows = AppHost.find(list, ListView.class).get(0);
		// The row for 第2篇 (specialty 8) is reused as convertView for 第1篇 (specialty 0), and the
		// label must be cleared.
		View recycled = rows.getAdapter().getView(titles(list).indexOf("第1篇：劳动合同解除的经济补偿计算"),
				rows.getAdapter().getView(titles(list).indexOf("第2篇：劳动合同解除的经济补偿计算"), null, rows), rows);
		assertEquals("", ((TextView) recycled.findViewById(R.id.txtLawSpec)).getText().toString());
		// With the list newest first (3, 2, 1), position 1 opens 第2篇.
		AppHost.find(list, ListView.class).get(0).performItemClick(null, 1, 1);
		KnowledgeViewActivity view = open(kb, KnowledgeViewActivity.class);
		// Content starts with '正文：' because article() posts that prefix before the title.
		waitFor(() -> text(view, R.id.txtContent).startsWith("正文：第2篇"));
		assertEquals("王明", text(view, R.id.txtAuthor));
		assertEquals("劳动争议", text(view, R.id.txtLawSpec));
		// The next link steps to 第1篇, where the specialty label is empty and the link reads '上一篇:
		// <无>'. The previous link returns to 第2篇.
		view.findViewById(R.id.txtNaviNext).performClick();
		waitFor(() -> text(view, R.id.txtContent).startsWith("正文：第1篇"));
		assertEquals("", text(view, R.id.txtLawSpec));
		assertEquals("上一篇: <无>", text(view, R.id.txtNaviNext));
		view.findViewById(R.id.txtNaviPrev).performClick();
		waitFor(() -> text(view, R.id.txtContent).startsWith("正文：第2篇"));

		// Favouriting adds the article to the member favourites screen, including after a
		// recreate. The second click undoes it.
		view.findViewById(R.id.llFavorite).performClick();
		waitFor(() -> "取消收藏".equals(text(view, R.id.txtFavorite)) && "1".equals(text(view, R.id.txtMarkCount)));
		tab(MyFragment.class).findViewById(R.id.ibFavorite).performClick();
		View saved = lists(open(MemberFavoriteActivity.class)).get(0);
		waitFor(() -> titles(saved).equals(Arrays.asList("第2篇：劳动合同解除的经济补偿计算")));
		ActivityController<MemberFavoriteActivity> rebuilt = Robolectric.buildActivity(MemberFavoriteActivity.class).setup().recreate();
		waitFor(() -> titles(lists(rebuilt.get()).get(0)).equals(Arrays.asList("第2篇：劳动合同解除的经济补偿计算")));
		view.findViewById(R.id.llFavorite).performClick();
		waitFor(() -> "收藏".equals(text(view, R.id.txtFavorite)) && "0".equals(text(view, R.id.txtMarkCount)));

		view.findViewById(R.id.llShare).performClick();
		// The share tap starts an intent that wraps the actual share intent in EXTRA_INTENT, and
		// its text carries the article body.
		Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("正文：第2篇"));

		logIn(LAWYER);
		tab(MyFragment.class).findViewById(R.id.ibKnowledge).performClick();
		View own = lists(open(LawyerKnowledgeActivity.class)).get(0);
		// The author's list shows all four, including the one in review.
		waitFor(() -> titles(own).size() == 4);
		// Row 0 is the article in review, the newest. Deleting it leaves the record in the store
		// with status 已删除 and drops it from the list.
		deleteRow(own, 0);
		waitFor(() -> titles(own).size() == 3);
		assertEquals(Knowledge.EKnowledgeStatus.已删除, knowledge(pending).Status);

		// Nothing in the app starts KnowledgeMyActivity; it opens with its layout.
		assertNotNull(Robolectric.buildActivity(KnowledgeMyActivity.class).setup().get().findViewById(android.R.id.content));
	}

	@Test
	public void onlyApprovedArticlesReachReadersAndTheyCanNoLongerBeDeleted() throws Exception {
		// Posts a type-2 article in specialty 15 and leaves it in review.
		int id = article(TITLE, 2, 15, false);
		logIn(LAWYER);
		tab(MyFragment.class).findViewById(R.id.ibKnowledge).performClick();
		View own = lists(open(LawyerKnowledgeActivity.class)).get(0);
		waitFor(() -> titles(own).size() == 1);
		KnowledgeActivity kb = openKnowledge();
		View list = kb.findViewById(R.id.rlListView);
		kb.findViewById(R.id.ibSortBy3).performClick();
		// Waits for the refresh to finish before asserting that readers see nothing.
		waitFor(() -> !refreshing(list));
		assertTrue(titles(list).isEmpty());

		// Approves the article directly through the backend; re-tapping the sort then reloads the
		// readers' list.
		AppHost.backend.reviewKnowledge(id, true);
		kb.findViewById(R.id.ibSortBy3).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList(TITLE)));
		// The author's list still shows it as in review, so it offers to delete it.
		deleteRow(own, 0);
		waitFor(() -> "已通过审核的知识不能删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Knowledge.EKnowledgeStatus.已通过, knowledge(id).Status);
	}

	private KnowledgeActivity openKnowledge() throws Exception {
		// The title bar's info icon opens a popup, and its knowledge entry starts
		// KnowledgeActivity.
		tab(IssueFragment.class).findViewById(R.id.ivTitleBarInfo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llKnowledge).performClick();
		return open(KnowledgeActivity.class);
	}

	/** The user opens the specialty grid's button of that name (the grid comes a second after the screen). */
	private static void pickSpecialty(KnowledgeActivity kb, String name) throws Exception {
		// Waits for the grid to fill, then taps every button whose text equals the name.
		waitFor(() -> !AppHost.find(kb.findViewById(R.id.tblLawSpeciality), MyIconButton.class).isEmpty());
		for (MyIconButton b : AppHost.find(kb.findViewById(R.id.tblLawSpeciality), MyIconButton.class))
			if (((TextView) b.findViewById(R.id.myIconButtonText)).getText().toString().equals(name)) b.performClick();
	}

	private static boolean refreshing(View root) {
		// Reads the first SwipeRefreshLayout under the root.
		return AppHost.find(root, SwipeRefreshLayout.class).get(0).isRefreshing();
	}

	/** An article as its author's Create call sends it, approved by the staff or not (setup). */
	private int article(String title, int type, int spec, boolean approve) throws Exception {
		// Form body for the Create call: the lawyer's token, type, specialty, the URL-encoded
		// title, and content made of '正文：' plus the title.
		String body = "token=" + store.byPhone(LAWYER).token + "&type=" + type + "&lawspec=" + spec + "&title="
				+ URLEncoder.encode(title, "UTF-8") + "&content=" + URLEncoder.encode("正文：" + title, "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.baseUrl() + "api/V1/Knowledge/Create").openConnection();
		// Enabling output makes HttpURLConnection send a POST carrying the body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) out.write(b);
		// The response text is the failure message if the backend does not report success.
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("\"isSuccess\":true"));
		// Takes the last stored article as the one just created.
		int id = store.knowledges.get(store.knowledges.size() - 1).ID;
		if (approve) AppHost.backend.reviewKnowledge(id, true);
		return id;
	}

	private Knowledge knowledge(int id) {
		for (Knowledge k : store.knowledges) if (k.ID == id) return k;
		// Returns null when no article has that id.
		return null;
	}

	private void logIn(final String phone) throws Exception {
		// Waits until the active user's phone matches, so a switch from another user has finished.
		SessionHelper.login(phone, CryptographyHelper.encrypt(PW), null);
		waitFor(() -> SessionHelper.isLogin() && phone.equals(SessionHelper.ActiveUser.PhoneNum));
	}

	private View tab(Class<? extends Fragment> type) {
		main.findViewById(type == MyFragment.class ? R.id.btnToolbarMy : R.id.btnToolbarInteraction).performClick();
		idle();
		// Split from tabView so the lawyer tab can be read after pressing its own toolbar button.
		return tabView(type);
	}

	private View tabView(Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
		throw new AssertionError("no " + type);
	}

	/** The user taps the delete area of the row. */
	private static void deleteRow(View root, int row) {
		ListView list = AppHost.find(root, ListView.class).get(0);
		// Builds a fresh row view and taps its slide_view_row_holder. Any confirmation or refusal
		// that follows is left to the caller.
		list.getAdapter().getView(row, null, list).findViewById(R.id.slide_view_row_holder).performClick();
	}

	/** The root views of the knowledge lists the activity shows, in page order. */
	static List<View> lists(FragmentActivity a) {
		// Pages come in the order AppHost.fragmentViews returns them for KnowledgeListFragment.
		return AppHost.fragmentViews(a, KnowledgeListFragment.class);
	}

	/** The titles of the articles in the first list under root. */
	static List<String> titles(View root) {
		ListView lv = AppHost.find(root, ListView.class).get(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			// Rows that are not Knowledge objects are skipped, so the size counts articles only.
			if (row instanceof Knowledge) out.add(((Knowledge) row).Title);
		}
		return out;
	}
}
