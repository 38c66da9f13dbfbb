// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Req;

import com.dordevik.model.Score;

import java.util.ArrayList;
import java.util.List;

/** Points: the list by month and what an action costs. */
class ScoreApi {
	static void register(Backend b) {
		b.on("/v2/Score/MemberList", r -> ok(Store.page(month(r, r.member().scores), r.integer("pageIndex"))));
		b.on("/v2/Score/LawyerList", r -> ok(Store.page(month(r, r.lawyer().scores), r.integer("pageIndex"))));
		// type is EScoreType's ordinal; Score is the points the action costs (putting on top costs 20).
		b.on("/Site/Score/GetOneScore", r -> {
			int type = r.integer("type");
			if (type < 0 || type >= Score.EScoreType.values().length) return Backend.fail("参数错误: type");
			Score sc = new Score();
			sc.Type = Score.EScoreType.values()[type];
			sc.Score = sc.Type.name().endsWith("置顶") ? 20 : 0;
			return ok(sc);
		});
	}

	static List<Score> month(Req r, List<Score> rows) {
		List<Score> out = new ArrayList<Score>();
		for (Score row : rows) if (AccountApi.inMonth(r, row.Time)) out.add(0, row);
		return out;
	}
}
