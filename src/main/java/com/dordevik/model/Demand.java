/*
 * Carries the full state of a demand order. This covers creator and lawyer details, bid counts,
 * prices, times, cost type and escrow status. Nested enums decode numeric JSON codes.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Demand implements Serializable
{
	public int ID;
	public String OrderID;
    public Order.EType Type;
	public String Content;
	public String CreateUser;
    public int CreateUserID;
    public String CreateUserName;
    public String CreateUserPhone;
	public String CreateUserPhoto;
    public double CreateUserPrice;
	public int BidCount;
	public double Price;
	public EDemandMode Model;
    /**
     * Kept as a raw int, unlike the enum-typed Model and TrusteeshipStatus.
     */
    public int State;

	public Date BuyTime;
	public Date OrderDate;
    /**
     * Start and end times are ints, while BuyTime and OrderDate are Date objects.
     */
    public int StartTime;
    public int EndTime;
    public Date BidEndTime;
    public int LawyerID;
	public String LawyerName;
	public String LawyerPhoto;
    public String LawyerPhone;

    public int TimeID;
    public double ConsultPrice;
    public int ConsultCount;

    public double CreateUserCharge;
	public double BidUserCharge;
    public String Title;
    public String TopStateStr;

    /**
     * Reuses DemandCost's enum, so both classes decode the same codes 0 and 1.
     */
    public DemandCost.ECostType CostType;

    public ETrusteeshipStatus TrusteeshipStatus;
    public double TrusteeshipPrice;
    public double LawyerTrusteeshipPrice;
    public Date TrusteeshipTime;

    public double ConsultRefundPrice;
    public double ApplyRefundPrice;
    public enum EDemandMode
    {
        @SerializedName("0")
        多人,
        @SerializedName("1")
        单一,
    }

    /**
     * JSON codes 0–4 map in declaration order to the escrow states.
     */
    public enum ETrusteeshipStatus
    {
        @SerializedName("0")
        无托管,
        @SerializedName("1")
        托管中,
        @SerializedName("2")
        退款中,
        @SerializedName("3")
        退款成功,
        @SerializedName("4")
        支付成功;
    }

}
