/*
 * Shows the first page of a paged knowledge-entry form, holding the title and content fields.
 * Views are bound the first time MyFragmentPager selects the page. Once the title is long enough,
 * the OK button moves the pager to page index 1, and getTitle and getContent read the text back
 * for whoever submits the form.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyFragmentPager.FragmentFragment;
import com.dordevik.helper.AppHelper;

// 第一页
// 内容，标题
public class KnowledgeCreateContentFragment extends Fragment implements FragmentFragment, OnClickListener {

    private EditText txtTitle;

    private EditText txtContent;

    private Button btnOK;

    private MyFragmentPager fragmentPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knowledge_create_content, container, false);
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isFirst) {
        // Later selections skip setup, so the view lookups and listener run once and the stored
        // pager stays the first one given.
        if (isFirst) {
            this.fragmentPager = fragmentPager;
            initView();
        }
    }

    void initView() {
        btnOK = (Button) getView().findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        txtTitle = (EditText) getView().findViewById(R.id.txtTitle);
        txtContent = (EditText) getView().findViewById(R.id.txtContent);
    }

    // 标题
    public String getTitle() {
        return txtTitle.getText().toString();
    }

    // 内容
    public String getContent() {
        return txtContent.getText().toString();
    }

    void onOK() {
        // A title of 5 characters keeps the user on this page; 6 or more moves to the second page.
        if (txtTitle.getText().length() < 6) {
            AppHelper.showError("标题必须至少输入 10 个字");
            txtTitle.setFocusable(true);
        }
        else {
            fragmentPager.setCurrentItem(1);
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
