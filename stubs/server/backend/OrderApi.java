// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.OrderRec;

import com.dordevik.model.AccountList.EAccountMode;
import com.dordevik.model.Chat;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.Order.EOrderStatus;
import com.dordevik.model.OrderStatus;
import com.dordevik.model.Score;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/** Orders: bookings (在线咨询, 电话预约) with their chat, and the orders paid outside (recharges). */
class OrderApi {
	/** Orders paid through Alipay / WeChat and credited to the payer by the payment notice. */
	static final List<Order.EType> RECHARGE = Arrays.asList(Order.EType.客户账户充值, Order.EType.律师账户充值,
			Order.EType.购买普通推荐, Order.EType.购买首页推荐);
	/** Statuses after which an order no longer runs. */
	static final EnumSet<EOrderStatus> ENDED = EnumSet.of(EOrderStatus.交易完成, EOrderStatus.退款成功, EOrderStatus.交易关闭,
			EOrderStatus.律师未确认, EOrderStatus.付款超时, EOrderStatus.客服同意退款, EOrderStatus.客服拒绝退款);

	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/Order/Create", r -> {
			Account me = r.user();
			Order o = new Order();
			o.ID = String.format("%tY%<tm%<td%05d", new Date(), s.nextId("order"));
			o.BuyTime = new Date();
			o.Evaluate = Order.EEvaluateType.无;
			OrderRec rec = new OrderRec();
			if (r.str("lawyerID").isEmpty()) {
				int type = r.integer("type");
				if (type < 0 || type >= Order.EType.values().length || !RECHARGE.contains(Order.EType.values()[type]))
					return Backend.fail("订单类型错误");
				o.Type = Order.EType.values()[type];
				o.Price = r.dbl("price");
				if (o.Price <= 0) return Backend.fail("金额必须大于 0");
				Calendar none = Calendar.getInstance();
				none.clear();
				none.set(1900, 0, 1);
				o.OrderDate = none.getTime();
			} else {
				book(s, r, r.member(), o, rec);
			}
			rec.id = o.ID;
			rec.order = o;
			if (rec.member == null) rec.member = me;
			setStatus(s, rec, EOrderStatus.等待付款, me);
			s.orders.put(o.ID, rec);
			return ok(view(rec));
		});
		// The payment provider's notice (sent by the billing stand-ins) that an order was paid: the
		// first notice of a recharge credits it to the payer.
		b.on("/Pay/Notify", r -> {
			OrderRec o = s.orders.get(r.str("orderID"));
			if (o == null) return Backend.fail("订单不存在");
			if (o.paid) return ok(new NullResult());
			o.paid = true;
			if (RECHARGE.contains(o.order.Type)) {
				s.book(o.member, EAccountMode.账户充值, o.order.Price, o.id, o.order.Type, "支付宝", "");
				s.addScore(o.member, Score.EScoreType.用户充值, (int) o.order.Price);
				setStatus(s, o, EOrderStatus.交易完成, o.member);
			}
			return ok(new NullResult());
		});
		// Confirms a recharge the notice has credited.
		b.on("/V1/Order/FinishRecharge", r -> {
			OrderRec o = mine(s, r, false);
			if (!RECHARGE.contains(o.order.Type)) return Backend.fail("该订单不是充值订单");
			if (!o.paid) return Backend.fail("订单尚未支付");
			return ok(new NullResult());
		});
		b.on("/V1/Order/BalancePay", r -> {
			OrderRec o = mine(s, r, false);
			if (o.paid || o.order.Status != EOrderStatus.等待付款) return Backend.fail("该订单已付款或已关闭");
			boolean booking = o.lawyer != null && o.order.Type.ordinal() <= Order.EType.电话预约.ordinal();
			s.book(o.member, booking ? EAccountMode.订单支付 : EAccountMode.发布需求, -o.order.Price, o.id, o.order.Type,
					o.lawyer != null ? o.lawyer.name() : "平台", "");
			o.paid = true;
			if (booking) {
				setStatus(s, o, EOrderStatus.等待律师接受, o.member);
				tell(s, o, o.lawyer, Message.EType.律师_订单待确认101100, "新订单待确认", o.member.name() + "购买了您的" + o.order.Type);
			}
			return ok(view(o));
		});
		b.on("/V1/Order/Detail", r -> {
			OrderRec o = s.orders.get(r.str("id").isEmpty() ? r.arg : r.str("id"));
			if (o == null) return Backend.fail("订单不存在");
			party(r, o);
			return ok(view(o));
		});
		b.on("/V1/Order/Accept", r -> {
			OrderRec o = step(s, r, true, EOrderStatus.订单进行中, EOrderStatus.等待律师接受);
			o.order.OrderStartTime = new Date();
			tell(s, o, o.member, Message.EType.客户_订单已确认101101, "律师已确认订单", o.lawyer.name() + "律师已确认您的订单");
			return ok(view(o));
		});
		b.on("/V1/Order/Reject", r -> {
			OrderRec o = step(s, r, true, EOrderStatus.律师未确认, EOrderStatus.等待律师接受);
			s.book(o.member, EAccountMode.订单退款, o.order.Price, o.id, o.order.Type, o.member.name(), "律师拒接订单");
			tell(s, o, o.member, Message.EType.客户_订单已拒接101102, "律师已拒接订单", "订单款项已退回您的账户");
			return ok(view(o));
		});
		b.on("/V1/Order/Close", r -> {
			OrderRec o = mine(s, r, false);
			if (o.order.Status == EOrderStatus.等待付款) {
				setStatus(s, o, EOrderStatus.交易关闭, o.member);
			} else {
				step(s, r, false, EOrderStatus.已结束待评价, EOrderStatus.订单进行中);
				o.order.OrderEndTime = new Date();
				tell(s, o, o.lawyer, Message.EType.律师_订单已结束待评价101120, "订单已结束", o.member.name() + "已结束咨询");
			}
			return ok(view(o));
		});
		b.on("/V1/Order/Evaluate", r -> {
			int value = r.integer("value");
			if (value < 1 || value > 5) return Backend.fail("请为律师的服务评分");
			OrderRec o = step(s, r, false, EOrderStatus.交易完成, EOrderStatus.订单进行中, EOrderStatus.已结束待评价, EOrderStatus.拒绝退款);
			o.order.Evaluate = value >= 4 ? Order.EEvaluateType.好评 : value == 3 ? Order.EEvaluateType.中评 : Order.EEvaluateType.差评;
			Lawyer l = o.lawyer.lawyer;
			l.OrderCount++;
			if (o.order.Evaluate == Order.EEvaluateType.好评) l.HighOpinionCount++;
			s.book(o.lawyer, EAccountMode.订单收费, o.order.Price, o.id, o.order.Type, o.member.name(), "");
			s.addScore(o.member, o.order.Type == Order.EType.在线咨询 ? Score.EScoreType.在线咨询 : Score.EScoreType.在线通话, 10);
			tell(s, o, o.lawyer, Message.EType.律师_已评价101109, "客户已评价", o.member.name() + "已评价您的服务");
			return ok(view(o));
		});
		b.on("/V1/Order/RefundRequest", r -> {
			String reason = r.str("reason");
			if (reason.length() < 20) return Backend.fail("请输入退款理由，不能少于 20 字");
			OrderRec o = step(s, r, false, EOrderStatus.申请退款中, EOrderStatus.等待开始, EOrderStatus.订单进行中, EOrderStatus.已结束待评价);
			double price = r.dbl("refundPrice");
			o.order.ApplyRefundPrice = price > 0 && price < o.order.Price ? price : o.order.Price;
			o.order.RefundReason = reason;
			tell(s, o, o.lawyer, Message.EType.律师_订单申请退款101104, "客户申请退款", reason);
			return ok(view(o));
		});
		b.on("/V1/Order/RefundAccept", r -> {
			OrderRec o = step(s, r, true, EOrderStatus.退款成功, EOrderStatus.申请退款中);
			double refund = o.order.ApplyRefundPrice;
			s.book(o.member, EAccountMode.订单退款, refund, o.id, o.order.Type, o.member.name(), o.order.RefundReason);
			if (refund < o.order.Price) s.book(o.lawyer, EAccountMode.订单收费, o.order.Price - refund, o.id, o.order.Type, o.member.name(), "");
			tell(s, o, o.member, Message.EType.客户_已退款101106, "律师已同意退款", "退款已退回您的账户");
			return ok(view(o));
		});
		b.on("/V1/Order/RefundReject", r -> {
			OrderRec o = step(s, r, true, EOrderStatus.拒绝退款, EOrderStatus.申请退款中);
			tell(s, o, o.member, Message.EType.客户_退款被拒绝101105, "律师拒绝退款", "您可以申请客服介入");
			return ok(view(o));
		});
		b.on("/V1/Order/Appeal", r -> ok(view(step(s, r, false, EOrderStatus.客服审核中, EOrderStatus.拒绝退款))));
		b.on("/V1/Order/OrderStatus", r -> {
			OrderRec o = s.orders.get(r.str("orderID"));
			if (o == null) return Backend.fail("订单不存在");
			party(r, o);
			return ok(Store.page(o.history, r.integer("pageIndex")));
		});
		b.on("/V1/Order/PhoneCall", r -> {
			OrderRec o = s.orders.get(r.str("orderID"));
			if (o == null) return Backend.fail("订单不存在");
			Account me = party(r, o);
			if (o.order.Status != EOrderStatus.订单进行中) return Backend.fail("订单不在进行中");
			history(o, me == o.member ? EOrderStatus.客户拨打律师电话 : EOrderStatus.律师拨打客户电话, me);
			return ok(new NullResult());
		});

		// type is OrderListFragment.EType's ordinal: 0 全部, 1 在线咨询, 2 在线通话, 3 发布需求, 4 接单.
		b.on("/V2/Order/List", r -> {
			List<Order> out = new ArrayList<Order>();
			for (OrderRec o : list(s, r)) out.add(view(o));
			return ok(Store.page(out, r.integer("pageIndex")));
		});
		// [all, still running]
		b.on("/v2/Order/UserCount", r -> {
			int total = 0, running = 0;
			for (OrderRec o : list(s, r)) {
				total++;
				if (!ENDED.contains(o.order.Status)) running++;
			}
			return ok(new int[]{total, running});
		});

		// Chat inside a running order: each message is pushed to the other side (101200, TagInt = its ID).
		b.on("/V1/Consult/Reply", r -> {
			OrderRec o = chatting(s, r);
			Account me = r.user();
			int mode = r.integer("mode");
			if (mode < 0 || mode >= Chat.EMode.values().length) return Backend.fail("参数错误: mode");
			if (r.str("content").isEmpty()) return Backend.fail("请输入咨询内容");
			Chat c = new Chat();
			c.ID = s.nextId("chat");
			c.UnityUserID = me.id;
			c.OrderID = o.id;
			c.Content = r.str("content");
			c.Mode = Chat.EMode.values()[mode];
			c.Type = me == o.member ? Chat.EConsultType.客户咨询 : Chat.EConsultType.律师答复;
			c.VoiceTime = r.integer("voiceTime");
			c.Time = new Date();
			o.chats.add(c);
			Account to = me == o.member ? o.lawyer : o.member;
			tell(s, o, to, Message.EType.通用_在线咨询消息101200, me.name() + "发来消息", c.Mode == Chat.EMode.文字 ? c.Content : "[" + c.Mode + "]").TagInt = c.ID;
			return ok(c);
		});
		b.on("/V1/Consult/Upload", r -> {
			chatting(s, r);
			int mode = r.integer("mode");
			if (mode != Chat.EMode.图片.ordinal() && mode != Chat.EMode.语音.ordinal()) return Backend.fail("参数错误: mode");
			return ok(s.saveFile("Consult", r.str("file"), mode == Chat.EMode.图片.ordinal() ? "jpg" : "mp3"));
		});
		b.on("/V1/Consult/Detail", r -> {
			for (OrderRec o : s.orders.values())
				for (Chat c : o.chats)
					if (String.valueOf(c.ID).equals(r.arg)) {
						party(r, o);
						return ok(c);
					}
			return Backend.fail("消息不存在");
		});
	}

	/** Fills a booking from the form: an approved lawyer, a day from today on, a free slot; the lawyer's price. */
	static void book(Store s, Req r, Account member, Order o, OrderRec rec) {
		int type = r.integer("type");
		if (type != Order.EType.在线咨询.ordinal() && type != Order.EType.电话预约.ordinal()) throw new Fail("订单类型错误");
		o.Type = Order.EType.values()[type];
		rec.lawyer = ScheduleApi.lawyer(s, r.integer("lawyerID"));
		o.LawyerID = rec.lawyer.realId;
		o.OrderDate = r.date("orderDate");
		if (o.OrderDate == null || o.OrderDate.before(AdApi.today().getTime())) throw new Fail("请选择预约日期");
		o.StartTime = r.integer("startTime");
		o.EndTime = r.integer("endTime");
		if (o.StartTime < 0 || o.EndTime <= o.StartTime || o.EndTime > 24) throw new Fail("请选择预约时段");
		if (!ScheduleApi.isFree(s, rec.lawyer, o.OrderDate, o.StartTime)) throw new Fail("该时段不可预约，请选择其他时段");
		o.OrderStartTime = new Date(o.OrderDate.getTime() + o.StartTime * 3600000L);
		o.OrderEndTime = new Date(o.OrderDate.getTime() + o.EndTime * 3600000L);
		o.Price = ScheduleApi.price(s, rec.lawyer.lawyer, o.OrderDate, o.Type).Price;
		rec.member = member;
	}

	/** The caller's (member's, or lawyer's when lawyer) list of that type, newest first. */
	static List<OrderRec> list(Store s, Req r) {
		Account me = r.user();
		int type = r.integer("type");
		List<OrderRec> out = new ArrayList<OrderRec>();
		for (OrderRec o : s.orders.values()) {
			if (o.order.Type == null || RECHARGE.contains(o.order.Type) || (me != o.member && me != o.lawyer)) continue;
			int t = o.order.Type.ordinal();
			boolean booking = t <= Order.EType.电话预约.ordinal();
			boolean keep = type == 0 ? booking : type == 1 ? t == 0 : type == 2 ? t == 1
					: type == 3 ? !booking && me == o.member : type == 4 && !booking && me == o.lawyer;
			if (keep && !(o.order.Status == EOrderStatus.交易关闭 && !o.paid)) out.add(o);
		}
		Collections.sort(out, new Comparator<OrderRec>() {
			public int compare(OrderRec x, OrderRec y) {
				return y.order.BuyTime.compareTo(x.order.BuyTime);
			}
		});
		return out;
	}

	/** The order of orderID, whose member (or lawyer) the caller must be. */
	static OrderRec mine(Store s, Req r, boolean lawyer) {
		Account me = r.user();
		OrderRec o = s.orders.get(r.str("orderID"));
		if (o == null) throw new Fail("订单不存在");
		if (me != (lawyer ? o.lawyer : o.member)) throw new Fail("您无权操作此订单");
		return o;
	}

	/** Moves the caller's order (see mine) to status `to`, only from one of `from`. */
	static OrderRec step(Store s, Req r, boolean lawyer, EOrderStatus to, EOrderStatus... from) {
		OrderRec o = mine(s, r, lawyer);
		if (!Arrays.asList(from).contains(o.order.Status)) throw new Fail("订单当前状态为" + o.order.Status + "，无法操作");
		setStatus(s, o, to, lawyer ? o.lawyer : o.member);
		return o;
	}

	static Account party(Req r, OrderRec o) {
		Account me = r.user();
		if (me != o.member && me != o.lawyer) throw new Fail("您无权查看此订单");
		return me;
	}

	static OrderRec chatting(Store s, Req r) {
		OrderRec o = s.orders.get(r.str("orderID"));
		if (o == null) throw new Fail("订单不存在");
		party(r, o);
		if (o.order.Status != EOrderStatus.订单进行中 && o.order.Status != EOrderStatus.咨询进行中) throw new Fail("订单不在咨询中，无法发送消息");
		return o;
	}

	static void setStatus(Store s, OrderRec o, EOrderStatus status, Account by) {
		o.order.Status = status;
		history(o, status, by);
	}

	static void history(OrderRec o, EOrderStatus status, Account by) {
		OrderStatus h = new OrderStatus();
		h.Time = new Date();
		h.Status = status;
		h.StateStr = status.name();
		h.UnityUserID = by.id;
		h.UnityUserName = by.name();
		o.history.add(h);
	}

	/** Pushes an order message; the app reads the order's status and type from TagValue1/2 as ordinals. */
	static Message tell(Store s, OrderRec o, Account to, Message.EType type, String title, String content) {
		Message m = s.push(to, type, title, content);
		m.TagString = o.id;
		m.TagValue1 = o.order.Status.ordinal();
		m.TagValue2 = o.order.Type.ordinal();
		return m;
	}

	/** The order as the app sees it, with both sides' names, photos and phones. */
	static Order view(OrderRec rec) {
		Order o = rec.order;
		if (rec.lawyer != null) {
			o.LawyerID = rec.lawyer.realId;
			o.LawyerName = rec.lawyer.name();
			o.LawyerPhoto = rec.lawyer.lawyer.Photo;
			o.LawyerPhone = rec.lawyer.phone;
		}
		o.CreateUserName = rec.member.name();
		o.CreateUserPhoto = rec.member.member != null ? rec.member.member.PhotoUrl : rec.member.lawyer.Photo;
		o.CreateUserPhone = rec.member.phone;
		o.ConsultCount = rec.chats.size();
		o.StatusStr = o.Status.name();
		if (o.Type == Order.EType.在线咨询) o.State = Order.EState.在线咨询;
		else if (o.Type == Order.EType.电话预约) o.State = Order.EState.电话预约;
		return o;
	}
}
