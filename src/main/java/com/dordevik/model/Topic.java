/*
 * Serializable record with two int counts, a time, a title and a URL.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class Topic implements Serializable{
	public int MarkCount;
	public int ReplyCount;
	public Date Time;
	public String Title;
	public String Url;
}
