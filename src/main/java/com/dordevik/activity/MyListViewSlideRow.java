/*
 * List row whose content and delete area sit side by side. Sliding scrolls the whole row
 * horizontally between 0 (closed) and holderWidth (open). The owning list feeds touch events to
 * onRequireTouchEvent, which follows a horizontal drag and, on release, snaps the row with a
 * Scroller that computeScroll advances frame by frame. The listener learns when a touch starts and
 * whether the row ended open or closed, and shrink closes the row from outside.
 */
package com.dordevik.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dordevik.helper.CommonHelper;
import com.dordevik.myLawyers.R;

/**
 * List row that slides left to show the delete area (slide_view_row_holder) to the right of its
 * content. The list forwards the row's touch events to onRequireTouchEvent.
 */
public class MyListViewSlideRow extends LinearLayout {
    private ViewGroup viewContent;
    private Scroller scroller;
    private OnSlideListener onSlideListener;
    private int holderWidth, touchSlop;
    private int downX, downY, lastX;
    private boolean isSliding = false;

    /**
     * status: 0 closed, 1 touch started, 2 slid open.
     */
    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public MyListViewSlideRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
        viewContent = (ViewGroup) findViewById(R.id.view_content);
        // The delete area is taken as 80dp wide, and scrolling is clamped to this width.
        holderWidth = CommonHelper.DPToPix(context, 80);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        viewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void shrink() {
        if (getScrollX() != 0) smoothScrollTo(0);
    }

    /**
     * Returns true once the gesture has moved the row sideways, so the list can drop the click.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSliding = false;
                downX = x;
                downY = y;
                // Stops a running snap so the finger takes over from the current offset.
                if (!scroller.isFinished()) scroller.abortAnimation();
                if (onSlideListener != null) onSlideListener.onSlide(this, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(x - downX);
                // Sliding latches for the rest of the gesture once the sideways distance passes
                // the touch slop and is more than twice the vertical distance. Example: with a
                // slop of 8, a move of 20 across and 5 down gives 20 > 8 and 20 > 10.
                if (dx > touchSlop && dx > Math.abs(y - downY) * 2) isSliding = true;
                // Moving the finger left lowers x and so raises scrollX, revealing the holder. The
                // step comes from lastX of the previous event.
                if (isSliding) scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() - (x - lastX))), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Snaps to the nearer end. With holderWidth 160 px, a scrollX of 90 opens the row
                // and 70 closes it.
                int newScrollX = getScrollX() > holderWidth / 2 ? holderWidth : 0;
                smoothScrollTo(newScrollX);
                if (onSlideListener != null) onSlideListener.onSlide(this, newScrollX == 0 ? 0 : 2);
                break;
            }
        }
        // lastX is updated for every action, so the first move after a down steps from the down
        // position.
        lastX = x;
        return isSliding;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // Uses the Scroller's default duration. invalidate leads to computeScroll calls that carry
        // out the animation.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's position and asks for another frame until the scroll
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
