/*
 * A ViewPager that keeps its pages in a plain list of views. Children declared in XML are moved
 * out of the view tree into that list once inflation finishes, and addView appends to the list
 * instead of adding a child. A private PagerAdapter serves the list, adding a page to the
 * container when instantiated and removing it when destroyed. An optional MyToolbar is kept in
 * step both ways: selecting a page selects the toolbar item with that index, and selecting an item
 * moves to that page. Touch paging can be switched off with setCanScroll.
 */
package com.dordevik.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends ViewPager {
	private List<View> list = new ArrayList<View>();
	private PagerAdapter pagerAdapter = null;
	private boolean isCanScroll = true;
	private MyToolbar myToolbar = null;
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyViewPager(Context context) {
		super(context);
		initView();
	}

	void initView(){
		pagerAdapter = new PagerAdapter(){
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view itself is returned as the page key, which isViewFromObject matches by
				// identity.
				container.addView(list.get(position), 0);
				
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};
		
		this.setAdapter(pagerAdapter);
		
		setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				if(myToolbar !=null){
					
					myToolbar.selectItem(arg0);
					
				}
			}
			
		});
	}
	
	/**
	 * Searches each page in list order, including pages not currently attached, and returns the
	 * first match or null.
	 */
	public View findViewById2(int id){
		for(View view : list){
			View result = view.findViewById(id);
			
			if(result != null){
				return result;
			}
		}
		
		return null;
	}

	public void setMyToolbar(MyToolbar toolbar){
		this.myToolbar = toolbar;
		
		// The toolbar is dereferenced at once, so a null argument cannot be passed here.
		this.myToolbar.setOnToolbarItemSelectedListener(new MyToolbar.OnItemSelectedListener(){

			@Override
			public void onToolbarItemSelected(MyImageButton btn, int index) {
				MyViewPager.this.setCurrentItem(index);
			}
		});
	}
	
	public View getAt(int index) {
		// Returns null at or past the end; for example, with 3 pages getAt(3) gives null.
		return list.size()>index?list.get(index):null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Always takes child 0 and removes it, so pages enter the list in their declared order and
		// the loop ends when no child remains.
		while (getChildCount() > 0) {
			View view = getChildAt(0);
			
			removeViewAt(0);
			
			list.add(view);
		}
		
		pagerAdapter.notifyDataSetChanged();
		
		setCurrentItem(0);
	}
	
	public void setCanScroll(boolean isCanScroll){
		this.isCanScroll = isCanScroll;
	}

	/**
	 * Only the one-argument addView is overridden. The child joins the page list and enters the
	 * view tree only when the adapter instantiates it.
	 */
	@Override
	public void addView(View child) {
		list.add(child);
		
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With scrolling off, both touch methods return false, so swipes neither page nor get
		// intercepted, while setCurrentItem still works.
		return this.isCanScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return this.isCanScroll && super.onInterceptTouchEvent(ev);
	}
	
	
}
