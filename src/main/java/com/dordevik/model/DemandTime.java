/*
 * Pairs a count with a unit for an order type; a duration reads as TimeCount of TimeUnit.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DemandTime implements Serializable
{
    public int ID;
    public Order.EType Type;
    public EDemandTimeUnit TimeUnit;
    public int TimeCount;

    /**
     * Units arrive as JSON codes 0 to 5, in declaration order.
     */
    public enum EDemandTimeUnit
    {
        @SerializedName("0")
        分钟,
        @SerializedName("1")
        小时,
        @SerializedName("2")
        天,
        @SerializedName("3")
        周,
        @SerializedName("4")
        月,
        @SerializedName("5")
        年;
    }
}
