/*
 * Serializable record tying LawyerID and a start date to an EWorkDayType, read from the JSON codes
 * "0" (工作) or "1" (休息).
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class WorkDay implements Serializable {
	public static enum EWorkDayType {
		@SerializedName("0")
		工作,
		@SerializedName("1")
		休息
	}

	public int LawyerID;
	public EWorkDayType Type;
	public Date StartDate;

}
