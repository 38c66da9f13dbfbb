/*
 * Holds a lawyer's ID with two amounts.
 */
package com.dordevik.model;

import java.io.Serializable;

public class LawyerAccount implements Serializable
{
	public int LawyerID;
	public double Cash;
	public double Price;
}
