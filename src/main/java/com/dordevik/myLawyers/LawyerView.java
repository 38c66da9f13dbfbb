/*
 * Custom LinearLayout that shows one lawyer's card. It inflates its own layout when built. Each
 * setModel call stores the Lawyer and refills the card: the text fields, the online badge, the ad
 * marker on the photo, the distance and the specialty list, and then it requests the photo. When
 * the model lacks specialty names, they are built from IDs through LawSpecDbHelper and written
 * back onto the model.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.LocationHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;

public class LawyerView extends LinearLayout {
    TextView txtLawyerName;
    TextView txtAreaName;
    TextView txtPracticeNum;
    TextView txtLawOffice;
    TextView txtHeatIndex;
    TextView txtOnline;
    TextView txtLawSpec;
    LawyerPhoto lpPhoto;
    TextView txtDistance;
    TextView txtIssueCount;
    TextView txtOrderCount;
    TextView txtAttentionCount;
    /**
     * The model currently shown. updateView reads it without a null check, so it must be set
     * through setModel first.
     */
    Lawyer lawyer;

    public LawyerView(Context context) {
        super(context);
        initView();
    }

    public LawyerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    void initView(){
        LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's views as its children, which
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.activity_lawyer_view,this);
        txtLawyerName=(TextView)findViewById(R.id.txtLawyerName);
        txtAreaName=(TextView)findViewById(R.id.txtLawyerAreaName);
        txtPracticeNum=(TextView)findViewById(R.id.txtLawyerPracticeNum);
        txtLawOffice=(TextView)findViewById(R.id.txtLawyerLawOffice);
        txtOnline=(TextView)findViewById(R.id.txtLawyerOnline);
        txtHeatIndex=(TextView)findViewById(R.id.txtLawyerHeatIndex);
        txtLawSpec=(TextView)findViewById(R.id.txtLawyerLawSpec);
        lpPhoto=(LawyerPhoto)findViewById(R.id.lpLawyerPhoto);
        txtDistance=(TextView)findViewById(R.id.txtLawyerDistance);
        txtAttentionCount=(TextView)findViewById(R.id.txtLawyerAttentionCount);
        txtOrderCount=(TextView)findViewById(R.id.txtLawyerOrderCount);
        txtIssueCount=(TextView)findViewById(R.id.txtIssueCount);
    }

    void updateView(){
        txtLawyerName.setText(lawyer.Name);
        txtPracticeNum.setText(lawyer.PracticeNum);
        txtAreaName.setText(lawyer.AreaName);
        txtLawOffice.setText(lawyer.LawOffice);
        // Numbers go through String.valueOf because an int passed straight to setText would be
        // read as a string resource ID.
        txtHeatIndex.setText(String.valueOf(lawyer.HeatIndex));
        txtOrderCount.setText(String.valueOf(lawyer.OrderCount));
        txtAttentionCount.setText(String.valueOf(lawyer.AttentionCount));
        txtIssueCount.setText(String.valueOf(lawyer.IssueCount));
        if(lawyer.Online) {
            txtOnline.setText("在线");
            txtOnline.setTextColor(getResources().getColor(R.color.HighlightColor));
        }
        else{
            txtOnline.setText("离线");
            txtOnline.setTextColor(getResources().getColor(R.color.GrayColor));
        }
        // LocationHelper computes the distance from the lawyer's latitude and longitude and also
        // formats it for display.
        txtDistance.setText(LocationHelper.distanceToString(LocationHelper.calcDistance(lawyer.Latitude,lawyer.Longitude)));
        if(lawyer.IsAd)
            lpPhoto.setShowPoint(true);
        else
            lpPhoto.setShowPoint(false);

        // Names are built only when missing. For LawSpecID "3,7" with both IDs found, the result
        // is each name followed by two spaces, and unknown IDs are skipped. The result is stored
        // on the model, so binding the same object again skips the lookups. Each part must parse
        // as an integer, or Integer.valueOf throws.
        if(lawyer.LawSpecName==null||lawyer.LawSpecName.isEmpty()){
            lawyer.LawSpecName="";
            if(lawyer.LawSpecID!=null&&lawyer.LawSpecID.length()>0) {
                String[] ids=lawyer.LawSpecID.split(",");
                for(String strID:ids) {
                    int lsID=Integer.valueOf(strID);
                    LawSpec lawSpec=LawSpecDbHelper.get(lsID);
                    if(lawSpec!=null)
                        lawyer.LawSpecName+=lawSpec.Name+"  ";
                }
            }
        }
        txtLawSpec.setText(lawyer.LawSpecName);

        // PrepareImage rounds the bitmap's corners with radius 10 before Done puts it into the
        // photo view.
        RemoteFileHelper.loadImage(lawyer.Photo, new RemoteFileHelper.IImageDownloadListener() {
            @Override
            public Bitmap PrepareImage(Bitmap bmp) {
                bmp = ImageHelper.getRoundedCornerBitmap(bmp, 10);
                return bmp;
            }

            @Override
            public void Done(Bitmap bmp, String fileName) {
                lpPhoto.setImageBitmap(bmp);
            }
        });
    }

    public void setModel(Lawyer lawyer) {
        this.lawyer=lawyer;
        updateView();
    }
}
