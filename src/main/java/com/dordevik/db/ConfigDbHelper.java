/*
 * Keeps app settings as name and val text pairs in the smConfig table. Typed getters and setters
 * for login, token and area settings go through getStringValue and updateValue. getObjectValue
 * returns null for a missing name, which getStringValue turns into an empty string and updateValue
 * uses to choose between insert and update.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.helper.CommonHelper;

public class ConfigDbHelper {
	
	private static final String tableName = "smConfig";
	
	//Get
	public static String getLoginID(){
		return getStringValue("LoginID");
	}
	//Set
	public static void setLoginID(String val){
		updateValue("LoginID", val);
	}
	//Get
	public static String getPassword(){
		return getStringValue("Password");
	}
	//Set
	public static void setPassword(String val){
		updateValue("Password", val);
	}
	//Get
	public static String getTokenID(){
		return getStringValue("TokenID");
	}
	//Set
	public static void setTokenID(String tokenID){
		updateValue("TokenID", tokenID);
	}
	//Get
	public static int getAreaID(){
		String val = getStringValue("AreaID");
		// A missing or empty AreaID reads as 0.
		if(CommonHelper.StringIsEmpty(val)){
			val = "0";
		}
		return Integer.parseInt(val);
	}
	//Set
	public static void setAreaName(String val){
		updateValue("AreaName", val);
	}
	//Get
	public static String getAreaName(){
		String val = getStringValue("AreaName");
		if(CommonHelper.StringIsEmpty(val)){
			// A missing or empty AreaName falls back to this fixed default text.
			val = "全部";
		}
		return val;
	}
	//Set
	public static void setAreaID(int val){
		updateValue("AreaID", String.valueOf(val));
	}
	//Get
	public static String getStringValue(String name){
		String val = getObjectValue(name);
		if(val == null) val = "";
		return val;
	}
	static String getObjectValue(String name){
		String [] columns = { "name", "val" } ;
		String selection = "name=?";
		String[] selectionArgs = {name};
		Cursor cursor = DbHelper.getDb().query(tableName, columns, selection, selectionArgs, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	//Get
	public static boolean getBooleanValue(String name, boolean defaultValue){
		String val = getStringValue(name);
		// getStringValue never returns null, so a missing row shows up as empty; the stored text
		// "null" also falls back to the default. Boolean.parseBoolean gives true only for "true"
		// in any letter case, so any other text reads as false.
		if(val == null || val.isEmpty() || val.equals("null")){
			return defaultValue;
		}
		return Boolean.parseBoolean(val);
	}
	//Set
	public static void updateValue(String name, Object val){
		ContentValues rowValue = new ContentValues();
		rowValue.put("name", name);
		// Every value is saved as its toString text, so setAreaID(12) stores "12" and getAreaID
		// parses it back to 12.
		rowValue.put("val", val.toString());
		if(getObjectValue(name) == null){
			DbHelper.getDb().insert(tableName, null, rowValue);
		}
		else{
			DbHelper.getDb().update(tableName, rowValue, "name=?", new String[]{name});
		}
	}
}
