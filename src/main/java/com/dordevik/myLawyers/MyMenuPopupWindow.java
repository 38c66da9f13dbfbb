/*
 * A drop-down menu opened from the account page's title bar. The constructor inflates its layout
 * and routes six entries to onClick. Each entry dismisses the popup first, then either opens an
 * activity or, through SessionHelper.login, opens a server page whose URL carries the session
 * token. showPopupWindow toggles the popup between shown and hidden.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.SessionHelper;

public class MyMenuPopupWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Activity parent;

	/**
	 * This constructor sets no content view or listeners; only the Activity constructor builds a
	 * usable menu.
	 */
	public MyMenuPopupWindow() {
		
	}
	
	public MyMenuPopupWindow(Activity context) {

		parent = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root because the popup has no parent ViewGroup.
		conentView = inflater.inflate(R.layout.activity_my_menu_popup_window, null);
		// 设置弹出窗体的View
		this.setContentView(conentView);

		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		// Focusable plus outside-touchable lets a tap outside the popup, or the back key, close
		// it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		
		conentView.findViewById(R.id.llKnowledge).setOnClickListener(this);
		conentView.findViewById(R.id.llGuess).setOnClickListener(this);
		conentView.findViewById(R.id.llBingo).setOnClickListener(this);
		conentView.findViewById(R.id.llMoments).setOnClickListener(this);
		conentView.findViewById(R.id.llLession).setOnClickListener(this);
		conentView.findViewById(R.id.llMessage).setOnClickListener(this);
		
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/** 显示popupWindow */
	public void showPopupWindow(View parent) {
		// Calling it while shown closes the popup instead, so one title-bar button both opens and
		// closes the menu.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch(v.getId())
		{
		case R.id.llGuess:
			dismiss();
			SessionHelper.login(new Runnable() {
				
				@Override
				public void run() {
                    CommonHelper.openUrl(String.format("%sPrizeQuiz?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.llBingo:
			dismiss();
			SessionHelper.login(new Runnable() {
				
				@Override
				public void run() {
                    CommonHelper.openUrl(String.format("%sScoreRaffle?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.llLession:
			dismiss();
			SessionHelper.login(new Runnable() {
				
				@Override
				public void run() {
                    CommonHelper.openUrl(String.format("%sQuiz?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.llKnowledge:
			dismiss();
			// The only entry that opens without going through login.
			AppHelper.startActivity(v.getContext(), KnowledgeActivity.class);
			break;
		case R.id.llMoments:
			dismiss();
			SessionHelper.login(new Runnable() {
				
				@Override
				public void run() {
                    CommonHelper.openUrl(String.format("%sOffice?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.llMessage:
			dismiss();
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(v.getContext(), MessageActivity.class);
				}
			});
			break;
		}
	}
	
}
