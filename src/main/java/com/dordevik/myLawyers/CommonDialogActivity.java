/*
 * Shows a one-button result dialog whose title, text and icon come from the static fields,
 * overwritten from an AppHelper message when one is present. Callers set the static fields,
 * including ownerActivity, before starting it. The OK button, the back key and the title bar
 * action all go through onOK. onOK closes the dialog and, if an owner is set, closes the owner
 * with RESULT_OK.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.MyTitlebar.OnActionListener;
import com.dordevik.helper.AppHelper;
import com.dordevik.model.Message;

public class CommonDialogActivity extends Activity implements OnClickListener {

	public static enum EType {
		成功, 错误, 警告, 消息, 问题
	}

	/**
	 * These statics are shared across launches, so title, content and owner keep the previous
	 * values unless overwritten.
	 */
	public static Activity ownerActivity;
	public static String title = "标题";
	public static String content = "正文";
	public static EType type = EType.成功;

	private MyTitlebar titlebar;

	private TextView txtTitle;
	private TextView txtContent;

	private Button btnOK;
	private ImageView ivImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_common_dialog);
		initView();
	}

	void initView() {
		// type is reset on every open, so only a message changes the icon away from the first
		// constant.
		type = EType.成功;

		Message msg = AppHelper.getMessage(this);
		if (msg != null) {
			title = msg.Title;
			content = msg.Content;

			// Approval codes map to the first constant (ordinal 0), rejection codes to ordinal 2,
			// and anything else to ordinal 3.
			switch (msg.TypeID) {
			case 律师_注册通过101000:
				type = EType.成功;
				break;
			case 律师_注册未通过101003:
				type = EType.警告;
				break;
			case 律师_资料修改通过101001:
				type = EType.成功;
				break;
			case 律师_资料修改未通过101005:
				type = EType.警告;
				break;
			case 律师_知识堂审核通过101002:
				type = EType.成功;
				break;
			case 律师_知识堂审核未通过101004:
				type = EType.警告;
				break;
			default:
				type = EType.消息;
				break;
			}
		}

		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		titlebar.setOnActionListener(new OnActionListener() {

			@Override
			public void onMore(View v) {

			}

			@Override
			public boolean onAction() {
				onOK();
				return false;
			}
		});
		titlebar.setText(title);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtTitle.setText(title);
		txtContent.setText(content);

		ivImage = (ImageView) findViewById(R.id.ivImage);
		// The drawable name comes from the enum ordinal; for example, ordinal 2 gives "cd_type2".
		// Reordering the enum changes which icon each type shows.
		int imgId = getResources().getIdentifier(
				String.format("cd_type%d", type.ordinal()), "drawable",
				getPackageName());
		ivImage.setImageResource(imgId);
	}

	/**
	 * The dialog finishes first; then the owner, if any, gets RESULT_OK and finishes too.
	 */
	void onOK() {
		finish();
		if (ownerActivity != null) {
			ownerActivity.setResult(Activity.RESULT_OK);
			ownerActivity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onOK();
		}
		return super.onKeyDown(keyCode, event);
	}
}
