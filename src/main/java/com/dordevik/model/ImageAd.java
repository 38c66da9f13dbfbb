/*
 * Describes an image ad: link, image, placement type, default flag, date range, count, area and
 * sort order.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ImageAd implements Serializable {
    /**
     * A fixed string available as ImageAd.ResourceName; it is not instance data.
     */
    public static final String ResourceName = "@Resource";
	public int ID;
	public String Name;
	public String Url;
    public String Image;
    public EAdType Type;
    public String FileName;
    public boolean IsDefault;
    public Date StartDate;
    public Date EndDate;
    public int Count;
    public int AreaID;
    public int SortID;


    /**
     * Placement codes run 0 to 24 in declaration order, and each is bound by SerializedName.
     * Adding a placement needs a new constant with its own code string.
     */
    public enum EAdType
    {
        @SerializedName("0")
        App启动页面,
        @SerializedName("1")
        App首页头部,
        @SerializedName("2")
        App问答正文头部,
        @SerializedName("3")
        App知识正文头部,
        @SerializedName("4")
        App公众_互动中心头部,
        @SerializedName("5")
        App公众_账户中心头部,
        @SerializedName("6")
        App公众_我的问答头部,
        @SerializedName("7")
        App公众_我的咨询头部,
        @SerializedName("8")
        App公众_我的预约头部,
        @SerializedName("9")
        App律师_互动中心头部,
        @SerializedName("10")
        App律师_账户中心头部,
        @SerializedName("11")
        App律师_我的知识头部,
        @SerializedName("12")
        App问答详细页,
        @SerializedName("13")
        App知识堂详细页,
        @SerializedName("14")
        App知识堂时评页,
        @SerializedName("15")
        App知识堂实务页,
        @SerializedName("16")
        App知识堂案例页,
        @SerializedName("17")
        App律师圈页,
        @SerializedName("18")
        App律师圈页活动,
        @SerializedName("19")
        App活动页,
        @SerializedName("20")
        App活动详细页,
        @SerializedName("21")
        App话题详细页,
        @SerializedName("22")
        App我的律所荣誉详细页,
        @SerializedName("23")
        App我的律所动态详细页,
        @SerializedName("24")
        App律师圈动态详细页,
    }
}
