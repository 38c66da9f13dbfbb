/*
 * Binds a ListView to an in-memory list through a ListViewHolder callback. The holder fills the
 * list once during construction and builds each row view, while this helper owns the adapter and
 * forwards item clicks to an optional listener. Both callbacks receive the ListView's id, so one
 * holder can serve several lists. getDataItems returns the backing list itself, and remove edits
 * it and then refreshes the adapter.
 */
package com.dordevik.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dordevik.helper.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class MySimpleListViewHelper<T> {

	private  List<T> dataItems = new ArrayList<T>();

	private ListViewHolder listViewItemView;
	private BaseAdapter dataAdapter;
	private int pageIndex=1;
	public MySimpleListViewHelper(final ListViewHolder listViewItemView,
			final ListView listView) {
		this.listViewItemView = listViewItemView;
		dataAdapter = new android.widget.BaseAdapter() {
			
			@Override
			public int getCount() {
				return dataItems.size();
			}

			@Override
			public Object getItem(int position) {
				return dataItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int rowIndex, View view, ViewGroup viewGroup) {
				// Building the row, including any reuse of the recycled view, is left entirely to
				// the holder.
				View childView=listViewItemView.getListViewRowView(listView.getId(),
						dataItems.get(rowIndex), rowIndex,
						view);
				return childView;
			}

		};
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int rowIndex, long arg3) {
				// Clicks that arrive before a listener is set are dropped; the field is read at
				// click time, so a listener set after construction still receives clicks.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(listView.getId(),
							 dataItems.get(rowIndex), rowIndex, view);
				}
			}

		});
		// The holder fills dataItems here, and the notify call that follows shows whatever it
		// added.
		listViewItemView.getListViewItems(listView.getId(), dataItems);
		dataAdapter.notifyDataSetChanged();

	}
	private OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;

	}

	public List<T> getDataItems() {
		return this.dataItems;
	}

	public void remove(Object rowItem) {
		// Removes the first element equal to rowItem; if there is no such item, the list is
		// unchanged but the adapter is still refreshed.
		this.dataItems.remove(rowItem);
		dataAdapter.notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		void onItemClick(int listViewId, Object rowItem, int rowIndex, View view);
	}
	public interface ListViewHolder<T> {
		void getListViewItems(int listViewId, List<T> dataItems);

		View getListViewRowView(int listViewId, Object dataItem,
				int index, View convertView);
	}
	public interface DataCallback {
		void setData(JsonResult jsonData);
	}
}
