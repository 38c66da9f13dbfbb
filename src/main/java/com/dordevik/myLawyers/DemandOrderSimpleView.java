/*
 * Inflates its own layout into this RelativeLayout and shows one Demand as an order summary:
 * creator name and photo, order ID, status text, date, price and type. The two-argument
 * constructor, used when the view is declared in XML, inflates the layout and binds the child
 * fields, and update then fills them from a Demand.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.Demand;

public class DemandOrderSimpleView extends RelativeLayout {

    private TextView txtName;
    private TextView txtOrderID;
    private TextView txtStatus;
    private TextView txtOrderDate;
    private TextView txtPrice;
    private TextView txtType;
    private ImageView ivPhoto;


    public DemandOrderSimpleView(Context context) {
        // This constructor neither inflates the layout nor binds the fields, so update needs the
        // attribute constructor to have run.
        super(context);
    }

    public DemandOrderSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_demand_order_simple_view, this);

        initView();
    }

    void initView() {
        txtName = (TextView) findViewById(R.id.txtName);
        txtOrderID = (TextView) findViewById(R.id.txtOrderID);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtOrderDate = (TextView) findViewById(R.id.txtOrderDate);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtType = (TextView) findViewById(R.id.txtType);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);


    }


    void update(Demand order) {

        txtName.setText(order.CreateUserName);

        // With no photo, the drawable is taken from MainActivity's resources; otherwise the photo
        // is downloaded and shown, once the download finishes, with corners rounded by a radius of
        // 10.
        if (CommonHelper.StringIsEmpty(order.CreateUserPhoto)) {
            ivPhoto.setImageBitmap(((BitmapDrawable) MainActivity.getInstance().getResources().getDrawable(
                    R.drawable.home_person_rect)).getBitmap());
        } else {
            RemoteFileHelper.loadImage(order.CreateUserPhoto, new RemoteFileHelper.IImageDownloadListener() {
                @Override
                public Bitmap PrepareImage(Bitmap bmp) {
                    return bmp;
                }

                @Override
                public void Done(Bitmap bmp, String name) {
                    ivPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bmp, 10));
                }
            });
        }
        txtOrderDate.setText(CommonHelper.DateToString(order.BuyTime));
        txtStatus.setText(order.TopStateStr);
        txtOrderID.setText(order.OrderID);
        txtPrice.setText(CommonHelper.DoubleToString(order.CreateUserPrice));
        txtType.setText(order.Type.toString());
    }


}
