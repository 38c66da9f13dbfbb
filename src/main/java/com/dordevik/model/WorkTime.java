/*
 * Serializable record reusing WorkDay.EWorkDayType, so its Type reads the same "0"/"1" codes as
 * WorkDay.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class WorkTime implements Serializable{
	public int ID;
	public WorkDay.EWorkDayType Type;
	public int StartTime;
	public int EndTime;
	public Date Date;
	public boolean IsIdle;
}
