/*
 * Draws A to Z evenly over its height and maps a touch's Y position to a letter index. choose
 * holds the highlighted index: it is set while touching and reset to -1 on release, and each
 * redraw colours that letter.
 */
package com.dordevik.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dordevik.helper.CommonHelper;

/**
 * A-Z index strip; touching or sliding over it reports the upper-case letter under the finger.
 */
public class MySideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public MySideBar(Context context) {
        super(context);
    }

    public MySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal band, and its text baseline sits at the bottom of that band.
        float singleHeight = (float) getHeight() / LETTERS.length();
        paint.setTextSize(CommonHelper.DPToPix(getContext(), 12));
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = LETTERS.substring(i, i + 1);
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            // Centred horizontally using the letter's measured width.
            canvas.drawText(letter, (getWidth() - paint.measureText(letter)) / 2, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
        } else {
            // Example: height 520 and y 100 give 100 / 520 * 26 = 5, which is "F". A touch above
            // or below the view gives an index outside 0-25, which is ignored.
            int index = (int) (event.getY() / getHeight() * LETTERS.length());
            // Only a change of letter is reported, so sliding within one band fires once.
            if (index != choose && index >= 0 && index < LETTERS.length()) {
                choose = index;
                if (onTouchingLetterChangedListener != null)
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
            }
        }
        invalidate();
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
