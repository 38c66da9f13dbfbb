/*
 * Shows a checklist of law specialities and returns the chosen ones to the caller. The caller
 * passes the current IDs as a comma-separated string in the "LawSpec" extra. loadLawSpec splits
 * that string, builds a two-column table of check-box infobars from the 法务专长 list in
 * LawSpecDbHelper, and marks the matching ones. Check changes keep selectedLawSpecs in step, and
 * onOK turns that list back into a comma-separated "LawSpec" result extra.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyInfobar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.LawSpec;

import java.util.ArrayList;
import java.util.List;

public class LawyerLawSpecActivity extends Activity implements View.OnClickListener {
    private TableLayout tblLawSpec;

    private MyFragmentPager fragmentPager;

    private Button btnOK;

    /**
     * Holds the checked specialities, first from the incoming IDs and then from each check-box
     * listener; onOK reads it.
     */
    private List<LawSpec> selectedLawSpecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_law_spec);

        initView();
    }

    void initView() {
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        tblLawSpec = (TableLayout) findViewById(R.id.tblLawSpec);
        selectedLawSpecs = new ArrayList<>();
        loadLawSpec();
    }

    private void loadLawSpec() {
        tblLawSpec.removeAllViews();
        TableRow tr = null;
        int rowBgRes = 0;
        int index = 0;
        int dp10 = CommonHelper.DPToPix(this, 10);
        List<Integer> LawSpecIDItems = new ArrayList<Integer>();
        final String LawSpecID = getIntent().getStringExtra("LawSpec");
        // Empty pieces are skipped, so "" gives no IDs and "3,,7" gives 3 and 7; a non-numeric
        // piece makes Integer.valueOf throw.
        for (String lawSpecID : LawSpecID.split(",")) {
            if (lawSpecID.length() > 0) {
                LawSpecIDItems.add(Integer.valueOf(lawSpecID));
            }
        }
        for (final LawSpec item : LawSpecDbHelper.getList(LawSpec.ELawSpecType.法务专长)) {
            // Two items go in each row: items 0 and 1 fill the first row, 2 and 3 the second. tr
            // is set on the first pass because index starts at 0.
            if (index % 2 == 0) {
                tr = new TableRow(this);
                tr.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                int rowCount = tblLawSpec.getChildCount() + 1;
                // rowCount is the number the new row will have, so odd rows get bg1 and even rows
                // get bg2. For example, with two rows already added rowCount is 3 and the row gets
                // bg1.
                if (rowCount % 4 == 1 || rowCount % 4 == 3) {
                    rowBgRes = R.drawable.home_feature_row_bg1;
                } else {
                    rowBgRes = R.drawable.home_feature_row_bg2;
                }

                tblLawSpec.addView(tr);
            }

            final MyInfobar infobar = new MyInfobar(this);
            infobar.setShowMore(false);
            infobar.setTitle(item.Name);
            infobar.setType(MyInfobar.Type.CheckBox);
            infobar.setTitleImage(R.drawable.base_feature_big1);
            infobar.setPadding(0, 0, 0, 0);
            infobar.setTag(item);
            // The initial check state is passed as the text "true" or "false".
            infobar.setText(String.valueOf(LawSpecIDItems.contains(Integer.valueOf(item.ID))));

            // Pre-checked items are added to the selection here; the change listener is attached
            // only after the text is set.
            if (LawSpecIDItems.contains(item.ID)) {
                selectedLawSpecs.add(item);
            }
            infobar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedLawSpecs.add(item);
                    } else {
                        selectedLawSpecs.remove(item);
                    }
                }
            });

            // An empty Icon keeps the default base_feature_big1 image. Otherwise the downloaded
            // bitmap replaces it when Done is called, and PrepareImage passes it through
            // unchanged.
            if (!"".equals(item.Icon)) {
                RemoteFileHelper.loadImage(item.Icon, new RemoteFileHelper.IImageDownloadListener() {
                    @Override
                    public Bitmap PrepareImage(Bitmap bmp) {
                        return bmp;
                    }

                    @Override
                    public void Done(Bitmap bmp, String fileName) {
                        infobar.setTitleImage(bmp);
                    }
                });
            }
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
            lp.setMargins(0, -dp10, -dp10 * 2, 0);
            infobar.setLayoutParams(lp);
            infobar.setBackgroundResource(rowBgRes);
            tr.addView(infobar);
            index++;
        }
    }

    void onOK() {
        // The selection must hold 1 to 4 entries; otherwise an error is shown and the screen stays
        // open.
        if (selectedLawSpecs.size() == 0) {
            AppHelper.showError("请选择至少 1 个法务专长");
        } else if (selectedLawSpecs.size() > 4) {
            AppHelper.showError("最多只能选择 4 个法务专长");
        } else {
            String lawSpecID = "";
            // IDs are joined in selection order. For example, checking IDs 5 then 2 builds "5,2,"
            // and the trailing comma is cut to give "5,2".
            for (int index = 0; index < selectedLawSpecs.size(); index++) {
                LawSpec lawSpec = selectedLawSpecs.get(index);
                lawSpecID += String.format("%d,", lawSpec.ID);
            }
            if (selectedLawSpecs.size() > 0) {
                lawSpecID = lawSpecID.substring(0, lawSpecID.length() - 1);
            }
            Intent data = new Intent();
            data.putExtra("LawSpec", lawSpecID);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                onOK();
                break;
        }
    }
}
