/*
 * Saves and loads chat messages for orders in the smChat table, storing enum type and mode as
 * ordinals, the time as text from CommonHelper and hasPlay as 1 or 0. getPage counts an order's
 * messages, then returns one 20-row page, newest first, with the total and page counts. insert
 * adds a message only when its id is absent, while update inserts or overwrites; both check first
 * through get, which reads one message by id.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.helper.CommonHelper;
import com.dordevik.model.Chat;
import com.dordevik.model.PList;

import java.util.ArrayList;

public class ChatDbHelper {
	
	private static final String tableName = "smChat";
	//分页获取订单的聊天记录
	public static PList<Chat> getPage(String orderID, int pageIndex) {
		String sql = "select count(1) from smChat where orderID = ?";
		Cursor cursor = DbHelper.getDb().rawQuery(sql,new String[]{orderID});
		cursor.moveToNext();	
		Integer totalCount = cursor.getInt(0);
		cursor.close();
		int pageSize = 20;
		PList<Chat> Items = new PList<Chat>();
		Items.data = new ArrayList<Chat>();
		Items.totalRecords = totalCount;
		// Example: 45 messages give ceil(45 / 20) = 3 pages.
		Items.totalPage = (int)Math.ceil((double)totalCount / pageSize);
		// Pages start at 1 and a request past the end is clamped to the last page; with 3 pages,
		// page 5 becomes 3 and the offset is (3 - 1) * 20 = 40, returning the last 5 rows.
		Items.curPage = pageIndex > Items.totalPage ? Items.totalPage : pageIndex;
		sql = String.format("select id, orderID, content, type, mode, time, unityUserID, voiceTime, hasPlay from smChat where orderID = ? order by time desc Limit %d Offset %d", 
		pageSize, (Items.curPage - 1) * pageSize);
		cursor = DbHelper.getDb().rawQuery(sql,new String[]{orderID});
		while (cursor.moveToNext()) {
			Chat item = new Chat();
			item.ID = cursor.getInt(0); //编号
			item.OrderID = cursor.getString(1); //订单号
			item.Content = cursor.getString(2); //内容
			// Stored integers become enums again by ordinal, so reading depends on the same
			// constant order setItem used when writing.
			item.Type = Chat.EConsultType.values()[cursor.getInt(3)]; //类型
			item.Mode = Chat.EMode.values()[cursor.getInt(4)]; //消息类型
			item.Time = CommonHelper.StringToDate(cursor.getString(5)); //时间
			item.UnityUserID = cursor.getString(6); //用户
			item.VoiceTime = cursor.getInt(7); //音频时间
			item.HasPlay = cursor.getInt(8) == 1;
			Items.data.add(item);
		}
		cursor.close();
		return Items;
	}
	
	/**
	 * Builds the row for both insert and update; the id is written too, so the row keeps the
	 * Chat's own id.
	 */
	static ContentValues setItem(Chat chat){
		ContentValues rowValue = new ContentValues();
		rowValue.put("id", chat.ID);
		rowValue.put("orderID", chat.OrderID);
		rowValue.put("content", chat.Content);
		rowValue.put("type", chat.Type.ordinal());
		rowValue.put("mode", chat.Mode.ordinal());
		rowValue.put("time", CommonHelper.DateToString(chat.Time));
		rowValue.put("unityUserID", chat.UnityUserID);
		rowValue.put("voiceTime", chat.VoiceTime);
		rowValue.put("hasPlay", chat.HasPlay ? 1 : 0);
		return rowValue;
	}
	
	//插入
	public static void insert(Chat chat){
		// A message whose id is already stored is skipped, leaving the saved row unchanged.
		if(get(chat.ID) == null){
			ContentValues rowValue = setItem(chat);
			DbHelper.getDb().insert(tableName, null, rowValue);
		}
	}
	//更新
	public static void update(Chat chat) {
		ContentValues rowValue = setItem(chat);
		if(get(chat.ID) == null){
			DbHelper.getDb().insert(tableName, null, rowValue);
		}
		else{
			DbHelper.getDb().update(tableName, rowValue, "id=?", new String[]{String.valueOf(chat.ID)});
		}
	}
	
	//根据编号获取
	public static Chat get(int id) {
		// id is an int, so formatting it into the SQL can only insert digits.
		String sql = String.format("select id, orderID, content, type, mode, time, unityUserID, voiceTime, hasPlay from smChat where id = %d", id);
		Cursor cursor = DbHelper.getDb().rawQuery(sql,null);
		Chat item = null;
		if (cursor.moveToNext()) {
			item = new Chat();
			item.ID = cursor.getInt(0); //编号
			item.OrderID = cursor.getString(1); //订单号
			item.Content = cursor.getString(2); //内容
			item.Type = Chat.EConsultType.values()[cursor.getInt(3)]; //类型
			item.Mode = Chat.EMode.values()[cursor.getInt(4)]; //消息类型
			item.Time = CommonHelper.StringToDate(cursor.getString(5)); //时间
			item.UnityUserID = cursor.getString(6); //用户
			item.VoiceTime = cursor.getInt(7); //音频时间
			item.HasPlay = cursor.getInt(8) == 1;
		}
		cursor.close();
		return item;
	}
	
}
