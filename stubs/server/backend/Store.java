// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import com.dordevik.model.AccountList;
import com.dordevik.model.Area;
import com.dordevik.model.CWWorkDay;
import com.dordevik.model.Chat;
import com.dordevik.model.Cost;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.DemandCost;
import com.dordevik.model.DemandTime;
import com.dordevik.model.ImageAd;
import com.dordevik.model.Issue;
import com.dordevik.model.Knowledge;
import com.dordevik.model.LawAd;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Member;
import com.dordevik.model.Message;
import com.dordevik.model.News;
import com.dordevik.model.Order;
import com.dordevik.model.OrderStatus;
import com.dordevik.model.PList;
import com.dordevik.model.PrizeQuiz;
import com.dordevik.model.Rate;
import com.dordevik.model.Score;
import com.dordevik.model.UnityUser;
import com.dordevik.model.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/** The stand-in's in-memory data: what seed.json holds, then only what the app sends. */
public class Store {
	public static final int PAGE_SIZE = 20;
	/** A user counts as online this long after the last heartbeat. */
	static final long ONLINE_MS = 60000;

	// seed
	public List<Area> areas;
	public List<LawSpec> lawSpecs;
	public List<Cost> costs;
	public List<DemandCost> demandCosts;
	public List<DemandTime> demandTimes;
	public Rate rate;
	public Version version;
	public List<ImageAd> imageAds;
	public List<PrizeQuiz> prizeQuizzes;
	public List<SNSTopic> snsTopics;

	public final List<Account> accounts = new ArrayList<Account>();
	public final Map<String, Account> tokens = new HashMap<String, Account>();
	/** Phone number -> the last SMS code sent to it and not yet used. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Uploaded files by path ("/Uploads/..."). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final List<String[]> feedbacks = new ArrayList<String[]>();
	/** Unity user ID -> IDs of the lawyers the user follows. */
	public final Map<String, Set<Integer>> attentions = new HashMap<String, Set<Integer>>();
	public final List<LawAd> lawAds = new ArrayList<LawAd>();
	public final List<CWWorkDay> cwWorkDays = new ArrayList<CWWorkDay>();
	/** Lawyer ID -> work hours and days off (ScheduleApi). */
	public final Map<Integer, ScheduleApi.Schedule> schedules = new HashMap<Integer, ScheduleApi.Schedule>();
	public final List<Issue> issues = new ArrayList<Issue>();
	/** Unity user ID -> IDs of the issues the user marked. */
	public final Map<String, Set<Integer>> issueFavorites = new HashMap<String, Set<Integer>>();
	/** Knowledge articles, as KnowledgeApi.Item (with the author). */
	public final List<Knowledge> knowledges = new ArrayList<Knowledge>();
	public final List<Demand> demands = new ArrayList<Demand>();
	public final List<DemandBid> demandBids = new ArrayList<DemandBid>();
	public final Map<String, OrderRec> orders = new HashMap<String, OrderRec>();
	private final Map<String, Integer> sequences = new HashMap<String, Integer>();
	private final Random random = new Random();

	/** A user account: a member or a lawyer. */
	public static class Account {
		public String id;
		public UnityUser.EUnityType type;
		public int realId;
		public String phone;
		public String password;
		public String token;
		public String deviceId;
		public Date regTime;
		public Member member;
		public Lawyer lawyer;
		/** An approved lawyer's profile change waiting for review. */
		public Lawyer pendingLawyer;
		public double price;
		public double score;
		public long lastLive;
		/** Messages not yet confirmed, and those handed out by the last /V1/Message/List. */
		public final List<Message> pending = new ArrayList<Message>();
		public final List<Message> listed = new ArrayList<Message>();
		/** The balance's ledger and the points' list, oldest first (see book, addScore). */
		public final List<AccountList> ledger = new ArrayList<AccountList>();
		public final List<Score> scores = new ArrayList<Score>();

		public String name() {
			return lawyer != null ? lawyer.Name : member.Name;
		}

		public UnityUser unityUser() {
			UnityUser u = new UnityUser();
			u.ID = id;
			u.Name = name();
			u.PhoneNum = phone;
			u.LoginID = phone;
			u.UnityType = type;
			u.RegTime = regTime;
			u.TokenID = token;
			u.RealID = realId;
			u.IsValidate = lawyer != null ? lawyer.Status == Lawyer.ELawyerStatus.已通过 : !member.Name.isEmpty();
			u.Lawyer = lawyer;
			u.Member = member;
			return u;
		}
	}

	/**
	 * An order: paid is set by the payment provider's notice (/Pay/Notify). order is what the app
	 * sees (a booking's LawyerID, OrderDate, StartTime/EndTime, Status); member pays, lawyer serves.
	 */
	public static class OrderRec {
		public String id;
		public boolean paid;
		public Order order;
		public Account member, lawyer;
		public final List<Chat> chats = new ArrayList<Chat>();
		public final List<OrderStatus> history = new ArrayList<OrderStatus>();
	}

	static class Seed {
		List<Area> areas;
		List<LawSpec> lawSpecs;
		List<Cost> costs;
		List<DemandCost> demandCosts;
		List<DemandTime> demandTimes;
		Rate rate;
		Version version;
		List<ImageAd> imageAds;
		List<PrizeQuiz> prizeQuizzes;
		List<SNSTopic> snsTopics;
	}

	/** A lawyer-circle item (/Site/SNSTopic): the app reads it as News, a meeting as Meeting. */
	public static class SNSTopic {
		public int ID, LawyerID, MarkCount, JoinCount;
		public News.EType Type;
		public Date Time, JoinDate;
		public String Title, Content;
	}

	/** Reads backend/seed.json from the class path, or else from stubs/server/backend/. */
	static Store load() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
		if (in == null) in = new FileInputStream(new File("stubs/server/backend/seed.json"));
		Seed seed;
		try {
			seed = Backend.GSON.fromJson(new InputStreamReader(in, "UTF-8"), Seed.class);
		} finally {
			in.close();
		}
		Store s = new Store();
		s.areas = seed.areas;
		s.lawSpecs = seed.lawSpecs;
		s.costs = seed.costs;
		s.demandCosts = seed.demandCosts;
		s.demandTimes = seed.demandTimes;
		s.rate = seed.rate;
		s.version = seed.version;
		s.imageAds = seed.imageAds;
		s.prizeQuizzes = seed.prizeQuizzes;
		s.snsTopics = seed.snsTopics;
		for (Area a : s.areas) {
			Area p = s.area(a.ParentID);
			a.Path = p == null ? "/" + a.ID : "/" + p.ID + "/" + a.ID;
			a.ParentName = p == null ? "" : p.Name;
			a.ParentQuanpin = p == null ? "" : p.Quanpin;
			a.ParentJianpin = p == null ? "" : p.Jianpin;
		}
		return s;
	}

	public int nextId(String kind) {
		Integer n = sequences.get(kind);
		n = n == null ? 1 : n + 1;
		sequences.put(kind, n);
		return n;
	}

	public Area area(int id) {
		for (Area a : areas) if (a.ID == id) return a;
		return null;
	}

	public LawSpec lawSpec(int id) {
		for (LawSpec l : lawSpecs) if (l.ID == id) return l;
		return null;
	}

	public Account byPhone(String phone) {
		for (Account a : accounts) if (a.phone.equals(phone)) return a;
		return null;
	}

	/** A fresh token for the account; any earlier one stops working. */
	public String login(Account a) {
		if (a.token != null) tokens.remove(a.token);
		a.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(a.token, a);
		return a.token;
	}

	/** Sends (here: records) a new six-digit SMS code for the phone and returns it. */
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	/** Checks that a code was sent to the phone; the caller then uses it with codes.remove. */
	public void needCode(String phone) {
		if (!codes.containsKey(phone)) throw new Backend.Fail("请先获取短信验证码");
	}

	/**
	 * The app sends CryptographyHelper.encrypt(password) at sign-up and log-in, but the plain
	 * password to ValidPassword/ValidIDCard; the latter is encrypted with the app's own helper when
	 * it is on the class path.
	 */
	public static boolean passwordMatches(Account a, String sent) {
		if (a.password.equals(sent)) return true;
		try {
			Object enc = Class.forName("com.dordevik.helper.CryptographyHelper").getMethod("encrypt", String.class).invoke(null, sent);
			return a.password.equals(enc);
		} catch (Throwable e) {
			return false;
		}
	}

	/** Stores base64 file data sent by the app and returns its resource path ("~/Uploads/..."). */
	public String saveFile(String folder, String base64, String ext) {
		byte[] data;
		try {
			data = Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Backend.Fail("文件数据错误");
		}
		if (data.length == 0) throw new Backend.Fail("文件数据错误");
		String path = "/Uploads/" + folder + "/" + nextId("file") + "." + ext;
		files.put(path, data);
		return "~" + path;
	}

	/** Queues a push message for the account; the caller fills the tags it needs. */
	public Message push(Account to, Message.EType type, String title, String content) {
		Message m = new Message();
		m.ID = nextId("message");
		m.SendTime = new Date();
		m.SendUserID = "";
		m.ReceiveUserID = to.id;
		m.TypeID = type;
		m.Title = title;
		m.Content = content;
		to.pending.add(m);
		return m;
	}

	/**
	 * Moves the account's balance by amount (律豆; negative pays) and records it in its ledger;
	 * a payment beyond the balance is refused.
	 */
	public AccountList book(Account a, AccountList.EAccountMode mode, double amount, String orderId, Order.EType orderType, String payee, String comment) {
		if (a.price + amount < -0.005) throw new Backend.Fail("您的账户余额不足，请先充值");
		a.price += amount;
		AccountList l = new AccountList();
		l.ID = nextId("ledger");
		l.UnityUserID = a.id;
		l.UserType = a.lawyer != null ? AccountList.ELawAccountType.律师 : AccountList.ELawAccountType.客户;
		l.Type = mode;
		l.OrderID = orderId;
		l.OrderType = orderType;
		l.PayeeName = payee;
		l.Price = l.LvDou = amount;
		l.Comment = comment;
		l.Time = new Date();
		a.ledger.add(l);
		return l;
	}

	/** Adds points to the account (negative spends them; refused beyond its points). */
	public void addScore(Account a, Score.EScoreType type, int points) {
		if (a.score + points < 0) throw new Backend.Fail("您的积分不足");
		a.score += points;
		Score sc = new Score();
		sc.ID = nextId("score");
		sc.Type = type;
		sc.Score = points;
		sc.Time = new Date();
		a.scores.add(sc);
	}

	public Set<Integer> attentionsOf(String userId) {
		Set<Integer> s = attentions.get(userId);
		if (s == null) attentions.put(userId, s = new HashSet<Integer>());
		return s;
	}

	public OrderRec order(String id) {
		OrderRec o = orders.get(id);
		if (o == null) {
			o = new OrderRec();
			o.id = id;
			orders.put(id, o);
		}
		return o;
	}

	/** Whether the lawyer has a bought ad of the type (any type when null) running today. */
	public boolean hasAd(int lawyerId, LawAd.EType type) {
		long now = System.currentTimeMillis();
		for (LawAd ad : lawAds)
			if (ad.LawyerID == lawyerId && (type == null || ad.Type == type) && ad.StartDate.getTime() <= now
					&& now < ad.StartDate.getTime() + Math.max(ad.Count, 1) * 86400000L) return true;
		return false;
	}

	public boolean isCWToday(int lawyerId) {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (CWWorkDay d : cwWorkDays) if (d.LawyerID == lawyerId && d.Date == today) return true;
		return false;
	}

	public static boolean isPhone(String s) {
		return Pattern.matches("^(13|15|17|18)\\d{9}$", s);
	}

	public static boolean isEmail(String s) {
		return Pattern.matches("^[\\w.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+$", s);
	}

	public static boolean contains(String text, String keyword) {
		return keyword.isEmpty() || (text != null && text.contains(keyword));
	}

	/** Page pageIndex (from 1) of the rows, PAGE_SIZE a page. */
	public static <T> PList<T> page(List<T> rows, int pageIndex) {
		PList<T> p = new PList<T>();
		p.curPage = Math.max(pageIndex, 1);
		p.totalRecords = rows.size();
		p.totalPage = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int from = Math.min((p.curPage - 1) * PAGE_SIZE, rows.size());
		p.data = new ArrayList<T>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
		return p;
	}
}
