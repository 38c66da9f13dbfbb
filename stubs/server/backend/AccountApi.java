package backend;

import static backend.Backend.ok;

import backend.Store.Account;

import com.dordevik.model.MemberAccount;

/** Balances (律豆) and scores. */
class AccountApi {
	static void register(Backend b) {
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
	}
}
