/*
 * Slides a view inside a FrameLayout up from below and back down by animating its bottom margin
 * over 200 ms on an accelerating curve. setView must be called before show or hide, because both
 * use the stored view, and setView hides that view at once. isShow reports a flag that changes
 * when an animation starts, not when it ends.
 */
package com.dordevik.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.dordevik.helper.AppHelper;

public class MySlideHandler {
	View view;
	boolean isShow;
	
	public MySlideHandler(){
		isShow=false;
	}
	
	public void setView(View view){
		this.view=view;
		view.setVisibility(View.GONE);
	}
	public boolean isShow(){
		return isShow;
	}
	public void show(){
		try{
			view.setVisibility(View.VISIBLE);
			
			((android.widget.FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(0,
					0, 0, -300);

			final android.widget.FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin,
					0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Writing into the same LayoutParams object and then requesting layout moves
					// the view on each frame.
					params.bottomMargin = (Integer) valueAnimator
							.getAnimatedValue();
					view.requestLayout();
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
	public void hide(){
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		// Hide runs from margin 0 down to minus the view's current height, for example 0 to -240
		// for a 240 px view.
		ValueAnimator animator = ValueAnimator.ofInt(0, -view.getHeight());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				params.bottomMargin = (Integer) valueAnimator
						.getAnimatedValue();
				view.requestLayout();
				int height=(Integer)(valueAnimator
						.getAnimatedValue());
				if(height==1){
					view.setVisibility(View.GONE);
				}
			}
		});
		animator.setInterpolator(new AccelerateInterpolator());
		animator.setDuration(200);
		animator.start();
		
		isShow=false;
	}
}
