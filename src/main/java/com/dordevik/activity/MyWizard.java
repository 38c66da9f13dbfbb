/*
 * A multi-step wizard view whose steps are its XML children. After inflation each child is wrapped
 * in a MyProgressPanel and added as a page of an inner MyViewPager, followed by one final result
 * page. Swiping is disabled, so pages change only through goNext, goPrev, showResult and onAction,
 * with lastIndex recording the step in use. A WizardHandler can veto a step move by returning true
 * from onStepChange. Attached to a MyTitlebar, the wizard receives the bar's back clicks through
 * onAction, which leaves the result page or steps back, and the hardware back key takes the same
 * path.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

public class MyWizard extends FrameLayout implements MyTitlebar.OnActionListener {
	private LinearLayout llMyWizardLayout, llMyWizardResult;
	private TextView txtMyWizardResultTitle,txtMyWizardResultContent;
	private ImageView ivMyWizardResultImage;
	private MyTitlebar titlebar;
	private MyViewPager viewPager;
	
	private View.OnClickListener clickListener;
	private WizardHandler wizardHandler;
	
	/**
	 * Index of the current step page. While the result page shows, it keeps the step that was
	 * left.
	 */
	private int lastIndex=0;
	/**
	 * Set true by showResult with EType.提示. onAction then consumes nothing, so back falls through
	 * to the title bar's own handling.
	 */
	private boolean isResult = false;
	
	public enum EType{
		提示,
		错误;
	}
	
	/**
	 * Returning true from onStepChange blocks the move.
	 */
	public interface WizardHandler {
		public boolean onStepChange(int fromStep, int toStep);
	}

	public MyWizard(Context context) {
		super(context);
		initView(null);
	}

	public MyWizard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}
	
	void initView(AttributeSet attrs){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.activity_my_wizard, this);
		
		viewPager=(MyViewPager)findViewById(R.id.viewPager);
		viewPager.setVisibility(VISIBLE);
		viewPager.setCanScroll(false);
		
		llMyWizardResult = (LinearLayout) findViewById(R.id.llMyWizardResult);
		txtMyWizardResultContent = (TextView) findViewById(R.id.txtMyWizardResultContent);
		txtMyWizardResultTitle = (TextView) findViewById(R.id.txtMyWizardResultTitle);
		ivMyWizardResultImage = (ImageView) findViewById(R.id.ivMyWizardResultImage);
		llMyWizardLayout = (LinearLayout) findViewById(R.id.llMyWizardLayout);
		
		// Reads the MyProgressPanel styleable; a missing or empty index-0 text is replaced by a
		// default before use.
		if(attrs!=null){
			TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyProgressPanel);

			String text = typeArray.getString(0);
			if(text == null || text.isEmpty())
				text = "正在处理";
			setProgressText(text);

			typeArray.recycle();
		}
		
		// getAt returns null when no page exists at lastIndex, and stop then does nothing.
		this.stop();
	}
	
	public View findViewById2(int id) {
		return viewPager.findViewById2(id);
	}
	
	public void setProgressText(String text){
	}
	
	public void setResultText(String text){
		txtMyWizardResultTitle.setText(text);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener=l;
	}
	
	public void setWizardHandler(WizardHandler wizardHandler) {
		this.wizardHandler=wizardHandler;
	}
	
	public void setTitleBar(MyTitlebar bar){
		this.titlebar=bar;
		bar.setOnActionListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when onAction intercepts it; every other key returns false.
		return keyCode == KeyEvent.KEYCODE_BACK && onAction();
	}
	
	public void start() {
		start(null);
	}


    public void start(String text) {
		setProgressText(text);

		// Step pages are the MyProgressPanel wrappers built in onFinishInflate.
		MyProgressPanel myProgressPanel = (MyProgressPanel)viewPager.getAt(lastIndex);

		if(myProgressPanel !=null) {
			myProgressPanel.start(text);
		}
	}

	public void stop() {
        MyProgressPanel myProgressPanel = (MyProgressPanel)viewPager.getAt(lastIndex);

		if(myProgressPanel !=null) {
			myProgressPanel.stop();
		}
	}
	
	public void goPrev() {
		// Moves back only from a step above 0 and only when the handler does not veto; for
		// example, at step 2 the handler is asked onStepChange(2, 1).
		if(lastIndex!=0 && (wizardHandler==null || !wizardHandler.onStepChange(lastIndex,lastIndex-1))) {
			lastIndex--;
			viewPager.setCurrentItem(lastIndex);
			stop();
		}
	}
	
	/**
	 * With 4 steps plus the result page the adapter count is 5, so lastIndex+1 must be below 4,
	 * and the last allowed move is from step 2 to step 3.
	 */
	public void goNext() {
		// The bound is the page list less the result page, so next never lands on the result.
		if(lastIndex+1<viewPager.getAdapter().getCount()-1&& (wizardHandler==null || !wizardHandler.onStepChange(lastIndex,lastIndex+1))) {
			lastIndex++;
			viewPager.setCurrentItem(lastIndex);
			stop();
		}
	}
	
	public void showResult(EType type, String title) {
		isResult = (type == EType.提示);
		
		// The step being left is saved so onAction can return to it. lastIndex then differs from
		// the result page's index.
		lastIndex=viewPager.getCurrentItem();
		// The result page is always the last page added in onFinishInflate.
		viewPager.setCurrentItem(viewPager.getAdapter().getCount()-1);
		
		setResultText(title);

		// Cleared so text from an earlier result does not remain when the two-argument overload is
		// used.
		txtMyWizardResultContent.setText("");
		
		if(type==EType.提示) {
			ivMyWizardResultImage.setImageResource(R.drawable.cd_type0);
			
			txtMyWizardResultTitle.setTextColor(getResources().getColor(R.color.HighlightColor));
			
		}else if( type==EType.错误 ) {
			ivMyWizardResultImage.setImageResource(R.drawable.cd_type1);
			
			txtMyWizardResultTitle.setTextColor(getResources().getColor(R.color.HighlightColor));
		}
	}
	
	public void showResult(EType type, String title, String info) {
		showResult(type,title);
		
		txtMyWizardResultContent.setText(info);
	}
	
	@Override
	public boolean onAction() {
		boolean isIntercept = false;
		
		if(!isResult){
			int curIndex = viewPager.getCurrentItem();
		
			if (curIndex != lastIndex) {
				// On the result page: return to the step that was left.
				isIntercept = true;
				viewPager.setCurrentItem(lastIndex);
				stop();
			} else if (curIndex != 0 ) {
				isIntercept = true;
				
				if ( wizardHandler==null || !wizardHandler.onStepChange(curIndex, curIndex - 1) ) {
					goPrev();
				}
			}
		}

		return isIntercept;
	}

	@Override
	public void onMore(View view) {
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The inflated template llMyWizardLayout is also a child; it is kept apart from the step
		// views declared in XML.
		List<View> childArray = new ArrayList<View>();
		
		while(getChildCount()>0){
			View view = getChildAt(0);
			
			if(view != llMyWizardLayout)
				childArray.add(view);
			
			removeViewAt(0);
		}

		// The pager and result layout are detached from the template so they can be reparented.
		// The template itself is dropped.
		llMyWizardLayout.removeView(llMyWizardResult);
		llMyWizardLayout.removeView(viewPager);
		
		// The pager becomes the wizard's only direct child.
		addView(viewPager);
		
		// Each step view gets its own full-size MyProgressPanel, and page indexes follow the
		// steps' declared order.
		for(View view : childArray){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			
			MyProgressPanel progressPanel = new MyProgressPanel(getContext());
			progressPanel.setLayoutParams(lp);
			
			progressPanel.addView(view);
			
			progressPanel.endAdd();
			
			viewPager.addView(progressPanel);
		}
		
		// Added last, so the result page always sits at count-1, which goNext excludes and
		// showResult targets.
		viewPager.addView(llMyWizardResult);
		
		viewPager.setCurrentItem(0);
	}
	
	
}
