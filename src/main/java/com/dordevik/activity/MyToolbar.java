/*
 * Collects the MyImageButton children once inflation ends, numbering them in order, skipping other
 * child types and wiring their clicks. In single-select mode a click goes through selectItem, and
 * in multi-select mode it toggles the button. The multipleSelect and selectFirst attributes
 * configure both modes.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar whose items are the MyImageButton children declared in XML. A click selects the item and
 * tells the listener; selectItem only changes the selection.
 */
public class MyToolbar extends LinearLayout {
    private List<MyImageButton> items = new ArrayList<MyImageButton>();
    private boolean multipleSelect = false;
    /**
     * Defaults to true, so even the code-only constructor selects item 0 after inflation.
     */
    private boolean selectFirst = true;
    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onToolbarItemSelected(MyImageButton btn, int index);
    }

    public MyToolbar(Context context) {
        super(context);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyToolbar);
        multipleSelect = typeArray.getBoolean(R.styleable.MyToolbar_multipleSelect, false);
        selectFirst = typeArray.getBoolean(R.styleable.MyToolbar_selectFirst, true);
        typeArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MyImageButton) {
                final MyImageButton btn = (MyImageButton) getChildAt(i);
                // items.size() is used rather than i, so the index counts only MyImageButtons.
                // With children [TextView, button, button], the buttons get 0 and 1.
                final int index = items.size();
                items.add(btn);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multipleSelect) btn.setSelected(!btn.isSelected());
                        else selectItem(index);
                        // The listener is called for every click, including a multi-select click
                        // that turned the button off. Check btn.isSelected() to tell the two
                        // apart.
                        if (onItemSelectedListener != null) onItemSelectedListener.onToolbarItemSelected(btn, index);
                    }
                });
            }
        }
        // This runs before any listener can be set, so the first selection is never reported.
        if (selectFirst && items.size() > 0) selectItem(0);
    }

    public void setOnToolbarItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Selects the item (and, unless multipleSelect, clears the others) without telling the listener.
     */
    public void selectItem(int index) {
        // In single-select mode, an index outside the list clears every item.
        for (int i = 0; i < items.size(); i++) {
            if (i == index) items.get(i).setSelected(true);
            else if (!multipleSelect) items.get(i).setSelected(false);
        }
    }

    /**
     * Indices come back in ascending order.
     */
    public List<Integer> getSelectedIndex() {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) result.add(i);
        }
        return result;
    }
}
