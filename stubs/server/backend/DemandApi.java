// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.GSON;
import static backend.Backend.ok;
import static com.dordevik.model.Order.EState.*;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.OrderRec;

import com.dordevik.model.AccountList.EAccountMode;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.DemandBid.EDemandBidType;
import com.dordevik.model.DemandCost;
import com.dordevik.model.DemandTime;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.dordevik.model.Order.EOrderStatus;
import com.dordevik.model.PList;
import com.dordevik.model.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Demands (请律师) and the lawyers' bids. Each demand is also an order (Store.orders, same ID) whose
 * member is the poster and lawyer the hired lawyer; its fee is paid by /V1/Order/BalancePay. State
 * holds the app's EState bits (always with 请律师), read by DemandViewButton.
 */
class DemandApi {
	static final int CONSULT = 电话预约 | 在线咨询 | 咨询服务, PHASE = 等待开始 | 进行中 | 已结束;
	static final Date NO_DATE = GSON.fromJson("\"1900-01-01 00:00:00\"", Date.class);

	static void register(Backend b) {
		final Store s = b.store;
		// Consultation fees paid for a demand, paid out to the lawyer when it is completed.
		final Map<String, Double> consultPaid = new HashMap<String, Double>();
		b.on("/Site/DemandTime/GetDemandTimeList", r -> {
			List<DemandTime> out = new ArrayList<DemandTime>();
			for (DemandTime t : s.demandTimes) if (t.Type.ordinal() == r.integer("orderType")) out.add(t);
			return ok(out);
		});
		b.on("/Site/DemandCost/GetOneCost", r -> ok(cost(s, r.integer("type"))));
		b.on("/Site/Demand/CreateDemand", r -> {
			Account me = r.member();
			DemandCost c = cost(s, r.integer("CurrentDemandType"));
			String title = r.str("CreateDemandTitle");
			if (title.length() < 10 || title.length() > 50) return Backend.fail("需求概要必须为 10-50 字");
			DemandTime time = null;
			for (DemandTime t : s.demandTimes) if (t.ID == r.integer("TimeID") && t.Type == c.Type) time = t;
			if (time == null) return Backend.fail("请设置抢单时限");
			if (r.integer("CostID") != c.ID) return Backend.fail("资费已变更，请重新选择业务类型");
			double will = r.dbl("WillPrice");
			if (will < 0) return Backend.fail("愿付费用不能小于 0");
			Account lawyer = r.integer("DemandLawyerID") > 0 ? lawyer(s, r.integer("DemandLawyerID")) : null;
			Demand d = new Demand();
			d.ID = s.nextId("demand");
			d.OrderID = String.format("%tY%<tm%<td%05d", new Date(), s.nextId("order"));
			d.Type = c.Type;
			d.Title = title;
			d.Content = r.str("DemandContent");
			d.CreateUser = me.id;
			d.CreateUserID = me.realId;
			d.CreateUserName = me.name();
			d.CreateUserPhone = me.phone;
			d.CreateUserPhoto = me.member.PhotoUrl;
			d.TimeID = time.ID;
			d.CostType = c.CostType;
			d.ConsultPrice = c.ConsultPrice;
			d.CreateUserPrice = d.CreateUserCharge = c.Type == Order.EType.紧急求助 ? c.ConsultPrice : c.CreateUserPrice;
			d.BidUserCharge = c.BidderPrice;
			d.Price = c.Type == Order.EType.紧急求助 ? c.ConsultPrice : will;
			d.Model = lawyer == null ? Demand.EDemandMode.多人 : Demand.EDemandMode.单一;
			d.BuyTime = new Date();
			d.OrderDate = NO_DATE;
			d.TrusteeshipStatus = Demand.ETrusteeshipStatus.无托管;
			d.LawyerName = d.LawyerPhoto = d.LawyerPhone = "";
			OrderRec o = new OrderRec();
			o.id = d.OrderID;
			o.member = me;
			o.order = new Order();
			o.order.ID = d.OrderID;
			o.order.Type = d.Type;
			o.order.Price = d.CreateUserCharge;
			o.order.BuyTime = d.BuyTime;
			o.order.OrderDate = NO_DATE;
			o.order.Evaluate = Order.EEvaluateType.无;
			s.orders.put(o.id, o);
			s.demands.add(d);
			if (lawyer != null) hire(d, o, lawyer);
			set(s, d, 交易开始 | 等待付款, EOrderStatus.等待付款, me);
			if (d.CreateUserCharge <= 0) open(s, d);
			return ok(view(s, d, me));
		});
		b.on("/Site/Demand/List", r -> {
			List<Demand> out = list(s, r);
			Collections.sort(out, new Comparator<Demand>() {
				public int compare(Demand x, Demand y) {
					int c = y.BuyTime.compareTo(x.BuyTime);
					return c != 0 ? c : y.ID - x.ID;
				}
			});
			PList<Demand> page = Store.page(out, r.integer("pageIndex"));
			for (int i = 0; i < page.data.size(); i++) page.data.set(i, view(s, page.data.get(i), r.userOrNull()));
			return ok(page);
		});
		// [all, still running] of the caller's list of that type.
		b.on("/Site/Demand/UserCount", r -> {
			int total = 0, running = 0;
			for (Demand d : list(s, r)) {
				total++;
				if ((d.State & (交易结束 | 已完成 | 已关闭)) == 0) running++;
			}
			return ok(new int[]{total, running});
		});
		b.on("/Site/DemandView/GetOneDemand", r -> ok(view(s, demand(s, r.str("orderID")), r.userOrNull())));
		// The parties' phone numbers; the first call of an emergency consultation starts it.
		b.on("/Site/DemandView/GetOneDemandForTel", r -> {
			Account me = r.user();
			Demand d = demand(s, r.str("orderID"));
			if (!party(d, me)) return Backend.fail("您无权查看此需求的电话");
			if ((d.State & (咨询服务 | 等待开始)) == (咨询服务 | 等待开始))
				set(s, d, 交易进行中 | 咨询服务 | 进行中, EOrderStatus.咨询进行中, me);
			return ok(view(s, d, me));
		});
		b.on("/Site/DemandBidView/BidLawyerList", r -> {
			Demand d = demand(s, r.str("orderID"));
			List<DemandBid> out = new ArrayList<DemandBid>();
			for (DemandBid bid : s.demandBids)
				if (bid.OrderID.equals(d.OrderID) && bid.Type != EDemandBidType.等待付款) out.add(bid);
			return ok(out);
		});
		// A lawyer takes an open demand; with an info fee the bid waits for SureDemandPay.
		b.on("/Site/Demand/CreateDemandBid", r -> {
			Account me = r.lawyer();
			if (me.lawyer.Status != Lawyer.ELawyerStatus.已通过) return Backend.fail("您的律师认证尚未通过，无法接单");
			Demand d = open(s, r.str("SureOrderID"));
			DemandBid bid = bid(s, d, me.realId);
			if (bid != null && bid.Type != EDemandBidType.等待付款) return Backend.fail("您已接过此单");
			if (bid == null) {
				bid = new DemandBid();
				bid.ID = s.nextId("demandBid");
				bid.OrderID = d.OrderID;
				bid.LawyerID = me.realId;
				bid.LawyerName = me.lawyer.Name;
				bid.LawyerPhoto = me.lawyer.Photo;
				bid.LawyerPhoneNum = me.phone;
				bid.LawOffice = me.lawyer.LawOffice;
				bid.LawSpec = me.lawyer.LawSpecName;
				bid.LawSpecID = me.lawyer.LawSpecID;
				bid.AreaName = me.lawyer.AreaName;
				bid.HeatIndex = me.lawyer.HeatIndex;
				s.demandBids.add(bid);
			}
			if (r.dbl("BidPrice") < 0) return Backend.fail("愿接单费用不能小于 0");
			bid.Content = r.str("BidContent");
			bid.Price = bid.LawyerPrice = r.dbl("BidPrice");
			bid.Type = d.BidUserCharge > 0 ? EDemandBidType.等待付款 : EDemandBidType.抢单;
			return ok(bid);
		});
		// The bidder pays the info fee from the balance.
		b.on("/Site/Demand/SureDemandPay", r -> {
			Account me = r.lawyer();
			Demand d = open(s, r.str("SureOrderID"));
			DemandBid bid = bid(s, d, me.realId);
			if (bid == null || bid.Type != EDemandBidType.等待付款) return Backend.fail("您没有待付款的接单");
			s.book(me, EAccountMode.需求接单, -d.BidUserCharge, d.OrderID, d.Type, "平台", "接单信息费");
			bid.Type = EDemandBidType.抢单;
			Order o = new Order();
			o.ID = d.OrderID;
			o.Type = d.Type;
			o.Price = d.BidUserCharge;
			return ok(o);
		});
		b.on("/Site/Demand/EmployOneLawyer", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 聘请律师中 | 等待接单);
			if ((d.State & 已关闭) != 0) return Backend.fail("该需求已停止聘请");
			DemandBid bid = bid(s, d, r.integer("lawyerID"));
			if (bid == null || bid.Type != EDemandBidType.抢单) return Backend.fail("该律师没有接此单");
			for (DemandBid o : s.demandBids) if (o.OrderID.equals(d.OrderID) && o.Type == EDemandBidType.抢单) o.Type = EDemandBidType.未中标;
			bid.Type = EDemandBidType.中标;
			hire(d, s.orders.get(d.OrderID), lawyer(s, bid.LawyerID));
			set(s, d, 聘请律师中 | 等待接受, EOrderStatus.等待律师接单, me);
			tell(s, d, Message.EType.律师_确认聘请101128, "您被聘请了", me.name() + "聘请您处理需求：" + d.Title);
			return ok(view(s, d, me));
		});
		b.on("/Site/Demand/NotEmployLawyer", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 聘请律师中 | 等待接单);
			if ((d.State & 已关闭) != 0) return Backend.fail("该需求已停止聘请");
			for (DemandBid o : s.demandBids) if (o.OrderID.equals(d.OrderID) && o.Type == EDemandBidType.抢单) o.Type = EDemandBidType.未中标;
			set(s, d, 聘请律师中 | 等待接单 | 已关闭, EOrderStatus.全都不聘请, me);
			return ok(view(s, d, me));
		});
		// The hired lawyer accepts, paying the info fee unless already paid with the bid.
		b.on("/Site/Demand/Accept", r -> {
			Account me = r.lawyer();
			Demand d = hired(s, me, r.str("OrderID"));
			DemandBid bid = bid(s, d, me.realId);
			if (d.BidUserCharge > 0 && bid == null) s.book(me, EAccountMode.需求接单, -d.BidUserCharge, d.OrderID, d.Type, "平台", "接单信息费");
			if (d.Type == Order.EType.紧急求助) set(s, d, 交易进行中 | 咨询服务 | 等待开始, EOrderStatus.已聘请, me);
			else set(s, d, 交易进行中 | 等待付款, EOrderStatus.已聘请, me);
			Account member = s.orders.get(d.OrderID).member;
			OrderApi.tell(s, s.orders.get(d.OrderID), member, Message.EType.当事人_律师确认聘请101127, "律师已接受聘请", me.name() + "律师已接受您的聘请");
			return ok(true);
		});
		// The hired lawyer declines: the demand and its other bids go back to bidding.
		b.on("/Site/Demand/Reject", r -> {
			Account me = r.lawyer();
			Demand d = hired(s, me, r.str("OrderID"));
			for (DemandBid o : s.demandBids) if (o.OrderID.equals(d.OrderID) && o.Type == EDemandBidType.未中标) o.Type = EDemandBidType.抢单;
			DemandBid bid = bid(s, d, me.realId);
			if (bid != null) bid.Type = EDemandBidType.拒接单;
			OrderRec o = s.orders.get(d.OrderID);
			o.lawyer = null;
			d.LawyerID = 0;
			d.LawyerName = d.LawyerPhoto = d.LawyerPhone = "";
			d.Model = Demand.EDemandMode.多人;
			set(s, d, 聘请律师中 | 等待接单, EOrderStatus.等待律师接单, me);
			return ok(true);
		});
		// 置顶: the demand moves to the top of the hall, for the points /Site/Score/GetOneScore names (20).
		b.on("/Site/Demand/RefreshTimeOrder", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 聘请律师中 | 等待接单);
			if ((d.State & 已关闭) != 0) return Backend.fail("该需求已停止聘请");
			s.addScore(me, Score.EScoreType.需求置顶, -20);
			d.BuyTime = new Date();
			return ok(true);
		});
		b.on("/Site/Demand/CompleteDemand", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("OrderID"), 0);
			boolean done = (d.State & (托管服务中 | 已完成)) == (托管服务中 | 已完成) && (d.State & 交易结束) == 0;
			if (!done && ((d.State & 交易进行中) == 0 || (d.State & (进行中 | 已结束)) == 0))
				return Backend.fail("需求当前状态无法完成");
			if (d.TrusteeshipStatus == Demand.ETrusteeshipStatus.托管中) return Backend.fail("请先将托管服务费支付给律师");
			Double paid = consultPaid.remove(d.OrderID);
			if (paid != null) s.book(lawyer(s, d.LawyerID), EAccountMode.订单收费, paid, d.OrderID, d.Type, me.name(), "需求咨询费");
			set(s, d, 交易结束 | 已完成, EOrderStatus.交易完成, me);
			return ok(true);
		});
		// After the lawyer accepted, the member buys an online consultation or a phone appointment.
		b.on("/Site/Demand/BuyConsultForDemand", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 交易进行中 | 等待付款);
			if (d.Type == Order.EType.紧急求助 || r.integer("lawyerID") != d.LawyerID) return Backend.fail("参数错误");
			OrderRec o = s.orders.get(d.OrderID);
			Order slot = new Order();
			r.fields.put("type", r.str("orderType"));
			OrderApi.book(s, r, me, slot, new OrderRec());
			s.book(me, EAccountMode.订单支付, -slot.Price, d.OrderID, slot.Type, o.lawyer.name(), "需求" + slot.Type);
			Double paid = consultPaid.get(d.OrderID);
			consultPaid.put(d.OrderID, slot.Price + (paid == null ? 0 : paid));
			d.OrderDate = o.order.OrderDate = slot.OrderDate;
			d.StartTime = o.order.StartTime = slot.StartTime;
			d.EndTime = o.order.EndTime = slot.EndTime;
			o.order.OrderStartTime = slot.OrderStartTime;
			o.order.OrderEndTime = slot.OrderEndTime;
			d.ConsultCount++;
			set(s, d, 交易进行中 | (slot.Type == Order.EType.在线咨询 ? 在线咨询 : 电话预约) | 等待开始, EOrderStatus.已聘请, me);
			phase(s, d);
			slot.ID = d.OrderID;
			return ok(slot);
		});
		// The hired lawyer asks the member to put a service fee in escrow.
		b.on("/Site/Demand/ApplyTrusteeship", r -> {
			Account me = r.lawyer();
			Demand d = demand(s, r.str("orderID"));
			if (d.LawyerID != me.realId) return Backend.fail("您无权操作此需求");
			if ((d.State & (交易进行中 | 托管服务中)) == 0 || (d.State & 交易结束) != 0) return Backend.fail("需求当前状态无法申请托管");
			double price = r.dbl("price");
			if (price <= 0) return Backend.fail("服务费必须大于 0");
			d.LawyerTrusteeshipPrice = price;
			OrderApi.setStatus(s, s.orders.get(d.OrderID), EOrderStatus.申请托管费用, me);
			Account member = s.orders.get(d.OrderID).member;
			OrderApi.tell(s, s.orders.get(d.OrderID), member, Message.EType.当事人_律师申请托管101129, "律师申请托管服务费",
					String.format("%s律师申请托管服务费 %.2f 律豆", me.name(), price));
			return ok(s.orders.get(d.OrderID).order);
		});
		// The member pays a service fee (at least the type's ServicePrice) into escrow.
		b.on("/Site/Demand/TrusteeshipPrice", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 0);
			boolean running = (d.State & 交易进行中) != 0 && (d.State & (进行中 | 已结束)) != 0 && (d.State & 申请退款) == 0;
			if (!running && (d.State & (托管服务中 | 申请退款 | 律师拒绝)) != (托管服务中 | 申请退款 | 律师拒绝))
				return Backend.fail("需求当前状态无法托管服务费");
			double price = r.dbl("price"), min = cost(s, d.Type.ordinal()).ServicePrice;
			if (price < min) return Backend.fail(String.format("托管服务费不能少于 %.2f 律豆", min));
			s.book(me, EAccountMode.托管服务费, -price, d.OrderID, d.Type, d.LawyerName, "");
			d.TrusteeshipPrice += price;
			d.TrusteeshipStatus = Demand.ETrusteeshipStatus.托管中;
			d.TrusteeshipTime = new Date();
			set(s, d, 托管服务中 | (d.State & CONSULT) | 已托管, EOrderStatus.已托管费用, me);
			tell(s, d, Message.EType.律师_当事人已托管费用101124, "当事人已托管服务费", String.format("%s已托管服务费 %.2f 律豆", me.name(), price));
			return ok(d.OrderID);
		});
		// The member releases the escrowed fee to the lawyer (with the login password).
		b.on("/Site/Demand/PayTrusteeshipPrice", r -> {
			Account me = r.member();
			Demand d = mine(s, me, r.str("orderID"), 0);
			if (d.TrusteeshipStatus != Demand.ETrusteeshipStatus.托管中) return Backend.fail("没有托管中的服务费");
			if (!Store.passwordMatches(me, r.str("password"))) return Backend.fail("登录密码错误");
			s.book(lawyer(s, d.LawyerID), EAccountMode.服务费收费, d.TrusteeshipPrice, d.OrderID, d.Type, me.name(), "");
			d.TrusteeshipStatus = Demand.ETrusteeshipStatus.支付成功;
			set(s, d, 托管服务中 | (d.State & CONSULT) | 已完成, EOrderStatus.交易完成, me);
			tell(s, d, Message.EType.律师_当事人支付托管费用101125, "当事人已支付服务费",
					String.format("%s已将托管服务费 %.2f 律豆支付给您", me.name(), d.TrusteeshipPrice));
			return ok(true);
		});
	}

	/**
	 * type is DemandListFragment.EType's ordinal: 0 需求分类 (open, of orderType when that is a
	 * demand type, else all), 1 搜索 (keyword), 2 客户_我的需求, 3 律师_我的需求 (addressed to me),
	 * 4 律师_我的接单 (I bid or was hired), 5 抢单中 (open for bids), 6 已到期 (bidding time over).
	 */
	static List<Demand> list(Store s, Req r) {
		int type = r.integer("type"), orderType = r.integer("orderType");
		String keyword = r.str("keyword");
		Account me = type >= 2 && type <= 4 ? r.user() : null;
		Date now = new Date();
		List<Demand> out = new ArrayList<Demand>();
		for (Demand d : s.demands) {
			sync(s, d);
			boolean open = (d.State & (等待接单 | 已关闭)) == 等待接单;
			boolean keep;
			if (type == 0) keep = open && (orderType < Order.EType.紧急求助.ordinal() || d.Type.ordinal() == orderType);
			else if (type == 1) keep = open && (Store.contains(d.Title, keyword) || Store.contains(d.Content, keyword));
			else if (type == 2) keep = me.id.equals(d.CreateUser);
			else if (type <= 4 && me.lawyer == null) keep = false;
			else if (type == 3) keep = d.Model == Demand.EDemandMode.单一 && d.LawyerID == me.realId;
			else if (type == 4) keep = d.LawyerID == me.realId || bid(s, d, me.realId) != null && bid(s, d, me.realId).Type != EDemandBidType.等待付款;
			else if (type == 5) keep = open && d.BidEndTime.after(now);
			else keep = open && !d.BidEndTime.after(now);
			if (keep) out.add(d);
		}
		return out;
	}

	static DemandCost cost(Store s, int type) {
		for (DemandCost c : s.demandCosts) if (c.Type.ordinal() == type) return c;
		throw new Fail("该业务类型暂未开放");
	}

	static Demand demand(Store s, String orderId) {
		for (Demand d : s.demands)
			if (d.OrderID.equals(orderId)) {
				sync(s, d);
				return d;
			}
		throw new Fail("需求不存在");
	}

	/** The member's own demand, whose State has every bit of need. */
	static Demand mine(Store s, Account me, String orderId, int need) {
		Demand d = demand(s, orderId);
		if (!me.id.equals(d.CreateUser)) throw new Fail("您无权操作此需求");
		if ((d.State & need) != need) throw new Fail("需求当前状态无法操作");
		return d;
	}

	/** A demand open for bids. */
	static Demand open(Store s, String orderId) {
		Demand d = demand(s, orderId);
		if ((d.State & (等待接单 | 已关闭)) != 等待接单 || !d.BidEndTime.after(new Date())) throw new Fail("该需求已停止接单");
		return d;
	}

	/** A demand whose hired lawyer is me and who has not answered yet. */
	static Demand hired(Store s, Account me, String orderId) {
		Demand d = demand(s, orderId);
		if (d.LawyerID != me.realId) throw new Fail("您无权操作此需求");
		if ((d.State & (聘请律师中 | 等待接受)) != (聘请律师中 | 等待接受)) throw new Fail("该需求不在等待您接单的状态");
		return d;
	}

	static Account lawyer(Store s, int id) {
		for (Account a : s.accounts)
			if (a.lawyer != null && a.realId == id && a.lawyer.Status == Lawyer.ELawyerStatus.已通过) return a;
		throw new Fail("律师不存在");
	}

	static DemandBid bid(Store s, Demand d, int lawyerId) {
		for (DemandBid bid : s.demandBids) if (bid.LawyerID == lawyerId && bid.OrderID.equals(d.OrderID)) return bid;
		return null;
	}

	static void hire(Demand d, OrderRec o, Account lawyer) {
		o.lawyer = lawyer;
		d.LawyerID = lawyer.realId;
		d.LawyerName = lawyer.name();
		d.LawyerPhoto = lawyer.lawyer.Photo;
		d.LawyerPhone = lawyer.phone;
	}

	static void set(Store s, Demand d, int state, EOrderStatus status, Account by) {
		d.State = 请律师 | state;
		OrderApi.setStatus(s, s.orders.get(d.OrderID), status, by);
	}

	/** A paid (or free) demand goes to the hall, or to its one lawyer, for its time limit. */
	static void open(Store s, Demand d) {
		Calendar end = Calendar.getInstance();
		for (DemandTime t : s.demandTimes)
			if (t.ID == d.TimeID)
				end.add(new int[]{Calendar.MINUTE, Calendar.HOUR, Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR}[t.TimeUnit.ordinal()], t.TimeCount);
		d.BidEndTime = end.getTime();
		OrderRec o = s.orders.get(d.OrderID);
		if (d.Model == Demand.EDemandMode.单一) {
			set(s, d, 聘请律师中 | 等待接受, EOrderStatus.等待律师接单, o.member);
			tell(s, d, Message.EType.律师_确认聘请101128, "您被聘请了", o.member.name() + "聘请您处理需求：" + d.Title);
		} else {
			set(s, d, 聘请律师中 | 等待接单, EOrderStatus.等待律师接单, o.member);
		}
	}

	/** Follows the fee's payment (BalancePay or the provider's notice) and the consultation's time. */
	static void sync(Store s, Demand d) {
		if ((d.State & (交易开始 | 等待付款)) == (交易开始 | 等待付款) && s.orders.get(d.OrderID).paid) open(s, d);
		phase(s, d);
	}

	static void phase(Store s, Demand d) {
		if ((d.State & 交易进行中) == 0 || (d.State & (电话预约 | 在线咨询)) == 0 || (d.State & 已结束) != 0) return;
		long now = System.currentTimeMillis(), start = d.OrderDate.getTime() + d.StartTime * 3600000L;
		int phase = now < start ? 等待开始 : now < d.OrderDate.getTime() + d.EndTime * 3600000L ? 进行中 : 已结束;
		if ((d.State & phase) == 0)
			set(s, d, (d.State & ~(请律师 | PHASE)) | phase, phase == 进行中 ? EOrderStatus.咨询进行中 : phase == 已结束 ? EOrderStatus.咨询结束 : EOrderStatus.已聘请,
					s.orders.get(d.OrderID).member);
	}

	static boolean party(Demand d, Account me) {
		return me.id.equals(d.CreateUser) || me.lawyer != null && me.realId == d.LawyerID;
	}

	static void tell(Store s, Demand d, Message.EType type, String title, String content) {
		OrderRec o = s.orders.get(d.OrderID);
		OrderApi.tell(s, o, o.lawyer, type, title, content);
	}

	/** The demand as the app sees it: its bid count and state text; phones only for its two parties. */
	static Demand view(Store s, Demand d, Account me) {
		Demand v = GSON.fromJson(GSON.toJson(d), Demand.class);
		v.BidCount = 0;
		for (DemandBid bid : s.demandBids) if (bid.OrderID.equals(d.OrderID) && bid.Type != EDemandBidType.等待付款) v.BidCount++;
		if (me == null || !party(d, me)) v.CreateUserPhone = v.LawyerPhone = "";
		int st = d.State;
		v.TopStateStr = (st & 交易结束) != 0 ? "已完成" : (st & 已完成) != 0 ? "托管服务费已支付" : (st & 已托管) != 0 ? "已托管服务费"
				: (st & 等待付款) != 0 ? ((st & 交易进行中) != 0 ? "律师已接单，请购买咨询" : "等待付款")
				: (st & 已关闭) != 0 ? "已停止聘请" : (st & 等待接单) != 0 ? (d.BidEndTime.after(new Date()) ? "抢单中" : "已到期")
				: (st & 等待接受) != 0 ? "等待律师接受聘请" : (st & 等待开始) != 0 ? "等待咨询开始" : (st & 进行中) != 0 ? "咨询进行中" : "咨询已结束";
		return v;
	}
}
