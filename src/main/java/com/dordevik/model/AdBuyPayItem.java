/*
 * Groups LawAd entries under one LawAd.EType with a price.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.List;

public class AdBuyPayItem implements Serializable
{
    public LawAd.EType Type;

    public List<LawAd> LawAdItems;
    public double Price;
}
