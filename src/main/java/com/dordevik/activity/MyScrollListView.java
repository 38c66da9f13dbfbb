/*
 * ListView that can be told to measure all its rows instead of scrolling. setCanScroll requests a
 * new layout so the change takes effect.
 */
package com.dordevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, with setCanScroll(false), measures to the full height of its rows so it can sit
 * inside a ScrollView.
 */
public class MyScrollListView extends ListView {
    private boolean canScroll = true;

    public MyScrollListView(Context context) {
        super(context);
    }

    public MyScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!canScroll) {
            // Replaces the height spec with AT_MOST of a very large size, so ListView measures
            // every row and reports their total height. Shifting right by 2 keeps the size within
            // the bits MeasureSpec uses for size, since the mode shares the same int.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
