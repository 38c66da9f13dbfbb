/*
 * Shows and submits a lawyer's certification profile, in one of two modes: registration, when a
 * Lawyer model arrives with the launch, or editing, when the latest profile is fetched from the
 * server. updateView copies the model into the infobar rows and stores the values to be submitted
 * in each row's tag, such as uploaded image values, comma-separated law specialty IDs, an Integer
 * area ID and the full introduction. Photo picks go through PhotoTakeActivity's static callback,
 * with takePicType choosing which upload runs, and each image is posted right away. Specialty,
 * area and summary edits return through onActivityResult, and onOK validates the rows before
 * posting to the register, submit or update endpoint.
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
import android.view.Window;
import android.widget.Button;

import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.FileHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IRemoteImage;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Area;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Lawyer.ELawyerStatus;
import com.dordevik.model.UnityUser;
import com.dordevik.myLawyers.PhotoTakeActivity.onTakeListener;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LawyerProfileActivity extends Activity implements android.view.View.OnClickListener 
{
	/**
	 * Request codes passed to startActivityForResult in onClick and matched in onActivityResult.
	 */
	public static final int LAWYER_LAWSPEC=4;
	public static final int LAWYER_AREA=6;
	public static final int LAWYER_SUMMARY=7;
	
	/**
	 * Edited model, set from the launch model when registering or from the server response when
	 * editing; in edit mode it stays null until that load succeeds, which is why updateView runs
	 * only inside onSuccess.
	 */
	Lawyer lawyer;
	
	/**
	 * True only when a model came with the launch; it makes onOK post to the register endpoint
	 * instead of submit or update.
	 */
	boolean isRegister=false;
	
	public static final int CROP_FROM_CAMERA = 1; 
	public static final int CROP_FROM_GALLERY = 2; 
	public static final int CROP_PHOTO = 3;

	/**
	 * Row tags carry what onOK submits: ibPhoto and ibPracticeImg hold the strings the server
	 * returned after upload, ibLawSpec holds comma-separated IDs, ibWorkArea an Integer area ID,
	 * and ibIntroduction the full text while its label may be shortened.
	 */
	private MyInfobar ibPhoto,ibIDCard,ibName,ibLawSpec,ibIntroduction,ibPracticeNum,ibPracticeImg,ibUnit,ibRegDate,ibWorkArea;
	/**
	 * Comma-separated specialty IDs, e.g. "3,7"; handed to LawyerLawSpecActivity and parsed by
	 * loadLawSpec.
	 */
	String currentLawSpecID = "";
	private Button btnOK;
	
	/**
	 * Set in onClick just before PhotoTakeActivity starts, so the shared onReturn callback knows
	 * whether the picture is the photo or the practice certificate.
	 */
	ETakePicType takePicType;
	enum ETakePicType{
		头像,职业资格证
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_lawyer_profile);
		initView();
	}
	
	void initView(){
		btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		
		ibPhoto = (MyInfobar)findViewById(R.id.ibPhoto);
		ibPhoto.setOnClickListener(this);
		ibPhoto.setImageOnClickListener(new android.view.View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// The tag holds the photo value, so tapping the image does nothing until a photo
				// exists.
				String url=(String)ibPhoto.getTag();
				if (!CommonHelper.StringIsEmpty(url))
					ImageHelper.viewUrl(LawyerProfileActivity.this, url);
			}
		});
		ibName = (MyInfobar)findViewById(R.id.ibName);
		ibName.setOnClickListener(this);
		ibIDCard = (MyInfobar)findViewById(R.id.ibIDCard);
		ibIDCard.setOnClickListener(this);
		ibIntroduction = (MyInfobar)findViewById(R.id.ibIntroduction);
		ibIntroduction.setOnClickListener(this);
		ibPracticeNum = (MyInfobar)findViewById(R.id.ibPracticeNum);
		ibPracticeNum.setOnClickListener(this);
		ibPracticeImg = (MyInfobar)findViewById(R.id.ibPracticeImg);
		ibPracticeImg.setOnClickListener(this);
		ibPracticeImg.setInfoTextOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the info text shows the bundled sample certificate image.
				ImageHelper.viewById(LawyerProfileActivity.this, R.drawable.lp_demo);
			}
		});
		ibLawSpec = (MyInfobar)findViewById(R.id.ibLawSpec);
		ibLawSpec.setOnClickListener(this);
		ibUnit = (MyInfobar)findViewById(R.id.ibUnit);
		ibUnit.setOnClickListener(this);
		ibWorkArea = (MyInfobar)findViewById(R.id.ibWorkArea);
		ibWorkArea.setOnClickListener(this);
		ibRegDate = (MyInfobar)findViewById(R.id.ibRegDate);
		ibRegDate.setOnClickListener(this);
		// Registration date is display-only.
		ibRegDate.setEnabled(false);
		
		// Registration mode blanks the law spec, photo, certificate and introduction so their tags
		// start as empty strings, which onOK checks by length; RegTime is set to now only for
		// display.
		lawyer = (Lawyer)AppHelper.getModel(this);
		if (lawyer != null)
		{
			((MyTitlebar)findViewById(R.id.titlebar)).setText("填写律师认证资料");
			btnOK.setText("立即注册用户");
			lawyer.RegTime = Calendar.getInstance().getTime();
			lawyer.LawSpecID = "";
			lawyer.Photo = "";
			lawyer.PracticeImg = "";
			lawyer.Introduction = "";
			isRegister = true;
			updateView();
		}
		else
			JsonHelper.loadWithProgress(this,"/V1/Lawyer/GetLastDetail",new TypeToken<JsonResult<Lawyer>>(){}.getType(),
				new JsonHandler<Lawyer>()
				{
					@Override
					public void onSuccess()
					{
						lawyer=(Lawyer)JsonResult.Data;
						// Lets other screens listening for user and photo changes refresh from the
						// newly loaded data.
						DataUpdateEventHelper.raise(EDataEvent.用户);
						DataUpdateEventHelper.raise(EDataEvent.用户头像);
						updateView();
						//判断律师状态
						if (lawyer.IsAuditing||lawyer.Status==ELawyerStatus.审核中)
						{
							AppHelper.showPopup(LawyerProfileActivity.this,"您的个人资料客服正在审核中，请等待客服审核通过后再进行修改");
							disableView();
						}
					}
				});
		// onReturn is a static field, so each initialization replaces any earlier listener with
		// one bound to this instance.
		PhotoTakeActivity.onReturn=new onTakeListener()
		{
			@Override
			public void onTake(String fileName) 
			{	
				if (takePicType==ETakePicType.头像)
					updatePhoto(fileName);
				else if (takePicType==ETakePicType.职业资格证)
					updatePracticeImg(fileName);
			}
		};
	}
	
	//设置控件只读
	void disableView()
	{	
		ibName.setEnabled(false);
		ibIDCard.setEnabled(false);
		ibPhoto.setEnabled(false);
		ibPracticeNum.setEnabled(false);
		ibPracticeImg.setEnabled(false);
		ibUnit.setEnabled(false);
		ibLawSpec.setEnabled(false);
		ibWorkArea.setEnabled(false);
		ibIntroduction.setEnabled(false);
		btnOK.setEnabled(false);
		btnOK.setText("请等待客服审核");
	}

	//更新控件的值
	void updateView()
	{
		FileHelper.createDirectory(EnvironmentHelper.getPath() + EnvironmentHelper.getPhotoPath());
		ibName.setText(lawyer.Name);
		ibRegDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(lawyer.RegTime));
		ibUnit.setText(lawyer.LawOffice);
		// Approved profiles lock the identity fields and show the ID card and practice number
		// through CommonHelper.getEncryString instead of the raw values.
		if (lawyer.Status==ELawyerStatus.已通过){
			ibName.setEnabled(false);
			ibIDCard.setEnabled(false);
			ibIDCard.setText(CommonHelper.getEncryString(lawyer.IDCard, 6, 0));
			ibPracticeNum.setEnabled(false);
			ibPracticeNum.setText(CommonHelper.getEncryString(lawyer.PracticeNum, 6, 4));
			ibPracticeImg.setEnabled(false);
		}
		else{
			ibIDCard.setText(lawyer.IDCard);
			ibPracticeNum.setText(lawyer.PracticeNum);
		}
		ibWorkArea.setText(lawyer.AreaName);
		// Stored as an Integer because onClick and onOK cast the tag back to Integer.
		ibWorkArea.setTag(Integer.valueOf(lawyer.AreaID));
		
		// With no remote photo the session user photo is shown, but the tag still receives the
		// possibly empty lawyer.Photo, so onOK keeps asking for an upload.
		if (!CommonHelper.StringIsEmpty(lawyer.Photo) && lawyer.Photo.length()>0)
			RemoteFileHelper.loadImage(lawyer.Photo, new IRemoteImage()
			{
				@Override
				public void setImageBitmap(Bitmap bmp)
				{
					ibPhoto.setImage(bmp);
				}
			});
		else
			ibPhoto.setImage(SessionHelper.getUserPhoto());
		ibPhoto.setTag(lawyer.Photo);
		ibLawSpec.setTag(lawyer.LawSpecID);
		currentLawSpecID = lawyer.LawSpecID;
		ibPracticeImg.setTag(lawyer.PracticeImg);
		if (!CommonHelper.StringIsEmpty(lawyer.Introduction) && lawyer.Introduction.length()>0){
			// Labels longer than 10 characters show the first 9 plus "..", e.g. 12 characters
			// become 9 and ".."; exactly 10 show in full, and the tag always keeps the whole text.
			if (lawyer.Introduction.length() > 10)
				ibIntroduction.setText(lawyer.Introduction.substring(0, 9) + "..");
			else
				ibIntroduction.setText(lawyer.Introduction);
		}
		ibIntroduction.setTag(lawyer.Introduction);
		loadLawSpec();
		
		if (!CommonHelper.StringIsEmpty(lawyer.PracticeImg) && lawyer.PracticeImg.length()>0){
			RemoteFileHelper.loadImage(lawyer.PracticeImg, new IRemoteImage()
			{
				@Override
				public void setImageBitmap(Bitmap bmp)
				{
					ibPracticeImg.setImage(bmp);
				}
			});
		}
	}
	
	/**
	 * Splits currentLawSpecID on commas, looks up each ID in the local LawSpecDbHelper and joins
	 * the names with two spaces; unknown IDs are skipped, a null or empty list gives empty text
	 * that onOK treats as not chosen, and a non-numeric entry throws NumberFormatException from
	 * Integer.valueOf.
	 */
	void loadLawSpec(){
		String LawSpecName="";
		if (currentLawSpecID!=null && currentLawSpecID.length()>0){
			for (String lawSpecID: currentLawSpecID.split(",")){
				int lsID=Integer.valueOf(lawSpecID);
				LawSpec lawSpec = LawSpecDbHelper.get(lsID);
				if (lawSpec!=null)
					LawSpecName+=lawSpec.Name+"  ";
			}
		}
		ibLawSpec.setText(LawSpecName);
	}
	
	/**
	 * Compresses the file through ImageHelper with bounds 600 and 800, Base64-encodes it without
	 * line breaks and posts it as "image" with the phone number in the query; the row changes only
	 * on success, then shows the same compressed bytes and stores the returned string as the
	 * PracticeImg value.
	 */
	void updatePracticeImg(final String photoFile) 
	{
		try {
			final byte[] buffer = ImageHelper.compressBitmapToArray(photoFile, 600, 800);
			//根据抓取拍摄的照片
			String byte64String = Base64.encodeToString(buffer, 0, buffer.length, Base64.NO_WRAP); 
			PostDataHelper postDataHelper = PostDataHelper.create().add("image",byte64String);
			String url = String.format("/V1/Lawyer/UpdatePracticeImg?phoneNum=%s",lawyer.Tel);
			JsonHelper.postWithProgress(LawyerProfileActivity.this, "正在加载", url, postDataHelper.get(), new TypeToken<JsonResult<String>>() { }.getType(), new JsonHandler<String>()
			{
				@Override
				public void onSuccess()
				{
					try {
						Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
						ibPracticeImg.setImage(bitmap);
					} catch (Exception ex) {
						AppHelper.handleError(ex);
					}
					ibPracticeImg.setTag(JsonResult.Data);
				}
			});
		} catch (Exception ex) {
			AppHelper.handleError(ex);
		}
	}

	/**
	 * Decodes the whole file, re-encodes it as JPEG at quality 100 and posts it Base64-encoded in
	 * a hand-built image= body instead of through PostDataHelper; the tag and image change only
	 * when the server replies with success.
	 */
	void updatePhoto(final String photoFile) 
	{
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(Uri.fromFile(new File(photoFile))));
			//根据抓取拍摄的照片
			ByteArrayOutputStream myStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, myStream);
			byte[] buffer = myStream.toByteArray();
			String byte64String = Base64.encodeToString(buffer, 0, buffer.length, Base64.NO_WRAP); 
			String postData = String.format("image=%s",byte64String);
			String url = String.format("/V1/Lawyer/UpdatePhoto?phoneNum=%s",lawyer.Tel);
			// The anonymous handler needs a final reference to show the bitmap after the upload.
			final Bitmap fbitmap=bitmap;
			JsonHelper.postWithProgress(LawyerProfileActivity.this, "正在加载", url, postData, new TypeToken<JsonResult<String>>() { }.getType(), new JsonHandler<String>()
			{
				@Override
				public void onSuccess()
				{
					ibPhoto.setTag(JsonResult.Data);
					ibPhoto.setImage(fbitmap);
				}
			});
		} catch (Exception ex) {
			AppHelper.handleError(ex);
		}
	}
	
	
	/**
	 * Checks run in a fixed order and the first failure shows its message and returns, so the user
	 * sees one error at a time; image and introduction checks read tags, the others the visible
	 * text.
	 */
	void onOK()
	{
		if (((String)ibPhoto.getTag()).length() == 0)
		{
			AppHelper.showError("请上传您的照片");
			ibPhoto.setFocusable(true);
			return;
		}
		if (ibName.getText().length() == 0)
		{
			AppHelper.showError("请输入您的姓名");
			ibName.setFocusable(true);
			return;
		}
		if (ibName.getText().length() > 10)
		{
			AppHelper.showError("姓名最多只能输入 10 个字");
			ibName.setFocusable(true);
			return;
		}
		if (ibIDCard.getText().length() == 0)
		{
			AppHelper.showError("请输入您的身份证号码");
			ibIDCard.setFocusable(true);
			return;
		}
		
		if (ibPracticeNum.getText().length() == 0)
		{
			AppHelper.showError("请输入您的执业证号码");
			ibPracticeNum.setFocusable(true);
			return;
		}
		// The practice number must be exactly 17 characters; the empty check above gives a more
		// specific message for a blank entry.
		if (ibPracticeNum.getText().length() != 17)
		{
			AppHelper.showError("执业资格证号码必须为 17 位");
			ibPracticeNum.setFocusable(true);
			return;
		}
		if (((String)ibPracticeImg.getTag()).length() == 0)
		{
			AppHelper.showError("请上传您的律师证照片");
			ibPracticeImg.setFocusable(true);
			return;
		}
		
		if (ibUnit.getText().length() == 0)
		{
			AppHelper.showError("请输入您所在的律师事务所名字");
			ibUnit.setFocusable(true);
			return;
		}
		if (ibLawSpec.getText().length() == 0)
		{
			AppHelper.showError("请选择您的法务特长");
			ibLawSpec.setFocusable(true);
			return;
		}
		if (ibWorkArea.getText().length() == 0)
		{
			AppHelper.showError("请选择您的执业地区");
			ibWorkArea.setFocusable(true);
			return;
		}
		if (((String)ibIntroduction.getTag()).length() == 0)
		{
			AppHelper.showError("请填写您的个人简介");
			return;
		}

		try
		{
			// Specialties and area are sent from the tags, i.e. IDs, not from the displayed names.
			final PostDataHelper postDataHelper = PostDataHelper.create()
				.add("Photo", (String)ibPhoto.getTag())
				.add("Name", ibName.getText())
				.add("IDCard", ibIDCard.getText())
				.add("LawOffice", ibUnit.getText())
				.add("InviteCode", lawyer.InviteCode)
				.add("AreaID",((Integer)ibWorkArea.getTag()).intValue())
				.add("PracticeNum", ibPracticeNum.getText())
				.add("PracticeImg",	(String)ibPracticeImg.getTag())
				.add("lawSpecID", (String)ibLawSpec.getTag())
				.add("introduction", (String)ibIntroduction.getTag());
			
			if (isRegister)
			{
				String url="/V1/Lawyer/Register";
				final String loginID=lawyer.Tel;
				// Password is taken from lawyer.Tag, carried in with the launch model.
				final String password = (String)lawyer.Tag;
				postDataHelper.add("phoneNum",loginID)
					.add("password",password);
				JsonHelper.postWithProgress(LawyerProfileActivity.this, "正在注册用户", url, postDataHelper.get(), new TypeToken<JsonResult<UnityUser>>() { }.getType(), new JsonHandler<UnityUser>()
				{
					@Override
					public void onSuccess()
					{
						// Credentials are saved only after the server accepts the registration,
						// and then used for the session login.
						ConfigDbHelper.setLoginID(loginID);
						ConfigDbHelper.setPassword(password);
						SessionHelper.login((UnityUser)JsonResult.Data, new Runnable()
						{
							@Override
							public void run()
							{
								AppHelper.showPopup(LawyerProfileActivity.this, "账户注册成功\n律师实名认证资料已提交，客服会在 3 个工作日内进行审核", new Runnable()
								{	
									@Override
									public void run()
									{
										// Runs after the popup is dismissed: marks the session
										// lawyer as under review, notifies listeners, and closes
										// this screen plus RegisterActivity if it is still open.
										SessionHelper.ActiveUser.Lawyer.Status=ELawyerStatus.审核中;
										DataUpdateEventHelper.raise(EDataEvent.用户);
										finish();
										if (RegisterActivity.Instance != null)
											RegisterActivity.Instance.finish();
									}
								});

							}
						});
					}
				});
			}
			else
			{
				String url = "/V1/Lawyer/UpdateProfile";
				// Profiles never submitted or previously rejected go to SubmitProfile; any other
				// status goes to UpdateProfile.
				final boolean isFirstSubmit = (lawyer.Status == ELawyerStatus.未提交||lawyer.Status == ELawyerStatus.未通过);
				if (isFirstSubmit)
					url = "/V1/Lawyer/SubmitProfile";

				JsonHelper.postWithProgress(LawyerProfileActivity.this, "正在提交资料", url,postDataHelper.get(), new TypeToken<JsonResult<Boolean>>() { }.getType(), new JsonHandler<Boolean>()
				{
					@Override
					public void onSuccess()
					{
						if (isFirstSubmit){
							AppHelper.showPopup(LawyerProfileActivity.this, "您的个人资料已提交，客服会在 3 个工作日内进行审核",new Runnable(){

								@Override
								public void run()
								{
									SessionHelper.ActiveUser.Lawyer.Status=ELawyerStatus.审核中;
									DataUpdateEventHelper.raise(EDataEvent.用户);
									finish();
								}});
						}
						else{
							// For updates, a true reply shows the review notice and then locks the
							// form with disableView; false only shows the saved notice.
							if (((Boolean)JsonResult.Data)){ 
								AppHelper.showPopup(LawyerProfileActivity.this, "您的个人资料已提交，客服会在 3 个工作日内进行审核", new Runnable(){

									@Override
									public void run()
									{
										disableView();
									}
								});
							}
							else
								AppHelper.showPopup(LawyerProfileActivity.this, "您的个人资料已修改");
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			AppHelper.handleError(ex);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Picture rows open the picker only while enabled, so rows locked by disableView or
		// approval ignore taps.
		switch (v.getId())
		{
			case R.id.btnOK:
				onOK();
				break;
			
			case R.id.ibPhoto:
				if (ibPhoto.isEnabled()) 
				{
					takePicType=ETakePicType.头像;
					// Photo picks request 300 by 300 with the flag true; certificate picks below
					// request 800 by 600 with false.
					PhotoTakeActivity.start(this, true, 300, 300);
				}
				break;
			case R.id.ibPracticeImg:
				if (ibPracticeImg.isEnabled()){
					takePicType=ETakePicType.职业资格证;
					PhotoTakeActivity.start(this, false, 800, 600);
				}
				break;
			case R.id.ibLawSpec:{
				Intent intent = new Intent(this,LawyerLawSpecActivity.class);
				intent.putExtra("LawSpec", currentLawSpecID);
				startActivityForResult(intent, LAWYER_LAWSPEC);	
				break;
			}
			case R.id.ibWorkArea:{
				Area area = new Area();
				// The current area ID is wrapped in an Area and passed as a Serializable under
				// "Model" inside the "value" bundle.
				area.ID=(Integer)ibWorkArea.getTag();
				Intent intent = new Intent(this,AreaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Model", area);
				intent.putExtra("value",bundle);
				startActivityForResult(intent, LAWYER_AREA);		
				break;
			}
			case R.id.ibIntroduction:{
				Intent intent = new Intent(this,LawyerProfileSummaryActivity.class);
				intent.putExtra("Summary",(String)ibIntroduction.getTag());
				startActivityForResult(intent, LAWYER_SUMMARY);
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Cancelled or failed child screens leave every field untouched.
		if (resultCode!=RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode)
		{
		case LAWYER_LAWSPEC:
			currentLawSpecID = data.getStringExtra("LawSpec");
			ibLawSpec.setTag(currentLawSpecID);
			loadLawSpec();
			break;
		case LAWYER_AREA:
			// A null area clears the row and sets ID 0; the empty text then fails onOK's area
			// check.
			Area area = (Area)AppHelper.getModel(data);
			if (area != null)
			{
				ibWorkArea.setText(area.Name);
				ibWorkArea.setTag(Integer.valueOf(area.ID));
			}
			else
			{
				ibWorkArea.setText("");
				ibWorkArea.setTag(Integer.valueOf(0));
			}
			break;
		case LAWYER_SUMMARY:
			String tempSum = data.getStringExtra("Summary");
			// Same shortening as updateView: over 10 characters becomes the first 9 plus "..".
			if (tempSum.length()>10)
				ibIntroduction.setText(tempSum.substring(0,9)+"..");
			else
				ibIntroduction.setText(tempSum);
			ibIntroduction.setTag(tempSum);
			
			loadLawSpec();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onDestroy()
	{
		// No extra cleanup; the static PhotoTakeActivity.onReturn still refers to this activity
		// after it is destroyed.
		super.onDestroy();
	}

}
