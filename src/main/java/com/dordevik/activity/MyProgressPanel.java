/*
 * A FrameLayout that shows either a busy area or its own content. At construction it inflates a
 * layout whose root (llLayout) holds a bar area (llBar) and a host area (llHost). Children
 * declared in XML, or added in code before endAdd, are moved into llHost, so the panel ends up
 * with llLayout as its only direct child. start shows the bar and hides the host, and stop does
 * the reverse. showError reuses the bar area to show an error icon and highlighted text without
 * the spinner. The panel begins in the busy state, except in the editor preview, where it shows
 * its content.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条UI控件 核心功能为加载中ProgressBar
 */
public class MyProgressPanel extends FrameLayout implements View.OnClickListener {

    /**
     * Root of the inflated layout; after re-parenting it is the only direct child of the panel.
     */
    private LinearLayout llLayout;
    private LinearLayout llBar;
    private LinearLayout llHost;

    private TextView txtTitle;
    private ImageView ivError;
    private ProgressBar pbMyProgressPanel;

    /**
     * Sum of the measured heights of the XML-declared children, recomputed in onFinishInflate.
     */
    private int totalHeight = 0;
    private View.OnClickListener clickListener; //记录业务层原生单击事件
    public MyProgressPanel(Context context) {
        super(context);
        initView(null);
    }

    public MyProgressPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Inflating into this makes the layout root the first child, before any children declared in
     * XML.
     */
    void initView(AttributeSet attrs) {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_progress_panel, this);

        llLayout = (LinearLayout)findViewById(R.id.llMyProgressPanelLayout);

        llHost = (LinearLayout)findViewById(R.id.llMyProgressPanelHost);
        llBar = (LinearLayout)findViewById(R.id.llMyProgressBar);

        txtTitle = (TextView)findViewById(R.id.txtMyProgressPanelTitle);
        ivError = (ImageView)findViewById(R.id.ivMyProgressPanelError);
        pbMyProgressPanel = (ProgressBar)findViewById(R.id.pbMyProgressPanel);
        ivError.setVisibility(View.GONE);
        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MyProgressPanel);

            // Reads the first attribute of the MyProgressPanel styleable; a missing or empty value
            // falls back to the default title.
            String text = typeArray.getString(0);
            if (text == null || text.isEmpty()) text = "\u6b63\u5728\u5904\u7406"; //默认内容
            setText(text);

            typeArray.recycle();
        }

        if (isInEditMode()) stop();
        else start();
    }

    public void setText(String text) {
        // A null text leaves the current title in place, which is why start() keeps whatever title
        // is set.
        if (text != null) txtTitle.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void start() {
        start(null);//临时显示
    }

    /**
     * Hides the host content while busy. A null text keeps the current title.
     */
    public void start(String text) {
        llBar.setVisibility(View.VISIBLE);
        llHost.setVisibility(View.GONE);

        setText(text);//临时显示

    }

    public void stop() {
        llBar.setVisibility(View.GONE); //隐藏bar
        llHost.setVisibility(View.VISIBLE);
    }

    /**
     * start() runs first to show the bar area, and the spinner is then hidden so that only the
     * icon and the message remain.
     */
    public void showError(String info) {
        start();
        ivError.setVisibility(View.VISIBLE);
        ivError.setImageDrawable(getResources().getDrawable(R.drawable.cd_type2));
        setText(info);
        txtTitle.setTextColor(getResources().getColor(R.color.HighlightColor));
        pbMyProgressPanel.setVisibility(View.GONE);
    }

    /**
     * For children added in code after inflation. Every child is detached from index 0 until none
     * remain, llLayout is re-added, and the rest are moved into llHost. stop() then reveals them.
     */
    public void endAdd() {
        List<View> childArray = new ArrayList<View>();
        while (getChildCount() > 0) {
            final View child = getChildAt(0);
            childArray.add(child);
            removeViewAt(0);
        }

        addView(llLayout);
        for (View child : childArray) {

            if (child != llLayout) llHost.addView(child);//除去自身
        }
        stop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // By this point the XML children follow llLayout as direct children. They are moved into
        // llHost the same way endAdd does, but the panel stays in the busy state.
        List<View> childArray = new ArrayList<View>();

        totalHeight = 0;
        while (getChildCount() > 0) {
            final View child = getChildAt(0);

            if (getChildAt(0) != llLayout) {
                // Each child needs measuring before getMeasuredHeight has a value; llLayout is
                // left out of the total.
                child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);//先测量再取值
                totalHeight += child.getMeasuredHeight();
            }
            childArray.add(child);
            removeViewAt(0);
        }

        addView(llLayout);
        for (View child : childArray) {

            if (child != llLayout) llHost.addView(child);//除去自身
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
