/*
 * Binds an XListView to a paged data source supplied through the ListView interface. The helper
 * holds the loaded items, serves them through its own BaseAdapter, and asks the source for row
 * views and for pages. When the list triggers a refresh or load-more, onRefresh requests a page
 * number from getListViewItems. The DataCallback then replaces or extends the items, notifies the
 * adapter and tells the list whether more pages remain. When the list allows deletion, each row is
 * wrapped in a MyListViewSlideRow whose delete holder forwards to the OnItemDeleteListener, and
 * the helper keeps at most one row slid open.
 */
package com.dordevik.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dordevik.helper.JsonResult;
import com.dordevik.model.PList;
import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

public class XListViewHelper<T> implements XListView.OnListViewRefreshListener, MyListViewSlideRow.OnSlideListener {
    private List<T> dataItems = new ArrayList<T>();
    private BaseAdapter dataAdapter;
    /**
     * 1-based page number to request. It resets to 1 on refresh and is set to the page the
     * response reports after each load.
     */
    private int pageIndex = 1;
    /**
     * The row currently slid open; it is closed when another row slides.
     */
    private MyListViewSlideRow mLastSlideViewWithStatusOn;
    private OnItemClickListener itemClickListener;
    private OnItemDeleteListener itemDeleteListener;
    private XListView listView;
    private ListView listViewItemView;

    public interface ListView {
        void getListViewItems(int listViewID, int pageIndex, DataCallback dataCallback);

        View getListViewRowView(int listViewID, Object listViewItem, final int position, View convertView);
    }

    public interface DataCallback {
        void setData(JsonResult result);
    }

    public interface OnItemClickListener {
        void onItemClick(int listViewID, Object listViewItem, final int position, View convertView);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int listViewID, Object listViewItem, final int position, View convertView);
    }

    public XListViewHelper(ListView listViewItemView, XListView listView) {
        this.listView = listView;
        this.listViewItemView = listViewItemView;

        dataAdapter = new BaseAdapter() {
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
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Without a ListView source, the recycled view, possibly null, is returned
                // unchanged.
                if (listViewItemView != null) {
                    MyListViewSlideRow slideView = null;
                    View view = null;

                    // A recycled slide row carries its content view in its tag, and that view is
                    // passed to the source for reuse. A plain convertView is not passed on.
                    if (convertView != null && convertView instanceof MyListViewSlideRow) {
                        slideView = (MyListViewSlideRow) convertView;
                        view = (View) slideView.getTag();
                    }

                    final View childView = listViewItemView.getListViewRowView(listView.getId(), dataItems.get(position), position, view);

                    if (listView.allowDelete()) {
                        // The slide listener is attached when the slide row is created; the
                        // delete click is bound again on reuse, so it deletes the item shown now.
                        if (slideView == null) {
                            slideView = new MyListViewSlideRow(listView.getContext());
                            slideView.setContentView(childView);
                            slideView.setTag(childView);
                            slideView.setOnSlideListener(XListViewHelper.this);
                        }

                        ViewGroup viewGroup = (ViewGroup) slideView.findViewById(R.id.slide_view_row_holder);

                        viewGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemDeleteListener != null)
                                    itemDeleteListener.onItemDelete(listView.getId(), dataItems.get(position), position, childView);
                            }
                        });

                        // Shrunk on every bind so a recycled row never shows slid open for a
                        // different item.
                        slideView.shrink();

                        return slideView;
                    }

                    // Without deletion, the source's view is the row itself.
                    return childView;
                }

                return convertView;
            }
        };

        listView.setAdapter(dataAdapter);
        listView.setOnListViewRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted down by one: the first data row arrives as position 1 and
                // maps to dataItems index 0.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(listView.getId(), dataItems.get(position - 1), position - 1, view);
            }
        });
    }

    /**
     * Resets to page 1 and asks the list to start its refresh.
     */
    public void startRefresh() {
        pageIndex = 1;

        listView.startRefresh();
    }

    @Override
    public void onRefresh(final boolean isLoadMore) {
        // Load-more asks for the next page, for example 3 after page 2; a plain refresh asks for
        // page 1.
        pageIndex = isLoadMore ? pageIndex + 1 : 1;

        listViewItemView.getListViewItems(listView.getId(), pageIndex, new DataCallback() {
            @Override
            public void setData(JsonResult result) {
                // Cleared only inside the callback, so the old rows stay shown until the new page
                // arrives.
                if (!isLoadMore)
                    dataItems.clear();

                // result.Data is taken as a PList of T through an unchecked cast.
                PList<T> page = (PList<T>) result.Data;

                for (T info : page.data) {
                    dataItems.add(info);
                }

                dataAdapter.notifyDataSetChanged();

                // Taking curPage from the response keeps the next load-more in step with the page
                // actually returned.
                pageIndex = page.curPage;

                // Passes whether more pages remain; for example, totalPage 5 with curPage 3 gives
                // true, and curPage 5 gives false.
                listView.FinishRefresh(page.totalPage > pageIndex);

            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void setOnQueryItemDeleteListener(XListView.OnQueryItemDeleteListener onQueryItemDeleteListener) {
        listView.setOnQueryItemDeleteListener(onQueryItemDeleteListener);
    }

    /**
     * Returns the list the adapter reads from, not a copy.
     */
    public List<T> getDataItems() {
        return dataItems;
    }

    /**
     * Removes the first equal item and refreshes the list.
     */
    public void remove(Object rowItem) {
        dataItems.remove(rowItem);

        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSlide(View view, int status) {
        // Any other open row is closed first, so at most one row stays open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // status 2: the row has been slid open
        if (status == 2) {
            mLastSlideViewWithStatusOn = (MyListViewSlideRow) view;
        }
    }
}
