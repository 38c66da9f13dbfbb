/*
 * Reads and writes image ad rows in the basImageAd table of the shared database. Rows are mapped
 * to and from ImageAd objects, and the enum type is stored as its ordinal. The get query returns
 * only ads whose date range covers the current date. Ads for the given area come first, and any
 * same-named ad of the same type from another area is dropped after them. The writers replace rows
 * outright rather than updating them in place.
 */
package com.dordevik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordevik.helper.CommonHelper;
import com.dordevik.model.ImageAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImageAdDbHelper {
	private final static String tableName = "basImageAd";

	/**
	 * The start and end dates are compared as text in SQL against the string that
	 * CommonHelper.DateToString makes for now. For areaID 0 or less, only the second, area-wide
	 * query runs.
	 */
	public static List<ImageAd> get(ImageAd.EAdType type, int areaID) {
		List<ImageAd> ImageAds = new ArrayList<ImageAd>();
		String currentDate = CommonHelper.DateToString(Calendar.getInstance()
				.getTime());
		// Rows for the requested area are collected first, each batch ordered by sortID, so they
		// win over same-named rows of other areas.
		if (areaID > 0) {
			Cursor result = DbHelper.getDb().rawQuery(
					String.format(
							"select id, name, image, type, startDate, endDate, count, areaID, isDefault, url, fileName, sortID from %s where type = %d and areaID = %d and startDate <= '%s' and endDate >= '%s' order by sortID",
							tableName, type.ordinal(), areaID, currentDate,
							currentDate), null);
			while (result.moveToNext()) {
				ImageAds.add(getRow(result));
			}
			result.close();
		}
		// This query covers every area, including the one just read, so rows already present would
		// come back a second time.
		Cursor result = DbHelper.getDb().rawQuery(
				String.format(
						"select id, name, image, type, startDate, endDate, count, areaID, isDefault, url, fileName, sortID from %s where type = %d and startDate <= '%s' and endDate >= '%s' order by sortID",
						tableName, type.ordinal(), currentDate, currentDate),
				null);
		while (result.moveToNext()) {
			ImageAd imageAd = getRow(result);
			// Duplicates are found by a linear scan on Name and Type, so the cost grows with the
			// square of the number of ads.
			boolean isContains = false;
			for (ImageAd imageAd1 : ImageAds) {
				if (imageAd.Name.equals(imageAd1.Name)
						&& imageAd.Type.equals(imageAd1.Type)) {
					isContains = true;
					break;
				}
			}
			if (!isContains) {
				ImageAds.add(imageAd);
			}
		}
		result.close();
		return ImageAds;
	}

	/**
	 * Column positions here must match the select lists in get. Column 3 indexes EAdType.values(),
	 * so the stored ordinal must still be a valid position in the enum. An isDefault of 1 maps to
	 * true and anything else to false.
	 */
	static ImageAd getRow(Cursor result) {
		ImageAd item = new ImageAd();
		item.ID = result.getInt(0);
		item.Name = result.getString(1);
		item.Image = result.getString(2);
		item.Type = ImageAd.EAdType.values()[result.getInt(3)];
		item.StartDate = CommonHelper.StringToDate(result.getString(4));
		item.EndDate = CommonHelper.StringToDate(result.getString(5));
		item.Count = result.getInt(6);
		item.AreaID = result.getInt(7);
		item.IsDefault = result.getInt(8) == 1;
		item.Url = result.getString(9);
		item.FileName = result.getString(10);
		item.SortID = result.getInt(11);
		return item;
	}

	/**
	 * Deleting by id and then inserting replaces the whole row, so every column is rewritten from
	 * item.
	 */
	public static void update(ImageAd item) {
		DbHelper.getDb().delete(tableName, "id = ?",
				new String[] { String.valueOf(item.ID) });
		DbHelper.getDb().insert(tableName, null, updateRow(item));
	}

	/**
	 * Empties the table before inserting, so afterwards it holds exactly the rows in Items.
	 */
	public static void updateList(List<ImageAd> Items) {
		DbHelper.getDb().delete(tableName, null, null);
		for (ImageAd item : Items) {
			DbHelper.getDb().insert(tableName, null, updateRow(item));
		}
	}

	static ContentValues updateRow(ImageAd item) {
		ContentValues rowValue = new ContentValues();
		rowValue.put("id", item.ID);
		rowValue.put("name", item.Name);
		rowValue.put("image", item.Image);
		// With a null Type the type column is left out of the insert, so the row takes whatever
		// the table gives an omitted column.
		if (item.Type != null)
			rowValue.put("type", item.Type.ordinal());
		rowValue.put("url", item.Url);
		rowValue.put("startDate", CommonHelper.DateToString(item.StartDate));
		rowValue.put("endDate", CommonHelper.DateToString(item.EndDate));
		rowValue.put("count", item.Count);
		rowValue.put("areaID", item.AreaID);
		rowValue.put("isDefault", item.IsDefault ? 1 : 0);
		rowValue.put("fileName", item.FileName);
		rowValue.put("sortID", item.SortID);
		return rowValue;
	}
}
