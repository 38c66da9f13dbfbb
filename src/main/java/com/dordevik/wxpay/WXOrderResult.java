/*
 * Serializable holder of order fields, which callers set and read directly because there are no
 * accessors.
 */
package com.dordevik.wxpay;

import java.io.Serializable;

public class WXOrderResult implements Serializable
{

    public String PartnerID;
    public String OrderID;
    public String Sign;
    public String NonceStr;
    public String PrepayID;
}
