/*
 * A MyFragmentPager page that only inflates fragment_moments_news. Its click, init and
 * page-selection hooks have empty bodies.
 */
package com.dordevik.myLawyers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordevik.activity.MyFragmentPager;

public class MomentsNewsFragment extends Fragment implements View.OnClickListener, MyFragmentPager.FragmentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_news, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment.onCreate runs before onCreateView, so at this point getView() still returns
        // null and no inflated views can be looked up.
        initView();

    }

    @Override
    public void onClick(View v) {

    }

    void initView() {
    }

    @Override
    public void onPageSelected(MyFragmentPager fragmentPager, boolean isVisibleToUser) {

    }

}
