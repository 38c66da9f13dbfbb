// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Backend.Req;

import com.dordevik.model.News;

import java.util.ArrayList;
import java.util.List;

/** The lawyer circle (/Site/SNSTopic): law-office news and honours, articles and meetings, newest first. */
class MomentsApi {
	static void register(Backend b) {
		final Store s = b.store;
		b.on("/Site/SNSTopic/List", r -> ok(Store.page(topics(s, r), r.integer("pageIndex"))));
		// A lawyer's newest items of one type, for the panel on the lawyer's page (five, as its other panels).
		b.on("/Site/SNSTopic/LawyerTop", r -> {
			List<Store.SNSTopic> rows = topics(s, r);
			return ok(rows.subList(0, Math.min(5, rows.size())));
		});
	}

	/** The items of the asked type, all of them or one lawyer's (lawyerID), newest first. */
	static List<Store.SNSTopic> topics(Store s, Req r) {
		int type = r.integer("type"), lawyerId = r.integer("lawyerID");
		if (type < 0 || type >= News.EType.values().length) throw new Fail("参数错误: type");
		List<Store.SNSTopic> rows = new ArrayList<Store.SNSTopic>();
		for (Store.SNSTopic t : s.snsTopics)
			if (t.Type == News.EType.values()[type] && (lawyerId == 0 || t.LawyerID == lawyerId)) rows.add(t);
		rows.sort((x, y) -> y.Time.compareTo(x.Time));
		return rows;
	}
}
