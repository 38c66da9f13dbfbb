/*
 * Links a member and a lawyer with score, price and payout account.
 */
package com.dordevik.model;

import java.io.Serializable;

public class MemberAccount  implements Serializable {
    public int MemberID;
    public int LawyerID;
    public double Score;
    public double Price;
    public String AlipayAccount;
}
