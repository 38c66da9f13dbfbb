/*
 * Stores received messages in the smMessage table and pages through a user's unread ones. getPage
 * counts unread rows, works out the page numbers from that count, and then reads one page, newest
 * first. insert always stores a message as unread. The two update methods mark one message, or all
 * of a receiver's messages, as read, which takes them out of later pages.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.helper.CommonHelper;
import com.dordevik.model.Message;
import com.dordevik.model.PList;

import java.util.ArrayList;

public class MessageDbHelper {
    private final static String tableName = "smMessage";

    /**
     * pageIndex counts from 1, since the offset is (curPage - 1) * pageSize. Only messages with
     * isRead = 0 are counted and listed.
     */
    public static PList<Message> getPage(String userID, int pageIndex) {
        Cursor result = DbHelper.getDb().rawQuery(
                String.format("select count(1) from %s where receiveUserID = ? and isRead = 0", tableName),
                new String[]{userID});
        // count(1) always yields one row, so moving to it and reading column 0 gives the total.
        result.moveToNext();
        Integer totalCount = result.getInt(0);
        result.close();

        int pageSize = 20;
        PList<Message> Items = new PList<Message>();
        Items.data = new ArrayList<Message>();
        Items.totalRecords = totalCount;
        // For example, 45 unread messages give ceil(45 / 20.0) = 3 pages.
        Items.totalPage = (int) Math.ceil((double) totalCount / pageSize);
        // A request beyond the last page is clamped to it. With 45 messages, pageIndex 5 becomes
        // 3, and the query reads offset 40 with limit 20.
        Items.curPage = pageIndex > Items.totalPage ? Items.totalPage
                : pageIndex;

        result = DbHelper
                .getDb()
                .rawQuery(
                        String.format(
                                "select id, title, content, typeID, sendTime, sendUserID, tagInt, tagString, isRead from %s where receiveUserID = ? and isRead = 0 order by sendTime desc Limit %d Offset %d",
                                tableName, pageSize,
                                (Items.curPage - 1) * pageSize),
                        new String[]{userID});
        while (result.moveToNext()) {
            Message item = new Message();
            item.ID = result.getInt(0);
            item.Title = result.getString(1);
            item.Content = result.getString(2);
            // Column 3 holds an ordinal indexing Message.EType.values().
            item.TypeID = Message.EType.values()[result.getInt(3)];
            item.SendTime = CommonHelper.StringToDate(result.getString(4));
            item.SendUserID = result.getString(5);
            // The receiver is not selected, so it is filled from the argument that filtered the
            // query.
            item.ReceiveUserID = userID;
            item.TagInt = result.getInt(6);
            item.TagString = result.getString(7);
            Items.data.add(item);
        }
        result.close();
        return Items;
    }

    /**
     * Every stored message starts unread. TypeID must be non-null because its ordinal is taken.
     */
    public static void insert(Message message) {
        ContentValues rowValue = new ContentValues();
        rowValue.put("id", message.ID);
        rowValue.put("title", message.Title);
        rowValue.put("content", message.Content);
        rowValue.put("typeID", message.TypeID.ordinal());
        rowValue.put("sendTime",
                CommonHelper.DateToString(message.SendTime));
        rowValue.put("receiveUserID", message.ReceiveUserID);
        rowValue.put("sendUserID", message.SendUserID);
        rowValue.put("tagInt", message.TagInt);
        rowValue.put("tagString", message.TagString);
        rowValue.put("isRead", 0);
        DbHelper.getDb().insert(tableName, null, rowValue);
    }

    /**
     * The int id is formatted straight into the SQL. Only the row with that id changes.
     */
    public static void updateReaded(int id) {
        DbHelper.getDb().execSQL(
                String.format("UPDATE " + tableName
                        + " SET isRead = 1 WHERE id = %d", id));
    }

    /**
     * Marks every message of the receiver as read, passing the receiver as a bound argument.
     */
    public static void updateAllReaded(String receiveUserID) {
        DbHelper.getDb().execSQL(
                "UPDATE " + tableName
                        + " SET isRead = 1 WHERE receiveUserID = ?",
                new Object[]{receiveUserID});
    }
}
