/*
 * Describes one lawyer's bid on an order: lawyer profile, content, prices, heat index, bid state
 * and a Selected flag.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DemandBid implements Serializable
{
	public int ID;
	public int LawyerID;
    public String LawyerName;
	public String LawyerPhoto;
    public String LawyerPhoneNum;
    public String LawOffice;
    public String LawSpec;
    /**
     * Held as a String, while LawyerID is an int.
     */
    public String LawSpecID;
	public String OrderID;
	public String Content;
	public double Price;
    public double LawyerPrice;
    public int HeatIndex;
    public EDemandBidType Type;
    public String AreaName;
    public boolean Selected;

    /**
     * JSON codes 0 to 6 map in declaration order. The last constant has no trailing semicolon,
     * which is legal since the enum has no body.
     */
    public enum EDemandBidType
    {
        @SerializedName("0")
        聘请,
        @SerializedName("1")
        投标,
        @SerializedName("2")
        抢单,
        @SerializedName("3")
        中标,
        @SerializedName("4")
        等待付款,
        @SerializedName("5")
        未中标,
        @SerializedName("6")
        拒接单
    }
}
