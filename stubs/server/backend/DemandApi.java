package backend;

import static backend.Backend.ok;

import backend.Backend.Req;
import backend.Store.Account;

import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Demands (请律师) and the lawyers' bids. */
class DemandApi {
	static void register(Backend b) {
		final Store s = b.store;
		b.on("/Site/Demand/List", r -> {
			List<Demand> out = list(s, r);
			Collections.sort(out, new Comparator<Demand>() {
				public int compare(Demand x, Demand y) {
					return y.ID - x.ID;
				}
			});
			return ok(Store.page(out, r.integer("pageIndex")));
		});
		// [all, still running] of the caller's list of that type.
		b.on("/Site/Demand/UserCount", r -> {
			int total = 0, running = 0;
			for (Demand d : list(s, r)) {
				total++;
				if ((d.State & (Order.EState.已结束 | Order.EState.已完成 | Order.EState.已关闭)) == 0) running++;
			}
			return ok(new int[]{total, running});
		});
	}

	/**
	 * type is DemandListFragment.EType's ordinal: 0 需求分类 (open, of orderType when that is a
	 * demand type, else all), 1 搜索 (keyword), 2 客户_我的需求, 3 律师_我的需求 (addressed to me),
	 * 4 律师_我的接单 (I bid), 5 抢单中 (open for bids), 6 已到期 (bidding time over).
	 */
	static List<Demand> list(Store s, Req r) {
		int type = r.integer("type"), orderType = r.integer("orderType");
		String keyword = r.str("keyword");
		Account me = type >= 2 && type <= 4 ? r.user() : null;
		Date now = new Date();
		List<Demand> out = new ArrayList<Demand>();
		for (Demand d : s.demands) {
			boolean open = (d.State & Order.EState.等待接单) != 0;
			boolean keep;
			if (type == 0) keep = open && (orderType < Order.EType.紧急求助.ordinal() || d.Type.ordinal() == orderType);
			else if (type == 1) keep = Store.contains(d.Title, keyword) || Store.contains(d.Content, keyword);
			else if (type == 2) keep = me.id.equals(d.CreateUser);
			else if (type == 3) keep = d.Model == Demand.EDemandMode.单一 && d.LawyerID == me.realId;
			else if (type == 4) keep = hasBid(s, d, me.realId);
			else if (type == 5) keep = open && d.BidEndTime != null && d.BidEndTime.after(now);
			else keep = open && d.BidEndTime != null && !d.BidEndTime.after(now);
			if (keep) out.add(d);
		}
		return out;
	}

	static boolean hasBid(Store s, Demand d, int lawyerId) {
		for (DemandBid bid : s.demandBids) if (bid.LawyerID == lawyerId && bid.OrderID.equals(d.OrderID)) return true;
		return false;
	}
}
