/*
 * A FrameLayout that holds several slide views declared in XML and shows one at a time. It slides
 * the chosen child in or out by animating that child's own top or bottom margin over 200 ms.
 * onFinishInflate records every child after the inflated one as a SlideView with its measured
 * height and hides it. show, hide, toggle and isShow then look children up by identity in that
 * list. Only hide and hideAll make the container itself GONE again, and any touch that reaches the
 * container hides the open child.
 */
package com.dordevik.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.dordevik.helper.AppHelper;
import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

public class MySlidePanelLayout extends FrameLayout  {
	public enum EType{
		UpToDown,
		DownToUp
	}
	private EType type=EType.UpToDown;

	/**
	 * Per-child record holding the view, the height used as its slide distance, and whether it is
	 * shown.
	 */
	class SlideView{
		public View view;
		public int height;
		public boolean isShow;
	}
	
	public MySlidePanelLayout(Context context) {
		super(context);
		initView(null);
	}
	public MySlidePanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}
	
	void initView(AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_my_slide_panel, this);
		
		setVisibility(View.GONE);
		// Setting even an empty click listener makes the container clickable.
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
			}
		});
	}

	List<SlideView> childArray=new ArrayList<SlideView>();
	/**
	 * Matches by reference, so only views registered in onFinishInflate are found; any other view
	 * gives null.
	 */
	private SlideView getSlideView(View view){
		
		for(SlideView slideView:childArray){
			if(slideView.view==view){
				return slideView;
			}
		}
		
		return null;
	}
	
	public boolean isShow(View view){
		SlideView slideView= getSlideView(view);
		// Unregistered views count as hidden.
		return slideView!=null?slideView.isShow:false;
	}
	public void toggle(View view){
		if(isShow(view)){
			hide(view);
		}else{
			show(view);
		}
	}
	public void  show(final View view){
		SlideView currSlideView=null;
		// Every other slide view is hidden at once, without animation, so at most the requested
		// one stays visible.
		for(SlideView slideView:childArray){
			if(slideView.view==view){
				currSlideView=slideView;
			}
			else{
				slideView.isShow=false;
				slideView.view.setVisibility(View.GONE);
			}
		}
		// A view that is already shown or not registered is left as it is, even though the other
		// views were hidden above.
		if(currSlideView!=null && currSlideView.isShow==false){
			try{
				setVisibility(View.VISIBLE);
				currSlideView.view.setVisibility(View.VISIBLE);
				final FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)view.getLayoutParams();

				if(type==EType.UpToDown){
					// Places the child its recorded height above its slot, for example -300 for a
					// 300 px child, and then animates it to 0.
					lp.topMargin=-currSlideView.height;
				}
				else if(type==EType.DownToUp){
					lp.bottomMargin=-currSlideView.height;
				}
				
				ValueAnimator animator=null;
				if(type==EType.UpToDown){
					animator = ValueAnimator.ofInt(lp.topMargin, 0);
				}
				else if(type==EType.DownToUp){
					animator = ValueAnimator.ofInt(lp.bottomMargin, 0);
				}
				// The stored height is refreshed from the latest measure after the start offset
				// has been taken, so only a later hide uses the new value.
				currSlideView.height=currSlideView.view.getMeasuredHeight();
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						if(type==EType.UpToDown){
							lp.topMargin = (Integer) valueAnimator
									.getAnimatedValue();
						}
						else if(type==EType.DownToUp){
							lp.bottomMargin = (Integer) valueAnimator
									.getAnimatedValue();
						}
						view.requestLayout();
					}
				});
				animator.setInterpolator(new AccelerateInterpolator());
				animator.setDuration(200);
				animator.start();
				currSlideView.isShow=true;
			}catch(Exception ex){
				AppHelper.handleError(ex);
			}
		}
	}
	
	public void hide(final View view){
		final SlideView slideView=getSlideView(view);
		if(slideView!=null && slideView.isShow){
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			// Slides to minus the stored height. When the final frame reaches that exact value,
			// both the child and the container are hidden.
			ValueAnimator animator = ValueAnimator.ofInt(0, -slideView.height);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					if(type==EType.UpToDown){
						params.topMargin = (Integer) valueAnimator
								.getAnimatedValue();
					}
					else if(type==EType.DownToUp){
						params.bottomMargin = (Integer) valueAnimator
								.getAnimatedValue();
					}
					view.requestLayout();
					
					if(((Integer)valueAnimator.getAnimatedValue())==-slideView.height){
						slideView.view.setVisibility(View.GONE);
						setVisibility(View.GONE);
					}
				}
			});
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(200);
			animator.start();
			
			// Cleared as soon as the animation starts, so a toggle right after hide shows the view
			// again.
			slideView.isShow=false;
		}
	}
	
	/**
	 * Hides every child and the container instantly, without animation and without touching
	 * margins.
	 */
	public void hideAll(){
		for(SlideView slideView:childArray){
			slideView.isShow=false;
			slideView.view.setVisibility(View.GONE);
		}
		setVisibility(View.GONE);
	}
	
	public void measuredHeight(View view){
		SlideView slideView=getSlideView(view);
		// Only a shown view's height is refreshed; a hidden view keeps the value recorded at
		// inflation or at its last show.
		if(slideView!=null && slideView.isShow){
			slideView.height=slideView.view.getMeasuredHeight();
		}
	}
	
	public View findViewById2(int resID){
		for(SlideView view:childArray){
			View itemView=view.view.findViewById(resID);
			if(itemView!=null){
				return itemView;
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// child 0 is the inflated panel; every later child becomes a slide view
		for(int index=1;index<this.getChildCount();index++){
			SlideView slideView=new SlideView();
			slideView.view=getChildAt(index);
			// Measuring here gives each child a height before its first layout, which becomes its
			// first slide distance.
			slideView.view.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
			slideView.height=slideView.view.getMeasuredHeight();
			slideView.view.setVisibility(View.GONE);
			childArray.add(slideView);
		}
	}
	@Override
	public boolean onTouchEvent (MotionEvent ev){
		// Any touch that reaches the container closes the shown child, and returning true consumes
		// the event.
		for(SlideView slideView:childArray){
			if(slideView.isShow){
				hide(slideView.view);
			}
		}
		return true;
	}
}
