/*
 * Provides a selectable button that shows either a text label or an hour range such as "08:00 -
 * 09:00". The type comes from XML or the second constructor, and setType only shows or hides the
 * end-time text. setSelected swaps background and text colours, and setEnabled layers grey,
 * struck-through text on top, clearing the selection when disabling. Start and end hours are kept
 * as plain ints for callers to read back.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.myLawyers.R;

public class MyExButton extends LinearLayout {
    public enum EType {
        Label, Time
    }

    /**
     * Whole hours, 0 until set; only setStartTime and setEndTime change them.
     */
    int startTime, endTime;
    boolean enabled;
    /**
     * Stands in for View's selected flag; the overridden setSelected and isSelected use only this
     * field.
     */
    boolean isSelected = false;
    EType type = EType.Label;

    TextView txtMyTimeButtonStart;
    TextView txtMyTimeButtonEnd;
    LinearLayout llMyTimeButton;

    public MyExButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Builds without attributes: times stay 0 and no text is set until a setter is called.
     */
    public MyExButton(Context context, EType type) {
        super(context);
        this.type = type;
        initView(null);
    }

    void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_ex_button, this);

        txtMyTimeButtonStart = (TextView) this.findViewById(R.id.txtMyTimeButtonStart);
        txtMyTimeButtonEnd = (TextView) this.findViewById(R.id.txtMyTimeButtonEnd);
        llMyTimeButton = (LinearLayout) this.findViewById(R.id.llMyTimeButton);

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyExButton);

            // Styleable indices: 3 holds the EType ordinal, 0 the label, 1 and 2 the start and end
            // hours with fallbacks 8 and 9.
            int type = typeArray.getInt(3, EType.Label.ordinal());
            this.type = EType.values()[type];


            if (this.type == EType.Label) {
                String text = typeArray.getString(0);
                if (CommonHelper.StringIsEmpty(text)) {
                    text = "MyExButon";
                }
                setText(text);

            } else {
                int time = typeArray.getInteger(1, 8);
                setStartTime(time);

                time = typeArray.getInteger(2, 9);
                setEndTime(time);
            }
            typeArray.recycle();
        }
        // Here type is the field, since the int local is scoped to the block above.
        setType(type);
    }

    public void setType(EType type) {
        switch (type) {
            case Label:
                txtMyTimeButtonEnd.setVisibility(View.GONE);
                break;
            case Time:
                txtMyTimeButtonEnd.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setText(String text) {
        txtMyTimeButtonStart.setText(text);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        // Disabling greys and strikes out the text; enabling restores it.
        if (enabled == false) {
            // setSelected(false) also clears the isSelected field, so re-enabling later restores
            // the unselected look.
            setSelected(false);
            txtMyTimeButtonStart.setTextColor(getResources().getColor(R.color.GrayColor));
            txtMyTimeButtonEnd.setTextColor(getResources().getColor(R.color.GrayColor));
            // Only the strike-through bit is set; other paint flags are kept.
            txtMyTimeButtonStart.setPaintFlags(txtMyTimeButtonStart.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtMyTimeButtonEnd.setPaintFlags(txtMyTimeButtonEnd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Reapplies the colours for the current selection state, replacing the grey set while
            // disabled.
            setSelected(isSelected);
            txtMyTimeButtonStart.setPaintFlags(txtMyTimeButtonStart.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            txtMyTimeButtonEnd.setPaintFlags(txtMyTimeButtonEnd.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
        // Pads hours up to 9 with a leading zero: 8 gives "08:00", 14 gives "14:00".
        String text = String.format("0%d:00", startTime);
        if (startTime > 9) {
            text = String.format("%d:00", startTime);
        }

        txtMyTimeButtonStart.setText(text);
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
        // Same padding after a separator: 9 gives " - 09:00", 17 gives " - 17:00".
        String text = String.format(" - 0%d:00", endTime);
        if (endTime > 9) {
            text = String.format(" - %d:00", endTime);
        }

        txtMyTimeButtonEnd.setText(text);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            llMyTimeButton.setBackgroundResource(R.drawable.button_highlight_bg);
            txtMyTimeButtonStart.setTextColor(getResources().getColor(R.color.WhiteColor));
            txtMyTimeButtonEnd.setTextColor(getResources().getColor(R.color.WhiteColor));
        } else {
            llMyTimeButton.setBackgroundResource(R.drawable.button_normal_bg);
            txtMyTimeButtonStart.setTextColor(getResources().getColor(R.color.BlackColor));
            txtMyTimeButtonEnd.setTextColor(getResources().getColor(R.color.BlackColor));
        }
    }

}
