/*
 * Binds a MyListView to a paged, growable list of T. The helper owns the item list and a
 * BaseAdapter over it, registers itself as the list's refresh listener, and hands row building and
 * data fetching to a ListViewHolder. A refresh or load-more moves the page counter and asks the
 * holder for that page. The holder's DataCallback then replaces or extends the items, adopts the
 * server's page numbers and tells the list whether more pages remain. When the list allows
 * deletion, rows are wrapped in MyListViewSlideRow, and onSlide keeps at most one of them open.
 */
package com.dordevik.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.PList;
import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

public class MyListViewHelper<T> implements MyListView.OnListViewRefreshListener
        , MyListViewSlideRow.OnSlideListener {
    // dataItems、dataAdapter、pageIndex、totalPage
    // 下拉刷新、上拉加载
    // 滑动删除、单击事件

    private OnItemClickListener itemClickListener;
    /**
     * Called from the delete area of a slide row, with the row's item, position and content view.
     */
    private OnItemDeleteListener itemDeleteListener;

    /**
     * The adapter reads this list directly, and getDataItems hands out this same instance, so
     * outside edits need a notifyDataSetChanged call to show.
     */
    private List<T> dataItems = new ArrayList<T>();
    /**
     * 1-based page counter, set by startRefresh and onRefresh and then replaced by the server's
     * curPage once data arrives.
     */
    private int pageIndex = 1;

    private MyListView listView;
    private BaseAdapter dataAdapter;

    private ListViewHolder listViewItemView; // 生成ListView行的回调

    /**
     * Never cleared after it runs, so every later data callback runs it again until the next
     * startRefresh call replaces it.
     */
    private Runnable endRefresh; // 刷新完成后回调

    /**
     * Builds the adapter, attaches it to the list, and registers this helper as both the refresh
     * listener and the item-click router.
     */
    public MyListViewHelper(ListViewHolder listViewItemView, MyListView listView) {
        this.listView = listView;
        this.listViewItemView = listViewItemView;

        dataAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return dataItems.size();
            }

            @Override
            public Object getItem(int i) {
                return dataItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row id is simply the position.
                return i;
            }

            @Override
            public View getView(final int rowIndex, View view, ViewGroup parent) {
                // With no holder, the recycled view is returned unchanged, which may be null.
                if (MyListViewHelper.this.listViewItemView != null) {
                    MyListViewSlideRow slideView;

                    final View childView;
                    // A recycled slide row keeps its inner content view in its tag, so that inner
                    // view is what the holder gets to reuse. Any other recycled view is passed
                    // straight through, and null tells the holder to build a new view.
                    if (view != null) {
                        if (view instanceof MyListViewSlideRow) {
                            slideView = (MyListViewSlideRow) view;
                            childView = (View) slideView.getTag();
                        } else {
                            slideView = null;
                            childView = view;
                        }
                    } else {
                        slideView = null;
                        childView = null;
                    }

                    final View contentView = MyListViewHelper.this.listViewItemView.getListViewRowView(listView.getId(), dataItems.get(rowIndex), rowIndex, childView);

                    // 添加滑动删除
                    if (listView.allowDelete()) {
                        // Only a new wrapper receives the content view. A reused slide row keeps
                        // the content it already holds, so the holder must fill the convertView it
                        // was given rather than return a different view.
                        if (slideView == null) {
                            slideView = new MyListViewSlideRow(listView.getContext());
                            slideView.setContentView(contentView);
                            slideView.setTag(contentView);
                            slideView.setOnSlideListener(MyListViewHelper.this);
                        }

                        // 复用的行也要绑定当前行的删除事件
                        ViewGroup deleteHolder = (ViewGroup) slideView.findViewById(R.id.slide_view_row_holder);
                        // Rebound on every getView call, so a recycled row reports the rowIndex
                        // and contentView of its current position and not the old ones.
                        deleteHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemDeleteListener != null) {
                                    itemDeleteListener.onItemDelete(listView.getId(), dataItems.get(rowIndex), rowIndex, contentView);
                                }
                            }
                        });
                        // Collapses the row so that a recycled row that was slid open does not
                        // appear open at its new position.
                        slideView.shrink();
                        return slideView;
                    } else {
                        return contentView;
                    }
                }
                return view;
            }
        };

        listView.setAdapter(dataAdapter);
        listView.setOnListViewRefreshListener(this);

        // The click position is used directly as an index into dataItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(listView.getId(), dataItems.get(position), position, view);
                }
            }
        });
    }

    public void startRefresh() {
        startRefresh(null);
    }

    /**
     * Resets the page and stores the callback before the list is told to refresh.
     */
    public void startRefresh(Runnable endRefresh) {
        pageIndex = 1;
        this.endRefresh = endRefresh;
        listView.startRefresh();
    }


    public interface DataCallback {
        void setData(JsonResult jsonResult);
    }

    @Override
    public void onRefresh(final boolean loadMore) {
        // Example: after page 2 has loaded, a load-more requests page 3, while a pull-to-refresh
        // requests page 1 again.
        if (loadMore) pageIndex++;
        else pageIndex = 1;

        RemoteFileHelper.pause();

        listViewItemView.getListViewItems(listView.getId(), pageIndex, new DataCallback() {
            @Override
            public void setData(JsonResult jsonResult) {
                // Clearing happens only once the new data has arrived, so the old rows stay
                // visible during the fetch.
                if (!loadMore) dataItems.clear();

                // Unchecked cast: jsonResult.Data must hold a PList whose data entries are T.
                PList<T> Data = (PList<T>) jsonResult.Data;
                for (T info : Data.data) dataItems.add(info);
                dataAdapter.notifyDataSetChanged();

                pageIndex = Data.curPage;
                // Example: curPage 2 and totalPage 5 passes true, so more pages can load; curPage
                // 5 and totalPage 5 passes false.
                listView.FinishRefresh(Data.totalPage > pageIndex);

                if (endRefresh != null) endRefresh.run();
            }
        });
    }

    /**
     * Supplies the row views and fetches pages. The helper passes listView.getId() so that one
     * holder can serve several lists.
     */
    public interface ListViewHolder {
        View getListViewRowView(int id, Object rowItem, int rowIndex, View convertView);  // 获得ListView行的视图
        void getListViewItems(int id, int pageIndex, DataCallback callback);  // 获取数据
    }

    public interface OnItemClickListener {
        void onItemClick (int id, Object rowItem, int rowIndex, View rowView);
    }

    public interface OnItemDeleteListener {
        void onItemDelete (int id, Object rowItem, int rowIndex, View rowView);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void setOnQueryItemDeleteListener(MyListView.OnQueryItemDeleteListener queryItemDeleteListener) {
        listView.setOnQueryItemDeleteListener(queryItemDeleteListener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getDataItems() {
        return dataItems;
    }

    public BaseAdapter getDataAdapter() {
        return dataAdapter;
    }

    /**
     * Removes the first equal item; if nothing matches, the list is unchanged but the adapter is
     * still notified.
     */
    public void remove(Object rowItem) {
        dataItems.remove(rowItem);
        dataAdapter.notifyDataSetChanged();
    }

    // from MyListViewSlideRow.OnSlideListener
    private MyListViewSlideRow mLastSlideViewWithStatusOn;

    /**
     * When another row slides, the previously opened row is collapsed first. A row is recorded as
     * the open one only on status 2.
     */
    @Override
    public void onSlide(View view, int status) {
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        if (status == 2) { // 已滑开
            mLastSlideViewWithStatusOn = (MyListViewSlideRow) view;
        }
    }
}
