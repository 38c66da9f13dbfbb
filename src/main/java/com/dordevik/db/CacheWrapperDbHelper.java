/*
 * Stores one integer hashCode per typeName in the sysCache table; getValue returns -1 when no row
 * exists, and updateValue uses that result to choose between insert and update.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

public class CacheWrapperDbHelper {
	
	private static final String tableName = "sysCache";
	
	//Get
	public static int getValue(String typeName){
		String [] columns = { "typeName", "hashCode" } ;
		String selection = "typeName=?";
		String[] selectionArgs = {typeName};
		Cursor cursor = DbHelper.getDb().query(tableName, columns, selection, selectionArgs, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getInt(1);
			}
		} finally {
			cursor.close();
		}
		return -1;
	}
	//Set
	public static void updateValue(String typeName, int hashCode){
		ContentValues rowValue = new ContentValues();
		rowValue.put("typeName", typeName);
		rowValue.put("hashCode", hashCode);
		// A missing row is inserted; otherwise the existing row for typeName is overwritten.
		if(getValue(typeName) == -1){
			DbHelper.getDb().insert(tableName, null, rowValue);
		}
		else{
			DbHelper.getDb().update(tableName, rowValue, "typeName=?", new String[]{typeName});
		}
	}
}
