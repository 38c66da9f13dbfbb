/*
 * Holds one date's sale flags and sale count, with no logic.
 */
package com.dordevik.model;

import java.util.Date;

public class AdDay {
    public Date Date;
    public boolean CanSell;
    public boolean HasBuy;
    public int SellCount;
}
