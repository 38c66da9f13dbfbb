/*
 * Serializable news record whose EType has no @SerializedName, so Gson uses the constant names
 * themselves.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {
	public static enum EType {
		律所动态, 律所荣誉, 话题, 活动, 论著,律所
	}

	public int ID;
	public EType Type;
	public Date Time;
	public String Title;
	public String Content;
}
