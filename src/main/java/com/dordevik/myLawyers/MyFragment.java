/*
 * Shows the account-center page: a logged-out panel with login and register buttons, or a user
 * panel with name, phone, photo, balance, score and links that change with the signed-in user's
 * UnityType. initView binds every view, sends all clicks to onClick, subscribes to five EDataEvent
 * types and asks AccountHelper for a refresh. After that, labels, visibility, photo and banner are
 * written only in onDataUpdate, one case per event. Most click actions are wrapped in a Runnable
 * and handed to SessionHelper.login rather than run directly. onDestroy removes the same five
 * subscriptions.
 */
package com.dordevik.myLawyers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevik.activity.MyFragmentPager;
import com.dordevik.activity.MyImageButton;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.ImageAd;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

public class MyFragment extends Fragment implements MyFragmentPager.FragmentFragment, View.OnClickListener, DataUpdateEventHelper.IDataEventListener
{
	private MyTitlebar titlebar;
	/**
	 * llLogin and llUser are switched as a pair in the 用户 case: when one is VISIBLE the other is
	 * GONE.
	 */
	private LinearLayout llLogin;
	private LinearLayout llUser;
	
	private TextView txtName;
	private TextView txtPhoneNum;
	private TextView txtAccountPrice;
	private TextView txtAccountScore;
	private TextView txtMyAccount;
	private TextView txtMyScore;
	
	private ImageView ivUserPhoto;
	
	/**
	 * Several of these rows are hidden or shown by role in the 用户 case; ibSetting and ibIssue also
	 * carry hot-point counts from the 热点 case.
	 */
	private MyInfobar ibSetting;
	private MyInfobar ibMoments;
	private MyInfobar ibLogout;
	private MyInfobar ibAdBuy;
	private MyInfobar ibIssue;
	private MyInfobar ibKnowledge;
	private MyInfobar ibAttention;
	private MyInfobar ibFavorite;
	private MyInfobar ibInviteCode;
	
	private Button btnRegister;
	private Button btnLogin;
	private Button btnRecharge;
	private Button btnWithdraw;
	private Button btnScore;
	
	/**
	 * updateStatus swaps the captions of these four buttons between the 客户 set and the 律师 set.
	 */
	private MyImageButton btnMyDemand;
	private MyImageButton btnMyConsultOrder;
	private MyImageButton btnMyPhoneOrder;
	private MyImageButton btnMyDemandOrder;
	
	/**
	 * AdHelper.updateImageAd fills this container with the header ad, and clicks on it are
	 * forwarded to AdHelper.onClick.
	 */
	private LinearLayout llBanner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// initView runs here rather than in onCreateView because it reads every view through
		// getView(), which is null until onCreateView has returned.
		initView();
	}
	
	/**
	 * Must run once per created view: it looks up every widget, registers this fragment as the
	 * click listener and subscribes to data events.
	 */
	void initView()
	{
		titlebar = (MyTitlebar) getView().findViewById(R.id.titlebar);
		titlebar.setOnActionListener(new MyTitlebar.OnActionListener() {
					
			@Override
			public boolean onAction() {
				return false;
			}
			
			@Override
			public void onMore(View v) {
				MyMenuPopupWindow menuWindow = new MyMenuPopupWindow(getActivity());
				menuWindow.showPopupWindow(v);
			}
		});
		
		ibSetting = (MyInfobar) getView().findViewById(R.id.ibSetting);
		ibSetting.setOnClickListener(this);
		ibMoments = (MyInfobar) getView().findViewById(R.id.ibMoments);
		ibMoments.setOnClickListener(this);
		ibLogout = (MyInfobar) getView().findViewById(R.id.ibLogout);
		ibLogout.setOnClickListener(this);
		ibAdBuy = (MyInfobar) getView().findViewById(R.id.ibAdBuy);
		ibAdBuy.setOnClickListener(this);
		ibIssue = (MyInfobar) getView().findViewById(R.id.ibIssue);
		ibIssue.setOnClickListener(this);
		ibKnowledge = (MyInfobar) getView().findViewById(R.id.ibKnowledge);
		ibKnowledge.setOnClickListener(this);
		ibAttention = (MyInfobar) getView().findViewById(R.id.ibAttention);
		ibAttention.setOnClickListener(this);
		ibFavorite = (MyInfobar) getView().findViewById(R.id.ibFavorite);
		ibFavorite.setOnClickListener(this);
		ibInviteCode = (MyInfobar) getView().findViewById(R.id.ibInviteCode);
		ibInviteCode.setOnClickListener(this);
		
		llUser = (LinearLayout) getView().findViewById(R.id.llUser);
		llLogin = (LinearLayout) getView().findViewById(R.id.llLogin);
		txtName = (TextView) getView().findViewById(R.id.txtName);
		txtPhoneNum = (TextView) getView().findViewById(R.id.txtPhoneNum);
		txtAccountPrice = (TextView) getView().findViewById(R.id.txtAccountPrice);
		txtAccountScore = (TextView) getView().findViewById(R.id.txtAccountScore);
        txtMyAccount = (TextView) getView().findViewById(R.id.txtMyAccount);
        txtMyScore = (TextView) getView().findViewById(R.id.txtMyScore);
		ivUserPhoto = (ImageView) getView().findViewById(R.id.ivUserPhoto);
		txtMyAccount.setOnClickListener(this);
		txtMyScore.setOnClickListener(this);
        
		btnLogin = (Button) getView().findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnRegister = (Button) getView().findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnRecharge = (Button) getView().findViewById(R.id.btnRecharge);
		btnRecharge.setOnClickListener(this);
		btnWithdraw = (Button) getView().findViewById(R.id.btnWithdraw);
		btnWithdraw.setOnClickListener(this);
		btnScore = (Button) getView().findViewById(R.id.btnScore);
		btnScore.setOnClickListener(this);
		
		btnMyDemand = (MyImageButton) getView().findViewById(R.id.btnMyDemand);
		btnMyDemand.setOnClickListener(this);
		btnMyConsultOrder = (MyImageButton) getView().findViewById(R.id.btnMyConsultOrder);
		btnMyConsultOrder.setOnClickListener(this);
		btnMyPhoneOrder = (MyImageButton) getView().findViewById(R.id.btnMyPhoneOrder);
		btnMyPhoneOrder.setOnClickListener(this);
		btnMyDemandOrder = (MyImageButton) getView().findViewById(R.id.btnMyDemandOrder);
		btnMyDemandOrder.setOnClickListener(this);
		
		llBanner = (LinearLayout) getView().findViewById(R.id.llBanner);
		llBanner.setOnClickListener(this);
		
		// No initial text or visibility is set here; the screen stays in its layout defaults until
		// the subscribed events reach onDataUpdate.
		DataUpdateEventHelper.addListener(EDataEvent.广告, this);
		DataUpdateEventHelper.addListener(EDataEvent.热点, this);
		DataUpdateEventHelper.addListener(EDataEvent.账户信息, this);
		DataUpdateEventHelper.addListener(EDataEvent.用户, this);
		DataUpdateEventHelper.addListener(EDataEvent.用户头像, this);
		
		// Only requests a refresh; the balance labels are written when the 账户信息 event is handled.
		AccountHelper.updateAccount();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the five addListener calls in initView, one removeListener per event type.
		DataUpdateEventHelper.removeListener(EDataEvent.广告, this);
		DataUpdateEventHelper.removeListener(EDataEvent.热点, this);
		DataUpdateEventHelper.removeListener(EDataEvent.账户信息, this);
		DataUpdateEventHelper.removeListener(EDataEvent.用户, this);
		DataUpdateEventHelper.removeListener(EDataEvent.用户头像, this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPageSelected(MyFragmentPager fragmentPager, boolean show) {
	}
	
	/**
	 * true writes the captions used for a 客户 account and false those for a 律师 account; the 用户 case
	 * first calls it with true, then again with false for lawyers.
	 */
	void updateStatus(boolean bMember)
	{
		if (bMember) {
			btnMyDemand.setText("紧急求助");
			btnMyConsultOrder.setText("我的咨询");
			btnMyPhoneOrder.setText("我的预约");
			btnMyDemandOrder.setText("我的需求");
		}else{
			btnMyDemand.setText("我要接单");
			btnMyConsultOrder.setText("咨询我的");
			btnMyPhoneOrder.setText("预约我的");
			btnMyDemandOrder.setText("我的接单");
		}
	}
	
	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		// Each case touches only the views tied to its event, so events can arrive in any order
		// without overwriting each other's work.
		switch(type)
		{
		case 热点:
			// The settings badge is the sum of two hot-point counts, e.g. 1 for 新版本 plus 2 for 工作日
			// shows 3; the three order buttons show a dot whenever their own count is above zero.
			ibSetting.setValue(HotPointHelper.get(HotPointHelper.EType.新版本) + HotPointHelper.get(HotPointHelper.EType.工作日));
			ibIssue.setValue(HotPointHelper.get(HotPointHelper.EType.问答中心));
			btnMyConsultOrder.setShowPoint(HotPointHelper.get(HotPointHelper.EType.在线咨询) > 0);
			btnMyPhoneOrder.setShowPoint(HotPointHelper.get(HotPointHelper.EType.电话预约) > 0);
			btnMyDemandOrder.setShowPoint(HotPointHelper.get(HotPointHelper.EType.请律师) > 0);
			break;
		case 账户信息:
			// Logged in: both values are formatted with DoubleToString, and the price gets the 律豆
			// suffix; any exception while reading the account goes to AppHelper.handleError.
			// Logged out: both labels are reset to zero.
			if (SessionHelper.isLogin())
				try {
					txtAccountPrice.setText(String.format("%s律豆", CommonHelper.DoubleToString(AccountHelper.getAccount().Price)));
					txtAccountScore.setText(CommonHelper.DoubleToString(AccountHelper.getAccount().Score));
				} catch (Exception e) {
					AppHelper.handleError(e);
				} 
			else
			{
				txtAccountPrice.setText("0律豆");
				txtAccountScore.setText("0");
			}
			break;
		case 用户:
			// Resets every role-dependent view to the 客户 layout first: lawyer-only rows, invite
			// code and logout are hidden, member captions are applied and balances are zeroed. The
			// branches below then re-enable only what applies, so nothing from a previous user
			// stays visible after a switch.
			llUser.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
			ibMoments.setVisibility(View.GONE);
			ibAdBuy.setVisibility(View.GONE);
			ibKnowledge.setVisibility(View.GONE);
			ibAdBuy.setVisibility(View.GONE);
			ibInviteCode.setVisibility(View.GONE);
			ibLogout.setVisibility(View.GONE);
			ibIssue.setTitle("我的问答");
			ibAttention.setTitle("我的关注");
			ibAttention.setText("");
			ibAttention.setShowMore(true);
			updateStatus(true);
			// Plain "0" without the suffix; the 账户信息 case replaces both with formatted values.
			txtAccountPrice.setText("0");
			txtAccountScore.setText("0");
			
			if (SessionHelper.isLogin()) {
				ibInviteCode.setVisibility(View.VISIBLE);
				ibLogout.setVisibility(View.VISIBLE);
				
				AccountHelper.updateAccount();
				
				txtPhoneNum.setText(SessionHelper.ActiveUser.DisplayPhoneNum);
				txtName.setText(SessionHelper.ActiveUser.DisplayName);
				
				// Stays null unless the role branch supplies a value; null or empty leads to
				// updateUserPhoto(null) below.
				String photo = null;
				
				// Only 客户 takes this branch; every other UnityType is handled as a lawyer in the
				// else branch.
				if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) 
				{
					photo = SessionHelper.ActiveUser.Member.PhotoUrl;
					ibInviteCode.setInfoText(String.format("[%s]", SessionHelper.ActiveUser.Member.InviteCode));
				}
				else
				{
					ibInviteCode.setInfoText(String.format("[%s]", SessionHelper.ActiveUser.Lawyer.InviteCode));
					ibMoments.setVisibility(View.VISIBLE);
					ibAdBuy.setVisibility(View.VISIBLE);
					ibKnowledge.setVisibility(View.VISIBLE);
					ibAdBuy.setVisibility(View.VISIBLE);
					updateStatus(false);
					
					ibIssue.setTitle("提问中心");
					ibAttention.setTitle("关注我的");
					ibAttention.setText("粉丝 0");
					ibAttention.setShowMore(false);
					photo = SessionHelper.ActiveUser.Lawyer.Photo;
					// Requests the follower count for RealID. The label reads "粉丝 0" until
					// onSuccess replaces it with JsonResult.Data; for example, 12 gives "粉丝 12".
					String url = String.format("/v1/Lawyer/GetAttention?lawyerID=%d", SessionHelper.ActiveUser.RealID);
					JsonHelper.load(url, new TypeToken<JsonResult<Integer>>(){}.getType(), new JsonHandler<Integer>() {

						@Override
						public void onSuccess() {
							ibAttention.setText(String.format("粉丝 %d", JsonResult.Data));
						}
					});
					
				}
				// For a non-empty photo, the image is loaded through RemoteFileHelper, and Done
				// builds a Drawable from the saved file path before passing it to
				// SessionHelper.updateUserPhoto.
				if (photo == null || photo.length() <= 0)
					SessionHelper.updateUserPhoto(null);
				else
					RemoteFileHelper.loadImage(photo, new RemoteFileHelper.IImageDownloadListener() {
						
						@Override
						public Bitmap PrepareImage(Bitmap image) {
							// Returns the downloaded bitmap unchanged.
							return image;
						}
						
						@Override
						public void Done(Bitmap image, String filename) {
							SessionHelper.updateUserPhoto(Drawable.createFromPath(filename));
						}
					});
			}
			else
			{
				// Logged out: the login panel replaces the user panel and the stored photo is
				// cleared.
				llUser.setVisibility(View.GONE);
				llLogin.setVisibility(View.VISIBLE);
				SessionHelper.updateUserPhoto(null);		
			}
			
			break;
		case 用户头像:
			// For a logged-in 律师 the photo is rounded with radius 10; everyone else gets the
			// overload without a radius argument.
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
				ivUserPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(SessionHelper.getUserPhoto(), 10));
			else
				ivUserPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(SessionHelper.getUserPhoto()));
			break;
		case 广告:
			// The ad slot is chosen by role, 律师 or public, and both calls pass the mh_banner
			// drawable.
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
				AdHelper.updateImageAd(ImageAd.EAdType.App律师_账户中心头部, llBanner, R.drawable.mh_banner);
			else
				AdHelper.updateImageAd(ImageAd.EAdType.App公众_账户中心头部, llBanner, R.drawable.mh_banner);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every view registered in initView has a case here; a new clickable view needs both the
		// registration and a case.
		switch (v.getId()) {
		case R.id.llBanner:
			AdHelper.onClick(llBanner);
			break;
		case R.id.ibSetting:
				AppHelper.startActivity(getActivity(), SettingActivity.class);
			break;
		case R.id.ibLogout:
				// SessionHelper.logout runs only when the confirm popup reports true.
				AppHelper.showConfirmPopup(getActivity(), "您确定要退出登录吗？", new ConfirmRunnable()
				{
					@Override
					public void run(boolean isConform) {
						if (isConform)
							SessionHelper.logout();
					}
				});
			break;
		case R.id.btnLogin:
			AppHelper.startActivity(getActivity(), LoginActivity.class);
			break;
		case R.id.btnRegister:
			AppHelper.startActivity(getActivity(), RegisterActivity.class);
			break;
		case R.id.btnMyDemand:
			// A logged-in lawyer jumps to the demand tab through MainActivity; anyone else goes
			// through login restricted to 客户 with the given message, then DemandCreateActivity
			// opens.
			if (SessionHelper.isLogin() && SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
			{
				MainActivity.getInstance().gotoDemand();
			}else {
				SessionHelper.login(UnityUser.EUnityType.客户, "您的身份是律师，不能发布请律师需求", new Runnable() {
					@Override
					public void run() {
						AppHelper.startActivity(getActivity(), DemandCreateActivity.class);
					}
				});
			}
			break;
		case R.id.btnMyConsultOrder:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					// The EType ordinal is passed as the extra, so reordering
					// OrderListFragment.EType changes which list UserOrderActivity opens.
					AppHelper.startActivity(getActivity(), UserOrderActivity.class, OrderListFragment.EType.在线咨询.ordinal());
				}
			});
			break;
		case R.id.btnMyPhoneOrder:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), UserOrderActivity.class, OrderListFragment.EType.在线通话.ordinal());
				}
			});
			break;
		case R.id.btnMyDemandOrder:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					// The role is read when the Runnable runs, not at click time, and it picks
					// which DemandListFragment.EType ordinal is passed.
					if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
						AppHelper.startActivity(getActivity(), MyDemandOrderActivity.class, DemandListFragment.EType.律师_我的接单.ordinal());
					else
						AppHelper.startActivity(getActivity(), MyDemandOrderActivity.class, DemandListFragment.EType.客户_我的需求.ordinal());
					
				}
			});
			break;
		case R.id.txtMyAccount:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), AccountActivity.class);
				}
			});
			break;
		case R.id.btnRecharge:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), AccountRechargeActivity.class);
				}
			});
			break;
		case R.id.btnWithdraw:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), AccountWithdrawCashActivity.class);
				}
			});
			break;
		case R.id.txtMyScore:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), ScoreActivity.class);
				}
			});
			break;
		case R.id.btnScore:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
                    // The URL is the server resource base plus the ScoreRaffle path and the
                    // session token, so ActiveUser must be non-null when this runs.
                    CommonHelper.openUrl(String.format("%sScoreRaffle?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.ibInviteCode:
			AppHelper.showPopup(getActivity(), "邀请好友加入要要灵律师帮，可获取积分，参加积分抽奖！");
			break;
		case R.id.ibAdBuy:
			// Login is requested with the 律师 type, as it is for ibKnowledge below.
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable()
			{
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), AdBuyActivity.class);
				}
			});
			break;
		case R.id.ibMoments:
			SessionHelper.login(new Runnable() {
				@Override
				public void run() {
                    CommonHelper.openUrl(String.format("%slLawyer?mobile=true&token=%s", EnvironmentHelper.getServerResUrl(), SessionHelper.ActiveUser.TokenID));
				}
			});
			break;
		case R.id.ibIssue:
			SessionHelper.login(new Runnable()
			{
				@Override
				public void run() {
					if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
						AppHelper.startActivity(getActivity(), LawyerIssueActivity.class);
					else
						AppHelper.startActivity(getActivity(), MemberIssueActivity.class);
				}
			});
			break;
		case R.id.ibKnowledge:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable()
			{
				@Override
				public void run() {
					AppHelper.startActivity(getActivity(), LawyerKnowledgeActivity.class);
				}
			});
			break;
		case R.id.ibAttention:
			// Here login is requested with the 客户 type.
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable()
			{
				@Override
				public void run() {
						AppHelper.startActivity(getActivity(), MemberAttentionActivity.class);
				}
			});
			break;
		case R.id.ibFavorite:
			SessionHelper.login(new Runnable()
			{
				@Override
				public void run() {
					// The role at run time chooses between the lawyer and member favorite screens.
					if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师)
						AppHelper.startActivity(getActivity(), LawyerFavoriteActivity.class);
					else
						AppHelper.startActivity(getActivity(), MemberFavoriteActivity.class);
				}
			});
			break;
		}
	}
	
}
