/*
 * Extends ViewPager to page through fragments that also implement FragmentFragment, and to tell
 * each fragment when its page is shown. Fragments are queued with addFragment and become pages
 * once updateAll builds a FragmentPagerAdapter over the list. A linked MyToolbar and the pager
 * keep each other in step: toolbar selections set the current item and page changes select the
 * toolbar item. Each page change calls setPageItem, which notifies the fragment once it is
 * attached and flags its first notification.
 */
package com.dordevik.activity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPager extends ViewPager {

    /**
     * Holds one object seen both as a Fragment and as a FragmentFragment; firstRun is true until
     * its first onPageSelected call.
     */
    class FragmentItem {
        public Fragment fragment;
        public FragmentFragment fragmentFragment;
        public boolean firstRun = true;
    }

    public interface FragmentFragment {
        public void onPageSelected(MyFragmentPager pager, boolean firstRun);
    }

    public interface OnOKListener {
        public void onOK();
    }

    private List<FragmentItem> list = new ArrayList<FragmentItem>();
    private FragmentPagerAdapter pagerAdapter = null;
    private FragmentManager fragmentManager = null;
    private MyToolbar myToolbar = null;
    private boolean isCanScroll = true;
    private OnOKListener okListener = null;

    public MyFragmentPager(Context context) {
        super(context);

        initView();
    }

    public MyFragmentPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    void initView() {
        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (myToolbar != null) {
                    myToolbar.selectItem(position);
                }

                setPageItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public void setPageItem(final int index) {
        final FragmentItem fragmentItem = (FragmentItem) list.get(index);

        // Retry until the fragment has been attached before notifying it
        if (fragmentItem.fragment.isAdded() == true) {
            // The Handler binds to the calling thread's looper; posting defers the callback until
            // the current message has finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragmentItem.fragmentFragment.onPageSelected(MyFragmentPager.this, fragmentItem.firstRun);
                    fragmentItem.firstRun = false;
                }
            });
        } else {
            // Polls every 100 ms, with no retry limit, until the fragment is added.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setPageItem(index);
                }

            }, 100);
        }
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(FragmentFragment fragment) {
        FragmentItem fragmentItem = new FragmentItem();
        fragmentItem.firstRun = true;

        // The argument must be a Fragment subclass, or this cast throws ClassCastException.
        fragmentItem.fragment = (Fragment) fragment;
        fragmentItem.fragmentFragment = fragment;
        list.add(fragmentItem);
    }

    public void setMyToolbar(MyToolbar toolbar) {
        this.myToolbar = toolbar;

        // Toolbar taps call setCurrentItem, whose page change then calls myToolbar.selectItem
        // back.
        this.myToolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener() {

            @Override
            public void onToolbarItemSelected(MyImageButton btn, int index) {
                setCurrentItem(index);
            }
        });
    }

    public void setOnOkListener(OnOKListener okListener) {
        this.okListener = okListener;
    }

    public void updateAll() {
        if (fragmentManager == null) {
            // This fallback needs the view's context to be a FragmentActivity.
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                return list.get(position).fragment;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }


        };

        setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        if (myToolbar != null) {
            myToolbar.selectItem(0);
        }

        // Called directly because the page change listener does not fire for the initial page; the
        // list must be non-empty or get(0) throws.
        setPageItem(0);
    }

    public void onOK() {
        if (okListener != null) {
            okListener.onOK();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        // With scrolling off, swipes are neither handled nor intercepted; setCurrentItem still
        // changes pages.
        return this.isCanScroll && super.onTouchEvent(arg0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return this.isCanScroll && super.onInterceptTouchEvent(arg0);
    }

}
