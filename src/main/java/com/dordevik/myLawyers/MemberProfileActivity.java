/*
 * Shows the signed-in member's profile and lets them edit it. Name, phone, registration date and
 * photo are first drawn from SessionHelper.ActiveUser, then reloaded from the server under a
 * progress dialog. Tapping the photo opens PhotoTakeActivity, and its static onReturn callback
 * passes the new file to updatePhoto, which uploads it and keeps the returned photo URL in the
 * photo bar's tag. That tag is the state shared between upload and save: onOK checks it along with
 * the name, posts both, writes the returned Member back into the session and closes after a popup.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.FileHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PhotoTakeHelper;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Member;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;

public class MemberProfileActivity extends Activity implements OnClickListener {

	private MyInfobar ibPhoto;
	private Button btnOK;
	private MyInfobar ibName, ibPhoneNum, ibRegDate;
	private PhotoTakeHelper photoTakeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_member_profile);
		initView();
	}

	void initView() {
		btnOK = ((Button) findViewById(R.id.btnOK));
		btnOK.setOnClickListener(this);
		ibPhoto = (MyInfobar) findViewById(R.id.ibPhoto);
		ibPhoto.setOnClickListener(this);
		ibName = (MyInfobar) findViewById(R.id.ibName);
		ibName.setOnClickListener(this);
		ibPhoneNum = (MyInfobar) findViewById(R.id.ibPhoneNum);
		ibPhoneNum.setOnClickListener(this);
		ibRegDate = (MyInfobar) findViewById(R.id.ibRegDate);
		ibRegDate.setOnClickListener(this);

		// Makes sure the photo folder exists before the photo picker is opened and may write into
		// it.
		FileHelper.createDirectory(EnvironmentHelper.getPath()
				+ EnvironmentHelper.getPhotoPath());

		ibName.setText(SessionHelper.ActiveUser.Name);
		ibPhoneNum.setText(SessionHelper.ActiveUser.DisplayPhoneNum);

		// The pattern zero-pads month and day, so March shows as 03.
		ibRegDate.setText(new SimpleDateFormat("yyyy-MM-dd")
				.format(SessionHelper.ActiveUser.RegTime));
		ibPhoto.setImage(SessionHelper.getUserPhoto());
		// The tag holds the current photo URL; onOK reads it both to require a photo and as the
		// Photo value it posts.
		ibPhoto.setTag(SessionHelper.ActiveUser.Member.PhotoUrl);

		// The values drawn above from the session show at once; this server load replaces them
		// when it succeeds.
		AppHelper.startProgress(this, "正在加载数据", new ProgressRunnable() {

			@Override
			public void run() {
				JsonHelper.load("/V1/User/LoadMe",
						new TypeToken<JsonResult<Member>>() {
						}.getType(), new JsonHandler<Member>() {

							@Override
							public void onHandle() {
								dialog.dismiss();
							}

							@Override
							public void onSuccess() {
								// Raising both the user and avatar events lets other listeners
								// refresh. updateView then redraws name, phone and date only, so
								// the photo bar keeps the image set at start.
								SessionHelper.ActiveUser.Member = JsonResult.Data;
								DataUpdateEventHelper
										.raise(EDataEvent.用户);
								DataUpdateEventHelper
								.raise(EDataEvent.用户头像);
								updateView();
							}

						});
			}
		});

		// The listener is static on PhotoTakeActivity, so it keeps a reference to this activity
		// until something else replaces it. Setting it here is what routes the file picked after
		// onClick starts PhotoTakeActivity into updatePhoto.
		PhotoTakeActivity.onReturn = new PhotoTakeActivity.onTakeListener() {

			@Override
			public void onTake(String fileName) {
				updatePhoto(fileName);
			}
		};
	}

	void updateView() {
		ibName.setText(SessionHelper.ActiveUser.Name);
		ibPhoneNum.setText(SessionHelper.ActiveUser.DisplayPhoneNum);
		ibRegDate.setText(new SimpleDateFormat("yyyy-MM-dd")
				.format(SessionHelper.ActiveUser.RegTime));
	}

	/**
	 * Reads the photo file, re-encodes it as a quality-100 JPEG, encodes that in Base64 and posts
	 * it as the form field image. NO_WRAP keeps line breaks out of the posted value.
	 */
	void updatePhoto(final String photoFile) {
		AppHelper.startProgress(MemberProfileActivity.this, "正在处理",
				new ProgressRunnable() {

					@Override
					public void run() {
						try {
							// If the file cannot be decoded, bitmap is null; compress then throws
							// and the catch below reports the error.
							final Bitmap bitmap = BitmapFactory
									.decodeStream(getContentResolver()
											.openInputStream(
													Uri.fromFile(new File(
															photoFile))));
							ByteArrayOutputStream myStream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									myStream);
							byte[] buffer = myStream.toByteArray();
							final String byte64String = Base64.encodeToString(
									buffer, 0, buffer.length, Base64.NO_WRAP);
							String postData = String.format("image=%s",
									byte64String);
							JsonHelper.post(
									"/V1/User/UpdateMemberPhoto",
									postData,
									new TypeToken<JsonResult<String>>() {
									}.getType(),

									new JsonHandler<String>() {

										@Override
										public void onHandle() {
											dialog.dismiss();
										}

										@Override
										public void onSuccess() {
											// The bitmap is shown only after the server accepts
											// it. The returned string becomes the new photo URL,
											// which onOK will post.
											ibPhoto.setImage(bitmap);
											SessionHelper.ActiveUser.Member.PhotoUrl=JsonResult.Data;
											ibPhoto.setTag(SessionHelper.ActiveUser.Member.PhotoUrl);
										}
									});
						} catch (Exception ex) {
							AppHelper.handleError(ex);
						}
					}
				});

	}

	/**
	 * Checks run in order, and the first failure shows its message and stops: empty photo tag,
	 * then empty name, then a name longer than 10 characters. For example, an 11-character name
	 * passes the first two checks and fails the third.
	 */
	void onOK() {
		if(((String)ibPhoto.getTag()).length()==0){
			AppHelper.showError("请上传您的照片");
			ibPhoto.setFocusable(true);
			return;
		}
		if(ibName.getText().length()==0)
		{
			AppHelper.showError("请输入您的姓名");
			ibName.setFocusable(true);
			return;
		}
		if(ibName.getText().length()>10){
			AppHelper.showError("姓名最多只能输入 10 个字");
			ibName.setFocusable(true);
			return;
		}
		// Name comes from the name bar and Photo from the tag set at load or by updatePhoto.
		JsonHelper.postWithProgress(this,
				"正在保存用户资料",
				"/V1/User/UpdateMemberProfile",
				PostDataHelper.create().add("Name", ibName.getText())
						.add("Photo", (String) ibPhoto.getTag()).get(),
				new TypeToken<JsonResult<Member>>() {
				}.getType(), new JsonHandler<Member>() {

					@Override
					public void onSuccess() {
						// Name and photo URL are copied from the returned Member into the session
						// user, and that user is passed back through SessionHelper.login.
						SessionHelper.ActiveUser.Member = JsonResult.Data;
						SessionHelper.ActiveUser.Name = JsonResult.Data.Name;
						SessionHelper.ActiveUser.Member.PhotoUrl = JsonResult.Data.PhotoUrl;
						SessionHelper.login(SessionHelper.ActiveUser);

						// finish runs from the popup's Runnable, so the screen closes only after
						// the popup has run its callback.
						AppHelper.showPopup(MemberProfileActivity.this,
								"您的用户资料已成功保存", new Runnable() {

									@Override
									public void run() {
										finish();
									}
								});
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			onOK();
			break;
		case R.id.ibPhoto: {
			// The new photo does not come back through onActivityResult; it arrives through the
			// onReturn listener set in initView.
			PhotoTakeActivity.start(this, true, 300, 300);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches pass the result to the superclass unchanged.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
