/*
 * Provides an image-and-text button with separate normal and selected text colour, image and
 * background, plus an optional marker dot. The constructor reads each look from XML attributes,
 * and each setter stores its value and calls updateState, which applies the selected or normal
 * variants by the View's selected flag. Because setSelected also reruns updateState, values set
 * while unselected take effect as soon as the state changes.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.myLawyers.R;

public class MyImageButton extends LinearLayout {

    private LinearLayout llMyImageButton;
    private ImageView imageView, imageShowPoint;
    private TextView textView;
    private int textSize, textColor, selectedTextColor;
    /**
     * Stored look for both states; updateState, not the setters, applies them to the views.
     */
    private Drawable imageDrawable, selectedImageDrawable, backgroundDrawable, selectedBackgroundDrawable;

    public MyImageButton(Context context) {
        // Inflates the same layout as the XML constructor, with default attribute values.
        this(context, null);
    }

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_image_button, this);

        imageView = (ImageView) findViewById(R.id.imgView);
        textView = (TextView) findViewById(R.id.txtTitle);
        imageShowPoint = (ImageView) findViewById(R.id.imgShowPoint);

        llMyImageButton = (LinearLayout) findViewById(R.id.llMyImageButton);

        // Styleable indices: 7 text, 1 colour, 0 size, 10 selected colour, 6 image, 9 selected
        // image, 3 background, 11 selected background, 8 marker dot, 2 orientation.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyImageButton);
        CharSequence text = typeArray.getText(7);
        if (text != null) {
            setText(text.toString());
        }

        textColor = typeArray.getColor(1, getResources().getColor(R.color.DarkColor));
        textSize = CommonHelper.getDimension(typeArray, 0, 12);

        // Defaults to the normal colour, so an unset selected colour looks the same.
        selectedTextColor = typeArray.getColor(10, textColor);

        imageDrawable = typeArray.getDrawable(6);
        selectedImageDrawable = typeArray.getDrawable(9);

        backgroundDrawable = typeArray.getDrawable(3);
        selectedBackgroundDrawable = typeArray.getDrawable(11);

        boolean showPoint = typeArray.getBoolean(8, false);
        if(showPoint) {
            imageShowPoint.setVisibility(View.VISIBLE);
        } else {
            imageShowPoint.setVisibility(View.GONE);
        }

        // Orientation from XML goes to the inner layout; the outer view keeps whatever orientation
        // the superclass set.
        int orientation = typeArray.getInteger(2, LinearLayout.VERTICAL);
        if(llMyImageButton != null) {
            llMyImageButton.setOrientation(orientation);
        }

        typeArray.recycle();

        updateState();
    }

    public void setText(String title) {
        textView.setText(title);
        // The literal "NULL" hides the label while still setting it; title must not be null, since
        // equals is called on it.
        if(title.equals("NULL")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        updateState();
    }

    @Override
    public void setOrientation(int orientation) {
        // LinearLayout's constructor can call this override before llMyImageButton is assigned,
        // which the null check covers.
        super.setOrientation(orientation);
        if(llMyImageButton != null) {
            llMyImageButton.setOrientation(orientation);
        }
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateState();
    }

    public void setImageResource(int resId) {
        imageDrawable = getResources().getDrawable(resId);
        updateState();
    }


    public void setSelectedImageResource(int resId) {
        selectedImageDrawable = getResources().getDrawable(resId);
        updateState();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Stored rather than set directly, so selection changes keep swapping between this and the
        // selected background.
        backgroundDrawable = getResources().getDrawable(resId);
        updateState();
    }

    public void setSelectedBackgroundResource(int resId) {
        selectedBackgroundDrawable = getResources().getDrawable(resId);
        updateState();
    }

    public void setShowPoint(boolean showPoint) {
        if(showPoint) {
            imageShowPoint.setVisibility(View.VISIBLE);
        } else {
            imageShowPoint.setVisibility(View.GONE);
        }
    }

    void updateState() {
        // Each selected variant falls back to its normal one when unset: a colour of 0, even an
        // explicit transparent 0, or a null drawable.
        if (super.isSelected()) {
            textView.setTextSize(textSize);
            if (selectedTextColor == 0) {
                textView.setTextColor(textColor);
            } else {
                textView.setTextColor(selectedTextColor);
            }

            if (selectedImageDrawable == null) {
                imageView.setImageDrawable(imageDrawable);
            } else {
                imageView.setImageDrawable(selectedImageDrawable);
            }

            if (selectedBackgroundDrawable == null) {
                setBackgroundDrawable(backgroundDrawable);
            } else {
                setBackgroundDrawable(selectedBackgroundDrawable);
            }
        } else {
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
            imageView.setImageDrawable(imageDrawable);
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so updateState's super.isSelected() reads the new value.
        super.setSelected(selected);
        updateState();
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }
}
