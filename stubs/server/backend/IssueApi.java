package backend;

import static backend.Backend.ok;

import backend.Store.Account;

import com.dordevik.model.Issue;
import com.dordevik.model.IssueReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Questions and answers. */
class IssueApi {
	static void register(Backend b) {
		final Store s = b.store;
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
				else if (type == 4 || type == 7) keep = s.issueFavorites.containsKey(me.id) && s.issueFavorites.get(me.id).contains(i.ID);
				else if (type == 6) keep = repliedBy(i, me.realId);
				else if (type == 8) keep = repliedBy(i, r.integer("lawyerID"));
				else keep = i.Status != Issue.EStatus.已禁止;
				if (keep && (Store.contains(i.Title, keyword) || Store.contains(i.Content, keyword))) out.add(i);
			}
			Collections.sort(out, new Comparator<Issue>() {
				public int compare(Issue x, Issue y) {
					if (type == 1 && x.ReplyCount != y.ReplyCount) return y.ReplyCount - x.ReplyCount;
					if (type == 1 && x.ClickCount != y.ClickCount) return y.ClickCount - x.ClickCount;
					return y.Time.compareTo(x.Time);
				}
			});
			return ok(Store.page(out, r.integer("pageIndex")));
		});
	}

	static boolean repliedBy(Issue i, int lawyerId) {
		if (i.IssueReplys != null)
			for (IssueReply reply : i.IssueReplys) if (reply.CreateUserID == lawyerId) return true;
		return false;
	}
}
