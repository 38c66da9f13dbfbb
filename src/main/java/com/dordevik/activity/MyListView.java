/*
 * Wraps a list in a SwipeRefreshLayout to give pull-to-refresh, load-more at the bottom, and
 * swipe-to-delete rows. A pull calls startRefresh, which clears the paging flags and tells
 * listeners to reload. Scrolling to the end while idle, with more data and no load running, shows
 * the footer and asks for the next page. Either way the caller must call FinishRefresh with
 * whether more data exists, which stops the spinner and unlocks the next load. When deletion is
 * allowed, touches are routed to a MyListViewSlideRow, and RemoteFileHelper is paused during
 * scrolling.
 */
package com.dordevik.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.myLawyers.R;

/**
 * my ListView with refresh functions
 */
public class MyListView extends RelativeLayout implements
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * True from the moment a load-more fires until FinishRefresh or startRefresh, which blocks
     * duplicate requests.
     */
    private boolean isLoading = false;
    private MyScrollListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Positions from the last onScroll: lastItem is one past the last visible position, and
     * totalItem includes the footer.
     */
    private int lastItem, totalItem;
    private MyListViewListener listViewListener;
    private RelativeLayout rlLoadMore;
    private View footer;
    private boolean hasMore = false;
    private OnListViewRefreshListener listViewRefreshListener;
    private OnQueryItemDeleteListener queryItemDeleteListener;
    private boolean mAllowDelete = false;
    /**
     * Row and adapter item under the last valid ACTION_DOWN. They persist through the following
     * events, so the whole gesture goes to the same row.
     */
    private MyListViewSlideRow mFocusedItemView;
    private Object mFocusedItem;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initTypedArray(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initTypedArray(context, attrs);
    }

    /**
     * Runs after init, so the XML defaults (1 px divider, scrolling on) replace init's
     * setCanScroll(false); the one-argument constructor keeps scrolling off.
     */
    void initTypedArray(Context context, AttributeSet attrs){
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyListView);
        listView.setDividerHeight(typeArray.getDimensionPixelSize(0, 1));
        listView.setCanScroll(typeArray.getBoolean(1, true));
        typeArray.recycle();
    }

    @SuppressLint("InflateParams") private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_listview, this);
        footer = inflater.inflate(R.layout.activity_my_listview_footer, null,
                false);
        rlLoadMore = (RelativeLayout) footer.findViewById(R.id.load_more_footer);
        rlLoadMore.setVisibility(View.GONE);
        listView = (MyScrollListView) findViewById(R.id.myListViewListView);
        listView.setCanScroll(false);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.myListViewSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The footer was inflated without a parent and is added as non-selectable, so it counts in
        // totalItemCount but cannot be clicked.
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Events are forwarded to a row only when deletion is allowed; otherwise they go
                // straight to the list.
                if (mAllowDelete) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            int x = (int) ev.getX();
                            int y = (int) ev.getY();
                            int position = listView.pointToPosition(x, y);
                            if (position != AdapterView.INVALID_POSITION) {
                                View childView = getViewByPosition(position, listView);
                                if (childView != null && childView instanceof MyListViewSlideRow) {
                                    mFocusedItemView = (MyListViewSlideRow) childView;
                                }
                                mFocusedItem = listView.getItemAtPosition(position);
                            }
                            break;
                        }
                    }
                    // The query listener is asked on every event of the gesture, and a false
                    // answer leaves the row untouched.
                    if(mFocusedItemView != null) {
                        boolean canDelete = true;
                        if (queryItemDeleteListener != null)
                            canDelete = queryItemDeleteListener.onQueryItemDelete(getId(), mFocusedItem);
                        if (canDelete) {
                            boolean isScroll = mFocusedItemView.onRequireTouchEvent(ev);
                            // When the row reports a slide, the event becomes a cancel so the list
                            // does not treat the lift as an item click.
                            if (isScroll) {
                                ev.setAction(MotionEvent.ACTION_CANCEL);//拦截ACTION_UP事件
                            }
                        }
                    }
                }
                // The touch is always passed on to the list, and its result is returned, so the
                // list's own handling still runs after the row.
                return listView.onTouchEvent(ev);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first 10 with 8 visible gives lastItem 18; with 18 total items (footer
        // included), the list is at its end.
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // Remote file work is paused while the list moves and resumed once it settles.
        if(scrollState == SCROLL_STATE_IDLE){
            RemoteFileHelper.resume();
        }else{
            RemoteFileHelper.pause();
        }
        // Load-more needs the end reached, the list idle, no load running, and a prior
        // FinishRefresh(true).
        if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {
            if (!isLoading && hasMore) {
                isLoading = true;
                rlLoadMore.setVisibility(View.VISIBLE);

                if (listViewRefreshListener != null) {
                    listViewRefreshListener.onRefresh(true);
                }
                if (listViewListener != null) {
                    listViewListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        startRefresh();
    }

    public boolean allowDelete() {
        return mAllowDelete;
    }

    public void setAllowDelete(boolean mAllowDelete) {
        this.mAllowDelete = mAllowDelete;
    }

    /**
     * Clears both flags so no load-more can start during a refresh. Listeners receive
     * onRefresh(false) to tell a full reload from a next page.
     */
    public void startRefresh() {
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        isLoading = false;
        hasMore = false;
        if (listViewRefreshListener != null) {
            listViewRefreshListener.onRefresh(false);
        }

        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    /**
     * Must be called after each refresh or load-more; the footer stays visible while more data is
     * reported.
     */
    public void FinishRefresh(boolean hasMore) {
        this.hasMore = hasMore;
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        if (hasMore) {
            rlLoadMore.setVisibility(View.VISIBLE);
        } else {
            rlLoadMore.setVisibility(View.GONE);
        }
        isLoading = false;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Visible positions map to child index pos minus the first visible position. For example,
     * first 5 with 4 children covers 5 to 8, and pos 6 gives child 1. Other positions get a new,
     * detached view from the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnQueryItemDeleteListener(OnQueryItemDeleteListener l) {
        this.queryItemDeleteListener = l;
    }

    public void setOnListViewRefreshListener(OnListViewRefreshListener l) {
        this.listViewRefreshListener = l;
    }

    public interface MyListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    //是否允许删除数据
    public interface OnQueryItemDeleteListener {
        /**
         * Return false to stop the row at this item from sliding; listId is this view's id.
         */
        boolean onQueryItemDelete(int listId, Object item);
    }

    //刷新数据
    public interface OnListViewRefreshListener {
        void onRefresh(boolean isLoadMore);
    }
}
