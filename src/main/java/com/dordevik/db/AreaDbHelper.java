/*
 * Reads and rewrites the basArea table of areas, keeping the full list ordered by jianpin in a
 * static in-memory cache. getList fills that cache from DbHelper's database on its first call and
 * returns the same list object afterward, while getHostList always queries fresh for rows with hot
 * = 1. updateList replaces every row and clears the cache, as reset does, so the next getList
 * reloads. getRow maps the shared eleven-column select order to an Area for both queries.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaDbHelper {
	
	private static final String tableName = "basArea";
	/**
	 * Null means not loaded; every getList caller gets this one list, so a change made through it
	 * is seen by later callers until the cache is cleared.
	 */
	private static ArrayList<Area> map = null;
	
	 //获取列表
	public static ArrayList<Area> getList() {
		if(map == null){
			map = new ArrayList<Area>();
			String sql = "select id, name, parentID, path, sortID, parentName, quanpin, jianpin, parentQuanpin, parentJianpin, hot from basArea order by jianpin";
			Cursor cursor = DbHelper.getDb().rawQuery(sql, null); 
			while (cursor.moveToNext()) {
				map.add(getRow(cursor));
			}
			cursor.close();
		}
		return map;
	}
	
	//获取热门列表
	public static ArrayList<Area> getHostList() {
		ArrayList<Area> map = new ArrayList<Area>();
		String sql = "select id, name, parentID, path, sortID, parentName, quanpin, jianpin, parentQuanpin, parentJianpin, hot from basArea where hot = 1 order by jianpin";
		Cursor cursor = DbHelper.getDb().rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			map.add(getRow(cursor));
		}
		cursor.close();
		return map;
	}
	
	
	 //根据Cursor获取数据
	static Area getRow(Cursor cursor) {
		Area item = new Area();
		item.ID = cursor.getInt(0); //编号
		item.Name = cursor.getString(1); //名称
		item.ParentID = cursor.getInt(2); //父节点
		item.Path = cursor.getString(3); //路径
		item.SortID = cursor.getInt(4); //排序
		item.ParentName = cursor.getString(5);
		item.Quanpin = cursor.getString(6).toLowerCase();
		item.Jianpin = cursor.getString(7).toLowerCase();
		item.ParentQuanpin = cursor.getString(8).toLowerCase();
		item.ParentJianpin = cursor.getString(9).toLowerCase();
		item.Hot = cursor.getInt(10) == 1;
		return item;
	}
	
	//更新数据
	public static void updateList(List<Area> Items) {
		// Every row is deleted first, so the table ends up holding exactly Items; an empty list
		// leaves it empty.
		DbHelper.getDb().delete(tableName, null, null);
		ContentValues rowValue;
		for (Area item : Items) {
			rowValue = new ContentValues();
			rowValue.put("id", item.ID);
			rowValue.put("name", item.Name);
			rowValue.put("parentID", item.ParentID);
			rowValue.put("path", item.Path);
			rowValue.put("sortID", item.SortID);
			rowValue.put("parentName", item.ParentName);
			rowValue.put("quanpin", item.Quanpin);
			rowValue.put("jianpin", item.Jianpin);
			rowValue.put("parentQuanpin", item.ParentQuanpin);
			rowValue.put("parentJianpin", item.ParentJianpin);
			rowValue.put("hot", item.Hot ? 1 : 0);
			
			DbHelper.getDb().insert(tableName, null, rowValue);
		}	
		// Clears the cache so the next getList reads the rows just written.
		map = null;
	}
	//清除缓存列表
	public static void reset(){
		map = null;
	}
}
