/*
 * Lets a lawyer choose one consultation price and one phone-appointment price from server lists,
 * then save the pair. initView chains three loads under one progress dialog: the user's own lawyer
 * record into SessionHelper, then the 在线咨询 cost list, then the 电话预约 cost list. The dialog is
 * dismissed only after the last load. Each list becomes a row of single-choice buttons whose
 * current pick is kept in btnConsultPrice or btnPhonePrice, and onOK reads the Cost objects tagged
 * on those buttons to post the update.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFlowLayout;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Cost;
import com.dordevik.model.Lawyer;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WorkChargeActivity extends Activity implements View.OnClickListener {

    /**
     * Button rows for the two cost lists; loadCharge picks one by type.
     */
    private MyFlowLayout flConsultCharge;
    private MyFlowLayout flPhoneCharge;
    private Button btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_work_charge);
        initView();
    }

    private void initView() {
        flConsultCharge =(MyFlowLayout) findViewById(R.id.flConsultCharge);
        flPhoneCharge = (MyFlowLayout) findViewById(R.id.flPhoneCharge);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        // Emptied before loading so the only children are the buttons loadCharge adds; the click
        // handler casts every child to MyExButton.
        flConsultCharge.removeAllViews();
        flPhoneCharge.removeAllViews();

        AppHelper.startProgress(this, "正在加载数据", new ProgressRunnable() {
            @Override
            public void run() {
                JsonHelper.load("/V1/User/LoadMe", new TypeToken<JsonResult<Lawyer>>() {
                }.getType(), new JsonHandler<Lawyer>() {
                    @Override
                    public void onSuccess() {
                        // Stored first because loadCharge compares each cost's ID with this
                        // lawyer's ConsultCostID and TelCostID.
                        SessionHelper.ActiveUser.Lawyer = (Lawyer) JsonResult.Data;
                        // The phone list starts only from the consultation list's completion
                        // runnable, so the dialog stays up until both rows are filled.
                        loadCharge(Cost.EType.在线咨询,new Runnable(){
                            @Override
                            public void run(){
                                loadCharge(Cost.EType.电话预约,new Runnable(){
                                    @Override
                                    public void run(){
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fetches the costs for type, adds one button per cost to the matching row, then runs runnable
     * once all are added. The type's ordinal is the query value, so an ordinal of 1 requests
     * GetCost?type=1.
     */
    void loadCharge(final Cost.EType type,final Runnable runnable){
        String url = String.format("/V1/Common/GetCost?type=%d",type.ordinal());
        JsonHelper.load(url, new TypeToken<JsonResult<List<Cost>>>() {
        }.getType(), new JsonHandler<List<Cost>>() {
            @Override
            public void onSuccess() {
                final MyFlowLayout flParent;
                // Any type other than 在线咨询 goes to the phone row.
                if (type == Cost.EType.在线咨询){
                    flParent = flConsultCharge;
                }
                else{
                    flParent = flPhoneCharge;
                }
                for (Cost charge : (List<Cost>) JsonResult.Data) {
                    final MyExButton timeButton = new MyExButton(WorkChargeActivity.this, MyExButton.EType.Label);
                    timeButton.setText(String.format(getString(R.string.workCharge_day_price),
                            CommonHelper.DoubleToString(charge.Price)));
                    // The lawyer's saved cost is preselected and remembered, so onOK works without
                    // a tap. Its click is posted 100 ms later so that it runs once the listener
                    // below is attached, and it then deselects the other buttons in the row.
                    if (type == Cost.EType.在线咨询 && charge.ID == SessionHelper.ActiveUser.Lawyer.ConsultCostID){
                        btnConsultPrice = timeButton;
                        timeButton.setSelected(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timeButton.performClick();
                            }
                        },100);
                    }
                    if (type == Cost.EType.电话预约 && charge.ID == SessionHelper.ActiveUser.Lawyer.TelCostID){
                        btnPhonePrice = timeButton;
                        timeButton.setSelected(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timeButton.performClick();
                            }
                        },100);
                    }
                    // The Cost is kept on the button so onOK can read it back.
                    timeButton.setTag(charge);
                    timeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyExButton thisButton = (MyExButton) view;
                            thisButton.setSelected(true);
                            // Single choice: every other child of this row is deselected,
                            // comparing by identity with the clicked view.
                            for (int i = 0; i < flParent.getChildCount(); i++) {
                                if (!(flParent.getChildAt(i) == view)){
                                    ((MyExButton)flParent.getChildAt(i)).setSelected(false);
                                }
                            }
                            if (type == Cost.EType.在线咨询){
                                WorkChargeActivity.this.btnConsultPrice = thisButton;
                            }
                            else {
                                WorkChargeActivity.this.btnPhonePrice = thisButton;
                            }
                        }
                    });
                    flParent.addView(timeButton);
                }
                // Hands control to the next step of initView's chain; it is reached only from
                // onSuccess.
                runnable.run();
            }
        });
    }

    /**
     * Current choice for each row; null until a button is clicked or preselected, which onOK
     * checks before posting.
     */
    private MyExButton btnConsultPrice;
    private MyExButton btnPhonePrice;

    void onOK() {
        // The consultation choice is checked first, so when neither is set only that error shows.
        if (btnConsultPrice == null) {
            AppHelper.showError("请选择在线咨询收费");
        } else if (btnPhonePrice == null){
            AppHelper.showError("请选择电话预约收费");
        }else {
            Cost consultCost = (Cost) btnConsultPrice.getTag();
            Cost telCost = (Cost) btnPhonePrice.getTag();
            // Form-encoded body; for example, cost IDs 3 and 5 give consultCostID=3&telCostID=5.
            final String postData = String.format("consultCostID=%d&telCostID=%d", consultCost.ID,telCost.ID);
            JsonHelper.postWithProgress(this, "正在保存", "/V1/Lawyer/UpdateCost", postData, new TypeToken<JsonResult<NullResult>>() {
            }.getType(), new JsonHandler<NullResult>() {
                @Override
                public void onSuccess() {
                    AppHelper.showDialog(WorkChargeActivity.this, "收费标准", "收费标准保存成功");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save button is routed here; other view IDs are ignored.
        switch (view.getId()) {
            case R.id.btnOK:
                onOK();
                break;
        }
    }
}
