/*
 * Holds one reply's author details, content, time and adopted flag.
 */
package com.dordevik.model;

import java.io.Serializable;
import java.util.Date;

public class IssueReply implements Serializable
{
	public int ID;
	public int CreateUserID;
	public String CreateUserName;
    public String CreateUserPhoto;
    public String LawyerLawOffice;
	public String Content;
	public Date Time;
	public boolean IsAdopted;
}
