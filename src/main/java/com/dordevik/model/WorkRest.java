/*
 * Serializable record whose dates use java.sql.Date, unlike most models here, plus a Selected
 * flag.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * 休息
 */
public class WorkRest implements Serializable {
	public int ID;
	public String Name;
	public java.sql.Date StartDate;
	public java.sql.Date EndDate;
	public boolean Selected;
}
