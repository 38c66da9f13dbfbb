/*
 * Keeps one hashKey per url in smFileMap. getHashKey reads it, and updateHashKey writes it after
 * calling getHashKey to choose between an insert and an update.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

public class FileMapDbHelper {
    private final static String tableName = "smFileMap";

    /**
     * Returns the hashKey of the first row whose url matches, or null when none matches; the
     * finally block closes the cursor even on the early return.
     */
    public static String getHashKey(String url) {
        String columns[] = {"url", "hashKey"};
        String selection = "url=?";
        String selectionArgs[] = {url};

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

    public static void updateHashKey(String url, String hashKey) {
        ContentValues rowValue = new ContentValues();
        rowValue.put("url", url);
        rowValue.put("hashKey", hashKey);

        if (getHashKey(url) == null) {
            DbHelper.getDb().insert(tableName, null, rowValue);
        } else {
            String whereClause = "url=?";
            String whereArgs[] = {url};
            DbHelper.getDb().update(tableName, rowValue, whereClause, whereArgs);
        }
    }
}
