// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Account;

import com.dordevik.model.CWWorkDay;
import com.dordevik.model.Cost;
import com.dordevik.model.Lawyer;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.WorkDay;
import com.dordevik.model.WorkRest;
import com.dordevik.model.WorkTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** A lawyer's work hours and days off, price tiers and commonweal days, and the free slots members book. */
class ScheduleApi {
	/** The hours a lawyer may open, each slot one hour from its start. */
	static final int FIRST_HOUR = 8, LAST_HOUR = 21;
	/** The standing rest rules (WorkRest IDs) and the weekday each means. */
	static final String[] RESTS = {"周六", "周日"};
	static final int[] REST_WEEKDAYS = {Calendar.SATURDAY, Calendar.SUNDAY};

	/** One lawyer's schedule: open hours, rest rules and single days off (yyyy-MM-dd). */
	static class Schedule {
		final Set<Integer> hours = new TreeSet<Integer>(Arrays.asList(9, 10, 11, 14, 15, 16, 17));
		final Set<Integer> rests = new TreeSet<Integer>();
		final Set<String> daysOff = new TreeSet<String>();
	}

	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/Lawyer/GetWorkTime", r -> {
			Schedule sc = schedule(s, r.lawyer().lawyer.ID);
			List<WorkTime> out = new ArrayList<WorkTime>();
			for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
				WorkTime t = slot(h, null);
				t.Type = sc.hours.contains(h) ? WorkDay.EWorkDayType.工作 : WorkDay.EWorkDayType.休息;
				out.add(t);
			}
			return ok(out);
		});
		b.on("/V1/Lawyer/GetWorkRest", r -> {
			Schedule sc = schedule(s, r.lawyer().lawyer.ID);
			List<WorkRest> out = new ArrayList<WorkRest>();
			for (int i = 0; i < RESTS.length; i++) {
				WorkRest w = new WorkRest();
				w.ID = i + 1;
				w.Name = RESTS[i];
				w.Selected = sc.rests.contains(w.ID);
				out.add(w);
			}
			return ok(out);
		});
		// The days off from today on (休息), and the days with bookings (工作), which cannot be taken off.
		b.on("/V1/Lawyer/GetWorkDay", r -> {
			Account a = r.lawyer();
			String today = day(new Date());
			Set<String> booked = new TreeSet<String>();
			for (Store.OrderRec o : s.orders.values())
				if (holds(o, a.lawyer.ID) && day(o.order.OrderDate).compareTo(today) >= 0) booked.add(day(o.order.OrderDate));
			List<WorkDay> out = new ArrayList<WorkDay>();
			for (String d : schedule(s, a.lawyer.ID).daysOff)
				if (d.compareTo(today) >= 0) out.add(workDay(a.lawyer.ID, d, WorkDay.EWorkDayType.休息));
			for (String d : booked) out.add(workDay(a.lawyer.ID, d, WorkDay.EWorkDayType.工作));
			return ok(out);
		});
		// Replaces the schedule: WorkTime (open hours), WorkRest (rest rules), WorkDay (days off), each repeated.
		b.on("/V1/Lawyer/UpdateWorkDay", r -> {
			Account a = r.lawyer();
			Set<Integer> hours = new TreeSet<Integer>(), rests = new TreeSet<Integer>();
			Set<String> daysOff = new TreeSet<String>();
			for (String h : r.all("WorkTime")) hours.add(number(h, FIRST_HOUR, LAST_HOUR));
			for (String w : r.all("WorkRest")) rests.add(number(w, 1, RESTS.length));
			if (hours.isEmpty()) return Backend.fail("请至少选择一个开放时段");
			String today = day(new Date());
			for (String d : r.all("WorkDay")) {
				if (!d.matches("\\d{4}-\\d{2}-\\d{2}") || d.compareTo(today) < 0) return Backend.fail("日期选择错误");
				for (Store.OrderRec o : s.orders.values())
					if (holds(o, a.lawyer.ID) && day(o.order.OrderDate).equals(d)) return Backend.fail(d + " 已有预约，不能设为休息日");
				daysOff.add(d);
			}
			Schedule sc = schedule(s, a.lawyer.ID);
			sc.hours.clear();
			sc.hours.addAll(hours);
			sc.rests.clear();
			sc.rests.addAll(rests);
			sc.daysOff.clear();
			sc.daysOff.addAll(daysOff);
			return ok(new NullResult());
		});

		b.on("/V1/Common/GetCost", r -> {
			int type = r.integer("type");
			List<Cost> out = new ArrayList<Cost>();
			for (Cost c : s.costs) if (c.Type.ordinal() == type) out.add(c);
			return ok(out);
		});
		b.on("/V1/Lawyer/UpdateCost", r -> {
			Lawyer l = r.lawyer().lawyer;
			Cost consult = cost(s, r.integer("consultCostID")), tel = cost(s, r.integer("telCostID"));
			if (consult == null || consult.Type != Cost.EType.在线咨询) return Backend.fail("请选择在线咨询收费");
			if (tel == null || tel.Type != Cost.EType.电话预约) return Backend.fail("请选择电话预约收费");
			l.ConsultCostID = consult.ID;
			l.TelCostID = tel.ID;
			return ok(new NullResult());
		});

		b.on("/V1/Lawyer/GetCWWorkDay", r -> {
			List<CWWorkDay> out = new ArrayList<CWWorkDay>();
			for (CWWorkDay d : s.cwWorkDays) if (d.LawyerID == r.integer("lawyerID")) out.add(d);
			return ok(out);
		});
		b.on("/V1/Lawyer/UpdateCWWorkDay", r -> {
			int id = r.lawyer().lawyer.ID;
			Set<Integer> days = new TreeSet<Integer>();
			for (String d : r.all("day")) days.add(number(d, 1, 31));
			if (days.isEmpty()) return Backend.fail("请至少选择一天作为您的公益日");
			s.cwWorkDays.removeIf(d -> d.LawyerID == id);
			for (int d : days) {
				CWWorkDay w = new CWWorkDay();
				w.ID = s.nextId("cwWorkDay");
				w.LawyerID = id;
				w.Date = d;
				s.cwWorkDays.add(w);
			}
			return ok(new NullResult());
		});

		// What members book: the day's slots (IsIdle when free), today's free slots, the day's price.
		b.on("/V1/Lawyer/GetOrderWorkTime", r -> {
			Date date = r.date("date");
			if (date == null) return Backend.fail("请选择预约日期");
			return ok(workTimes(s, lawyer(s, r.integer("lawyerID")), date));
		});
		b.on("/V1/Lawyer/GetTopOrderWorkTime", r -> {
			List<WorkTime> out = new ArrayList<WorkTime>();
			for (WorkTime t : workTimes(s, lawyer(s, r.integer("lawyerID")), new Date())) if (t.IsIdle) out.add(t);
			return ok(out);
		});
		b.on("/V1/Lawyer/GetPrice", r -> {
			Date date = r.date("date");
			if (date == null) return Backend.fail("请选择预约日期");
			return ok(price(s, lawyer(s, r.integer("lawyerID")).lawyer, date, Order.EType.values()[number(r.str("type"), 0, 1)]));
		});
	}

	static Schedule schedule(Store s, int lawyerId) {
		Schedule sc = s.schedules.get(lawyerId);
		if (sc == null) s.schedules.put(lawyerId, sc = new Schedule());
		return sc;
	}

	/** An approved lawyer by lawyer ID. */
	static Account lawyer(Store s, int lawyerId) {
		for (Account a : s.accounts)
			if (a.lawyer != null && a.lawyer.ID == lawyerId && a.lawyer.Status == Lawyer.ELawyerStatus.已通过) return a;
		throw new Fail("该律师不存在");
	}

	/** The lawyer's slots on the day: none on a day off; a slot is idle when not booked and not begun. */
	static List<WorkTime> workTimes(Store s, Account a, Date date) {
		List<WorkTime> out = new ArrayList<WorkTime>();
		Schedule sc = schedule(s, a.lawyer.ID);
		String d = day(date), today = day(new Date());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		for (int i = 0; i < RESTS.length; i++)
			if (sc.rests.contains(i + 1) && c.get(Calendar.DAY_OF_WEEK) == REST_WEEKDAYS[i]) return out;
		if (sc.daysOff.contains(d) || d.compareTo(today) < 0) return out;
		int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int h : sc.hours) {
			WorkTime t = slot(h, parse(d));
			t.Type = WorkDay.EWorkDayType.工作;
			t.IsIdle = !(d.equals(today) && h <= hourNow) && !booked(s, a.lawyer.ID, d, h);
			out.add(t);
		}
		return out;
	}

	/** Whether the hour starting at start is one of the lawyer's idle slots on the day (for booking). */
	static boolean isFree(Store s, Account lawyer, Date date, int start) {
		for (WorkTime t : workTimes(s, lawyer, date)) if (t.StartTime == start) return t.IsIdle;
		return false;
	}

	static boolean booked(Store s, int lawyerId, String day, int hour) {
		for (Store.OrderRec o : s.orders.values())
			if (holds(o, lawyerId) && day(o.order.OrderDate).equals(day) && o.order.StartTime <= hour && hour < Math.max(o.order.EndTime, o.order.StartTime + 1))
				return true;
		return false;
	}

	/** An order that takes up one of the lawyer's slots. */
	static boolean holds(Store.OrderRec o, int lawyerId) {
		Order x = o.order;
		return x != null && x.LawyerID == lawyerId && x.OrderDate != null && (x.Type == Order.EType.在线咨询 || x.Type == Order.EType.电话预约)
				&& x.Status != Order.EOrderStatus.交易关闭 && x.Status != Order.EOrderStatus.付款超时 && x.Status != Order.EOrderStatus.律师接受超时;
	}

	/** The day's price of a consultation or phone appointment: the commonweal price on the lawyer's commonweal days. */
	static Cost price(Store s, Lawyer l, Date date, Order.EType type) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		for (CWWorkDay d : s.cwWorkDays)
			if (d.LawyerID == l.ID && d.Date == c.get(Calendar.DAY_OF_MONTH)) return tier(s, 0, Cost.EType.公益日, "公益日");
		return type == Order.EType.在线咨询 ? tier(s, l.ConsultCostID, Cost.EType.在线咨询, type.name()) : tier(s, l.TelCostID, Cost.EType.电话预约, type.name());
	}

	/** Fills the lawyer's prices: the chosen tiers and today's. */
	static void prices(Store s, Lawyer l) {
		Date now = new Date();
		l.ConsultCostPrice = tier(s, l.ConsultCostID, Cost.EType.在线咨询, "").Price;
		l.TelCostPrice = tier(s, l.TelCostID, Cost.EType.电话预约, "").Price;
		l.CWPrice = tier(s, 0, Cost.EType.公益日, "").Price;
		l.RealConsultCostPrice = price(s, l, now, Order.EType.在线咨询).Price;
		l.RealTelCostPrice = price(s, l, now, Order.EType.电话预约).Price;
	}

	/** The cost with the ID if it is of the type, else the type's cheapest (a lawyer who chose none), named name. */
	static Cost tier(Store s, int id, Cost.EType type, String name) {
		Cost pick = null;
		for (Cost c : s.costs)
			if (c.Type == type && (c.ID == id || pick == null || (pick.ID != id && c.Price < pick.Price))) pick = c;
		Cost out = Backend.GSON.fromJson(Backend.GSON.toJson(pick), Cost.class);
		out.Name = name;
		return out;
	}

	static Cost cost(Store s, int id) {
		for (Cost c : s.costs) if (c.ID == id) return c;
		return null;
	}

	static WorkTime slot(int hour, Date date) {
		WorkTime t = new WorkTime();
		t.ID = hour;
		t.StartTime = hour;
		t.EndTime = hour + 1;
		t.Date = date;
		return t;
	}

	static WorkDay workDay(int lawyerId, String day, WorkDay.EWorkDayType type) {
		WorkDay w = new WorkDay();
		w.LawyerID = lawyerId;
		w.StartDate = parse(day);
		w.Type = type;
		return w;
	}

	static int number(String v, int min, int max) {
		try {
			int n = Integer.parseInt(v.trim());
			if (n >= min && n <= max) return n;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Fail("参数错误: " + v);
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	static Date parse(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day);
		} catch (java.text.ParseException e) {
			throw new Fail("参数错误: " + day);
		}
	}
}
