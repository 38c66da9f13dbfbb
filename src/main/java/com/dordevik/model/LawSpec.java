/*
 * Describes a specialty or demand type entry with images, sort order and an optional linked order
 * type.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LawSpec implements Serializable
{
	public int ID;
	public String Name;
	public String Image;
	public String Icon;
	public int SortID;
	public ELawSpecType Type;
	public Order.EType DemandType;
	/**
	 * Code 0 and code 1 distinguish the two entry kinds.
	 */
	public enum ELawSpecType
    {
        @SerializedName("0")
		法务专长,
		@SerializedName("1")
		需求类型,
    }
}
