/*
 * Shows one question-and-answer thread and lets the user act on it. It takes the issue from an
 * incoming message or a passed model, fetches the full detail by ID, fills the header and content,
 * and lists each reply as an IssueViewReplyItem inside llReply. updateView sets header fields and
 * panel visibility from the issue's status and the logged-in user, then asks the server whether
 * the user has favorited the issue, which drives updateFavorite. Clicks go through onClick to
 * reply, append, close, complain, favorite or share, most of them behind SessionHelper.login. The
 * activity registers for the close event in initView and unregisters in onDestroy; every handler
 * reads the shared issue field, which the detail response replaces.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevik.activity.MyCollapsePanel;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.helper.ShareHelper;
import com.dordevik.model.FavoriteResult;
import com.dordevik.model.ImageAd;
import com.dordevik.model.Issue;
import com.dordevik.model.IssueReply;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Message;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class IssueViewActivity extends Activity implements View.OnClickListener, DataUpdateEventHelper.IDataEventListener{

	private MyTitlebar titlebar;
	
	private LinearLayout llProgress,llReply,llNewReply,llShare,llFavorite,llAlarm, llAppend;
	private	Button btnOK,btnClose,btnAppend;
	private TextView txtTitle,txtAuthor,txtMarkCount,txtTime,txtLawSpec,txtContent,txtFavorite;
	private EditText txtReplyContent,txtAppendContent;
	private ImageView ivLawSpecIcon;
	private ScrollView svContent;
	private MyCollapsePanel cpNoReply,cpClosed;
	private ImageView ivAd;
	/**
	 * Holds the issue every handler reads. It starts as a stub: in the message case only ID is
	 * set, otherwise it is the passed model. The detail callback replaces it with the server's
	 * full Issue.
	 */
	private Issue issue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_issue_view);
		initView();
		
	}
	
	void initView(){
		
		ivAd=(ImageView) findViewById(R.id.ivAd);
		ivAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdHelper.onClick(ivAd);
			}
		});

		svContent=(ScrollView) findViewById(R.id.svContent);
		llProgress=(LinearLayout) findViewById(R.id.llProgress);
		llReply=(LinearLayout) findViewById(R.id.llReply);
		llNewReply=(LinearLayout) findViewById(R.id.llNewReply);;
		txtContent=(TextView) findViewById(R.id.txtContent);
		txtReplyContent=(EditText) findViewById(R.id.txtReplyContent);
		txtAppendContent=(EditText) findViewById(R.id.txtAppendContent);
		btnClose=(Button) findViewById(R.id.btnClose);						btnClose.setOnClickListener(this);
		btnOK=(Button) findViewById(R.id.btnOK);							btnOK.setOnClickListener(this);
		btnAppend=(Button) findViewById(R.id.btnAppend);					btnAppend.setOnClickListener(this);
		llAppend=(LinearLayout) findViewById(R.id.llAppend);
		llShare=(LinearLayout) findViewById(R.id.llShare);
		llFavorite=(LinearLayout) findViewById(R.id.llFavorite);			llFavorite.setOnClickListener(this);
		llAlarm=(LinearLayout) findViewById(R.id.llAlarm);					llAlarm.setOnClickListener(this);
		ivLawSpecIcon=(ImageView) findViewById(R.id.ivLawSpecIcon);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtAuthor=(TextView) findViewById(R.id.txtAuthor);
		txtTime=(TextView) findViewById(R.id.txtTime);
		txtMarkCount=(TextView) findViewById(R.id.txtMarkCount);
		txtLawSpec=(TextView) findViewById(R.id.txtLawSpec);
		cpNoReply=(MyCollapsePanel) findViewById(R.id.cpNoReply);
		cpClosed=(MyCollapsePanel) findViewById(R.id.cpClosed);
		llFavorite.setOnClickListener(this);
		llShare.setOnClickListener(this); 
		txtFavorite=(TextView) findViewById(R.id.txtFavorite);
		
		
		// Loading state: the progress bar shows, while the content and the append area stay hidden
		// until the detail response arrives.
		llProgress.setVisibility(View.VISIBLE);
		svContent.setVisibility(View.GONE);
		llAppend.setVisibility(View.GONE);
		
		// The reply box appears only for a logged-in user whose UnityType is 律师 and whose Lawyer
		// record exists with Status 已通过. The null check comes before Status is read.
		if (SessionHelper.isLogin()&&SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师
				&&SessionHelper.ActiveUser.Lawyer!=null&&SessionHelper.ActiveUser.Lawyer.Status==Lawyer.ELawyerStatus.已通过){
			llNewReply.setVisibility(View.VISIBLE);
		}else{
			llNewReply.setVisibility(View.GONE);
		}
		
		titlebar=(MyTitlebar) findViewById(R.id.titlebar);
		// A message takes priority over the passed model, and its TagInt is used as the issue ID.
		Message msg=AppHelper.getMessage(this);
		if(msg!=null){
			issue=new Issue();
			issue.ID=msg.TagInt;
		}else{
			issue= (Issue) AppHelper.getModel(this);
		}
		// For example, ID 42 gives "/V1/Issue/Detail/42".
		String url=String.format("/V1/Issue/Detail/%d", issue.ID);
		JsonHelper.loadWithProgress(this, url, new TypeToken<JsonResult<Issue>>(){}.getType(), new JsonHandler<Issue>(){
			@Override
			public void onSuccess(){
				issue=JsonResult.Data;
				llProgress.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
				// Strips paragraph tags: opening tags are dropped and closing tags become
				// newlines, so "<p>a</p><p>b</p>" becomes "a\nb\n".
				String content=issue.Content.replace("<p>", "").replace("</p>", "\n");
				txtContent.scrollTo(0, 0);
				txtContent.setText(content);
				updateView();
				
				llReply.removeAllViews();
				// Each row is given the current index before the counter moves. For replies by a
				// lawyer, then the asker, then a lawyer, the rows get 1, 2 and 2.
				int rowIndex=1;
				for(IssueReply item:issue.IssueReplys){
					// Each row gets its own try, so one failing row is reported through
					// handleError and the rest are still added.
					try {
						IssueViewReplyItem ir= new IssueViewReplyItem(IssueViewActivity.this);
						ir.setValue(issue, item,rowIndex);
						
						llReply.addView(ir);
						// only replies from others than the asker advance the numbering
						if(item.CreateUserID!=issue.CreateUserID){
							rowIndex++;
						}
					} catch (Exception e) {
						
						AppHelper.handleError(e);
					}
					
				}
				
				// An empty reply list shows the no-reply panel.
				if(issue.IssueReplys.size()==0){
					cpNoReply.setVisibility(View.VISIBLE);
				}else{
					cpNoReply.setVisibility(View.GONE);
				}
			}
		});
		
		// Loads the banner ad, with a local drawable as fallback. The listener registered here is
		// removed in onDestroy.
		AdHelper.updateImageAd(ImageAd.EAdType.App问答正文头部,ivAd, R.drawable.kb_view_banner);
		DataUpdateEventHelper.addListener(EDataEvent.问答关闭, this);
	}

	/**
	 * Runs after the detail load and again after each favorite toggle. Each call reloads the
	 * law-spec icon and queries the favorite state again.
	 */
	void updateView(){
		
		txtTitle.setText(issue.Title);
		txtAuthor.setText(issue.CreateUserName);
		txtMarkCount.setText(String.valueOf(issue.FavoriteCount));
		txtTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(issue.Time));
		
		// The default icon is set first, so an unknown TopLawSpecID or a pending download still
		// shows an image.
		ivLawSpecIcon.setImageResource(R.drawable.base_feature_big1);
		
		if (LawSpecDbHelper.contains(issue.TopLawSpecID)) {
			LawSpec lawspec = LawSpecDbHelper.get(issue.TopLawSpecID);
			txtLawSpec.setText(lawspec.Name);

			// PrepareImage passes the bitmap through unchanged, and Done puts it into the icon
			// view.
			RemoteFileHelper.loadImage(lawspec.Icon, new RemoteFileHelper.IImageDownloadListener() {				
				@Override
				public Bitmap PrepareImage(Bitmap bitmap) {
					return bitmap;
				}
				
				@Override
				public void Done(Bitmap bitmap, String localFile) {
					ivLawSpecIcon.setImageBitmap(bitmap);
				}
			});
		}
		
		// A closed issue shows the closed panel and hides the reply box, whatever initView
		// decided. Otherwise only the issue's creator, matched by RealID, gets the append area,
		// and only while the status is 已通过 or 举报中. Nothing here hides llAppend again.
		if (issue.Status == Issue.EStatus.已关闭) {
			cpClosed.setVisibility(View.VISIBLE);
			llNewReply.setVisibility(View.GONE);
		}else{
			if (SessionHelper.isLogin() && issue.CreateUserID == SessionHelper.ActiveUser.RealID) {

				if (issue.Status == Issue.EStatus.已通过 || issue.Status == Issue.EStatus.举报中) {
					llAppend.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if (SessionHelper.isLogin()) {
			// The favorite query sends ActiveUser.ID, while the owner check above compares RealID.
			String url=String.format("/V1/Issue/GetHasFavorite?issueID=%d&unityUserID=%s", issue.ID, SessionHelper.ActiveUser.ID);
			JsonHelper.load(url, new TypeToken<JsonResult<Boolean>>(){}.getType(), new JsonHandler<Boolean>() {
				@Override
				public void onSuccess() {
					updateFavorite(JsonResult.Data);
				}
			});
		}
	}
	
	/**
	 * Decides from the rows actually in llReply. It is used after a row has been added locally.
	 */
	public void updateShowNoReply(){
		if(llReply.getChildCount()==0){
			cpNoReply.setVisibility(View.VISIBLE);
		}else{
			cpNoReply.setVisibility(View.GONE);
		}
	}
	
	void onClose(){
		// Closing needs confirmation. On success the closed panel shows and the append area hides,
		// with no reload of the issue.
		AppHelper.showConfirmPopup(this, "您确定要关闭问答吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean notCancel) {
				if (notCancel) {
					String url=String.format("/V1/Issue/Close?issueID=%d",issue.ID);
					JsonHelper.loadWithProgress(IssueViewActivity.this, "正在关闭问答",url, new TypeToken<JsonResult<IssueReply>>(){}.getType(), new JsonHandler<IssueReply>() {
						@Override
						public void onSuccess() {
							AppHelper.showInfo("问答已关闭");
							cpClosed.setVisibility(View.VISIBLE);
							llAppend.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}
	
	void onOK(){
		
		// Fewer than 5 characters is rejected, so 4 characters are blocked and 5 are sent.
		if(txtReplyContent.length()<5){
			AppHelper.showInfo("问答回复不能少于5个字");
			txtReplyContent.setFocusable(true);
		}else{
			ArrayList<NameValuePair> postData=PostDataHelper.create().add("issueID", issue.ID).add("content", txtReplyContent.getText()).get();
			
			JsonHelper.postWithProgress(this,"正在发送您的回复", "/V1/Issue/Reply",postData, new TypeToken<JsonResult<IssueReply>>(){}.getType(),
					new JsonHandler<IssueReply>() {
				@Override
				public void onSuccess() {
					AppHelper.showInfo("您的回复发送成功");
					txtReplyContent.setText("");
					try {
						IssueViewReplyItem ir= new IssueViewReplyItem(IssueViewActivity.this);
						// The new row is numbered by position: with three rows present it gets 4.
						// This counts every row, unlike the initial load, which skips the asker's
						// replies.
						ir.setValue(issue, JsonResult.Data,llReply.getChildCount()+1);
						
						llReply.addView(ir);
						// Focusing and raising the new row puts it forward in the list.
						ir.setFocusable(true);
						ir.bringToFront();
						
						updateShowNoReply();
					} catch (Exception e) {
						AppHelper.handleError(e);
					}
				}
			});
		}
	}
	
	void onAppend(){
		
		// Same length rule as replies.
		if(txtAppendContent.length()<5){
			AppHelper.showInfo("问答回复不能少于5个字");
			txtAppendContent.setFocusable(true);
		}else{
			ArrayList<NameValuePair> postData=PostDataHelper.create().add("issueID", issue.ID).add("content", txtAppendContent.getText()).get();

			// Appends go to a different endpoint from replies, but the row handling on success is
			// the same.
			JsonHelper.postWithProgress(this, "正在发送您的回复", "/Site/IssueReply/CreateIssueReply",
					postData, new TypeToken<JsonResult<IssueReply>>(){}.getType(),
					new JsonHandler<IssueReply>() {
						@Override
						public void onSuccess() {
							AppHelper.showInfo("您的追问发送成功");
							txtAppendContent.setText("");
							try {
								IssueViewReplyItem ir = new IssueViewReplyItem(IssueViewActivity.this);
								ir.setValue(issue, JsonResult.Data,llReply.getChildCount()+1);
								
								llReply.addView(ir);
								ir.setFocusable(true);
								ir.bringToFront();

								updateShowNoReply();
							} catch (Exception e) {
								AppHelper.handleError(e);
							}
						}
					});
		}
	}

	void alarm(){
		// Requires login before the complaint request is sent.
		SessionHelper.login(new Runnable() {
			@Override
			public void run() {
				String url=String.format("/V1/Issue/Alarm?issueID=%d",issue.ID);
				JsonHelper.loadWithProgress(IssueViewActivity.this,"正在投诉此问答", url, new TypeToken<JsonResult<IssueReply>>(){}.getType(),
						new JsonHandler<IssueReply>() {
					@Override
					public void onSuccess() {
						AppHelper.showInfo("您的投诉已提交客服审核");
					}
				});
			}
		});
	}
	
	@Override
	public void onDataUpdate(EDataEvent type,Object data){
		// Events with null data are ignored. The close event hides the close button and shows the
		// closed panel.
		if (data == null)
			return;
		if (type == EDataEvent.问答关闭) {
			btnClose.setVisibility(View.GONE);
			cpClosed.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches by view ID. Share needs no login, and the other actions that send requests
		// either require login or come from the reply and append areas that updateView shows only
		// to qualifying users.
		switch (view.getId()) {
			case R.id.btnOK:
				onOK();
				break;
			case R.id.llAlarm:
				SessionHelper.login(new Runnable() {
					@Override
					public void run() {
						AppHelper.showConfirmPopup(IssueViewActivity.this, "您确定要投诉此问答吗？", new ConfirmRunnable() {
							@Override
							public void run(boolean notCancel) {
								if (notCancel) {
									alarm();
								}
							}
						});
					}
				});
				break;
			case R.id.btnAppend:
				onAppend();
				break;
			case R.id.btnClose:
				onClose();
				break;
			case R.id.llFavorite:
				SessionHelper.login(new Runnable() {
					@Override
					public void run() {
						String url = String.format("/V1/Issue/Favorite?issueID=%d", issue.ID);
						// The server returns the new favorite Result and Count. The count is
						// written into issue before updateView refreshes the header, and
						// updateFavorite then sets the label from Result.
						JsonHelper.load(url, new TypeToken<JsonResult<FavoriteResult>>() {
						}.getType(), new JsonHandler<FavoriteResult>() {
							@Override
							public void onSuccess() {
								issue.FavoriteCount = JsonResult.Data.Count;
								updateView();
								if (JsonResult.Data.Result) {
									AppHelper.showInfo("已收藏此问答");
								} else {
									AppHelper.showInfo("已取消收藏此问答");
								}
								updateFavorite(JsonResult.Data.Result);
							}
						});
					}
				});
				break;
			case R.id.llShare:
				// The share title is the app name, then ": ", then the issue title. The content is
				// the raw issue content, which still has its paragraph tags.
				String kbTitle = getString(R.string.app_name) + ": " + issue.Title;
				String kbContent = issue.Content;
				String url = String.format("http://www.lawyers.example/Issue/issue_%d.html", issue.ID);
				ShareHelper.show(this, kbTitle, kbContent, url);
				break;
			default:
				break;
		}
	}

	/**
	 * The label shows the action to take next: the unfavorite text when the issue is already
	 * favorited.
	 */
	void updateFavorite(boolean hasFavorite) {
		if (hasFavorite) {
			txtFavorite.setText("取消收藏");
		} else {
			txtFavorite.setText("收藏");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters so the event helper no longer holds or calls this finished activity.
		DataUpdateEventHelper.removeListener(EDataEvent.问答关闭, this);
	}

}
