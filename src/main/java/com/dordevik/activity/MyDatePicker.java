/*
 * Dialog fragment that shows a year picker and a month picker side by side. Each picker writes its
 * value straight into the year and month fields as it changes. The getters therefore always give
 * the latest scroll position, and the dismiss callback is where callers read the final pick. The
 * default constructor starts at the current year and month.
 */
package com.dordevik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year-and-month picker dialog (month 1-12); getYear/getMonth give the pick once it is dismissed.
 */
public class MyDatePicker extends DialogFragment {
    private String title;
    private int year, month;
    private DialogInterface.OnDismissListener onDismissListener;

    public MyDatePicker() {
        // Calendar.MONTH counts from zero, so 1 is added to fit the month picker's 1-12 range. For
        // example, January gives 0 + 1 = 1.
        this("", Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public MyDatePicker(String title, int year, int month) {
        this.title = title;
        this.year = year;
        this.month = month;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPicker npYear = new NumberPicker(getActivity());
        // The range is ten years either side of the starting year y (y - 10 to y + 10). year
        // changes as the picker moves, so a re-created dialog centres its range on the last picked
        // year, not the first.
        npYear.setMinValue(year - 10);
        npYear.setMaxValue(year + 10);
        npYear.setValue(year);
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
            }
        });
        NumberPicker npMonth = new NumberPicker(getActivity());
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setValue(month);
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
            }
        });
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(npYear);
        layout.addView(npMonth);
        // The positive button has no listener, so it only dismisses the dialog. Back or an outside
        // tap also end in onDismiss, keeping whatever values were scrolled to.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout)
                .setPositiveButton("确定", null).create();
    }

    public void show(FragmentManager manager) {
        show(manager, "MyDatePicker");
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * This runs for every way the dialog closes, so the listener cannot tell a confirm from a
     * cancel.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
