/*
 * Holds a lawyer's full profile. This covers identity, practice data, area and office, call and
 * consult prices, location, review status, counters, invite codes and payout account.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Lawyer implements Serializable
{
	public int ID;
	public String Name;
	public String Photo;
	public String IDCard;
	public String PracticeNum;
	/**
	 * Stored as a String alongside LawSpecName, not as an int like AreaID.
	 */
	public String LawSpecID;
	public String LawSpecName;
	public String PracticeImg;
	public int AreaID;
	public String AreaName;
	public String LawOffice;
	public int OfficeID;
	public String Tel;
	public int TelCostID;
	public double TelCostPrice;
    public double RealTelCostPrice;
    public int ConsultCostID;
    public double RealConsultCostPrice;
    public double ConsultCostPrice;
    public double Latitude;
    public double Longitude;
	public ELawyerStatus Status;
    public boolean IsAuditing;

	public boolean Online;
	public int AttentionCount;
    public int  HeatIndex;
	public boolean IsAd;

    public Date RegTime;
    public String RegInviteCode;
    public String InviteCode;

	public String Introduction;
	public double CWPrice;
	public int IssueCount;
	public int OrderCount;
	public int HighOpinionCount;

	public String AlipayAccount;
	/**
	 * Any value stored here must itself be Serializable. Otherwise Java serialization of the
	 * Lawyer throws NotSerializableException.
	 */
	public Object Tag;

    /**
     * JSON codes 0–3 map to the review statuses.
     */
    public enum ELawyerStatus
    {
        @SerializedName("0")
		未提交,
		@SerializedName("1")
		审核中,
		@SerializedName("2")
		已通过,
		@SerializedName("3")
		未通过,
    }
}
