/*
 * Builds one label button per item in a list, tagging each button with its item and letting the
 * listener style it before it joins the flow. Taps go to onCellClick, which changes selection
 * state and reports selections and unselections with the cell's child index. In single-select
 * mode, tapping an already selected cell does nothing. In multi-select mode the same tap toggles
 * it off.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dordevik.myLawyers.R;

import java.util.List;

/**
 * Flow of label buttons, one per loaded item; a tap selects the cell (only one at a time unless
 * multipleSelect) and reports it. Loading selects nothing.
 */
public class MyCollectionLayout extends MyFlowLayout {
    /**
     * Set from the multipleSelect XML attribute, which is read only by the attribute constructor.
     * The context-only constructor keeps single selection.
     */
    private boolean multipleSelect = false;
    private CollectionListener listener;

    public interface CollectionListener {
        void cellRender(MyExButton btn, Object item);

        void onCellSelected(int index, MyExButton btn, Object item);

        void onCellUnSelected(int index, MyExButton btn, Object item);
    }

    public MyCollectionLayout(Context context) {
        super(context);
    }

    public MyCollectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyCollectionLayout);
        multipleSelect = typeArray.getBoolean(R.styleable.MyCollectionLayout_multipleSelect, false);
        typeArray.recycle();
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        removeAllViews();
    }

    /**
     * Appends without clearing, so call clearData first to replace the cells. The listener must be
     * set before this call, because cellRender runs only here.
     */
    public void loadData(List<?> data) {
        for (final Object item : data) {
            final MyExButton btn = new MyExButton(getContext(), MyExButton.EType.Label);
            // The tag carries the item so the single-select loop in onCellClick can report the
            // items of other cells.
            btn.setTag(item);
            if (listener != null) listener.cellRender(btn, item);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(btn, item);
                }
            });
            addView(btn);
        }
    }

    void onCellClick(MyExButton btn, Object item) {
        if (btn.isSelected()) {
            if (multipleSelect) {
                btn.setSelected(false);
                if (listener != null) listener.onCellUnSelected(indexOfChild(btn), btn, item);
            }
            return;
        }
        // btn is unselected at this point, so the loop never reports btn itself. Example: cells 0
        // and 2, with 0 selected. Tapping 2 reports onCellUnSelected for 0, then onCellSelected
        // for 2.
        if (!multipleSelect) {
            for (int i = 0; i < getChildCount(); i++) {
                // The cast assumes every child was added by loadData, since any other child view
                // type throws ClassCastException here.
                MyExButton other = (MyExButton) getChildAt(i);
                if (other.isSelected()) {
                    other.setSelected(false);
                    if (listener != null) listener.onCellUnSelected(i, other, other.getTag());
                }
            }
        }
        btn.setSelected(true);
        if (listener != null) listener.onCellSelected(indexOfChild(btn), btn, item);
    }
}
