/*
 * Compound view that inflates a photo, a name label and a point badge into itself. It can be
 * configured from XML attributes or through setters. By implementing IRemoteImage through
 * setImageBitmap, it lets remote image loading place a downloaded bitmap straight into its photo.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.RemoteFileHelper;

public class LawyerPhoto extends LinearLayout implements RemoteFileHelper.IRemoteImage {
    private TextView txtName;
    private ImageView imgPicture;
    private TextView txtPoint;
    /**
     * Kept so that initView can get the inflater service.
     */
    private Context ctx;

    public LawyerPhoto(Context context) {
        super(context);
        ctx = context;
        // A view built in code gets the dark name color from initView, and its name and badge keep
        // their layout defaults.
        initView();

    }

    public LawyerPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initView();
        // Attributes are read by index within R.styleable.LawyerPhoto, so indices 0 to 4 must
        // match the order in which that styleable declares them.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.LawyerPhoto);
        CharSequence text = typeArray.getText(3);
        if (text == null) {
            // A missing text attribute becomes empty, and setText then hides the name label.
            text = "";
        }
        this.setText(text.toString());
        // Falls back to DarkColor, the same color initView already applied.
        int textColor = typeArray.getColor(0, getResources().getColor(R.color.DarkColor));
        txtName.setTextColor(textColor);
        Drawable drawable = typeArray.getDrawable(2);
        if (drawable != null) {
            imgPicture.setImageDrawable(drawable);
        }
        // Index 2 sets the image content and index 1 sets the image view's background. Either one
        // is skipped when absent.
        drawable = typeArray.getDrawable(1);
        if (drawable != null) {
            imgPicture.setBackgroundDrawable(drawable);
        }
        boolean showPoint = typeArray.getBoolean(4, false);
        this.setShowPoint(showPoint);
        // Called only after every attribute has been read, since the TypedArray cannot be used
        // after recycle.
        typeArray.recycle();
    }

    void initView() {
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children directly to this
        // LinearLayout.
        mInflater.inflate(R.layout.activity_lawyer_photo, this);
        imgPicture = (ImageView) findViewById(R.id.imgLawyerPhotoImage);
        txtName = (TextView) findViewById(R.id.txtLawyerPhotoName);
        txtPoint = (TextView) findViewById(R.id.txtLawyerPoint);
        txtName.setTextColor(getResources().getColor(R.color.DarkColor));
    }

    public void setText(String info) {
        txtName.setText(info);
        // An empty or null name hides the label as GONE, so it takes no space. The null check
        // comes before length(), so null does not throw here.
        if (info == "" || info == null || info.length() == 0) {
            txtName.setVisibility(View.GONE);
        } else {
            txtName.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color) {
        txtName.setTextColor(color);
    }

    public void setImageResource(int res) {
        imgPicture.setImageResource(res);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        imgPicture.setImageBitmap(bmp);
    }

    public void setShowPoint(boolean flag) {
        if (flag) {
            txtPoint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the photo's position does not shift when it
            // toggles.
            txtPoint.setVisibility(View.INVISIBLE);
        }
    }
}
