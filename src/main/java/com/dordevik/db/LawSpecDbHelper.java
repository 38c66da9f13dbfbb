/*
 * Keeps the basLawSpec table and two in-memory lists built from it. The list for 法务专长 is cached in
 * map1, and the list for any other type is cached in map2. Each list is loaded from the database
 * on first request, ordered by sortID. Lookups by id use the 法务专长 list, and lookups by name use
 * the 需求类型 list. updateList and reset drop both caches so the next read reloads.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.model.LawSpec;
import com.dordevik.model.Order;

import java.util.ArrayList;
import java.util.List;

public class LawSpecDbHelper {
    private final static String tableName = "basLawSpec";
    /**
     * Both fields stay null until first requested, and null means "reload from the table on the
     * next getList".
     */
    private static ArrayList<LawSpec> map1 = null, map2 = null;

    /**
     * Once a list is loaded, later calls return the same ArrayList instance with no database
     * access.
     */
    public static ArrayList<LawSpec> getList(LawSpec.ELawSpecType type) {
        // Only 法务专长 goes to map1. Any other type shares map2, which is filled with the rows of the
        // type passed when it was first loaded.
        if (type == LawSpec.ELawSpecType.法务专长) {
            if (map1 == null) {
                map1 = new ArrayList<LawSpec>();
                Cursor result = DbHelper.getDb().query(tableName,
                        new String[]{"id", "name", "icon", "image", "sortID", "type", "demandType"}, "type=?",
                        new String[]{String.valueOf(type.ordinal())}, null, null, "sortID");
                while (result.moveToNext()) {
                    LawSpec item = new LawSpec();
                    item.ID = result.getInt(0);
                    item.Name = result.getString(1);
                    item.Icon = result.getString(2);
                    item.Image = result.getString(3);
                    item.SortID = result.getInt(4);
                    // Columns 5 and 6 hold ordinals that index ELawSpecType.values() and
                    // Order.EType.values(), so the stored numbers must stay within those enums.
                    item.Type = LawSpec.ELawSpecType.values()[result.getInt(5)];
                    item.DemandType = Order.EType.values()[result.getInt(6)];
                    map1.add(item);
                }
                result.close();
            }
            return map1;
        }
        // Same mapping as above, for the non-法务专长 cache.
        if (map2 == null) {
            map2 = new ArrayList<LawSpec>();
            Cursor result = DbHelper.getDb().query(tableName,
                    new String[]{"id", "name", "icon", "image", "sortID", "type", "demandType"}, "type=?",
                    new String[]{String.valueOf(type.ordinal())}, null, null, "sortID");
            while (result.moveToNext()) {
                LawSpec item = new LawSpec();
                item.ID = result.getInt(0);
                item.Name = result.getString(1);
                item.Icon = result.getString(2);
                item.Image = result.getString(3);
                item.SortID = result.getInt(4);
                item.Type = LawSpec.ELawSpecType.values()[result.getInt(5)];
                item.DemandType = Order.EType.values()[result.getInt(6)];
                map2.add(item);
            }
            result.close();
        }
        return map2;
    }

    /**
     * Replaces the whole table with Items. Type and DemandType are dereferenced for every item, so
     * each must be set.
     */
    public static void updateList(List<LawSpec> Items) {
        DbHelper.getDb().delete(tableName, null, null);
        for (LawSpec item : Items) {
            ContentValues rowValue = new ContentValues();
            rowValue.put("id", item.ID);
            rowValue.put("name", item.Name);
            rowValue.put("icon", item.Icon);
            rowValue.put("image", item.Image);
            rowValue.put("sortID", item.SortID);
            rowValue.put("type", item.Type.ordinal());
            rowValue.put("demandType", item.DemandType.ordinal());
            DbHelper.getDb().insert(tableName, null, rowValue);
        }
        // Clearing the caches forces the next getList to read the rows just written.
        map1 = null;
        map2 = null;
    }

    /**
     * A linear search of the cached 法务专长 list, which is loaded first if needed.
     */
    public static boolean contains(int id) {
        for (LawSpec i : getList(LawSpec.ELawSpecType.法务专长)) {
            if (i.ID == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first 需求类型 entry whose Name equals name, or null when none matches.
     */
    public static LawSpec get(String name) {
        for (LawSpec i : getList(LawSpec.ELawSpecType.需求类型)) {
            if (i.Name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Same search as contains, but returns the matching 法务专长 entry, or null.
     */
    public static LawSpec get(int id) {
        for (LawSpec i : getList(LawSpec.ELawSpecType.法务专长)) {
            if (i.ID == id) {
                return i;
            }
        }
        return null;
    }

    /**
     * Drops the cached lists without touching the table.
     */
    public static void reset() {
        map1 = null;
        map2 = null;
    }
}
