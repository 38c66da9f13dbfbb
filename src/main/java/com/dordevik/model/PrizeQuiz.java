/*
 * Serializable record of an ID, a start and end date, a title and content.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class PrizeQuiz implements Serializable {
	public int ID;
	public Date StartDate;
	public Date EndDate;
	public String Title;
	public String Content;
}
