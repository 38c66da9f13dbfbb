/*
 * Shows one reply to an issue as a row view, and lets the viewer adopt, un-adopt or delete it.
 * setValue must be called first: it stores the issue, the reply and the row number, then runs
 * initView, which inflates the layout and fills it from those fields. A reply whose author also
 * created the issue is shown as a follow-up question without lawyer details. Any other reply shows
 * the lawyer's name, office and a rounded photo. Every action runs the same way: a confirm popup,
 * then a JSON call carrying the reply ID while the progress panel spins, then a local update. That
 * update either flips IsAdopted and reruns updateButton, or removes this row from its parent.
 */
package com.dordevik.myLawyers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyCollapsePanel;
import com.dordevik.activity.MyProgressPanel;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Issue;
import com.dordevik.model.IssueReply;
import com.dordevik.model.NullResult;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

/**
 * Acts as its own click listener, so onClick picks the action by the tapped view's ID.
 */
public class IssueViewReplyItem extends LinearLayout implements View.OnClickListener{
	
	private MyProgressPanel progressPanel;
	
	private TextView txtContent;
	
	private MyCollapsePanel myCollapsePanel;
	private LawyerPhoto lpLawyerPhoto;
	private TextView txtLawyerName;
	private TextView txtLawyerLawOffice;
	
	private LinearLayout llAdopted;
	private ImageView ivAlarm;
	private ImageView ivAdopt;
	private ImageView ivUnAdopt;
	private ImageView ivDelete;
	
	/**
	 * Assigned only through setValue; initView and updateButton dereference both without null
	 * checks.
	 */
	private Issue issue;
	private IssueReply issueReply;
	/**
	 * One-based or not, this value is printed as-is after "#" in a lawyer reply's header.
	 */
	private int rowIndex;
	
	public IssueViewReplyItem() {
		super(null);
	}
	
	public IssueViewReplyItem(Context context) {
		super(context);
	}

	public IssueViewReplyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Reads issue, issueReply and rowIndex, so it must run after they are set. updateButton is
	 * called here, once the button fields are bound, because it sets their visibility.
	 */
	void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_issue_view_reply_item, this);
		
		progressPanel = (MyProgressPanel) findViewById(R.id.progressPanel);
		txtContent = (TextView) findViewById(R.id.txtIssueReplyContent);
		txtLawyerLawOffice = (TextView) findViewById(R.id.txtIssueReplyLawyerLawOffice);
		
		myCollapsePanel = (MyCollapsePanel) findViewById(R.id.myPanelIssueReply);
		lpLawyerPhoto = (LawyerPhoto) findViewById(R.id.lpIssueReplyLawyerPhoto);
		txtLawyerName = (TextView) findViewById(R.id.txtIssueReplyLawyerName);
		
		llAdopted = (LinearLayout) findViewById(R.id.llIssueReplyAdopted);
		ivAlarm = (ImageView) findViewById(R.id.ivIssueReplyAlarm);
		ivAlarm.setOnClickListener(this);
		ivAdopt = (ImageView) findViewById(R.id.ivIssueReplyAdopt);
		ivAdopt.setOnClickListener(this);
		ivUnAdopt = (ImageView) findViewById(R.id.ivIssueReplyUnAdopt);
		ivUnAdopt.setOnClickListener(this);
		ivDelete = (ImageView) findViewById(R.id.ivIssueReplyDelete);
		ivDelete.setOnClickListener(this);
		
		updateButton();
		
		txtContent.setText(issueReply.Content);
		
		// A reply by the issue's own creator is a follow-up. It gets a fixed collapse height of
		// 50, its lawyer views are hidden, and it never gets their click listeners.
		if(issue.CreateUserID == issueReply.CreateUserID){
			myCollapsePanel.setText(String.format("%s 追问于 %s",
					issueReply.CreateUserName,
					CommonHelper.DateToShortString(issueReply.Time)));
			myCollapsePanel.setCollapseHeight(50);
			lpLawyerPhoto.setVisibility(View.GONE);
			txtLawyerName.setVisibility(View.GONE);
			txtLawyerLawOffice.setVisibility(View.GONE);
		} else {
			txtLawyerName.setText(issueReply.CreateUserName);
			txtLawyerLawOffice.setText(issueReply.LawyerLawOffice);
			
			myCollapsePanel.setText(String.format("#%s 律师回复于 %s",
					rowIndex,
					CommonHelper.DateToShortString(issueReply.Time)));
			
			// The photo loads asynchronously. PrepareImage rounds the corners with radius 10
			// before Done places the bitmap.
			RemoteFileHelper.loadImage(issueReply.CreateUserPhoto, new RemoteFileHelper.IImageDownloadListener() {
				@Override
				public Bitmap PrepareImage(Bitmap bmp) {
					return ImageHelper.getRoundedCornerBitmap(bmp, 10);
				}
				@Override
				public void Done(Bitmap bmp, String fileName) {
					lpLawyerPhoto.setImageBitmap(bmp);
				}
			});
			txtLawyerName.setOnClickListener(this);
			lpLawyerPhoto.setOnClickListener(this);
		}
		
		// The progress panel is stopped only after the content and buttons are filled.
		progressPanel.stop();
	}
	
	/**
	 * If the reply is adopted, the badge shows, adopt and delete are hidden, and un-adopt shows
	 * only for a logged-in 客户 whose RealID matches the issue creator. If it is not adopted, that
	 * same user sees adopt, and a logged-in 律师 who wrote the reply sees delete.
	 */
	void updateButton() {
		if (issueReply.IsAdopted) {
			llAdopted.setVisibility(View.VISIBLE);
			ivAdopt.setVisibility(View.GONE);
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户
					&& issue.CreateUserID == SessionHelper.ActiveUser.RealID) {
				ivUnAdopt.setVisibility(View.VISIBLE);
			} else {
				ivUnAdopt.setVisibility(View.GONE);
			}
			ivDelete.setVisibility(View.GONE);
		} else {
			llAdopted.setVisibility(View.GONE);
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户
					&& issue.CreateUserID == SessionHelper.ActiveUser.RealID) {
				ivAdopt.setVisibility(View.VISIBLE);
			} else {
				ivAdopt.setVisibility(View.GONE);
			}
			ivUnAdopt.setVisibility(View.GONE);
			
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师
					&& issueReply.CreateUserID == SessionHelper.ActiveUser.RealID) {
				ivDelete.setVisibility(View.VISIBLE);
			} else {
				ivDelete.setVisibility(View.GONE);
			}
		}	
		// Overrides the branches above: a follow-up by the issue creator never shows adoption
		// controls, whatever its IsAdopted state. Delete visibility is left as set above.
		if (issue.CreateUserID == issueReply.CreateUserID) {
			ivAdopt.setVisibility(View.GONE);
			ivUnAdopt.setVisibility(View.GONE);
			llAdopted.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call inflates the layout again into this view and rebinds every child field.
	 */
	public void setValue(Issue _issue, IssueReply _issueReply, int rowIndex){
		issue = _issue;
		issueReply = _issueReply;
		this.rowIndex = rowIndex;
		initView();
	}
	
	void Alarm(){
		
	}
	/**
	 * On confirmation, posts DeleteReply with the reply ID, and onHandle stops the panel. On
	 * success the row removes itself from its parent and tells the host activity to refresh its
	 * empty state. This assumes the parent is a LinearLayout and the context is an
	 * IssueViewActivity.
	 */
	void Delete(){
		AppHelper.showConfirmPopup(getContext(), "您确定要删除此条回复吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean ok) {
				if(ok){
					progressPanel.start("正在删除回复");
					final String url = String.format("/V1/Issue/DeleteReply/%d", issueReply.ID);
					JsonHelper.load(url, new TypeToken<JsonResult<NullResult>>(){}.getType(),
							new JsonHandler<NullResult>() {
						@Override
						public void onHandle() {
							progressPanel.stop();
						}
						@Override
						public void onSuccess() {
							AppHelper.showInfo("回复已删除");
							((LinearLayout)getParent()).removeView(IssueViewReplyItem.this);
							((IssueViewActivity)getContext()).updateShowNoReply();
						}});
				}
			}});
	}
	/**
	 * The server answers with a Boolean. True means adopting this reply closed the issue, so the
	 * close event is raised with the issue ID. In both cases the local reply is marked adopted and
	 * the buttons are refreshed without reloading.
	 */
	void Adopt(){
		AppHelper.showConfirmPopup(getContext(), "您确定要采纳此回复吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean ok) {
				if(ok){
					progressPanel.start("正在采纳回复");
					final String url = String.format("/V1/Issue/AdoptReply/%d", issueReply.ID);
					JsonHelper.load(url, new TypeToken<JsonResult<Boolean>>() {
					}.getType(), new JsonHandler<Boolean>() {
						@Override
						public void onHandle() {
							progressPanel.stop();
						}

						@Override
						public void onSuccess() {
							if ((Boolean) JsonResult.Data) {
								AppHelper.showInfo("回复已被成功采纳，您已经采纳了3个回复，问答将被关闭");
								DataUpdateEventHelper.raise(EDataEvent.问答关闭, issue.ID);
							} else {
								AppHelper.showInfo("回复已被成功采纳");
							}
							issueReply.IsAdopted = true;
							updateButton();
						}
					});
				}
			}});
	}
	/**
	 * Mirrors Adopt with an empty result: on success the reply is marked not adopted and
	 * updateButton brings back the adopt button for the issue creator.
	 */
	void UnAdopt(){
		AppHelper.showConfirmPopup(getContext(), "您确定要取消采纳吗？", new ConfirmRunnable() {
			@Override
			public void run(boolean ok) {
				if(ok){
					progressPanel.start("正在取消采纳");
					final String url = String.format("/V1/Issue/UnAdoptReply/%d", issueReply.ID);
					JsonHelper.load(url, new TypeToken<JsonResult<NullResult>>(){}.getType(),
							new JsonHandler<NullResult>() {
						@Override
						public void onHandle() {
							progressPanel.stop();
						}
						@Override
						public void onSuccess() {
							AppHelper.showInfo("回复已被成功取消采纳");
							issueReply.IsAdopted = false;
							updateButton();
						}});
				}
			}});
	}

	/**
	 * IDs not listed here, including the alarm icon's, fall through with no action.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lpIssueReplyLawyerPhoto:
		case R.id.txtIssueReplyLawyerName:
			// The lawyer page opens only when the reply carries a law office; otherwise tapping
			// the name or photo does nothing.
			if(CommonHelper.StringIsEmpty(issueReply.LawyerLawOffice)){
				return;
			}
			AppHelper.startActivity(getContext(), LawyerActivity.class, issueReply.CreateUserID);
			break;
		case R.id.ivIssueReplyDelete:
			Delete();
			break;
		case R.id.ivIssueReplyAdopt:
			Adopt();
			break;
		case R.id.ivIssueReplyUnAdopt:
			UnAdopt();
			break;
		}
	}
}
