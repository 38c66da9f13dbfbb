/*
 * Provides a titled panel whose XML children are moved into a host layout below a header, with the
 * host's height set by the panel type. onFinishInflate sums the children's heights, and
 * updatePanelHeight either lets the host wrap its content or clamps it between minHeight and
 * collapseHeight. A header click on a CollapseExpand panel rotates the arrow, flips isCollapsed
 * and recomputes the height; on a CollapseClick panel it calls the stored listener instead.
 * Setters that change a height input recompute the host height at once.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

public class MyCollapsePanel extends FrameLayout implements android.view.View.OnClickListener {
    private boolean childFlag = false;
    public enum Type {
        CollapseExpand, CollapseClick, NoCollapse
    }

    /**
     * Stays null when the panel is built without attributes; updatePanelHeight then clamps the
     * host, and header clicks do nothing.
     */
    private Type type;
    private int collapseHeight = 200;
    /**
     * Sum of the XML children's unconstrained heights, set in onFinishInflate; stays 0 for panels
     * built in code.
     */
    private int totalHeight = 0;
    private int minHeight = 0;
    private OnClickListener clickListener;

    private LinearLayout llLayout, llHost;
    private TextView txtTitle;
    private ImageView ivArrow;

    private boolean isCollapsed = false;

    public MyCollapsePanel(Context context) {
        super(context);

        initView(null);
    }

    public MyCollapsePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_collapse_panel, this);

        llLayout = (LinearLayout) findViewById(R.id.llMyPanelLayout);
        llHost = (LinearLayout) findViewById(R.id.llMyPanelHost);
        txtTitle = (TextView) findViewById(R.id.txtMyPanelTitle);
        ivArrow = (ImageView) findViewById(R.id.ivMyPanelArrow);
        // Registers on the header view itself, not through this class's overridden
        // setOnClickListener.
        llLayout.setOnClickListener(this);

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyCollapsePanel);

            // Styleable indices: 2 holds the Type ordinal, 1 the clamped height, 0 the title; an
            // out-of-range ordinal throws from values().
            int type = typeArray.getInt(2, Type.CollapseExpand.ordinal());
            setType(Type.values()[type]);

            collapseHeight = (int) typeArray.getDimension(1, collapseHeight);

            String text = typeArray.getString(0);
            if (text == null || text.isEmpty()) {
                text = "MyPanel";
            }
            setText(text);

            typeArray.recycle();
        }
    }

    public void setType(Type type) {
        this.type = type;
        if (type == Type.NoCollapse) {
            ivArrow.setVisibility(View.INVISIBLE);
        } else {
            ivArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setText(String text) {
        txtTitle.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateHeight(int minHeight) {
        this.minHeight = minHeight;
        updatePanelHeight();
    }

    public void setCollapseHeight(int collapseHeight) {
        this.collapseHeight = collapseHeight;
        updatePanelHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Move the children declared in XML into the panel host, keeping only the header at the top level
        List<View> childArray = new ArrayList<View>();
        totalHeight = 0;

        while (this.getChildCount() > 0) {
            View child = this.getChildAt(0);
            if (this.getChildAt(0) != llLayout) {
                // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural
                // height.
                child.measure(0, 0);
                totalHeight += child.getMeasuredHeight();
            }
            childArray.add(child);
            removeViewAt(0);
        }

        addView(llLayout);

        for (View child : childArray) {
            if (child != llLayout) {
                llHost.addView(child);
            }
        }
        updatePanelHeight();
    }

    void updatePanelHeight() {
        // NoCollapse, CollapseClick and a true isCollapsed all let the host wrap its full content.
        if (type == Type.NoCollapse || type == Type.CollapseClick || isCollapsed) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llHost.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llHost.getLayoutParams();
            // Takes the smaller of content and collapseHeight, raised to minHeight: totalHeight
            // 500, collapseHeight 200, minHeight 0 gives 200; totalHeight 150 gives 150; minHeight
            // 300 gives 300.
            lp.height = Math.max(minHeight, Math.min(totalHeight, collapseHeight));
            llHost.setLayoutParams(lp);
        }
    }

    void startAnimation() {
        // Runs before isCollapsed is flipped: from false it turns the arrow 0 to 90 degrees about
        // its centre, from true back to 0; fillAfter holds the end angle after the 100 ms run.
        RotateAnimation rotateAnimation = new RotateAnimation(
                isCollapsed ? 90 : 0,
                !isCollapsed ? 90 : 0,
                ivArrow.getWidth() / 2f,
                ivArrow.getHeight() / 2f);

        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        ivArrow.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMyPanelLayout:
                if (type == Type.CollapseExpand) {
                    startAnimation();
                    isCollapsed = !isCollapsed;
                    updatePanelHeight();
                } else if (type == Type.CollapseClick) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
    }
}
