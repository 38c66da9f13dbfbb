/*
 * Serializable record of a name, an RMB double and java.sql.Date start and end times.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * 汇率
 */
public class Rate implements Serializable {
	public int ID;
	public String Name;
	public double RMB;
	public Date StartTime;
	public Date EndTime;
}
