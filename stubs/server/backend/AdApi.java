// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Req;
import backend.Store.Account;
import backend.Store.OrderRec;

import com.dordevik.model.AccountList;
import com.dordevik.model.AdDay;
import com.dordevik.model.Cost;
import com.dordevik.model.LawAd;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Lawyers buying recommendation days (首页推荐 / 普通推荐), each day with a limited number of places. */
class AdApi {
	static final int DAYS = 30;

	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/Ad/GetCost", r -> ok(cost(s, type(r))));
		// Today and the next days, each with its places sold, whether the caller bought it and whether it can still be sold.
		b.on("/V1/Ad/GetAdBuyDay", r -> {
			Account me = r.lawyer();
			LawAd.EType type = type(r);
			List<AdDay> out = new ArrayList<AdDay>();
			Calendar c = today();
			for (int i = 0; i < DAYS; i++, c.add(Calendar.DATE, 1)) {
				AdDay d = new AdDay();
				d.Date = c.getTime();
				for (LawAd ad : s.lawAds)
					if (ad.Type == type && ad.StartDate.equals(d.Date)) {
						d.SellCount++;
						if (ad.LawyerID == me.realId) d.HasBuy = true;
					}
				d.CanSell = !d.HasBuy && d.SellCount < places(type);
				out.add(d);
			}
			return ok(out);
		});
		b.on("/V1/Ad/Buy", r -> {
			Account me = r.lawyer();
			if (me.lawyer.Status != Lawyer.ELawyerStatus.已通过) return Backend.fail("只有认证律师才能购买自荐");
			LawAd.EType type = type(r);
			Cost cost = cost(s, type);
			List<Date> days = new ArrayList<Date>();
			for (String v : r.all("date")) days.add(day(v));
			if (days.isEmpty()) return Backend.fail("请选择要推荐的日期");
			if (Math.abs(r.dbl("price") - cost.Price * days.size()) > 0.005) return Backend.fail("价格已变动，请重新选择");
			Calendar end = today();
			end.add(Calendar.DATE, DAYS);
			for (Date d : days) {
				int sold = 0;
				for (LawAd ad : s.lawAds)
					if (ad.Type == type && ad.StartDate.equals(d)) {
						if (ad.LawyerID == me.realId) return Backend.fail(String.format("%tF 您已购买", d));
						sold++;
					}
				if (d.before(today().getTime()) || !d.before(end.getTime()) || sold >= places(type) || days.indexOf(d) != days.lastIndexOf(d))
					return Backend.fail(String.format("%tF 不可购买", d));
			}
			Order o = new Order();
			o.ID = String.format("%tY%<tm%<td%05d", new Date(), s.nextId("order"));
			o.Type = type == LawAd.EType.首页推荐 ? Order.EType.购买首页推荐 : Order.EType.购买普通推荐;
			o.Price = cost.Price * days.size();
			o.BuyTime = new Date();
			s.book(me, AccountList.EAccountMode.购买推荐, -o.Price, o.ID, o.Type, "平台", days.size() + " 天");
			for (Date d : days) {
				LawAd ad = new LawAd();
				ad.LawyerID = me.realId;
				ad.LawyerName = me.lawyer.Name;
				ad.LawyerPhoto = me.lawyer.Photo;
				ad.Type = type;
				ad.Price = cost.Price;
				ad.StartDate = d;
				ad.Count = 1;
				s.lawAds.add(ad);
			}
			OrderRec rec = new OrderRec();
			rec.id = o.ID;
			rec.order = o;
			rec.member = me;
			rec.paid = true;
			OrderApi.setStatus(s, rec, Order.EOrderStatus.交易完成, me);
			s.orders.put(o.ID, rec);
			return ok(OrderApi.view(rec));
		});
	}

	static LawAd.EType type(Req r) {
		int t = r.integer("type");
		if (t < 0 || t >= LawAd.EType.values().length) throw new Backend.Fail("参数错误: type");
		return LawAd.EType.values()[t];
	}

	static int places(LawAd.EType type) {
		return type == LawAd.EType.首页推荐 ? 5 : 20;
	}

	static Cost cost(Store s, LawAd.EType type) {
		Cost.EType want = type == LawAd.EType.首页推荐 ? Cost.EType.首页推荐 : Cost.EType.普通推荐;
		for (Cost c : s.costs) if (c.Type == want) return c;
		throw new Backend.Fail("暂无价格");
	}

	static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static Date day(String v) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(v);
		} catch (ParseException e) {
			throw new Backend.Fail("参数错误: date");
		}
	}
}
