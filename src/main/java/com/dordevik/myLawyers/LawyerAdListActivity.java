/*
 * Shows a title-less screen locked to portrait, whose R.id.lawyerList container holds one
 * LawyerListViewFragment built for the 自荐律师 type. onCreate sets the window features and the
 * layout, then initView places the fragment.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

public class LawyerAdListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lawyer_ad_list);

        initView();
    }

    void initView() {
        // Arguments go through a constructor, which also keeps them in the fragment's Bundle.
        LawyerListViewFragment lawyerList = new LawyerListViewFragment(LawyerListViewFragment.EType.自荐律师, false, 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // replace removes any fragment the container already holds; commit only schedules the
        // change, so the fragment is attached on a later main-thread pass.
        fragmentTransaction.replace(R.id.lawyerList, lawyerList);

        fragmentTransaction.commit();
    }
}
