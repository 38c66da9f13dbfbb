/*
 * Holds a member's name, photo URL, invite codes and payout account.
 */
package com.dordevik.model;

import java.io.Serializable;

public class Member implements Serializable {
    public String Name;
    public String PhotoUrl;
    public String RegInviteCode;
    public String InviteCode;
    public String AlipayAccount;
}
