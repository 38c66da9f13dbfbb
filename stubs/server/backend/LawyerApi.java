// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.GSON;
import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Account;

import com.dordevik.model.Area;
import com.dordevik.model.LawAd;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Lawyer.ELawyerStatus;
import com.dordevik.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Lawyer sign-up and profile, and the lawyer lists. */
class LawyerApi {
	static final String AUDITING = "您的个人资料客服正在审核中，请等待客服审核通过后再进行修改";

	static void register(Backend b) {
		final Store s = b.store;
		// Sign-up with the full profile, which goes to review.
		b.on("/V1/Lawyer/Register", r -> {
			String phone = r.str("phoneNum"), password = r.str("password"), invite = r.str("InviteCode");
			UserApi.checkNew(s, phone, password, invite);
			applyProfile(s, UserApi.blank(new Lawyer()), r, true);
			Account a = UserApi.create(s, phone, password, true, invite);
			applyProfile(s, a.lawyer, r, true);
			a.lawyer.Status = ELawyerStatus.审核中;
			return ok(a.unityUser());
		});
		b.on("/V1/Lawyer/SubmitProfile", r -> {
			Lawyer l = r.lawyer().lawyer;
			if (l.Status == ELawyerStatus.审核中) return Backend.fail(AUDITING);
			if (l.Status == ELawyerStatus.已通过) return Backend.fail("您已通过律师认证，请修改个人资料");
			applyProfile(s, l, r, true);
			l.Status = ELawyerStatus.审核中;
			return ok(true);
		});
		// An approved lawyer's profile: a change of law office or area waits for review (true) as
		// a pending copy; other changes are saved at once (false).
		b.on("/V1/Lawyer/UpdateProfile", r -> {
			Account a = r.lawyer();
			if (a.lawyer.Status != ELawyerStatus.已通过) return Backend.fail("您的律师认证尚未通过，请先提交认证资料");
			if (a.lawyer.IsAuditing) return Backend.fail(AUDITING);
			Lawyer changed = GSON.fromJson(GSON.toJson(a.lawyer), Lawyer.class);
			boolean review = applyProfile(s, changed, r, false);
			if (review) {
				a.pendingLawyer = changed;
				a.lawyer.IsAuditing = changed.IsAuditing = true;
			} else {
				a.lawyer = changed;
			}
			return ok(review);
		});
		b.on("/V1/Lawyer/UpdatePhoto", r -> ok(upload(s, r, "LawyerPhoto")));
		b.on("/V1/Lawyer/UpdatePracticeImg", r -> ok(upload(s, r, "PracticeImg")));
		b.on("/V1/Lawyer/ValidIDCard", r -> {
			Account a = r.lawyer();
			if (!r.str("idCard").equals(a.lawyer.IDCard)) return Backend.fail("身份证号输入错误");
			if (!Store.passwordMatches(a, r.str("password"))) return Backend.fail("登录密码错误");
			return ok(null);
		});
		b.on("/V1/Lawyer/GetLastDetail", r -> {
			Account a = r.lawyer();
			return ok(a.pendingLawyer != null ? a.pendingLawyer : view(s, a, true));
		});
		b.on("/V1/Lawyer/GetAttention", r -> ok(attentionCount(s, r.integer("lawyerID"))));
		b.on("/V1/Lawyer/Detail", r -> ok(view(s, ScheduleApi.lawyer(s, r.arg.isEmpty() ? r.integer("id") : Integer.parseInt(r.arg)), false)));
		b.on("/V1/Lawyer/GetHasAttention", r -> {
			String user = r.str("unityUserID");
			return ok(s.attentionsOf(user.isEmpty() ? r.user().id : user).contains(r.integer("lawyerID")));
		});
		// A member follows the lawyer, or unfollows one already followed.
		b.on("/V1/Lawyer/Attention", r -> {
			Account me = r.member();
			int id = ScheduleApi.lawyer(s, r.integer("lawyerID")).lawyer.ID;
			Set<Integer> followed = s.attentionsOf(me.id);
			com.dordevik.model.FavoriteResult f = new com.dordevik.model.FavoriteResult();
			f.Result = followed.add(id) || !followed.remove(id);
			f.Count = attentionCount(s, id);
			return ok(f);
		});

		b.on("/V1/Lawyer/List", r -> list(s, r, false));
		b.on("/V1/Lawyer/ListByDistance", r -> list(s, r, true));
		b.on("/Lawyer/List", r -> list(s, r, false));
		b.on("/V2/Ad/HomeTopLawyer", r -> {
			List<Lawyer> out = new ArrayList<Lawyer>();
			for (Account a : s.accounts)
				if (a.lawyer != null && a.lawyer.Status == ELawyerStatus.已通过 && s.hasAd(a.lawyer.ID, LawAd.EType.首页推荐))
					out.add(view(s, a, false));
			return ok(out);
		});
	}

	/**
	 * type is LawyerListViewFragment.EType's ordinal: 0 热度, 1 距离, 2 成交量, 3 关注数, 4 搜索 (keyword),
	 * 5 我的关注, 6 法务专长 (lawSpecID), 7 自荐律师 (a running ad). areaID (a city or a province, 0 all)
	 * applies except to 5; isCW keeps lawyers with a commonweal day today.
	 */
	static Backend.Result list(Store s, Req r, boolean byDistance) {
		final int type = r.integer("type"), spec = r.integer("lawSpecID"), areaId = r.integer("areaID");
		final String keyword = r.str("keyword");
		final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		Set<Integer> followed = type == 5 ? s.attentionsOf(r.user().id) : null;
		List<Lawyer> out = new ArrayList<Lawyer>();
		for (Account a : s.accounts) {
			Lawyer l = a.lawyer;
			if (l == null || l.Status != ELawyerStatus.已通过) continue;
			Area area = s.area(l.AreaID);
			if (type != 5 && areaId != 0 && l.AreaID != areaId && area.ParentID != areaId) continue;
			if (r.bool("isCW") && !s.isCWToday(l.ID)) continue;
			if (type == 4 && !(Store.contains(l.Name, keyword) || Store.contains(l.LawOffice, keyword)
					|| Store.contains(l.LawSpecName, keyword) || Store.contains(l.AreaName, keyword))) continue;
			if (type == 5 && !followed.contains(l.ID)) continue;
			if (type == 6 && !(',' + l.LawSpecID + ',').contains(',' + String.valueOf(spec) + ',')) continue;
			if (type == 7 && !s.hasAd(l.ID, null)) continue;
			out.add(view(s, a, false));
		}
		Collections.sort(out, new Comparator<Lawyer>() {
			public int compare(Lawyer x, Lawyer y) {
				if (byDistance) return Double.compare(distance(x, lat, lng), distance(y, lat, lng));
				if (type == 2) return y.OrderCount - x.OrderCount;
				if (type == 3) return y.AttentionCount - x.AttentionCount;
				return y.HeatIndex - x.HeatIndex;
			}
		});
		return ok(Store.page(out, r.integer("pageIndex")));
	}

	static double distance(Lawyer l, double lat, double lng) {
		return Math.hypot(l.Latitude - lat, (l.Longitude - lng) * Math.cos(Math.toRadians(lat)));
	}

	static int attentionCount(Store s, int lawyerId) {
		int n = 0;
		for (Set<Integer> followed : s.attentions.values()) if (followed.contains(lawyerId)) n++;
		return n;
	}

	/** The lawyer with the derived fields; others see a copy without private data. */
	static Lawyer view(Store s, Account a, boolean own) {
		Lawyer l = a.lawyer;
		l.Online = System.currentTimeMillis() - a.lastLive < Store.ONLINE_MS;
		l.IsAd = s.hasAd(l.ID, null);
		l.AttentionCount = attentionCount(s, l.ID);
		ScheduleApi.prices(s, l);
		if (own) return l;
		Lawyer c = GSON.fromJson(GSON.toJson(l), Lawyer.class);
		c.IDCard = c.Tel = c.AlipayAccount = c.RegInviteCode = "";
		return c;
	}

	/**
	 * Checks the profile form as LawyerProfileActivity does and copies it into l; name, ID card,
	 * practice number and licence photo only when identity (an approved lawyer cannot change them).
	 * Returns whether the law office or the area changed.
	 */
	static boolean applyProfile(Store s, Lawyer l, Req r, boolean identity) {
		String photo = r.str("Photo"), office = r.str("LawOffice"), specs = r.str("lawSpecID"), intro = r.str("introduction");
		String practiceNum = r.str("PracticeNum");
		if (photo.isEmpty()) throw new Fail("请上传您的照片");
		if (identity) {
			UserApi.checkName(r.str("Name"));
			if (r.str("IDCard").isEmpty()) throw new Fail("请输入您的身份证号码");
			if (practiceNum.length() != 17) throw new Fail("执业资格证号码必须为 17 位");
			if (r.str("PracticeImg").isEmpty()) throw new Fail("请上传您的律师证照片");
			for (Account o : s.accounts)
				if (o.lawyer != null && o.lawyer != l && o.lawyer.PracticeNum.equals(practiceNum)) throw new Fail("该执业证号已被注册");
		}
		if (office.isEmpty()) throw new Fail("请输入您所在的律师事务所名字");
		StringBuilder names = new StringBuilder();
		for (String id : specs.split(",")) {
			if (id.trim().isEmpty()) continue;
			LawSpec spec = id.trim().matches("\\d+") ? s.lawSpec(Integer.parseInt(id.trim())) : null;
			if (spec == null || spec.Type != LawSpec.ELawSpecType.法务专长) throw new Fail("法务特长选择错误");
			names.append(names.length() > 0 ? "," : "").append(spec.Name);
		}
		if (names.length() == 0) throw new Fail("请选择您的法务特长");
		if (names.toString().split(",").length > 4) throw new Fail("最多只能选择 4 个法务专长");
		Area area = s.area(r.integer("AreaID"));
		if (area == null || !area.getIsCity()) throw new Fail("请选择您的执业地区");
		if (intro.isEmpty()) throw new Fail("请填写您的个人简介");
		boolean changed = !office.equals(l.LawOffice) || area.ID != l.AreaID;
		if (identity) {
			l.Name = r.str("Name");
			l.IDCard = r.str("IDCard");
			l.PracticeNum = practiceNum;
			l.PracticeImg = r.str("PracticeImg");
		}
		l.Photo = photo;
		l.LawOffice = office;
		l.LawSpecID = specs;
		l.LawSpecName = names.toString();
		l.AreaID = area.ID;
		l.AreaName = area.Name;
		l.Introduction = intro;
		return changed;
	}

	/** A lawyer's photo upload: by the logged-in lawyer, or during sign-up for a number that got a code. */
	static String upload(Store s, Req r, String folder) {
		if (r.userOrNull() != null) {
			Lawyer l = r.lawyer().lawyer;
			if (folder.equals("PracticeImg") && l.Status == ELawyerStatus.已通过) throw new Fail("已认证律师不能修改律师证照片");
		} else {
			String phone = r.str("phoneNum");
			if (s.byPhone(phone) != null) throw new Fail("请先登录");
			s.needCode(phone);
		}
		return s.saveFile(folder, r.str("image"), "jpg");
	}

	/** The staff's decision on a profile under review (sign-up or change), told to the lawyer. */
	static void review(Store s, Account a, boolean pass) {
		if (a == null || a.lawyer == null) throw new IllegalArgumentException("no such lawyer");
		Lawyer l = a.lawyer;
		if (l.Status == ELawyerStatus.审核中) {
			l.Status = pass ? ELawyerStatus.已通过 : ELawyerStatus.未通过;
			s.push(a, pass ? Message.EType.律师_注册通过101000 : Message.EType.律师_注册未通过101003,
					pass ? "律师认证已通过" : "律师认证未通过", pass ? "您的律师认证资料已审核通过" : "您的律师认证资料未通过审核，请修改后重新提交");
		} else if (a.pendingLawyer != null) {
			if (pass) a.lawyer = a.pendingLawyer;
			a.lawyer.IsAuditing = false;
			a.pendingLawyer = null;
			s.push(a, pass ? Message.EType.律师_资料修改通过101001 : Message.EType.律师_资料修改未通过101005,
					pass ? "资料修改已通过" : "资料修改未通过", pass ? "您修改的个人资料已审核通过" : "您修改的个人资料未通过审核");
		} else {
			throw new IllegalStateException("nothing to review");
		}
	}
}
