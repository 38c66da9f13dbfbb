/*
 * Drives the app's question-and-answer screens end to end under Robolectric, against the backend's
 * Store. Each test launches MainActivity in setUp, waits for the law-specialty cache, and then
 * acts as a user through taps, typed text and confirm dialogs. It checks both the views and the
 * store's issues, replies and favourites. Setup data goes straight into the store through seed and
 * reply, while logIn goes through SessionHelper so the app holds a real session. After any tap
 * that starts a screen, open must build that activity from the started intent before its views are
 * used; KnowledgeJobsTest imports PW, open, confirm and text from here.
 */
package com.dordevik.myLawyers;

import static com.dordevik.myLawyers.AppHost.idle;
import static com.dordevik.myLawyers.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyListView;
import com.dordevik.db.CacheWrapperDbHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Issue;
import com.dordevik.model.IssueReply;
import com.dordevik.model.Lawyer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class IssueJobsTest {
	/**
	 * Every account these tests create uses PW. The phone numbers are the lookup keys for the
	 * store's accounts, through byPhone.
	 */
	static final String PW = "123456", ASKER = "13800000001", OTHER = "13800000002", LAWYER = "13900000001";
	/**
	 * At 25 characters this passes the create screen's 20-character minimum, which the 6-character
	 * text in the first test fails.
	 */
	static final String QUESTION = "公司拖欠工资三个月了，我应该怎样维权才能拿回工资？";
	private MainActivity main;
	/**
	 * The backend's Store: tests write setup rows into it directly and assert on it after each
	 * request.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		main = AppHost.launch();
		store = AppHost.backend.store;
		// Tests start only once the law-specialty cache holds a value other than -1, because the
		// specialty pickers and labels checked below depend on it.
		waitFor(() -> CacheWrapperDbHelper.getValue("Easy.CMS.LawSpec") != -1);
	}

	@After
	public void tearDown() {
		// Paired with AppHost.launch in setUp, once per test.
		AppHost.stop();
	}

	@Test
	public void memberAsksAQuestionThatThenShowsInTheFeeds() throws Exception {
		AppHost.signIn(ASKER, PW, false);
		View tab = tab(IssueFragment.class);
		// The Q&A tab's banner starts the create screen, and open then builds it from the intent
		// MainActivity started.
		tab.findViewById(R.id.imgBanner).performClick();
		IssueCreateActivity create = open(IssueCreateActivity.class);
		EditText content = create.findViewById(R.id.txtContent);
		content.setText("工资被拖欠了");
		create.findViewById(R.id.btnOK).performClick();
		// The too-short text is refused with the minimum-length toast, and nothing reaches the
		// store.
		idle();
		assertEquals("内容必须至少输入 20 个字", ShadowToast.getTextOfLatestToast());
		assertTrue(store.issues.isEmpty());

		content.setText(QUESTION);
		// Picking the 劳动争议 bar is what the test expects to produce TopLawSpecID 8 below.
		for (MyInfobar bar : AppHost.find(create.findViewById(R.id.tblLawSpec), MyInfobar.class))
			if (bar.getTitle().equals("劳动争议")) bar.findViewById(R.id.llMyInfobarParent).performClick();
		create.findViewById(R.id.btnOK).performClick();
		// The store is polled instead of checked right after the click, as with every request in
		// these tests.
		waitFor(() -> store.issues.size() == 1);
		Issue issue = store.issues.get(0);
		assertEquals(QUESTION, issue.Content);
		assertEquals(8, issue.TopLawSpecID);
		// Questions record the asker's realId, whereas issueFavorites is keyed by the account's
		// id.
		assertEquals(store.byPhone(ASKER).realId, issue.CreateUserID);
		waitFor(() -> titles(tab).contains(issue.Title));
		// Row 0 is the new question, since it is the only one in the store.
		AppHost.find(tab, ListView.class).get(0).performItemClick(null, 0, 0);
		IssueViewActivity view = open(IssueViewActivity.class);
		waitFor(() -> QUESTION.equals(text(view, R.id.txtContent).trim()));
		assertEquals("劳动争议", text(view, R.id.txtLawSpec));
	}

	@Test
	public void qaTabListsNewestAndHotPagesAndSearches() throws Exception {
		// Seeds 25 questions in order, so number 25 is newest. Only number 7 gets a reply count
		// (3), which the hot sort below puts first.
		for (int n = 1; n <= 25; n++) seed("第" + n + "个问题：租房押金房东不退怎么办", ASKER, n == 7 ? 3 : 0);
		View tab = tab(IssueFragment.class);
		tab.findViewById(R.id.ibSortByTime).performClick();
		// The first page holds 20 rows, newest first.
		waitFor(() -> titles(tab).size() == 20);
		assertEquals("第25个问题：租房押金房东不退怎么办", titles(tab).get(0));
		MyListView list = AppHost.find(tab, MyListView.class).get(0);
		ListView inner = AppHost.find(list, ListView.class).get(0);
		// Reports a scroll showing 21 of 21 rows from position 0, then an idle state. This repeats
		// until the second page brings the list to 25 rows, with number 1 last.
		waitFor(() -> { // the user scrolls to the end of the list (until the next page comes)
			list.onScroll(inner, 0, 21, 21);
			list.onScrollStateChanged(inner, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return titles(tab).size() == 25;
		});
		assertEquals("第1个问题：租房押金房东不退怎么办", titles(tab).get(24));

		tab.findViewById(R.id.ibSortByHot).performClick();
		waitFor(() -> titles(tab).get(0).startsWith("第7个"));

		tab.findViewById(R.id.ibSearch).performClick();
		EditText keyword = tab.findViewById(R.id.slidePanel).findViewById(R.id.txtKeyword);
		keyword.setText("第13个");
		// The keyword is submitted by an Enter key-down. '第13个' matches one title only, because
		// '第1个' and the others differ at the digits.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> titles(tab).size() == 1);
		assertTrue(titles(tab).get(0).startsWith("第13个"));
	}

	@Test
	public void aQuestionIsReadFavouritedReportedClosedAndItsAskerDeletesOne() throws Exception {
		// The lawyer account must exist before reply, which copies its lawyer record into the
		// reply.
		Store.Account lawyer = lawyer();
		Issue issue = seed(QUESTION, ASKER, 0);
		reply(issue, lawyer, "建议先向劳动监察大队投诉，再申请劳动仲裁。");
		Issue other = seed("第二个问题：离婚时房产怎么分割比较合理", ASKER, 0);
		// A third member views the question, so it is not the viewer's own and the append area
		// stays hidden.
		AppHost.signIn(OTHER, PW, false);
		IssueViewActivity view = openIssue(issue);
		assertEquals(1, ((LinearLayout) view.findViewById(R.id.llReply)).getChildCount());
		assertTrue(AppHost.visibleTexts(view.getWindow().getDecorView()).contains("建议先向劳动监察大队投诉，再申请劳动仲裁。"));
		assertEquals(View.GONE, view.findViewById(R.id.llAppend).getVisibility());

		// Favouriting relabels the button to 取消收藏, counts 1 and stores issue.ID under the viewer's
		// account id. The second click reverses all three.
		view.findViewById(R.id.llFavorite).performClick();
		waitFor(() -> "取消收藏".equals(text(view, R.id.txtFavorite)) && "1".equals(text(view, R.id.txtMarkCount)));
		assertTrue(store.issueFavorites.get(store.byPhone(OTHER).id).contains(issue.ID));
		view.findViewById(R.id.llFavorite).performClick();
		waitFor(() -> "收藏".equals(text(view, R.id.txtFavorite)) && "0".equals(text(view, R.id.txtMarkCount)));

		// Reporting needs the dialog confirmed, then sets the status to 举报中 and shows a toast.
		view.findViewById(R.id.llAlarm).performClick();
		confirm();
		waitFor(() -> issue.Status == Issue.EStatus.举报中);
		waitFor(() -> "您的投诉已提交客服审核".equals(ShadowToast.getTextOfLatestToast()));

		// Switches the session to the asker without leaving MainActivity.
		logIn(ASKER);
		IssueViewActivity mine = openIssue(issue);
		// Closing after confirmation sets 已关闭 and shows the cpClosed panel.
		mine.findViewById(R.id.btnClose).performClick();
		confirm();
		waitFor(() -> issue.Status == Issue.EStatus.已关闭 && mine.findViewById(R.id.cpClosed).getVisibility() == View.VISIBLE);

		// The asker's own list starts with both seeded questions.
		tab(MyFragment.class).findViewById(R.id.ibIssue).performClick();
		MemberIssueActivity myIssues = open(MemberIssueActivity.class);
		View page = myIssues.findViewById(R.id.fragmentPager);
		waitFor(() -> titles(page).size() == 2);
		ListView rows = AppHost.find(page, ListView.class).get(0);
		// A freshly built row 0 is tapped on its slide_view_row_holder. The question that leaves
		// the store is 'other', which leaves one row.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.slide_view_row_holder).performClick();
		waitFor(() -> titles(page).size() == 1);
		assertFalse(store.issues.contains(other));
	}

	@Test
	public void aLawyerRepliesTheAskerAdoptsAndTakesItBackAndFollowsUpAndAReplyIsDeleted() throws Exception {
		Store.Account lawyer = lawyer();
		Issue issue = seed(QUESTION, ASKER, 0);
		logIn(LAWYER);
		IssueViewActivity view = openIssue(issue);
		LinearLayout replies = view.findViewById(R.id.llReply);
		// A lawyer viewing the question gets the new-reply area.
		assertEquals(View.VISIBLE, view.findViewById(R.id.llNewReply).getVisibility());
		EditText answer = view.findViewById(R.id.txtReplyContent);
		answer.setText("先去劳动监察大队投诉。");
		view.findViewById(R.id.btnOK).performClick();
		waitFor(() -> replies.getChildCount() == 1);
		// A lawyer's reply records the lawyer record's ID, unlike questions and follow-ups, which
		// record the account's realId.
		assertEquals(lawyer.lawyer.ID, issue.IssueReplys.get(0).CreateUserID);
		// The lawyer may delete their own reply. After confirmation the row, the store entry and
		// ReplyCount all go back to zero.
		View delete = replies.findViewById(R.id.ivIssueReplyDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirm();
		waitFor(() -> replies.getChildCount() == 0 && issue.IssueReplys.isEmpty() && issue.ReplyCount == 0);
		answer.setText("可以申请劳动仲裁，要求支付拖欠的工资和经济补偿金。");
		view.findViewById(R.id.btnOK).performClick();
		// The second answer is checked only through ReplyCount; the asker's screen below shows its
		// text.
		waitFor(() -> issue.ReplyCount == 1);

		logIn(ASKER);
		IssueViewActivity mine = openIssue(issue);
		LinearLayout rows = mine.findViewById(R.id.llReply);
		assertTrue(AppHost.visibleTexts(rows).contains("可以申请劳动仲裁，要求支付拖欠的工资和经济补偿金。"));
		// Adopting, once confirmed, sets IsAdopted and shows the adopted marker. Un-adopting
		// reverses this and brings back the adopt button.
		rows.findViewById(R.id.ivIssueReplyAdopt).performClick();
		confirm();
		waitFor(() -> issue.IssueReplys.get(0).IsAdopted && rows.findViewById(R.id.llIssueReplyAdopted).getVisibility() == View.VISIBLE);
		rows.findViewById(R.id.ivIssueReplyUnAdopt).performClick();
		confirm();
		waitFor(() -> !issue.IssueReplys.get(0).IsAdopted && rows.findViewById(R.id.ivIssueReplyAdopt).getVisibility() == View.VISIBLE);

		((EditText) mine.findViewById(R.id.txtAppendContent)).setText("仲裁需要准备哪些材料？");
		// The asker's follow-up becomes a second entry in IssueReplys, after the lawyer's answer.
		mine.findViewById(R.id.btnAppend).performClick();
		waitFor(() -> rows.getChildCount() == 2 && issue.IssueReplys.size() == 2);
		assertEquals(store.byPhone(ASKER).realId, issue.IssueReplys.get(1).CreateUserID);
		assertTrue(AppHost.visibleTexts(rows).contains("仲裁需要准备哪些材料？"));
	}

	@Test
	public void membersAndLawyersSeeTheirOwnAndSavedQuestionsAndALawyersAnsweredOnes() throws Exception {
		Store.Account lawyer = lawyer();
		Issue mine = seed("我的问题：交通事故对方全责却不赔偿怎么办", ASKER, 0);
		Issue answered = seed("别人的问题：公司不签劳动合同能要双倍工资吗", OTHER, 0);
		// An id of 0 tests how rows and screens show a specialty with no known name.
		answered.TopLawSpecID = 0; // a specialty the app does not know
		reply(answered, lawyer, "可以，未签合同满一个月起可主张双倍工资。");
		// Favourites are written straight into the store, keyed by account id: the asker saves
		// 'answered' and the lawyer saves 'mine'.
		store.issueFavorites.put(store.byPhone(ASKER).id, new HashSet<Integer>(Arrays.asList(answered.ID)));
		store.issueFavorites.put(lawyer.id, new HashSet<Integer>(Arrays.asList(mine.ID)));
		logIn(ASKER);
		View my = tab(MyFragment.class);
		my.findViewById(R.id.ibIssue).performClick();
		View own = open(MemberIssueActivity.class).findViewById(R.id.fragmentPager);
		// The asker's own list holds only 'mine', not the question they merely saved.
		waitFor(() -> titles(own).equals(Arrays.asList(mine.Title)));
		my.findViewById(R.id.ibFavorite).performClick();
		// The first page of the member favourites screen lists questions.
		List<View> saved = lists(open(MemberFavoriteActivity.class));
		waitFor(() -> titles(saved.get(0)).equals(Arrays.asList(answered.Title)));

		logIn(LAWYER);
		// The My tab's view found earlier is reused; after the new login the same buttons lead to
		// the lawyer screens.
		my.findViewById(R.id.ibIssue).performClick();
		List<View> centre = lists(open(LawyerIssueActivity.class));
		// The lawyer centre's first page lists both questions, and its second page lists only the
		// one this lawyer answered.
		waitFor(() -> titles(centre.get(0)).size() == 2 && titles(centre.get(1)).equals(Arrays.asList(answered.Title)));
		ListView rows = AppHost.find(centre.get(0), ListView.class).get(0);
		// Builds the row for 'mine' (specialty 8), then passes it as convertView for 'answered'
		// (specialty 0). The recycled row's specialty label must end up empty, not keep the
		// earlier name.
		View recycled = rows.getAdapter().getView(titles(centre.get(0)).indexOf(answered.Title),
				rows.getAdapter().getView(titles(centre.get(0)).indexOf(mine.Title), null, rows), rows);
		assertEquals("", ((TextView) recycled.findViewById(R.id.txtLawSpec)).getText().toString());
		my.findViewById(R.id.ibFavorite).performClick();
		List<View> lawyerSaved = lists(open(LawyerFavoriteActivity.class));
		waitFor(() -> titles(lawyerSaved.get(0)).equals(Arrays.asList(mine.Title)));
		// Recreating the favourites screen must still list the saved question after the rebuild.
		ActivityController<LawyerFavoriteActivity> rebuilt = Robolectric.buildActivity(LawyerFavoriteActivity.class).setup().recreate();
		waitFor(() -> titles(lists(rebuilt.get()).get(0)).equals(Arrays.asList(mine.Title)));

		IssueViewActivity view = openIssue(answered);
		view.findViewById(R.id.txtIssueReplyLawyerName).performClick();
		// The lawyer page is started by the question screen, so open searches that activity's
		// started intents.
		LawyerActivity page = open(view, LawyerActivity.class);
		// The lawyer page lists the one question this lawyer answered, and its panel header opens
		// the full list.
		waitFor(() -> ((ListView) page.findViewById(R.id.lvIssue)).getAdapter().getCount() == 1);
		page.findViewById(R.id.cpIssue).findViewById(R.id.llMyPanelLayout).performClick();
		LawyerViewIssueActivity all = open(page, LawyerViewIssueActivity.class);
		waitFor(() -> titles(all.getWindow().getDecorView()).equals(Arrays.asList(answered.Title)));

		// Nothing in the app starts IssueListActivity; it opens with its lists.
		List<View> pages = lists(Robolectric.buildActivity(IssueListActivity.class).setup().get());
		// The first page lists both questions.
		waitFor(() -> titles(pages.get(0)).size() == 2);
	}

	@Test
	public void theThirdAdoptionClosesAQuestionWhichCanThenNeitherBeUnadoptedNorDeleted() throws Exception {
		Store.Account lawyer = lawyer();
		Issue issue = seed(QUESTION, ASKER, 0);
		logIn(ASKER);
		tab(MyFragment.class).findViewById(R.id.ibIssue).performClick();
		// The member list is loaded with one row before the replies exist, so its row keeps the
		// question's earlier state.
		View page = open(MemberIssueActivity.class).findViewById(R.id.fragmentPager);
		waitFor(() -> titles(page).size() == 1);
		for (int n = 1; n <= 3; n++) reply(issue, lawyer, "第" + n + "条回复：请保留好工资条等证据。");

		IssueViewActivity view = openIssue(issue);
		List<IssueViewReplyItem> rows = AppHost.find(view.findViewById(R.id.llReply), IssueViewReplyItem.class);
		// Adopts replies one by one. After n = 0 and n = 1 the status stays 已通过, and the third
		// adoption (n = 2) turns it to 已关闭.
		for (int n = 0; n < 3; n++) {
			rows.get(n).findViewById(R.id.ivIssueReplyAdopt).performClick();
			confirm();
			// Each pass gets a fresh final local for the lambda to capture.
			final IssueReply reply = issue.IssueReplys.get(n);
			waitFor(() -> reply.IsAdopted);
			assertEquals(n < 2 ? Issue.EStatus.已通过 : Issue.EStatus.已关闭, issue.Status);
		}
		waitFor(() -> view.findViewById(R.id.cpClosed).getVisibility() == View.VISIBLE);
		// Once the question is closed, un-adopting is refused with the 问答已关闭 toast and the reply
		// stays adopted.
		rows.get(0).findViewById(R.id.ivIssueReplyUnAdopt).performClick();
		confirm();
		waitFor(() -> "问答已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(issue.IssueReplys.get(0).IsAdopted);

		// The list still shows the question as it was before the replies, so it offers to delete it.
		ListView list = AppHost.find(page, ListView.class).get(0);
		// The stale row still offers deletion. The refusal comes back as a toast, and both the
		// store and the list keep the question.
		list.getAdapter().getView(0, null, list).findViewById(R.id.slide_view_row_holder).performClick();
		waitFor(() -> "已有律师回复或已关闭的问答不能删除".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.issues.contains(issue));
		assertEquals(1, titles(page).size());
	}

	private Store.Account lawyer() throws Exception {
		// Creates the account with true as the last createUser argument; the other accounts use
		// false. The name, office and 已通过 status set below are copied into every reply this lawyer
		// writes.
		Store.Account a = AppHost.backend.createUser(LAWYER, CryptographyHelper.encrypt(PW), true);
		a.lawyer.Name = "王明";
		a.lawyer.LawOffice = "明理律师事务所";
		a.lawyer.Status = Lawyer.ELawyerStatus.已通过;
		return a;
	}

	private void logIn(final String phone) throws Exception {
		// Waits until the active user's phone matches, so a switch from another signed-in user has
		// finished before the next tap.
		SessionHelper.login(phone, CryptographyHelper.encrypt(PW), null);
		waitFor(() -> SessionHelper.isLogin() && phone.equals(SessionHelper.ActiveUser.PhoneNum));
	}

	/** A question as the Create call stores it (setup for the jobs that start from one). */
	private Issue seed(String content, String asker, int replies) {
		// Reuses the account if the phone is known, otherwise creates a member with the shared
		// password.
		Store.Account a = store.byPhone(asker) != null ? store.byPhone(asker) : AppHost.backend.createUser(asker, CryptographyHelper.encrypt(PW), false);
		Issue i = new Issue();
		i.ID = store.nextId("issue");
		i.CreateUserID = a.realId;
		i.CreateUserName = "匿名用户";
		// The title equals the content, so titles() lookups and tap targets can be found by the
		// seeded text.
		i.Title = i.Content = content;
		i.Time = new Date();
		i.TopLawSpecID = 8;
		i.Status = Issue.EStatus.已通过;
		i.IssueReplys = new ArrayList<IssueReply>();
		// The reply count is set without adding any replies; it only affects the hot sort.
		i.ReplyCount = replies;
		// Holding the store's monitor keeps this add from interleaving with any other code that
		// synchronizes on the same Store.
		synchronized (store) {
			store.issues.add(i);
		}
		return i;
	}

	private void reply(Issue i, Store.Account lawyer, String content) {
		IssueReply r = new IssueReply();
		r.ID = store.nextId("issueReply");
		r.CreateUserID = lawyer.lawyer.ID;
		r.CreateUserName = lawyer.lawyer.Name;
		r.CreateUserPhoto = "";
		r.LawyerLawOffice = lawyer.lawyer.LawOffice;
		r.Content = content;
		r.Time = new Date();
		// Attaches the reply straight to the question object and raises ReplyCount by one to keep
		// the two in step.
		i.IssueReplys.add(r);
		i.ReplyCount++;
	}

	/** From the Q&A tab's newest list, as a user taps the question. */
	private IssueViewActivity openIssue(Issue issue) throws Exception {
		View tab = tab(IssueFragment.class);
		// Re-selects the newest sort so the list reloads and includes questions seeded since the
		// tab last loaded.
		tab.findViewById(R.id.ibSortByTime).performClick();
		waitFor(() -> titles(tab).contains(issue.Title));
		AppHost.find(tab, ListView.class).get(0).performItemClick(null, titles(tab).indexOf(issue.Title), 0);
		final IssueViewActivity view = open(IssueViewActivity.class);
		// svContent turning visible is the sign that the question's details have loaded.
		waitFor(() -> view.findViewById(R.id.svContent).getVisibility() == View.VISIBLE);
		return view;
	}

	private View tab(Class<? extends Fragment> type) {
		// MyFragment uses the My toolbar button, and every other type uses the interaction button.
		main.findViewById(type == MyFragment.class ? R.id.btnToolbarMy : R.id.btnToolbarInteraction).performClick();
		idle();
		// Returns the root view of the first fragment of that type, and fails the test if there is
		// none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
		throw new AssertionError("no " + type);
	}

	/** The activity of that type that the main screen started (others it started meanwhile are passed over), created. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		return open(MainActivity.getInstance(), type);
	}

	static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Takes started intents off the queue one at a time until one names the class.
			// Non-matching intents taken before it are consumed, and the array carries the match
			// out of the lambda.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		// setup runs the built activity's lifecycle through to resumed with the matched intent,
		// and idle then lets its first posted work run.
		T a = Robolectric.buildActivity(type, found[0]).setup().get();
		idle();
		return a;
	}

	/** The root views of the lists (IssueListViewFragment) the activity shows, in page order. */
	static List<View> lists(FragmentActivity a) {
		return AppHost.fragmentViews(a, IssueListViewFragment.class);
	}

	static void confirm() {
		// The first idle lets the dialog appear. The second runs whatever the positive button
		// triggers before the caller checks.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The titles of the questions in the first list under root. */
	static List<String> titles(View root) {
		ListView lv = AppHost.find(root, ListView.class).get(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			// Rows that are not Issue objects are left out, so the size counts questions only.
			if (row instanceof Issue) out.add(((Issue) row).Title);
		}
		return out;
	}
}
