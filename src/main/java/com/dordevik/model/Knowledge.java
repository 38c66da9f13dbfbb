/*
 * Describes one knowledge article with type, author name, content, time, status, specialty and
 * favorite count.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Knowledge implements Serializable {
    /**
     * Nullable Integer, unlike the int counters.
     */
    public Integer ID;
    public EKnowledgeType KnowledgeType;
    public String Title;
    public String UnityUserName;
    public String Content;
    public Date Time;
    public EKnowledgeStatus Status;
    public int TopLawSpecID;
    public int FavoriteCount;

    /**
     * JSON codes 0–3 select the article type.
     */
    public enum EKnowledgeType
    {
        @SerializedName("0")
        时评,
        @SerializedName("1")
        实务,
        @SerializedName("2")
        案例,
        @SerializedName("3")
        法律文书;

    }

    /**
     * JSON codes 0–4 select the review status.
     */
    public enum EKnowledgeStatus
    {
        @SerializedName("0")
        未提交,
        @SerializedName("1")
        审核中,
        @SerializedName("2")
        已通过,
        @SerializedName("3")
        未通过,
        @SerializedName("4")
        已删除,
    }
}
