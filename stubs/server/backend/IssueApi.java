// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Store.Account;

import com.dordevik.model.FavoriteResult;
import com.dordevik.model.Issue;
import com.dordevik.model.IssueReply;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.NullResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Questions and answers. */
class IssueApi {
	/** The third adopted reply closes the question (IssueViewReplyItem's message). */
	static final int ADOPT_LIMIT = 3;

	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V2/Issue/Create", r -> {
			Account me = r.member();
			String content = r.str("content");
			if (content.length() < 20) return Backend.fail("内容必须至少输入 20 个字");
			LawSpec spec = s.lawSpec(r.integer("lawspec"));
			if (spec == null || spec.Type != LawSpec.ELawSpecType.法务专长) return Backend.fail("为了便于律师解答您的问题，您必须选择法务分类");
			Issue i = new Issue();
			i.ID = s.nextId("issue");
			i.CreateUserID = me.realId;
			i.CreateUserName = me.member.Name.isEmpty() ? "匿名用户" : me.member.Name;
			i.Title = content.length() > 30 ? content.substring(0, 30) + "…" : content;
			i.Content = content;
			i.Time = new Date();
			i.TopLawSpecID = spec.ID;
			i.Status = Issue.EStatus.已通过;
			i.IssueReplys = new ArrayList<IssueReply>();
			s.issues.add(i);
			return ok(new NullResult());
		});
		/*
		 * type is IssueListViewFragment.EType's ordinal: 0 最新问答, 1 热门问答, 2 客户_搜索, 3 客户_搜索我的问答,
		 * 4 客户_收藏的问答, 5 全部_搜索, 6 律师_搜索我的问答 (answered by me), 7 律师_收藏的问答,
		 * 8 全部_指定律师 (answered by lawyerID). keyword filters title and content.
		 */
		b.on("/V1/Issue/List", r -> {
			final int type = r.integer("type");
			String keyword = r.str("keyword");
			Account me = type == 3 || type == 4 || type == 6 || type == 7 ? r.user() : null;
			List<Issue> out = new ArrayList<Issue>();
			for (Issue i : s.issues) {
				boolean keep;
				if (type == 3) keep = me.member != null && i.CreateUserID == me.realId;
				else if (type == 4 || type == 7) keep = favorites(s, me.id).contains(i.ID);
				else if (type == 6) keep = me.lawyer != null && repliedBy(i, me.realId);
				else if (type == 8) keep = repliedBy(i, r.integer("lawyerID")) && i.Status != Issue.EStatus.已禁止;
				else keep = i.Status != Issue.EStatus.已禁止;
				if (keep && (Store.contains(i.Title, keyword) || Store.contains(i.Content, keyword))) out.add(i);
			}
			Collections.sort(out, new Comparator<Issue>() {
				public int compare(Issue x, Issue y) {
					if (type == 1 && x.ReplyCount != y.ReplyCount) return y.ReplyCount - x.ReplyCount;
					if (type == 1 && x.ClickCount != y.ClickCount) return y.ClickCount - x.ClickCount;
					return y.ID - x.ID;
				}
			});
			return ok(Store.page(out, r.integer("pageIndex")));
		});
		// The latest questions the lawyer answered, for the lawyer's page.
		b.on("/V1/Issue/Lawyer", r -> {
			List<Issue> out = new ArrayList<Issue>();
			for (int n = s.issues.size() - 1; n >= 0 && out.size() < 5; n--) {
				Issue i = s.issues.get(n);
				if (i.Status != Issue.EStatus.已禁止 && repliedBy(i, Integer.parseInt(r.arg))) out.add(i);
			}
			return ok(out);
		});
		b.on("/V1/Issue/Detail", r -> {
			Issue i = issue(s, Integer.parseInt(r.arg));
			i.ClickCount++;
			return ok(i);
		});
		b.on("/V1/Issue/GetHasFavorite", r -> ok(favorites(s, r.str("unityUserID")).contains(r.integer("issueID"))));
		b.on("/V1/Issue/Favorite", r -> {
			Set<Integer> mine = favorites(s, r.user().id);
			Issue i = issue(s, r.integer("issueID"));
			FavoriteResult f = new FavoriteResult();
			f.Result = !mine.remove(i.ID);
			if (f.Result) mine.add(i.ID);
			i.FavoriteCount += f.Result ? 1 : -1;
			f.Count = i.FavoriteCount;
			return ok(f);
		});
		b.on("/V1/Issue/Alarm", r -> {
			Account me = r.user();
			Issue i = issue(s, r.integer("issueID"));
			if (isAsker(me, i)) return Backend.fail("您不能投诉自己的问答");
			if (i.Status == Issue.EStatus.举报中) return Backend.fail("此问答已被投诉，客服正在审核");
			if (i.Status == Issue.EStatus.已通过) i.Status = Issue.EStatus.举报中;
			return ok(null);
		});
		b.on("/V1/Issue/Close", r -> {
			Issue i = ownIssue(s, r.user(), r.integer("issueID"));
			if (i.Status == Issue.EStatus.已关闭) return Backend.fail("问答已关闭");
			i.Status = Issue.EStatus.已关闭;
			return ok(null);
		});
		b.on("/V1/Issue/Delete", r -> {
			Issue i = ownIssue(s, r.user(), r.integer("id"));
			if (i.Status == Issue.EStatus.已关闭 || i.ReplyCount > 0) return Backend.fail("已有律师回复或已关闭的问答不能删除");
			s.issues.remove(i);
			for (Set<Integer> f : s.issueFavorites.values()) f.remove(i.ID);
			return ok(new NullResult());
		});

		// A lawyer's answer: only an approved lawyer, on an open question; the asker is told.
		b.on("/V1/Issue/Reply", r -> {
			Lawyer l = r.lawyer().lawyer;
			if (l.Status != Lawyer.ELawyerStatus.已通过) return Backend.fail("您的律师认证尚未通过，不能回复问答");
			Issue i = openIssue(s, r.integer("issueID"));
			IssueReply reply = reply(s, i, l.ID, l.Name, l.Photo, l.LawOffice, r.str("content"));
			i.ReplyCount++;
			for (Account a : s.accounts)
				if (a.member != null && a.realId == i.CreateUserID)
					s.push(a, Message.EType.客户_问题有回复101150, "问题有回复", l.Name + "律师回复了您的问题").TagInt = i.ID;
			return ok(reply);
		});
		// The asker's follow-up question.
		b.on("/Site/IssueReply/CreateIssueReply", r -> {
			Account me = r.member();
			Issue i = openIssue(s, r.integer("issueID"));
			if (!isAsker(me, i)) return Backend.fail("只有提问人才能追问");
			return ok(reply(s, i, me.realId, i.CreateUserName, me.member.PhotoUrl, "", r.str("content")));
		});
		b.on("/V1/Issue/DeleteReply", r -> {
			Account me = r.lawyer();
			int id = Integer.parseInt(r.arg);
			Issue i = issueOfReply(s, id);
			IssueReply reply = replyOf(i, id);
			if (reply.CreateUserID != me.realId || reply.LawyerLawOffice.isEmpty()) return Backend.fail("您只能删除自己的回复");
			if (reply.IsAdopted) return Backend.fail("已被采纳的回复不能删除");
			i.IssueReplys.remove(reply);
			i.ReplyCount--;
			return ok(new NullResult());
		});
		// Adopting: the asker's, on an open question; the third adoption closes it (answers true).
		b.on("/V1/Issue/AdoptReply", r -> {
			Account me = r.member();
			int id = Integer.parseInt(r.arg);
			Issue i = issueOfReply(s, id);
			IssueReply reply = replyOf(i, id);
			if (!isAsker(me, i)) return Backend.fail("只有提问人才能采纳回复");
			if (i.Status == Issue.EStatus.已关闭) return Backend.fail("问答已关闭");
			if (reply.LawyerLawOffice.isEmpty()) return Backend.fail("不能采纳自己的追问");
			if (reply.IsAdopted) return Backend.fail("此回复已被采纳");
			reply.IsAdopted = true;
			int adopted = 0;
			for (IssueReply x : i.IssueReplys) if (x.IsAdopted) adopted++;
			if (adopted >= ADOPT_LIMIT) i.Status = Issue.EStatus.已关闭;
			for (Account a : s.accounts)
				if (a.lawyer != null && a.lawyer.ID == reply.CreateUserID)
					s.push(a, Message.EType.律师_答复被采纳101151, "答复被采纳", "您对问题的答复已被采纳").TagInt = i.ID;
			return ok(i.Status == Issue.EStatus.已关闭);
		});
		b.on("/V1/Issue/UnAdoptReply", r -> {
			Account me = r.member();
			int id = Integer.parseInt(r.arg);
			Issue i = issueOfReply(s, id);
			IssueReply reply = replyOf(i, id);
			if (!isAsker(me, i)) return Backend.fail("只有提问人才能取消采纳");
			if (i.Status == Issue.EStatus.已关闭) return Backend.fail("问答已关闭");
			if (!reply.IsAdopted) return Backend.fail("此回复尚未被采纳");
			reply.IsAdopted = false;
			return ok(new NullResult());
		});
	}

	static Set<Integer> favorites(Store s, String userId) {
		Set<Integer> f = s.issueFavorites.get(userId);
		if (f == null) s.issueFavorites.put(userId, f = new HashSet<Integer>());
		return f;
	}

	static boolean isAsker(Account a, Issue i) {
		return a.member != null && a.realId == i.CreateUserID;
	}

	static Issue issue(Store s, int id) {
		for (Issue i : s.issues) if (i.ID == id) return i;
		throw new Fail("问答不存在或已被删除");
	}

	static Issue ownIssue(Store s, Account me, int id) {
		Issue i = issue(s, id);
		if (!isAsker(me, i)) throw new Fail("这不是您的问答");
		return i;
	}

	static Issue openIssue(Store s, int id) {
		Issue i = issue(s, id);
		if (i.Status == Issue.EStatus.已关闭 || i.Status == Issue.EStatus.已禁止) throw new Fail("问答已关闭，不能回复");
		return i;
	}

	static IssueReply reply(Store s, Issue i, int userId, String name, String photo, String office, String content) {
		if (content.length() < 5) throw new Fail("问答回复不能少于5个字");
		IssueReply reply = new IssueReply();
		reply.ID = s.nextId("issueReply");
		reply.CreateUserID = userId;
		reply.CreateUserName = name;
		reply.CreateUserPhoto = photo;
		reply.LawyerLawOffice = office;
		reply.Content = content;
		reply.Time = new Date();
		i.IssueReplys.add(reply);
		return reply;
	}

	static Issue issueOfReply(Store s, int replyId) {
		for (Issue i : s.issues) for (IssueReply x : i.IssueReplys) if (x.ID == replyId) return i;
		throw new Fail("回复不存在或已被删除");
	}

	static IssueReply replyOf(Issue i, int replyId) {
		for (IssueReply x : i.IssueReplys) if (x.ID == replyId) return x;
		throw new Fail("回复不存在或已被删除");
	}

	/** Lawyer replies carry the law office; the asker's follow-ups have none (as IssueViewReplyItem reads them). */
	static boolean repliedBy(Issue i, int lawyerId) {
		for (IssueReply reply : i.IssueReplys) if (reply.CreateUserID == lawyerId && !reply.LawyerLawOffice.isEmpty()) return true;
		return false;
	}
}
