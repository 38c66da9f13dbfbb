/*
 * Shows one order as a compact card. The XML constructor inflates the layout and caches its child
 * views. update then fills those views from an Order, choosing whose name and photo to show by the
 * signed-in user's type. Photos come either from a bundled drawable or from RemoteFileHelper,
 * whose callback sets the image view later. Both update and hideOrderDate work on the cached
 * views, so they need a view built through the two-argument constructor.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Order;
import com.dordevik.model.UnityUser;

public class OrderSimpleView extends RelativeLayout {
    private ImageView ivPhoto;
    private TextView txtName;
    private TextView txtOrderID;
    private TextView txtStatus;
    private TextView txtPrice;
    private TextView txtType;
    private TextView txtOrderTimeLabel;
    private TextView txtOrderDate;
    private TextView txtOrderTime;

    /**
     * Neither inflates the layout nor calls initView, so every cached child field stays null; only
     * the two-argument constructor prepares them.
     */
    public OrderSimpleView(Context context)
    {
        super(context);
    }
    public OrderSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout, which is why initView can find them with this view's own findViewById.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.activity_order_simple_view, this);
        initView();
    }

    void initView() {
        txtName = (TextView) findViewById(R.id.txtName);
        txtOrderID=(TextView) findViewById(R.id.txtOrderID);
        txtStatus=(TextView) findViewById(R.id.txtStatus);
        txtOrderDate=(TextView) findViewById(R.id.txtOrderDate);
        txtPrice=(TextView) findViewById(R.id.txtPrice);
        txtOrderTime=(TextView) findViewById(R.id.txtOrderTime);
        txtType=(TextView) findViewById(R.id.txtType);
        txtOrderTimeLabel =(TextView)findViewById(R.id.tvOrderTimeLabel);
        ivPhoto=(ImageView) findViewById(R.id.ivPhoto);
    }

    /**
     * The branches below only set the name and photo; everything after the if/else is filled the
     * same way for every user type.
     */
    void update(Order order) {

        // When the active user's UnityType is 客户, the card shows the lawyer on the order; for any
        // other type it shows the user who created the order.
        if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
            txtName.setText(order.LawyerName);
            // With no lawyer photo, a bundled rectangular placeholder is shown; the cast to
            // BitmapDrawable assumes that resource decodes to a bitmap.
            if (CommonHelper.StringIsEmpty(order.LawyerPhoto)){
                Drawable drawable =MainActivity.getInstance().getResources().getDrawable(R.drawable.home_person_rect);
                BitmapDrawable bd= (BitmapDrawable) drawable;
                Bitmap image = bd.getBitmap();
                ivPhoto.setImageBitmap(image);
            }
            else RemoteFileHelper.loadImage(order.LawyerPhoto,new RemoteFileHelper.IImageDownloadListener(){

                @Override
                public Bitmap PrepareImage(Bitmap bitmap) {
                    return bitmap;
                }

                @Override
                public void Done(Bitmap bitmap, String imagePath) {
                    // Lawyer photos get an explicit corner radius of 10, while creator photos
                    // below use the one-argument form of getRoundedCornerBitmap.
                    ivPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap,10));
                }
            });
        }
        else {
            txtName.setText(order.CreateUserName);
            // Creators without a photo get the circular placeholder instead of the rectangular
            // one.
            if (CommonHelper.StringIsEmpty(order.CreateUserPhoto)){
                Drawable drawable =MainActivity.getInstance().getResources().getDrawable(R.drawable.home_person_circle);
                BitmapDrawable bd= (BitmapDrawable) drawable;
                Bitmap image = bd.getBitmap();
                ivPhoto.setImageBitmap(image);
            }
            else RemoteFileHelper.loadImage(order.CreateUserPhoto,new RemoteFileHelper.IImageDownloadListener(){

                @Override
                public Bitmap PrepareImage(Bitmap bitmap) {
                    return bitmap;
                }

                @Override
                public void Done(Bitmap bitmap, String imagePath) {
                    ivPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));
                }
            });
        }
        txtOrderDate.setText(CommonHelper.DateToShortString(order.OrderDate));
        // A StartTime of -1 marks an order without a time slot and blanks the field; otherwise
        // whole hours are shown, so StartTime 9 and EndTime 11 read as 9:00 - 11:00.
        if (order.StartTime==-1)
        {
            txtOrderTime.setText("");
        }
        else
            txtOrderTime.setText(String.format("%d:00 - %d:00",order.StartTime,order.EndTime));
        // A non-empty TopStateStr takes precedence over the Status enum's toString for the status
        // label.
        if (CommonHelper.StringIsEmpty(order.TopStateStr)) txtStatus.setText(order.Status.toString());
        else txtStatus.setText(order.TopStateStr);
        txtOrderID.setText(order.ID);
        txtPrice.setText(CommonHelper.DoubleToString(order.Price));
        txtType.setText(order.Type.toString());

    }
    /**
     * GONE removes the date, the time and the time label from the layout, not just from sight, so
     * the card shrinks; update still writes to these views while they are hidden.
     */
    public void hideOrderDate()
    {
        txtOrderDate.setVisibility(GONE);
        txtOrderTime.setVisibility(GONE);
        txtOrderTimeLabel.setVisibility(GONE);
    }
}
