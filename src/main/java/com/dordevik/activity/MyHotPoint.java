/*
 * Provides a small badge that shows a count from 1 to 9, ".." for larger counts and nothing
 * otherwise, with the starting count read from XML attribute index 0.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.myLawyers.R;

public class MyHotPoint extends LinearLayout {

    private TextView textView;
    /**
     * This constructor inflates the layout with no attributes set.
     */
    public MyHotPoint(Context context) {
        this(context, null);
    }

    public MyHotPoint(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_hot_point, this);

        textView = (TextView) findViewById(R.id.textView);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyHotPoint);

        // With null attrs the typed array yields the default 0, so the badge starts hidden.
        int val = typeArray.getInt(0, 0);
        setValue(val);

        typeArray.recycle();
    }

    public void setValue(int val) {
        if(val <= 0 ) {
            // INVISIBLE keeps the badge's space in the layout. Example: 3 shows "3", 12 shows
            // "..".
            textView.setVisibility(View.INVISIBLE);
        } else if(val < 10) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(val));
        } else {
            textView.setText("..");
            textView.setVisibility(View.VISIBLE);
        }
    }
}
