/*
 * Builds a one-screen form for submitting a knowledge entry: title and content fields, a
 * single-choice grid of legal specialties read from LawSpecDbHelper, and a two-option category
 * picker. The grid and picker listeners write into selectedLawSpecs and type, and onOK reads both
 * when the OK button is pressed. onOK checks the title length and that a specialty is chosen, then
 * posts the form to /V1/Knowledge/Create. On success it raises a data-update event and shows a
 * confirmation popup whose callback finishes the activity.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;

import com.dordevik.activity.MyCollectionLayout;
import com.dordevik.activity.MyCollectionLayout.CollectionListener;
import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyInfobar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IImageDownloadListener;
import com.dordevik.model.LawSpec;
import com.dordevik.model.LawSpec.ELawSpecType;
import com.dordevik.model.NullResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeCreateActivity extends FragmentActivity implements OnClickListener {

    private EditText txtTitle;

    private EditText txtContent;

    private Button btnOK;

    private TableLayout tblLawSpec;

    /**
     * One infobar per specialty, in grid order; the check listener walks this list to reach every
     * infobar except the one that changed.
     */
    private List<MyInfobar> ibLawSpecs;

    /**
     * Holds at most one specialty, because each check change clears it before adding; onOK sends
     * every entry as a lawspec field.
     */
    private List<LawSpec> selectedLawSpecs;

    MyCollectionLayout clType;

    /**
     * Category code sent as type: the selected cell index plus one, so the first option gives 1
     * and the second 2. Until a cell is selected it keeps the default 0.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_knowledge_create);
        initView();
    }

    void initView() {

        // 标题
        txtTitle = (EditText) findViewById(R.id.txtTitle);
        // 内容
        txtContent = (EditText) findViewById(R.id.txtContent);
        // OK
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        tblLawSpec = (TableLayout) findViewById(R.id.tblLawSpec);
        selectedLawSpecs = new ArrayList<>();
        // Runs after selectedLawSpecs is created, because the check listeners built in loadLawSpec
        // write into it.
        loadLawSpec();

        clType = (MyCollectionLayout) findViewById(R.id.clType);

        clType.setListener(new CollectionListener() {

            @Override
            public void onCellUnSelected(int index, MyExButton btn, Object item) {
            }

            @Override
            public void onCellSelected(int index, MyExButton btn, Object item) {
                type = index + 1;
            }

            @Override
            public void cellRender(MyExButton btn, Object item) {
                String t = (String) item;
                btn.setText(t);
            }
        });

        {
            ArrayList<String> typeArray = new ArrayList<String>();
            typeArray.add("实务");
            typeArray.add("案例");
            clType.clearData();
            // Each String label is drawn as button text by cellRender above, and its position in
            // this list fixes the type code.
            clType.loadData(typeArray);
        }
    }

    // 律所特长
    private void loadLawSpec() {
        // The infobar list and the table rows are both reset, so a repeated call rebuilds the grid
        // instead of stacking rows.
        ibLawSpecs = new ArrayList<MyInfobar>();
        tblLawSpec.removeAllViews();
        TableRow tr = null;
        int rowBgRes = 0;
        int index = 0;
        int dp10 = CommonHelper.DPToPix(this, 10);
        for (final LawSpec item : LawSpecDbHelper.getList(ELawSpecType.法务专长)) {
            // Two specialties per row: even indexes open a new TableRow, so items 0 and 1 share
            // the first row and 2 and 3 the second. An odd count leaves the last row with one
            // cell.
            if (index % 2 == 0) {
                tr = new TableRow(this);
                LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(rowLayoutParams);
                // rowCount is the new row's number, counted before it is added: rows 1 and 3 get
                // bg1 and rows 2 and 4 get bg2, so backgrounds alternate. For example, the fourth
                // row gives 4 % 4 == 0 and takes bg2.
                int rowCount = tblLawSpec.getChildCount() + 1;
                if (rowCount % 4 == 1 || rowCount % 4 == 3) {
                    rowBgRes = R.drawable.home_feature_row_bg1;
                }
                else {
                    rowBgRes = R.drawable.home_feature_row_bg2;
                }
                tblLawSpec.addView(tr);
            }

            final MyInfobar infobar = new MyInfobar(this);
            infobar.setShowMore(false);
            infobar.setTitle(item.Name);
            infobar.setType(MyInfobar.Type.Radio);
            infobar.setTitleImage(R.drawable.base_feature_big1);
            infobar.setPadding(0, 0, 0, 0);
            infobar.setTag(item);
            infobar.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Clearing first keeps the selection to a single specialty, and unchecking
                    // leaves it empty; every other infobar then gets setText("0").
                    selectedLawSpecs.clear();
                    if (isChecked) {
                        selectedLawSpecs.add(item);
                    }
                    for (MyInfobar ib : ibLawSpecs) {
                        if (ib != infobar) {
                            ib.setText("0");
                        }
                    }
                }
            });
            ibLawSpecs.add(infobar);// 记录
            // The placeholder image set above stays unless the specialty has a non-empty Icon; in
            // that case the downloaded bitmap replaces it when Done is called.
            if (!"".equals(item.Icon)) {
                RemoteFileHelper.loadImage(item.Icon, new IImageDownloadListener() {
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

            // Weight 1 makes the two cells of a row share its width equally. The negative margins
            // of 10dp top and bottom and 20dp on the right pull each cell into its neighbours'
            // space.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(0, -dp10, -dp10 * 2, -dp10);
            infobar.setLayoutParams(lp);
            // Each cell takes the background chosen when its row was opened.
            infobar.setBackgroundResource(rowBgRes);

            tr.addView(infobar);
            index++;
        }
    }

    void onOK() {
        // Title length is checked on the raw text, and 10 to 50 characters pass. A 9-character
        // title fails this branch, and a 51-character one fails the next.
        if (txtTitle.getText().length() < 10) {
            AppHelper.showError("标题必须至少输入 10 个字");
            txtTitle.setFocusable(true);
        }
        else if (txtTitle.getText().length() > 50) {
            AppHelper.showError("标题最多输入 50 个字");
            txtTitle.setFocusable(true);
        }
        else if (selectedLawSpecs.size() == 0) {
            // Reached only with a valid title; the list is empty when no specialty in the grid is
            // checked.
            AppHelper.showPopup(this, "您必须选择法务分类");
        }
        else {
            PostDataHelper postDataHelper = PostDataHelper.create().add("type", type).add("title", txtTitle.getText())
                    .add("content", txtContent.getText());
            // Adds one lawspec entry per selected specialty; with the single-choice grid this is
            // one field.
            for (LawSpec spec : selectedLawSpecs) {
                postDataHelper.add("lawspec", spec.ID);
            }
            String url = "/V1/Knowledge/Create";
            // The anonymous TypeToken subclass keeps the generic type, so Gson can parse the
            // response as JsonResult<NullResult>.
            Type t = new TypeToken<JsonResult<NullResult>>() {}.getType();
            JsonHelper.post(url, postDataHelper.get(), t, new JsonHandler<NullResult>() {
                @Override
                public void onError() {
                    AppHelper.showInfo(JsonResult.Message);
                }

                @Override
                public void onSuccess() {
                    // The event is raised before the popup so listeners for it can refresh. The
                    // activity finishes only when the popup runs the Runnable callback.
                    DataUpdateEventHelper.raise(EDataEvent.知识堂);
                    AppHelper.showPopup(KnowledgeCreateActivity.this, "您的知识已提交，请等待客服审核", new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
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
