/*
 * A compound title bar view that inflates a layout holding a title, a back icon and an info icon,
 * sets them from XML attributes and routes icon clicks through an optional OnActionListener. A
 * back click first lets the listener consume it. If the listener does not, the bar walks up its
 * parents: inside a MyFragmentPager it asks MainActivity to go home, otherwise it finishes the
 * hosting Activity. While attached to a window it listens for EDataEvent.调试模式 and recolors its
 * panel from EnvironmentHelper.
 */
package com.dordevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.myLawyers.MainActivity;
import com.dordevik.myLawyers.R;

public class MyTitlebar extends LinearLayout implements View.OnClickListener, DataUpdateEventHelper.IDataEventListener {
	private TextView txtTitle;
	private LinearLayout llTitlePanel;
	private ImageView ivBack, ivInfo;

	private OnActionListener onActionListener;

	public MyTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.activity_my_titlebar, this);

		llTitlePanel = (LinearLayout) findViewById(R.id.llTitlePanel);
		txtTitle = (TextView) findViewById(R.id.txtTitleBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivTitleBarBack);
		ivInfo = (ImageView) findViewById(R.id.ivTitleBarInfo);

		// Values come from the MyTitlebar styleable. With null attrs (the one-argument
		// constructor) the defaults apply: no title, back shown, info hidden.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyTitlebar);

		// attribute indices: 0 = text, 1 = showBack, 2 = showInfo
		String text = typeArray.getString(0);
		setText(text);

		boolean showBack = typeArray.getBoolean(1, true);
		setShowBack(showBack);

		boolean showInfo = typeArray.getBoolean(2, false);
		setShowInfo(showInfo);

		ivBack.setOnClickListener(this);
		ivInfo.setOnClickListener(this);

		// Recycled only after all three values are read, because the TypedArray must not be read
		// once recycled.
		typeArray.recycle();
	}

	/**
	 * Inflates the same layout as the XML constructor, with default attribute values.
	 */
	public MyTitlebar(Context context) {
		this(context, null);
	}

	public String getText() {
		return txtTitle.getText().toString();
	}

	public void setText(String text) {
		txtTitle.setText(text);
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the icon keeps its space and the title does not
	 * shift.
	 */
	public void setShowBack(boolean showMore) {
		if (showMore)
			ivBack.setVisibility(VISIBLE);
		else
			ivBack.setVisibility(INVISIBLE);
	}

	public void setShowInfo(boolean showInfo) {
		if (showInfo)
			ivInfo.setVisibility(VISIBLE);
		else
			ivInfo.setVisibility(INVISIBLE);
	}

	public interface OnActionListener {
		boolean onAction();

		void onMore(View view);
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	@Override
	public void onClick(View v) {
		v.getId();
		switch (v.getId()) {
		case R.id.ivTitleBarBack:
			// Handled only while the icon is visible. A listener returning true from onAction has
			// consumed the back step; MyWizard uses this to step back a page.
			if (ivBack.getVisibility() == VISIBLE && (onActionListener == null || !onActionListener.onAction())) {
				boolean isViewPagerChild = findIsViewPagerChild(getParent());

				if (isViewPagerChild) {
					MainActivity.getInstance().goBackHome();

				} else {
					((Activity) getContext()).finish();
				}
			}
			break;
		case R.id.ivTitleBarInfo:
			if (onActionListener != null)
				onActionListener.onMore(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Recurses up the parent chain, returning true at the first MyFragmentPager ancestor and false
	 * once the chain reaches null.
	 */
	boolean findIsViewPagerChild(ViewParent viewParent) {

		if (viewParent != null) {
			if (viewParent instanceof MyFragmentPager)
				return true;

			return findIsViewPagerChild(viewParent.getParent());

		} else
			return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registering on attach and removing the same pair on detach keeps the listener registered
		// only while the bar is in a window.
		DataUpdateEventHelper.addListener(EDataEvent.调试模式, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		DataUpdateEventHelper.removeListener(EDataEvent.调试模式, this);
	}

	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		if (type == EDataEvent.调试模式) {
			llTitlePanel.setBackgroundResource(EnvironmentHelper.getRunModeColor());
		}
	}
}
