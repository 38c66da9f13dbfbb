// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.ok;

import backend.Backend.Fail;
import backend.Store.Account;

import com.dordevik.model.Lawyer;
import com.dordevik.model.Member;
import com.dordevik.model.NullResult;
import com.dordevik.model.UnityUser;

import java.lang.reflect.Field;
import java.util.Date;

/** Sign-up, log-in, SMS codes and the account's own settings. */
class UserApi {
	static void register(Backend b) {
		final Store s = b.store;
		b.on("/V1/User/SendValidCode", r -> ok(s.sendCode(phone(r.str("phoneNum")))));
		// exists=false: for sign-up, the number must be free; exists=true: it must be registered.
		b.on("/V1/User/CheckPhoneNum", r -> {
			String phone = phone(r.str("phoneNum"));
			boolean registered = s.byPhone(phone) != null;
			if (r.bool("exists") && !registered) return Backend.fail("该手机号尚未注册");
			if (!r.bool("exists") && registered) return Backend.fail("该手机号已被注册");
			return ok(s.sendCode(phone));
		});
		b.on("/V1/User/Register", r -> {
			int type = r.integer("type");
			if (type != UnityUser.EUnityType.客户.getValue() && type != UnityUser.EUnityType.律师.getValue())
				return Backend.fail("用户类型错误");
			checkNew(s, r.str("phoneNum"), r.str("password"), r.str("inviteCode"));
			Account a = create(s, r.str("phoneNum"), r.str("password"), type == UnityUser.EUnityType.律师.getValue(), r.str("inviteCode"));
			return ok(a.unityUser());
		});
		b.on("/V1/User/Login", r -> {
			Account a = s.byPhone(r.str("phoneNum"));
			if (a == null || !a.password.equals(r.str("password"))) return Backend.fail("手机号或密码错误");
			// A login from another device ends the last one; the same device logging in again keeps its token.
			if (a.token == null || r.str("deviceID").isEmpty() || !r.str("deviceID").equals(a.deviceId)) s.login(a);
			a.deviceId = r.str("deviceID");
			if (a.lawyer != null && r.dbl("latitude") != 0) {
				a.lawyer.Latitude = r.dbl("latitude");
				a.lawyer.Longitude = r.dbl("longitude");
			}
			return ok(a.unityUser());
		});
		b.on("/V1/User/LoadMe", r -> {
			Account a = r.user();
			return ok(a.lawyer != null ? LawyerApi.view(s, a, true) : a.member);
		});
		b.on("/V1/User/FindPassword", r -> {
			Account a = s.byPhone(r.str("phoneNum"));
			if (a == null) return Backend.fail("该手机号尚未注册");
			String password = password(r.str("password"));
			s.needCode(a.phone);
			s.codes.remove(a.phone);
			a.password = password;
			return ok(new NullResult());
		});
		b.on("/V1/User/UpdatePassword", r -> {
			Account a = r.user();
			String password = password(r.str("password"));
			s.needCode(a.phone);
			s.codes.remove(a.phone);
			a.password = password;
			return ok(a.unityUser());
		});
		b.on("/V1/User/ValidPassword", r -> {
			if (!Store.passwordMatches(r.user(), r.str("password"))) return Backend.fail("登录密码错误");
			return ok(null);
		});
		b.on("/V1/User/CheckNewPhoneNum", r -> {
			newPhone(s, r.user(), r.str("phoneNum"));
			return ok(new NullResult());
		});
		b.on("/V1/User/UpdatePhoneNum", r -> {
			Account a = r.user();
			String phone = newPhone(s, a, r.str("phoneNum"));
			s.needCode(phone);
			s.codes.remove(phone);
			a.phone = phone;
			if (a.lawyer != null) a.lawyer.Tel = phone;
			return ok(new NullResult());
		});
		b.on("/V1/User/UpdateMemberProfile", r -> {
			Account a = r.member();
			String name = r.str("Name"), photo = r.str("Photo");
			if (photo.isEmpty()) return Backend.fail("请上传您的照片");
			checkName(name);
			a.member.Name = name;
			a.member.PhotoUrl = photo;
			return ok(a.member);
		});
		b.on("/V1/User/UpdateMemberPhoto", r -> {
			Account a = r.member();
			a.member.PhotoUrl = s.saveFile("Member", r.str("image"), "jpg");
			return ok(a.member.PhotoUrl);
		});
		b.on("/V1/User/UpdateAlipayAccount", r -> {
			Account a = r.user();
			String account = r.str("account");
			if (!Store.isEmail(account) && !Store.isPhone(account)) return Backend.fail("支付宝账户必须是手机号或者EMail地址");
			if (account.equals(a.lawyer != null ? a.lawyer.AlipayAccount : a.member.AlipayAccount))
				return Backend.fail("支付宝账户和原账户相同");
			s.needCode(a.phone);
			s.codes.remove(a.phone);
			if (a.lawyer != null) a.lawyer.AlipayAccount = account;
			else a.member.AlipayAccount = account;
			return ok(new NullResult());
		});
	}

	static String phone(String phone) {
		if (!Store.isPhone(phone)) throw new Fail("手机号输入不正确");
		return phone;
	}

	static String password(String password) {
		if (password.isEmpty()) throw new Fail("请输入密码");
		return password;
	}

	static void checkName(String name) {
		if (name.isEmpty()) throw new Fail("请输入您的姓名");
		if (name.length() > 10) throw new Fail("姓名最多只能输入 10 个字");
	}

	static String newPhone(Store s, Account a, String phone) {
		phone(phone);
		if (phone.equals(a.phone)) throw new Fail("新手机号不能和原手机号相同");
		if (s.byPhone(phone) != null) throw new Fail("该手机号已被其他用户使用");
		return phone;
	}

	/** What a new account needs: a free number that got an SMS code, a password, a known invite code. */
	static void checkNew(Store s, String phone, String password, String inviteCode) {
		phone(phone);
		if (s.byPhone(phone) != null) throw new Fail("该手机号已被注册");
		password(password);
		s.needCode(phone);
		if (inviteCode.isEmpty()) return;
		for (Account a : s.accounts)
			if (inviteCode.equals(a.lawyer != null ? a.lawyer.InviteCode : a.member.InviteCode)) return;
		throw new Fail("邀请码不存在");
	}

	/** Creates the account (after checkNew) and logs it in. */
	static Account create(Store s, String phone, String password, boolean lawyer, String inviteCode) {
		Account a = new Account();
		a.id = String.valueOf(s.nextId("user"));
		a.phone = phone;
		a.password = password;
		a.regTime = new Date();
		String myCode = String.valueOf(100000 + Integer.parseInt(a.id));
		if (lawyer) {
			a.type = UnityUser.EUnityType.律师;
			a.lawyer = blank(new Lawyer());
			a.lawyer.ID = a.realId = s.nextId("real");
			a.lawyer.Tel = phone;
			a.lawyer.Status = Lawyer.ELawyerStatus.未提交;
			a.lawyer.RegTime = a.regTime;
			a.lawyer.InviteCode = myCode;
			a.lawyer.RegInviteCode = inviteCode;
		} else {
			a.type = UnityUser.EUnityType.客户;
			a.member = blank(new Member());
			a.realId = s.nextId("real");
			a.member.InviteCode = myCode;
			a.member.RegInviteCode = inviteCode;
		}
		s.accounts.add(a);
		s.codes.remove(phone);
		s.login(a);
		return a;
	}

	/** Sets every String field to "", as the app reads them without null checks. */
	static <T> T blank(T o) {
		try {
			for (Field f : o.getClass().getFields())
				if (f.getType() == String.class) f.set(o, "");
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
