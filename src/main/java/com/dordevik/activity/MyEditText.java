/*
 * Compound view that inflates an icon and an EditText into itself and forwards the field's text to
 * a single listener after each edit. The XML attributes src, text, hint and inputType configure
 * it, and without a src drawable the icon is hidden. setEnabled and setFocusable are passed on to
 * the inner field so the wrapper acts like one input.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.myLawyers.R;

/**
 * Icon plus a text field; every change of the text is reported through OnTextChangeListener.
 */
public class MyEditText extends LinearLayout {
    private ImageView ivIcon;
    private EditText editText;
    private OnTextChangeListener onTextChangeListener;

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    public MyEditText(Context context) {
        super(context);
        initView(null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Shared by both constructors. attrs is null from the code-only constructor, which leaves the
     * inflated layout's defaults in place and hides the icon.
     */
    void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_edit_text, this);

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        editText = (EditText) findViewById(R.id.editText);
        // afterTextChanged also fires for setText calls, so code updates reach the listener too
        // once one is set. During initView the listener is still null, so the XML text is not
        // reported.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) onTextChangeListener.onTextChanged(s.toString());
            }
        });

        Drawable drawable = null;
        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyEditText);
            drawable = typeArray.getDrawable(R.styleable.MyEditText_android_src);
            setText(typeArray.getString(R.styleable.MyEditText_android_text));
            editText.setHint(typeArray.getString(R.styleable.MyEditText_android_hint));
            // TYPE_CLASS_TEXT applies when inputType is absent, and it replaces whatever input
            // type the inflated layout declared.
            editText.setInputType(typeArray.getInt(R.styleable.MyEditText_android_inputType, InputType.TYPE_CLASS_TEXT));
            typeArray.recycle();
        }
        // GONE rather than INVISIBLE, so the text field takes over the icon's space.
        if (drawable != null) ivIcon.setImageDrawable(drawable);
        else ivIcon.setVisibility(View.GONE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner field is disabled separately, because disabling a parent view does not disable
        // its children.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    /**
     * Puts the caret into the field, as after a validation error.
     */
    @Override
    public void setFocusable(boolean focusable) {
        // Only the inner field's focusability changes, not the wrapper's own. Setting the
        // selection to length puts the caret after the last character, for example at index 5 for
        // "hello".
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        if (focusable) {
            editText.requestFocus();
            editText.setSelection(editText.length());
        }
    }
}
