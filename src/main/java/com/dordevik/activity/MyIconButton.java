/*
 * Provides a compound view of an icon and a text label inflated from one layout, filled from XML
 * attributes or later through the setters.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.myLawyers.R;

/**
 * Icon with a text label below or beside it; XML supplies the text (index 1) and drawable (index
 * 0).
 */
public class MyIconButton extends LinearLayout {
    ImageView imgIcon;
    TextView txtText;

    /**
     * Without attributes the icon and label keep whatever the inflated layout gives them.
     */
    public MyIconButton(Context context) {
        super(context);

        initView(null);
    }

    public MyIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    /**
     * defStyle goes only to the superclass; the text and drawable are still read from the
     * MyIconButton styleable without it.
     */
    public MyIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(attrs);
    }

    void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_icon_button, this);

        imgIcon = (ImageView) this.findViewById(R.id.myIconButtonIcon);
        txtText = (TextView) this.findViewById(R.id.myIconButtonText);

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyIconButton);
            String text = typeArray.getString(1);
            // Empty or missing text is replaced by a fixed placeholder string.
            if (CommonHelper.StringIsEmpty(text)) {
                text = "测试";
            }

            // Null when no drawable is given; setImage then clears the icon.
            Drawable imageDrawable = typeArray.getDrawable(0);
            setText(text);
            setImage(imageDrawable);

            typeArray.recycle();
        }
    }

    public void setText(String text) {
        txtText.setText(text);
    }

    public void setImage(Drawable imageDrawable) {
        imgIcon.setImageDrawable(imageDrawable);
    }

    /**
     * Each overload replaces the icon set by XML or an earlier call; the last call wins.
     */
    public void setImage(int resId) {
        imgIcon.setImageResource(resId);
    }

    public void setImage(Bitmap bmp) {
        imgIcon.setImageBitmap(bmp);
    }
}
