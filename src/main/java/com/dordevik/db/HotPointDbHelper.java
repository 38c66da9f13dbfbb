/*
 * Records hot-point marks in smHotPoint, one row per user, level1, level2 and tagString, and
 * counts how many marks sit under a level1 value or a level1 and level2 pair. level1 and level2
 * are stored as enum ordinals, so reordering the MainActivity.EFragment or HotPointHelper.EType
 * constants would make stored rows point at other constants. add goes through exists to avoid
 * duplicate rows, and remove clears every tagString under one pair at once.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.helper.HotPointHelper;
import com.dordevik.myLawyers.MainActivity;

public class HotPointDbHelper {
    final static String tableName = "smHotPoint";

    /**
     * Counts the user's rows under level1 across all level2 values and tags. count(1) always
     * returns one row, so the final 0 only covers an empty cursor. The ordinal is bound as text
     * and compared with an int column, which SQLite converts through the column's integer
     * affinity.
     */
    public static int getLevel1(String userID, MainActivity.EFragment level1) {
        String sql = "select count(1) from " + tableName + " where unityUserID = ?" +
                " and level1 = ?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = userID;
        selectionArgs[1] = String.valueOf(level1.ordinal());

        Cursor cursor = DbHelper.getDb().rawQuery(sql, selectionArgs);

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return 0;
    }

    /**
     * Narrows the same count to one level1 and level2 pair, so the result is the number of
     * distinct tagStrings stored under that pair.
     */
    public static int getLevel2(String userID, MainActivity.EFragment level1, HotPointHelper.EType level2) {
        String sql = "select count(1) from " + tableName + " where unityUserID = ?" +
                " and level1 = ? and level2 = ?";
        String[] selectionArgs = new String[3];
        selectionArgs[0] = userID;
        selectionArgs[1] = String.valueOf(level1.ordinal());
        selectionArgs[2] = String.valueOf(level2.ordinal());

        Cursor cursor = DbHelper.getDb().rawQuery(sql, selectionArgs);

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return 0;
    }

    /**
     * True only when a row matching all four values is stored; add relies on it to keep rows
     * unique.
     */
    public static boolean exists(String userID, MainActivity.EFragment level1, HotPointHelper.EType level2, String tagString) {
        String sql = "select count(1) from " + tableName + " where unityUserID = ?" +
                " and level1 = ? and level2 = ? and tagString = ?";
        String[] selectionArgs = new String[4];
        selectionArgs[0] = userID;
        selectionArgs[1] = String.valueOf(level1.ordinal());
        selectionArgs[2] = String.valueOf(level2.ordinal());
        selectionArgs[3] = tagString;

        Cursor cursor = DbHelper.getDb().rawQuery(sql, selectionArgs);

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * Returns without inserting when the same row already exists, so repeated calls leave a single
     * row and the counts stay per distinct tagString.
     */
    public static void add(String userID, MainActivity.EFragment level1, HotPointHelper.EType level2, String tagString) {
        if (exists(userID, level1, level2, tagString)) {
            return;
        }

        ContentValues rowValue = new ContentValues();
        rowValue.put("unityUserID", userID);
        rowValue.put("level1", level1.ordinal());
        rowValue.put("level2", level2.ordinal());
        rowValue.put("tagString", tagString);
        DbHelper.getDb().insert(tableName, null, rowValue);
    }

    /**
     * Deletes every tagString under the pair, so getLevel2 returns 0 for it afterwards, and
     * getLevel1 drops by the same amount.
     */
    public static void remove(String userID, MainActivity.EFragment level1, HotPointHelper.EType level2) {
        String sql = "delete from " + tableName + " where unityUserID = ?" +
                " and level1 = ? and level2 = ?";
        String[] selectionArgs = new String[3];
        selectionArgs[0] = userID;
        selectionArgs[1] = String.valueOf(level1.ordinal());
        selectionArgs[2] = String.valueOf(level2.ordinal());

        DbHelper.getDb().execSQL(sql, selectionArgs);
    }
}
