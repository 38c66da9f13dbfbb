/*
 * Shows the cancel hint during voice input. MyRichInput drives it through RichInputHolder.
 * setStatus hides the button at 未开始 and shows it with a state-specific label otherwise, and
 * setVisible shows or hides it directly. MyRichInput calls setVisible(false) on each mode change
 * and setStatus on every speak state change.
 */
package com.dordevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordevik.myLawyers.R;

public class MyRichInputHolder extends LinearLayout implements View.OnClickListener, MyRichInput.RichInputHolder {

    /**
     * The only view this holder changes; both interface methods act only on its visibility and
     * text.
     */
    private Button btnCancel;

    public MyRichInputHolder(Context context) {
        super(context);
        initView(null);
    }

    public MyRichInputHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    void initView(AttributeSet attrs) {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_rich_input_holder, this);

        btnCancel = (Button)findViewById(R.id.btnRichInputCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * 讲话中 and 滑动取消 use the same label string, and 松开取消 has its own.
     */
    @Override
    public void setStatus(MyRichInput.ESpeakStatus status) {
        switch (status) {
            case 未开始:
                btnCancel.setVisibility(View.GONE);
                break;
            case 讲话中:
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText("\u5411\u4e0a\u6ed1\u52a8\u53d6\u6d88");
                break;
            case 松开取消:
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText("\u677e\u5f00\u53d6\u6d88");
                break;
            case 滑动取消:
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText("\u5411\u4e0a\u6ed1\u52a8\u53d6\u6d88");
                break;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // MyRichInput only ever passes false here, on each mode change; the later setStatus calls
        // show the button again.
        if (visible) btnCancel.setVisibility(View.VISIBLE);
        else btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }
}
