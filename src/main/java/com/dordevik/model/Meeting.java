/*
 * Holds a meeting's text, counters and dates.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class Meeting implements Serializable
{
    public String Title;
    public String Content;
    public int MarkCount;
    public int JoinCount;
    public Date JoinDate;
    public Date Time;
}
