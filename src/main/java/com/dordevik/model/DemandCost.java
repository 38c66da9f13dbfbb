/*
 * Lists the price settings for an order type together with the cost type that selects how they
 * apply.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DemandCost implements Serializable
{
    public int ID;
    public Order.EType Type;
    public ECostType CostType;
    public double ConsultPrice;
    public double CreateUserPrice;
    public double ServicePrice;
    public double BidderPrice;

    /**
     * Code 0 and code 1 select the two charging modes.
     */
    public enum ECostType
    {
        @SerializedName("0")
        按咨询费收取,

        @SerializedName("1")
        按信息费收取;
    }
}
