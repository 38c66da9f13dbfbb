/*
 * Holds a lawyer's ad slot: type, price, start date and count.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class LawAd implements Serializable
{
	public int LawyerID;
	public String LawyerName;
	public String LawyerPhoto;
	public EType Type;
	public double Price;
	public Date StartDate;
	public int Count;
    /**
     * Has no SerializedName, so Gson matches these constants by their names rather than by numeric
     * codes.
     */
    public enum EType
    {
        普通推荐,
        首页推荐,
    }
}
