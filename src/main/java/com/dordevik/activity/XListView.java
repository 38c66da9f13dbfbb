/*
 * Adds a header row at position 0 whose inner content height is set in code to show the pull.
 * onTouchEvent turns downward moves at the top of the list into header height. On release it
 * either starts a refresh, holding the header at pullHeight, or collapses the header. refreshing
 * blocks further pulls until stopRefresh collapses the header. setPullLoadEnable adds or removes a
 * footer that calls onLoadMore on tap, and every event still reaches ListView for normal
 * scrolling.
 */
package com.dordevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.myLawyers.R;

/**
 * ListView with a pull-down header at position 0: pulling it past PULL_HEIGHT and releasing calls
 * onRefresh, until stopRefresh. With pull-load enabled a footer row calls onLoadMore when tapped.
 */
public class XListView extends ListView {
    private static final int PULL_HEIGHT = 60; // dp
    private IXListViewListener listener;
    private LinearLayout headerContent;
    private TextView txtHeaderHint;
    private View footer;
    private boolean pullRefreshEnable = true, pullLoadEnable = false, refreshing = false;
    /**
     * PULL_HEIGHT in pixels. It is both the release threshold and the header height held during a
     * refresh.
     */
    private int pullHeight;
    /**
     * -1 means no position is tracked. It is reset after every gesture.
     */
    private float lastY = -1;
    private int refreshTimeInterval = 0; // minimum seconds between two refreshes
    private long lastRefreshTime = 0;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initView();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(R.layout.xlistview_header, null);
        headerContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
        txtHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        // Not selectable, so a tap on the header does not count as an item click.
        addHeaderView(header, null, false);
        pullHeight = CommonHelper.DPToPix(getContext(), PULL_HEIGHT);

        footer = inflater.inflate(R.layout.xlistview_footer, null);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Compares with the old state so the footer is never added twice or removed when it is
        // absent.
        if (enable && !pullLoadEnable) addFooterView(footer);
        else if (!enable && pullLoadEnable) removeFooterView(footer);
        pullLoadEnable = enable;
    }

    public void setRefreshTimeInterval(int seconds) {
        refreshTimeInterval = seconds;
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // Collapses the header only during a refresh, so a header being pulled is left alone.
            setHeaderHeight(0);
        }
    }

    int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0 so an upward drag never gives a negative height.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) lastY = ev.getRawY(); // the down went to a row
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Works only with the list at the top, and only while the header is already open
                // or the finger moves down. The open case lets an upward drag shrink the header
                // again.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Half the finger distance gives resistance, so a 100 px drag opens the header
                    // by 50 px.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
                    txtHeaderHint.setText(getHeaderHeight() > pullHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                // The default case covers UP, CANCEL and every other action.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    long now = System.currentTimeMillis();
                    // Example: an interval of 30 with the last refresh 10 seconds ago gives 10000
                    // < 30000, so the header collapses without a refresh. With interval 0 the time
                    // check always passes. Without a listener the header always collapses.
                    if (getHeaderHeight() > pullHeight && listener != null
                            && now - lastRefreshTime >= refreshTimeInterval * 1000L) {
                        refreshing = true;
                        lastRefreshTime = now;
                        // Holds the header open at the threshold height while the refresh runs.
                        setHeaderHeight(pullHeight);
                        txtHeaderHint.setText("正在加载...");
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
