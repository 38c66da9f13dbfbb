/*
 * Holds the current member account in a static field that other code reads through getAccount.
 * When logged in, updateAccount asks the server for the account and swaps it in when the reply
 * succeeds. Otherwise it installs an empty account with Price 0. Either way it raises the 账户信息
 * event so listeners reload.
 */
package com.dordevik.helper;

import com.dordevik.model.MemberAccount;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AccountHelper {
	static MemberAccount Account;

	/**
	 * Only the logged-in branch waits on a network reply. The logged-out branch raises the event
	 * immediately.
	 */
	public static void updateAccount() {
		if (SessionHelper.isLogin()) {
			Type type = new TypeToken<JsonResult<MemberAccount>>() {
			}.getType();
			JsonHelper.load("/V1/Account/GetUser", type,
					new JsonHandler<MemberAccount>() {
						@Override
						public void onSuccess() {
							Account = JsonResult.Data;
							DataUpdateEventHelper.raise(EDataEvent.账户信息);
						}
					});
		} else {
			Account = new MemberAccount();
			Account.Price = 0;
			DataUpdateEventHelper.raise(EDataEvent.账户信息);
		}
	}

	/**
	 * Never returns null. Before any update it creates a placeholder account whose Price is 0.
	 */
	public static MemberAccount getAccount() {
		if (Account == null) {
			Account = new MemberAccount();
			Account.Price = 0;
		}
		return Account;
	}
}
