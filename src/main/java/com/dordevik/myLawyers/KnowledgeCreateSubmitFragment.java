/*
 * Shows the second page of the knowledge-entry form: a multi-select grid of legal specialties read
 * from LawSpecDbHelper and a two-option category picker. Checkbox listeners add and remove
 * specialties in selectedLawSpecs, and the picker stores the chosen category in type. getLawSpec
 * and getType expose both to the code that submits the form. Views are built the first time the
 * pager selects this page, and the OK button passes control to fragmentPager.onOK only when one to
 * four specialties are checked.
 */
package com.dordevik.myLawyers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;

import com.dordevik.activity.MyCollectionLayout;
import com.dordevik.activity.MyCollectionLayout.CollectionListener;
import com.dordevik.activity.MyExButton;
import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.activity.MyInfobar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IImageDownloadListener;
import com.dordevik.model.LawSpec;
import com.dordevik.model.LawSpec.ELawSpecType;

import java.util.ArrayList;
import java.util.List;

// 第二页
// 法务分类，实务案例
public class KnowledgeCreateSubmitFragment extends Fragment implements FragmentFragment, OnClickListener {

    private Button btnOK;

    private TableLayout tblLawSpec;

    /**
     * Live selection list, in the order the boxes were checked. getLawSpec returns this same list,
     * so later changes show through.
     */
    private List<LawSpec> selectedLawSpecs;

    MyCollectionLayout clType;

    private MyFragmentPager fragmentPager;

    /**
     * Category code: the picker index plus one, so the first option gives 1 and the second 2. It
     * stays 0 until a cell is selected.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knowledge_create_submit, container, false);
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isFirst) {
        // Setup runs only on the first selection, so the grid and picker are built once and the
        // stored pager is the first one given.
        if (isFirst) {
            this.fragmentPager = fragmentPager;
            initView();
        }
    }

    void initView() {

        btnOK = (Button) getView().findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        tblLawSpec = (TableLayout) getView().findViewById(R.id.tblLawSpec);
        selectedLawSpecs = new ArrayList<>();
        // Called after selectedLawSpecs is created, because the checkbox listeners built here
        // write into it.
        loadLawSpec();

        clType = (MyCollectionLayout) getView().findViewById(R.id.clType);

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
            clType.loadData(typeArray);
        }
    }

    private void loadLawSpec() {
        // Old rows are cleared so a rebuild does not duplicate the grid.
        tblLawSpec.removeAllViews();
        TableRow tr = null;
        int rowBgRes = 0;
        int index = 0;
        int dp10 = CommonHelper.DPToPix(getActivity(), 10);
        for (final LawSpec item : LawSpecDbHelper.getList(ELawSpecType.法务专长)) {
            // Two specialties per row: even indexes open a new TableRow, so items 0 and 1 fill row
            // one and 2 and 3 fill row two. An odd count leaves the last row half full.
            if (index % 2 == 0) {
                tr = new TableRow(getActivity());
                LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(rowLayoutParams);
                // The new row's number, counted before it is added, picks its background: rows 1
                // and 3 use bg1, and rows 2 and 4 use bg2. For example, row 4 gives 4 % 4 == 0 and
                // takes bg2.
                int rowCount = tblLawSpec.getChildCount() + 1;
                if (rowCount % 4 == 1 || rowCount % 4 == 3) {
                    rowBgRes = R.drawable.home_feature_row_bg1;
                }
                else {
                    rowBgRes = R.drawable.home_feature_row_bg2;
                }
                tblLawSpec.addView(tr);
            }

            final MyInfobar infobar = new MyInfobar(getActivity());
            infobar.setShowMore(false);
            infobar.setTitle(item.Name);
            // The CheckBox type lets several specialties be checked at once; the limit of four is
            // enforced in onClick.
            infobar.setType(MyInfobar.Type.CheckBox);
            infobar.setTitleImage(R.drawable.base_feature_big1);
            infobar.setPadding(0, 0, 0, 0);
            infobar.setTag(item);
            infobar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedLawSpecs.add(item);
                    }
                    else {
                        // Unchecking removes the same LawSpec instance this listener captured.
                        selectedLawSpecs.remove(item);
                    }
                }
            });
            // The placeholder image stays unless the specialty has a non-empty Icon; in that case
            // the downloaded bitmap replaces it in Done.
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

            // Weight 1 splits a row's width between its two cells. The negative margins of 10dp
            // top and bottom and 20dp on the right overlap neighbouring cells.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(0, -dp10, -dp10 * 2, -dp10);
            infobar.setLayoutParams(lp);
            infobar.setBackgroundResource(rowBgRes);

            tr.addView(infobar);
            index++;
        }
    }

    public List<LawSpec> getLawSpec() {
        return selectedLawSpecs;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                // One to four checked specialties are accepted. With 0 or 5 checked, a message is
                // shown and the page stays; with 3 checked, control passes to the pager's onOK.
                if (selectedLawSpecs.size() == 0) {
                    AppHelper.showInfo("请选择至少一个法务分类");
                }
                else if (selectedLawSpecs.size() > 4) {
                    AppHelper.showInfo("最多允许选择 4 个法务分类");
                }
                else {
                    fragmentPager.onOK();
                }
                break;
        }
    }

}
