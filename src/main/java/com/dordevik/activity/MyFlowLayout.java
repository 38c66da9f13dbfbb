/*
 * ViewGroup that places children in wrapping rows. onMeasure measures each visible child, decides
 * its row and stores its offset in the child's LayoutParams x and y. onLayout then only adds
 * padding and margins to those stored offsets, so it depends on a preceding measure pass. Children
 * must use this class's LayoutParams, which also carry the newLine flag.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordevik.myLawyers.R;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit or carries layout_newLine.
 */
public class MyFlowLayout extends ViewGroup {

    public MyFlowLayout(Context context) {
        super(context);
    }

    public MyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row width inside the padding. It limits rows only when the parent gives a bounded mode.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under UNSPECIFIED, rows break only on newLine, so all other children share one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each child is measured against the parent's full specs with no used space, so its
            // own measured width decides the wrap.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps the first child of a row on that row, even when it alone is wider than
            // maxWidth or marks newLine. Example: maxWidth 300 and three children 120 wide. The
            // third starts at x 240, and 240 + 120 = 360 > 300, so it moves to x 0 on the next
            // row.
            if (x > 0 && (lp.newLine || (bounded && x + w > maxWidth))) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            lp.x = x;
            lp.y = y;
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // Width tracks the end of the widest row, which is what wrap_content reports.
            width = Math.max(width, x);
        }
        // Height is the last row's top plus that row's height. resolveSize fits both sizes to the
        // parent's specs.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.x + lp.leftMargin;
            int top = getPaddingTop() + lp.y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * x and y are offsets written by onMeasure. They are relative to the padded top-left corner
     * and point at the outer edge of the child's margin.
     */
    public static class LayoutParams extends MarginLayoutParams {
        boolean newLine = false;
        int x, y;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            newLine = typeArray.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
            typeArray.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }
}
