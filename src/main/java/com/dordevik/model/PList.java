/*
 * Generic list holder with three int paging counters; not Serializable.
 */
package com.dordevik.model;

import java.util.List;

public class PList<T> {
	public List<T> data;
	public int totalRecords;
	public int totalPage;
	public int curPage;
}
