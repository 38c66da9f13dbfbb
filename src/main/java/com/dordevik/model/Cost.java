package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cost implements Serializable
{
    public int ID;
    public String Name;
    public double Price;
    public double SysPrice;
    public double LawyerPrice;
    public EType Type;

    /**
     * JSON codes 0 to 5 select the cost kind. The trailing comma after the last constant is legal
     * Java.
     */
    public enum EType
    {
        @SerializedName("0")
        公益日,
        @SerializedName("1")
        在线咨询,
        @SerializedName("2")
        电话预约,
        @SerializedName("3")
        普通推荐,
        @SerializedName("4")
        首页推荐,
        @SerializedName("5")
        充值,
	}
}
