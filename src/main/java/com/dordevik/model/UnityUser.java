/*
 * Account model whose EUnityType maps the JSON string "4" to 客户 and "8" to 律师. These constants
 * hold the values 0x0004 and 0x0008, the same numbers. Unlike most models here, it does not
 * implement Serializable.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UnityUser {
	public static enum EUnityType {
		@SerializedName("4")
		客户(0x0004),
		@SerializedName("8")
		律师(0x0008);

		private final int value;

		public int getValue() {
			return value;
		}

		private EUnityType(int value) {
			this.value = value;
		}
	}

	public String ID;
	public String Name;
	public String PhoneNum;
	public String DisplayName;
	public String DisplayPhoneNum;
	public EUnityType UnityType;
	public Date RegTime;
	public String LoginID;
	public String Password;
	public String TokenID;
	public boolean IsValidate;
	public int RealID;
	public Lawyer Lawyer;
	public Member Member;
}
