/*
 * A FrameLayout that gathers the children declared for it in XML into an inflated inner panel. It
 * slides the whole container in or out by animating its own top or bottom margin over 200 ms.
 * onFinishInflate measures those children and sizes the inner panel to their summed height, which
 * show uses as its starting offset; measuredHeight recomputes that sum after the content changes.
 * Tapping the inner panel hides the container, and the container consumes every touch that reaches
 * it. show and hide do nothing when the isShow flag already matches, and that flag flips as soon
 * as an animation starts.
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

public class MySlidePanel extends FrameLayout implements View.OnClickListener {
	private FrameLayout llMySlidePanel;
	private boolean isShow=false;
	/**
	 * Sum of the moved children's heights when measured unspecified; show slides the panel in from
	 * this far outside its slot.
	 */
	private int totalHeight=0;
	
	public enum EType{
		UpToDown,
		DownToUp
	}
	/**
	 * Nothing in this class reassigns it, so the panel slides along the top margin.
	 */
	private EType type=EType.UpToDown;
	
	public MySlidePanel(){
		super(null);
	}
	public MySlidePanel(Context context) {
		super(context);
		initView(null);
	}
	public MySlidePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}
	
	void initView(AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_my_slide_panel, this);
		llMySlidePanel = (FrameLayout)findViewById(R.id.llMySlidePanel);
		llMySlidePanel.setOnClickListener(this);
		
		// The container starts hidden until show is called.
		setVisibility(View.GONE);

	}

	public boolean isShow(){
		return isShow;
	}
	
	public void show(){
		if(isShow==false){
			try{
				setVisibility(View.VISIBLE);
				// The parent must be a FrameLayout; otherwise the cast throws and the error goes
				// to AppHelper.handleError.
				final FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)getLayoutParams();

				if(type==EType.UpToDown){
					// Pushes the container totalHeight above its slot, for example a top margin of
					// -400 for two 200 px children, before animating back to 0.
					lp.setMargins(0,-totalHeight,0,0);
				}
				else if(type==EType.DownToUp){
					lp.setMargins(0,0,0,-totalHeight);
				}
				
				// This is the same LayoutParams object as lp, so the margin just set becomes the
				// animation's starting value.
				final android.widget.FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				ValueAnimator animator=null;
				if(type==EType.UpToDown){
					animator = ValueAnimator.ofInt(params.topMargin, 0);
				}
				else if(type==EType.DownToUp){
					animator = ValueAnimator.ofInt(params.bottomMargin, 0);
				}
				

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
						requestLayout();
					}
				});
				animator.setInterpolator(new AccelerateInterpolator());
				animator.setDuration(200);
				animator.start();
				isShow=true;
			}catch(Exception ex){
				AppHelper.handleError(ex);
			}
		}
	}
	
	public void hide(){
		if(isShow){
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			// Hide slides by the container's current height rather than by totalHeight.
			final int endValue=-this.getHeight();
			ValueAnimator animator = ValueAnimator.ofInt(0, endValue);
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
					requestLayout();
					int height=(Integer)(valueAnimator
							.getAnimatedValue());
					// A ValueAnimator's last frame lands exactly on its end value, so the
					// container turns GONE when the slide completes.
					if(height==endValue){
						setVisibility(View.GONE);
					}
				}
			});
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(200);
			animator.start();
			
			isShow=false;
		}
	}
	
	List<View> childArray=new ArrayList<View>();
	/**
	 * Searches the moved children in order and returns the first match, or null; it looks only
	 * inside those children.
	 */
	public View findViewById2(int resID){
		for(View view:childArray){
			View itemView=view.findViewById(resID);
			if(itemView!=null){
				return itemView;
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// move the declared children into the inflated panel and sum their heights
		totalHeight=0;
		// Always takes index 0 because each removal shifts the rest down. The inflated panel is
		// removed too and re-added below, so it ends up as the only direct child.
		while(getChildCount()>0){
			View child=getChildAt(0);
			if(getChildAt(0)!=llMySlidePanel){
				// An unspecified measure lets each child report its natural height regardless of
				// the container's size.
				child.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
				totalHeight+=child.getMeasuredHeight();
				childArray.add(child);
			}
			removeViewAt(0);
		}
		addView(llMySlidePanel);
		for(View view:childArray){
			llMySlidePanel.addView(view);
		}
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)llMySlidePanel.getLayoutParams();
		lp.height=totalHeight;
		llMySlidePanel.setLayoutParams(lp);
	}
	
	/**
	 * Call this after the inner panel's content changes so that the next show starts from the new
	 * total.
	 */
	public void measuredHeight(){
		totalHeight= 0;
		for(int index=0;index<llMySlidePanel.getChildCount();index++){
			llMySlidePanel.getChildAt(index).measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
			totalHeight+=llMySlidePanel.getChildAt(index).getMeasuredHeight();
		}
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)llMySlidePanel.getLayoutParams();
		lp.height=totalHeight;
		llMySlidePanel.setLayoutParams(lp);
	}
	@Override
	public void onClick(View view) {
		// Only the inner panel is registered with this listener, so a tap on it closes the
		// container.
		switch (view.getId()) {
		case R.id.llMySlidePanel:
			hide();
			break;
		}
	}
	@Override
	public boolean onTouchEvent (MotionEvent ev){
		
		// Consuming every touch keeps taps from passing to views behind the container.
		return true;
	}
}
