// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Account;

import com.dordevik.model.FavoriteResult;
import com.dordevik.model.Knowledge;
import com.dordevik.model.Knowledge.EKnowledgeStatus;
import com.dordevik.model.Knowledge.EKnowledgeType;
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

/** Knowledge articles (知识堂): lawyers write them, the staff review them, everyone reads approved ones. */
class KnowledgeApi {
	/** An article with its author and the unity user IDs that marked it (not sent). */
	static class Item extends Knowledge {
		transient Account author;
		transient Set<String> fans = new HashSet<String>();
	}

	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/Knowledge/Create", r -> {
			Account me = r.lawyer();
			if (me.lawyer.Status != Lawyer.ELawyerStatus.已通过) return Backend.fail("您的律师认证尚未通过，不能发布知识");
			String title = r.str("title"), content = r.str("content");
			int type = r.integer("type");
			if (title.length() < 10) return Backend.fail("标题必须至少输入 10 个字");
			if (title.length() > 50) return Backend.fail("标题最多输入 50 个字");
			if (content.isEmpty()) return Backend.fail("请输入知识内容");
			LawSpec spec = s.lawSpec(r.integer("lawspec"));
			if (spec == null || spec.Type != LawSpec.ELawSpecType.法务专长) return Backend.fail("您必须选择法务分类");
			if (type != EKnowledgeType.实务.ordinal() && type != EKnowledgeType.案例.ordinal()) return Backend.fail("请选择知识类型：实务或案例");
			Item k = new Item();
			k.ID = s.nextId("knowledge");
			k.author = me;
			k.KnowledgeType = EKnowledgeType.values()[type];
			k.Title = title;
			k.UnityUserName = me.lawyer.Name;
			k.Content = content;
			k.Time = new Date();
			k.Status = EKnowledgeStatus.审核中;
			k.TopLawSpecID = spec.ID;
			s.knowledges.add(k);
			return ok(new NullResult());
		});
		b.on("/V2/Knowledge/List", r -> list(s, r));
		b.on("/V1/Knowledge/List", r -> list(s, r));
		// The lawyer's latest approved articles, for the lawyer's page.
		b.on("/V1/Knowledge/GetLawyer", r -> {
			List<Knowledge> out = new ArrayList<Knowledge>();
			for (int n = s.knowledges.size() - 1; n >= 0 && out.size() < 5; n--) {
				Item k = (Item) s.knowledges.get(n);
				if (k.Status == EKnowledgeStatus.已通过 && k.author.realId == Integer.parseInt(r.arg)) out.add(k);
			}
			return ok(out);
		});
		b.on("/V1/Knowledge/Detail", r -> ok(visible(s, r, Integer.parseInt(r.arg))));
		b.on("/V1/Knowledge/GetHasFavorite", r -> ok(item(s, r.integer("knowledgeID")).fans.contains(r.str("unityUserID"))));
		b.on("/V1/Knowledge/Favorite", r -> {
			Account me = r.user();
			Item k = visible(s, r, Integer.parseInt(r.arg));
			FavoriteResult f = new FavoriteResult();
			f.Result = !k.fans.remove(me.id);
			if (f.Result) k.fans.add(me.id);
			f.Count = k.FavoriteCount = k.fans.size();
			return ok(f);
		});
		// The author takes back an article that is not (yet) approved.
		b.on("/V1/Knowledge/Delete", r -> {
			Account me = r.lawyer();
			Item k = item(s, r.integer("id"));
			if (k.author != me) return Backend.fail("您只能删除自己发布的知识");
			if (k.Status == EKnowledgeStatus.已通过) return Backend.fail("已通过审核的知识不能删除");
			k.Status = EKnowledgeStatus.已删除;
			return ok(new NullResult());
		});
	}

	/**
	 * type is KnowledgeListFragment.EType's ordinal: 0 默认 (all approved), 1 客户_我关注的知识堂 (marked by me),
	 * 2 律师_我发布的知识堂 (mine, any status but deleted), 3 律师_被关注的知识堂 (mine that others marked),
	 * 4 全部_指定律师 (approved, by lawyerID), 5 法务专长 (approved, of knowledgeType and lawSpecID, 0 all).
	 * keyword filters title and content.
	 */
	static Backend.Result list(Store s, Req r) {
		int type = r.integer("type"), spec = r.integer("lawSpecID"), knowledgeType = r.integer("knowledgeType");
		String keyword = r.str("keyword");
		Account me = type >= 1 && type <= 3 ? r.user() : null;
		List<Knowledge> out = new ArrayList<Knowledge>();
		for (Knowledge x : s.knowledges) {
			Item k = (Item) x;
			boolean approved = k.Status == EKnowledgeStatus.已通过, keep;
			if (type == 1) keep = approved && k.fans.contains(me.id);
			else if (type == 2) keep = k.author == me && k.Status != EKnowledgeStatus.已删除;
			else if (type == 3) keep = approved && k.author == me && !k.fans.isEmpty();
			else if (type == 4) keep = approved && k.author.realId == r.integer("lawyerID");
			else if (type == 5) keep = approved && k.KnowledgeType.ordinal() == knowledgeType && (spec == 0 || k.TopLawSpecID == spec);
			else keep = approved;
			if (keep && (Store.contains(k.Title, keyword) || Store.contains(k.Content, keyword))) out.add(k);
		}
		Collections.sort(out, new Comparator<Knowledge>() {
			public int compare(Knowledge x, Knowledge y) {
				return y.ID - x.ID;
			}
		});
		return ok(Store.page(out, r.integer("pageIndex")));
	}

	static Item item(Store s, int id) {
		for (Knowledge k : s.knowledges) if (k.ID == id && k.Status != EKnowledgeStatus.已删除) return (Item) k;
		throw new Fail("知识不存在或已被删除");
	}

	/** Approved articles are for everyone; others only for their author. */
	static Item visible(Store s, Req r, int id) {
		Item k = item(s, id);
		if (k.Status != EKnowledgeStatus.已通过 && (k.author != r.userOrNull())) throw new Fail("此知识尚未通过审核");
		return k;
	}

	/** The staff's decision on a submitted article, told to its author. */
	static void review(Store s, int id, boolean pass) {
		Item k = item(s, id);
		if (k.Status != EKnowledgeStatus.审核中) throw new IllegalStateException("nothing to review");
		k.Status = pass ? EKnowledgeStatus.已通过 : EKnowledgeStatus.未通过;
		s.push(k.author, pass ? Message.EType.律师_知识堂审核通过101002 : Message.EType.律师_知识堂审核未通过101004,
				pass ? "知识审核通过" : "知识审核未通过", "您发布的知识《" + k.Title + "》" + (pass ? "已通过审核" : "未通过审核")).TagString = String.valueOf(k.ID);
	}
}
