/*
 * Describes a posted question with its author, status, counters and nested replies.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Issue implements Serializable
{
	/**
	 * An Integer, so it can be null, unlike the int IDs elsewhere.
	 */
	public Integer ID;
	public int CreateUserID;
	public String CreateUserName;
	public String Title;
    public String Content;
	public Date Time;
	public int TopLawSpecID;
	public EStatus Status;
    public List<IssueReply> IssueReplys;

	public int ClickCount;
	public int ReplyCount;
    public int FavoriteCount;

    /**
     * JSON codes 0–3 map to the four statuses.
     */
    public enum EStatus
    {
        @SerializedName("0")
		已通过,
        @SerializedName("1")
		举报中,
        @SerializedName("2")
		已禁止,
        @SerializedName("3")
		已关闭;
    }
}
