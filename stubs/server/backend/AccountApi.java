// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.OrderRec;

import com.dordevik.model.AccountList;
import com.dordevik.model.MemberAccount;
import com.dordevik.model.Order;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Balances (律豆): the account, its ledger by month, the rate, withdrawals. */
class AccountApi {
	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/Account/GetUser", r -> {
			Account a = r.user();
			MemberAccount m = new MemberAccount();
			if (a.lawyer != null) m.LawyerID = a.realId;
			else m.MemberID = a.realId;
			m.Price = a.price;
			m.Score = a.score;
			m.AlipayAccount = a.lawyer != null ? a.lawyer.AlipayAccount : a.member.AlipayAccount;
			return ok(m);
		});
		b.on("/V1/Account/MemberList", r -> ok(Store.page(month(r, r.member().ledger), r.integer("pageIndex"))));
		b.on("/V1/Account/LawyerList", r -> ok(Store.page(month(r, r.lawyer().ledger), r.integer("pageIndex"))));
		b.on("/V1/Alipay/GetRate", r -> ok(s.rate));
		b.on("/V1/Order/CreateWithdrawCash", r -> {
			Account a = r.user();
			int price = r.integer("price");
			String alipay = a.lawyer != null ? a.lawyer.AlipayAccount : a.member.AlipayAccount;
			if (alipay == null || alipay.isEmpty()) return Backend.fail("请先设置支付宝账户");
			if (price <= 0 || price % 100 != 0) return Backend.fail("提现金额必须为 100 的倍数");
			if (price > a.price) return Backend.fail("提现金额不能超过账户余额");
			OrderRec o = new OrderRec();
			o.order = new Order();
			o.id = o.order.ID = String.format("%tY%<tm%<td%05d", new Date(), s.nextId("order"));
			o.order.Type = a.lawyer != null ? Order.EType.律师提现 : Order.EType.客户提现;
			o.order.Price = price;
			o.order.BuyTime = new Date();
			o.member = a;
			s.book(a, AccountList.EAccountMode.账户提现, -price, o.id, o.order.Type, alipay, "提现到支付宝");
			OrderApi.setStatus(s, o, Order.EOrderStatus.客服审核中, a);
			s.orders.put(o.id, o);
			return ok(OrderApi.view(o));
		});
	}

	/** The ledger rows of month ("yyyy-M"), newest first. */
	static List<AccountList> month(Req r, List<AccountList> rows) {
		List<AccountList> out = new ArrayList<AccountList>();
		for (AccountList row : rows) if (inMonth(r, row.Time)) out.add(0, row);
		return out;
	}

	static boolean inMonth(Req r, Date t) {
		String[] ym = r.str("month").split("-");
		if (ym.length != 2 || !ym[0].matches("\\d{4}") || !ym[1].matches("\\d{1,2}")) throw new Backend.Fail("参数错误: month");
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		return c.get(Calendar.YEAR) == Integer.parseInt(ym[0]) && c.get(Calendar.MONTH) + 1 == Integer.parseInt(ym[1]);
	}
}
