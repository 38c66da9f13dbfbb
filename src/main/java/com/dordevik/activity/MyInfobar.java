/*
 * Builds a single settings-style row that inflates its own layout and, depending on the chosen
 * Type, shows a text label, image, editable field, switch, checkbox or radio button beside a
 * title. initView finds the child views, then applies XML attributes (or defaults) through the
 * same public setters callers use. setType must therefore run before setText, setValue and
 * setShowMore, which all branch on mType. Checked changes from the three toggle widgets go through
 * one wrapper that a flag can mute, and a tap anywhere on the row acts on the visible control.
 * Selection only swaps the inner row's background between two stored drawables.
 */
package com.dordevik.activity;

import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dordevik.myLawyers.R;

public class MyInfobar extends LinearLayout {
    private LinearLayout llParent;
    private TextView txtTitle;
    private ImageView ivTitle;
    private MyHotPoint hpPoint;
    private ImageView ivMore;
    private ImageView ivImage;
    private TextView txtInfo;
    private TextView txtHelp;
    private EditText txtEdit;
    private CheckBox cbCheck;
    private RadioButton rbRadio;
    private Switch swEdit;
    /**
     * Badge count is kept even while the badge is hidden, so a later setType(Label) can show it
     * again.
     */
    private int mValue = 0;
    /**
     * Remembered arrow request; setType and setEnabled read it back to decide whether the arrow
     * shows.
     */
    private boolean mShowMore = false;
    private Type mType = Type.Label;
    private int mImageResId = 0;
    //避免干扰的标志
    private boolean isRaiseCheckedEvent = true;
    /**
     * One outside listener is shared by the checkbox, radio button and switch; the buttonView
     * argument tells them apart.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener infoTextOnClickListener;
    private View.OnClickListener imageOnClickListener;
    private boolean isSelected;
    /**
     * Unselected and selected backgrounds of the inner row. Both start as the background the
     * layout gives llParent, and updateBackgroundResource picks between them.
     */
    private Drawable backgroundResID;
    private Drawable selectedBackgroundResID;

    public MyInfobar(Context context) {
        super(context);
        initView(null);
    }

    public MyInfobar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Must run once from a constructor, because every later setter dereferences the child views
     * found here.
     */
    void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_infobar, this);

        llParent = (LinearLayout) findViewById(R.id.llMyInfobarParent);
        txtTitle = (TextView) findViewById(R.id.txtMyInfobarTitle);
        ivTitle = (ImageView) findViewById(R.id.ivMyInfobarTitle);
        hpPoint = (MyHotPoint) findViewById(R.id.hpMyInfobarPoint);
        ivMore = (ImageView) findViewById(R.id.ivMyInfobarMore);
        ivImage = (ImageView) findViewById(R.id.ivMyInfobarImage);
        txtInfo = (TextView) findViewById(R.id.txtMyInfobarInfo);
        txtHelp = (TextView) findViewById(R.id.txtMyInfobarHelp);
        txtEdit = (EditText) findViewById(R.id.txtMyInfobarEdit);
        swEdit = (Switch) findViewById(R.id.swMyInfobarEdit);
        cbCheck = (CheckBox) findViewById(R.id.cbMyInfobarCheck);
        rbRadio = (RadioButton) findViewById(R.id.rbMyInfobarRadio);

        // The flag is cleared while setText changes a checked state from code, so only user
        // toggles reach onCheckedChangeListener.
        OnCheckedChangeListener raiseCheckedEvent = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isRaiseCheckedEvent && onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        };
        cbCheck.setOnCheckedChangeListener(raiseCheckedEvent);
        rbRadio.setOnCheckedChangeListener(raiseCheckedEvent);
        swEdit.setOnCheckedChangeListener(raiseCheckedEvent);
        txtInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoTextOnClickListener != null)
                    infoTextOnClickListener.onClick(v);
            }
        });
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageOnClickListener != null)
                    imageOnClickListener.onClick(v);
            }
        });
        // A tap anywhere on the row acts on the visible control. The checkbox and switch flip, and
        // the radio button can only be turned on. Other types fall through to performClick, so a
        // click listener on this view fires.
        llParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == Type.CheckBox) {
                    cbCheck.setChecked(!cbCheck.isChecked());
                } else if (mType == Type.Radio) {
                    rbRadio.setChecked(true);
                } else if (mType == Type.Switch) {
                    swEdit.setChecked(!swEdit.isChecked());
                } else {
                    performClick();
                }
            }
        });

        // Clears the info text in both the attribute and default paths; an attribute value below
        // may replace it.
        setInfoText("");

        //初始化默认显示值
        boolean defaultShowMore = false;
        // mType still holds its initial Label here because setType has not run yet, so this
        // default resolves to true; the attribute path may override it.
        switch (mType) {
            case Label:
            case Image:
            case CheckBox:
            case Radio:
                defaultShowMore = true;
                break;
            case Text:
            case Switch:
                break;
        }

        backgroundResID = llParent.getBackground();
        selectedBackgroundResID = backgroundResID;

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyInfobar);
            // Attributes are read by index into R.styleable.MyInfobar. The type ordinal maps
            // straight onto Type.values(), e.g. 2 gives Text.
            int type = typeArray.getInt(15, Type.Label.ordinal());
            setType(Type.values()[type]);

            String text = typeArray.getString(10);
            setText(text);
            text = typeArray.getString(16);
            setTitle(text);
            text = typeArray.getString(12);
            setInfoText(text);
            text = typeArray.getString(11);
            // An empty hint attribute becomes the placeholder text, while a missing one (null) is
            // passed on as null.
            if (text != null && text.length() == 0)
                text = "未填写";
            setHint(text);
            int val = typeArray.getInt(0, 0);
            setValue(val);
            // Falls back to the default computed above when the attribute is absent.
            boolean showMore = typeArray.getBoolean(13, defaultShowMore);
            setShowMore(showMore);
            Drawable drawable = typeArray.getDrawable(7);
            if (drawable != null) {
                ivTitle.setImageDrawable(drawable);
                ivTitle.setVisibility(VISIBLE);
            } else {
                ivTitle.setVisibility(GONE);
            }
            drawable = typeArray.getDrawable(17);
            if (drawable != null) {
                ivImage.setImageDrawable(drawable);
            }

            // getDimension returns pixels, but setTextSize treats the value as dip, so the pixels
            // are divided by the density first. The default is 14 when the attribute is
            // absent.
            float density = getResources().getDisplayMetrics().density;
            float textSize = typeArray.getDimension(1, 14 * density) / density;
            setTextSize(textSize);
            // The title size uses the same pixel-to-dip conversion, with a default of 16.
            textSize = typeArray.getDimension(18, 16 * density) / density;
            setFontSize(textSize);

            // A background attribute replaces both drawables, so the row looks the same selected
            // or not unless a selected background (index 14) is also given.
            drawable = typeArray.getDrawable(2);
            if (drawable != null) {
                backgroundResID = drawable;
                selectedBackgroundResID = drawable;
            }
            drawable = typeArray.getDrawable(14);
            if (drawable != null) {
                selectedBackgroundResID = drawable;
            }

            // Padding defaults are 10 raw pixels, not scaled by density. Values are truncated to
            // int and applied to the inner row.
            float paddingTop = typeArray.getDimension(4, 10);
            float paddingBottom = typeArray.getDimension(6, 10);
            float paddingLeft = typeArray.getDimension(3, 10);

            float paddingRight = typeArray.getDimension(5, 10);
            llParent.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

            // The TypedArray must be recycled after its last read.
            typeArray.recycle();
        } else {
            // Without attributes the title image is hidden, and the title keeps the layout's font
            // size because setFontSize is not called.
            setType(Type.Label);
            setText("");
            setTitle("");
            setHint("未填写");
            setTextSize(14);
            setShowMore(defaultShowMore);
            setValue(0);
            ivTitle.setVisibility(View.GONE);
        }
        updateBackgroundResource();
        // Outer padding is zeroed so any padding comes from llParent alone.
        setPadding(0, 0, 0, 0);
    }

    /**
     * The badge shows only for a positive value on a Label row. For example, setValue(3) on a
     * Label shows 3, while setValue(3) on a Switch or setValue(0) hides the badge but still stores
     * the value.
     */
    public void setValue(int val) {
        mValue = val;
        if (val > 0 && mType == Type.Label) {
            hpPoint.setVisibility(VISIBLE);
            hpPoint.setValue(val);
        } else {
            hpPoint.setVisibility(GONE);
        }
    }

    public void setTitle(String text) {
        txtTitle.setText(text);
    }

    /**
     * Also mirrors the text into the help label for every type, even where that label is hidden.
     * For toggle types the text is parsed with Boolean.parseBoolean, so only "true" (ignoring
     * case) checks the control. "yes" or null unchecks it, and listeners are not told.
     */
    public void setText(String text) {
        txtHelp.setText(text);
        if (mType == Type.Text) {
            txtEdit.setText(text);
        } else if (mType == Type.CheckBox) {
            isRaiseCheckedEvent = false;
            try {
                cbCheck.setChecked(Boolean.parseBoolean(text));
            } catch (Exception ex) {
            }
            isRaiseCheckedEvent = true;
        } else if (mType == Type.Radio) {
            isRaiseCheckedEvent = false;
            try {
                rbRadio.setChecked(Boolean.parseBoolean(text));
            } catch (Exception ex) {
            }
            isRaiseCheckedEvent = true;
        } else if (mType == Type.Switch) {
            isRaiseCheckedEvent = false;
            try {
                swEdit.setChecked(Boolean.parseBoolean(text));
            } catch (Exception ex) {
            }
            isRaiseCheckedEvent = true;
        }
    }

    /**
     * Image, Date and Numeric return an empty string. CheckBox and Radio return their checked
     * state.
     */
    public String getText() {
        String s = "";
        switch (mType) {
            case Label:
                s = txtHelp.getText().toString();
                break;
            case Text:
                s = txtEdit.getText().toString();
                break;
            case Switch:
                s = String.valueOf(swEdit.isChecked());
                break;
            case CheckBox:
                s = String.valueOf(cbCheck.isChecked());
                break;
            case Radio:
                s = String.valueOf(rbRadio.isChecked());
                break;
        }
        return s;
    }

    public String getTitle() {
        return txtTitle.getText().toString();
    }

    /**
     * Applies to the value views (edit field and help label), not the title; the size is taken as
     * dip.
     */
    public void setTextSize(float textSize) {
        txtEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setFontSize(float textSize) {
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setHint(String text) {
        txtEdit.setHint(text);
    }

    public void setInfoText(String text) {
        txtInfo.setText(text);
    }

    /**
     * Both overloads also reveal the title image, which initView may have hidden.
     */
    public void setTitleImage(int resId) {
        ivTitle.setImageResource(resId);
        ivTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleImage(Bitmap bmp) {
        ivTitle.setImageBitmap(bmp);
        ivTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Only this overload records the resource id; the bitmap and drawable overloads leave
     * mImageResId unchanged.
     */
    public void setImage(int resID) {
        mImageResId = resID;
        ivImage.setImageResource(mImageResId);
    }

    public void setImage(Bitmap bmp) {
        ivImage.setImageBitmap(bmp);
    }

    public void setImage(Drawable bmp) {
        ivImage.setImageDrawable(bmp);
    }

    /**
     * Hides every value widget first, then reveals the one for the type; Date and Numeric leave
     * all hidden. The arrow uses INVISIBLE rather than GONE so its space stays reserved. For
     * Label, the stored badge value and arrow flag are applied again.
     */
    public void setType(Type type) {
        mType = type;
        txtEdit.setVisibility(View.GONE);
        txtHelp.setVisibility(View.GONE);
        hpPoint.setVisibility(View.GONE);
        ivMore.setVisibility(View.INVISIBLE);
        swEdit.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);
        cbCheck.setVisibility(View.GONE);
        rbRadio.setVisibility(View.GONE);

        switch (type) {
            case Label:
                txtHelp.setVisibility(View.VISIBLE);
                setValue(mValue);
                setShowMore(mShowMore);
                break;
            case Image:
                ivImage.setVisibility(View.VISIBLE);
                break;
            case CheckBox:
                cbCheck.setVisibility(View.VISIBLE);
                break;
            case Radio:
                rbRadio.setVisibility(View.VISIBLE);
                break;
            case Text:
                txtEdit.setVisibility(View.VISIBLE);
                break;
            case Switch:
                swEdit.setVisibility(View.VISIBLE);
                break;
            case Date:
            case Numeric:
                break;
        }
    }

    public Type getType() {
        return mType;
    }

    /**
     * The arrow appears only on Label and Image rows. The flag is stored regardless, so a later
     * type change can honour it.
     */
    public void setShowMore(boolean showMore) {
        mShowMore = showMore;
        if (showMore
                && (mType == Type.Label || mType == Type.Image)) {
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Selection is held in this field and drives the background swap; the base View's selected
     * state is not updated.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        updateBackgroundResource();
    }

    /**
     * Disabling greys the value text and hides the arrow. Enabling restores dark text and shows
     * the arrow again only under the same rule as setShowMore.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        txtEdit.setEnabled(enabled);
        cbCheck.setEnabled(enabled);
        rbRadio.setEnabled(enabled);
        swEdit.setEnabled(enabled);
        if (enabled) {
            txtEdit.setTextColor(getResources().getColor(
                    R.color.DarkColor));
            txtHelp.setTextColor(getResources().getColor(
                    R.color.DarkColor));
            if (mShowMore
                    && (mType == Type.Label || mType == Type.Image)) {
                ivMore.setVisibility(View.VISIBLE);
            }
        } else {
            txtEdit.setTextColor(getResources().getColor(
                    R.color.GrayColor));
            txtHelp.setTextColor(getResources().getColor(
                    R.color.GrayColor));
            ivMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the drawable as the inner row's unselected background instead of setting this view's
     * own background.
     */
    @Override
    public void setBackgroundResource(int resid) {
        backgroundResID = getResources().getDrawable(resid);
        updateBackgroundResource();
    }

    public void setSelectedBackgroundResource(int selectedResId) {
        selectedBackgroundResID = getResources().getDrawable(selectedResId);
        updateBackgroundResource();
    }

    /**
     * Uses setBackgroundDrawable, so a null drawable clears the row's background.
     */
    void updateBackgroundResource() {
        if (isSelected) {
            llParent.setBackgroundDrawable(selectedBackgroundResID);
        } else {
            llParent.setBackgroundDrawable(backgroundResID);
        }
    }

    /**
     * Only the control of the current type gets the focus flags, so call this after setType.
     * Label, Image, Date and Numeric rows change only this view.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        switch (mType) {
            case CheckBox:
                cbCheck.setFocusable(focusable);
                cbCheck.setFocusableInTouchMode(focusable);
                break;
            case Radio:
                rbRadio.setFocusable(focusable);
                rbRadio.setFocusableInTouchMode(focusable);
                break;
            case Text:
                txtEdit.setFocusable(focusable);
                txtEdit.setFocusableInTouchMode(focusable);
                break;
            case Switch:
                swEdit.setFocusable(focusable);
                swEdit.setFocusableInTouchMode(focusable);
                break;
        }
    }

    /**
     * Both click listeners are looked up at click time, so they may be set or replaced after
     * inflation.
     */
    public void setInfoTextOnClickListener(View.OnClickListener onClickListener) {
        this.infoTextOnClickListener = onClickListener;
    }

    public void setImageOnClickListener(View.OnClickListener onClickListener) {
        this.imageOnClickListener = onClickListener;
    }

    /**
     * Ordinal order matters, because the XML type attribute is an index into values().
     */
    public enum Type {
        Label, Image, Text, Switch, Date, Numeric, CheckBox, Radio
    }
}
