/*
 * Describes one account ledger entry: the user and their role, the entry kind, the related order
 * and payee, amounts, status, comment and time. Its two enums map JSON numeric codes to constants
 * through SerializedName.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class AccountList implements Serializable
{
    public int ID;
    public String UnityUserID;
    public ELawAccountType UserType;
    public EAccountMode Type;
    public Order.EType OrderType;
    public String OrderID;
    public String PayeeID;
    public String PayeeName;
    public double Price;
    public double LvDou;
    public Order.EOrderStatus Status;
    public String Comment;
    public Date Time;

    /**
     * Codes fall in groups 0–3, 10–15, 20–26 and 40–41, leaving gaps. Gson reads them from
     * SerializedName, and the same number is kept in value.
     */
    public enum EAccountMode
    {
        @SerializedName("0")
        平台使用费(0),
        @SerializedName("1")
        充值折扣(1),
        @SerializedName("2")
        退款手续费(2),
        @SerializedName("3")
        托管手续费(3),

        @SerializedName("10")
        订单支付(10),
        @SerializedName("11")
        账户充值(11),
        @SerializedName("12")
        发布需求(12),
        @SerializedName("13")
        托管服务费(13),
        @SerializedName("14")
        服务费退款(14),
        @SerializedName("15")
        服务费支付(15),

        @SerializedName("20")
        订单收费(20),
        @SerializedName("21")
        订单退款(21),
        @SerializedName("22")
        购买推荐(22),
        @SerializedName("23")
        账户提现(23),
        @SerializedName("24")
        需求接单(24),
        @SerializedName("25")
        需求退单(25),
        @SerializedName("26")
        服务费收费(26),

        @SerializedName("40")
        有奖竞答奖品(40),
        @SerializedName("41")
        积分抽奖奖品(41);


        private final int value;

        /**
         * Returns the numeric code given to the constant, which equals its SerializedName text,
         * e.g. 23 for 账户提现.
         */
        public int getValue()
        {
            return value;
        }

        EAccountMode(int val)
        {
            this.value = val;
        }
    }

    /**
     * JSON codes 0, 1 and 2 select the three account roles.
     */
    public enum ELawAccountType
    {
        @SerializedName("0")
        客户,
        @SerializedName("1")
        律师,
        @SerializedName("2")
        平台,
    }
}
