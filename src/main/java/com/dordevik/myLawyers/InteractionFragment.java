/*
 * Drives a screen with a user header, login and register buttons, an ad banner and two rows of
 * info bars, one row for members and one for lawyers. The ad listener is registered when the
 * activity is created. The user, photo and hot-point listeners are registered the first time this
 * pager page is selected, and onDestroy removes all four. onDataUpdate redraws the part of the
 * screen tied to each event and picks the visible row by the active user's type. Each bar click
 * passes a required user type, plus a Runnable that opens the matching screen, to
 * SessionHelper.login.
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
import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AdHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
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

public class InteractionFragment extends Fragment implements View.OnClickListener,
		DataUpdateEventHelper.IDataEventListener, MyFragmentPager.FragmentFragment {
	/**
	 * Header widgets, filled from SessionHelper.ActiveUser when a user event arrives while someone
	 * is logged in.
	 */
	private ImageView ivPhoto;
	private TextView txtName;
	private TextView txtPhoneNum;
	/**
	 * Member and lawyer bars come in pairs; updateView(boolean) shows one row and hides the other,
	 * and hot-point events set counters on them.
	 */
	private MyInfobar ibMemberIssue, ibLawyerIssue;
	private MyInfobar ibMemberAttention, ibLawyerAttention;
	private MyInfobar ibMemberFavorite, ibLawyerFavorite;
	private MyInfobar ibMemberConsult, ibLawyerConsult;
	private MyInfobar ibMemberPhone,ibLawyerPhone;
	/**
	 * The knowledge bar exists only in the lawyer row, so member mode shows five bars and lawyer
	 * mode six.
	 */
	private MyInfobar ibLawyerKnowledge; 
	/**
	 * llUser and llLogin are always toggled as opposites: one VISIBLE and the other GONE,
	 * depending on SessionHelper.isLogin().
	 */
	private LinearLayout llBanner,llLogin,llUser;
	private Button btnLogin,btnRegister;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public InteractionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_interaction, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Views are looked up here rather than in onCreateView because getView() returns the
    	// inflated root only after onCreateView has returned.
    	initView();
    }
	/**
	 * Binds every widget, makes this fragment the click listener for the buttons, bars and banner,
	 * and subscribes to ad events; getView() must already be non-null when this runs.
	 */
	private void initView(){
		llUser=(LinearLayout)getView().findViewById(R.id.llUser);
		llLogin=(LinearLayout)getView().findViewById(R.id.llLogin);
		btnLogin=(Button)getView().findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnRegister=(Button)getView().findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		txtName = (TextView) getView().findViewById(R.id.txtName);
		txtPhoneNum= (TextView) getView().findViewById(R.id.txtPhoneNum);
		ivPhoto=(ImageView)getView().findViewById(R.id.ivUserPhoto);
		/*****会员*******/
		ibMemberIssue = (MyInfobar) getView().findViewById(R.id.ibMemberIssue);
		ibMemberIssue.setOnClickListener(this);
		ibMemberAttention = (MyInfobar) getView().findViewById(R.id.ibMemberAttention);
		ibMemberAttention.setOnClickListener(this);
		ibMemberFavorite = (MyInfobar) getView().findViewById(R.id.ibMemberFavorite);
		ibMemberFavorite.setOnClickListener(this);
		ibMemberConsult = (MyInfobar) getView().findViewById(R.id.ibMemberConsult);
		ibMemberConsult.setOnClickListener(this);
		ibMemberPhone = (MyInfobar) getView().findViewById(R.id.ibMemberPhone);
		ibMemberPhone.setOnClickListener(this);
		/*****律师*******/
		ibLawyerIssue = (MyInfobar) getView().findViewById(R.id.ibLawyerIssue);
		ibLawyerIssue.setOnClickListener(this);
		ibLawyerAttention = (MyInfobar) getView().findViewById(R.id.ibLawyerAttention);
		ibLawyerAttention.setOnClickListener(this);
		ibLawyerFavorite = (MyInfobar) getView().findViewById(R.id.ibLawyerFavorite);
		ibLawyerFavorite.setOnClickListener(this);
		ibLawyerConsult = (MyInfobar) getView().findViewById(R.id.ibLawyerConsult);
		ibLawyerConsult.setOnClickListener(this);
		ibLawyerPhone = (MyInfobar) getView().findViewById(R.id.ibLawyerPhone);
		ibLawyerPhone.setOnClickListener(this);
		ibLawyerKnowledge = (MyInfobar) getView().findViewById(R.id.ibLawyerKnowledge);
		ibLawyerKnowledge.setOnClickListener(this);
		llBanner = (LinearLayout) getView().findViewById(R.id.llBanner);
		llBanner.setOnClickListener(this);
		// Only the ad event is subscribed here, so the banner can update even if this page is
		// never selected.
		DataUpdateEventHelper.addListener(EDataEvent.广告, this);
	}
	/**
	 * Subscribes to user, photo and hot-point events; onPageSelected calls it only when first is
	 * true, so later selections do not subscribe again.
	 */
	void updateView(){
		DataUpdateEventHelper.addListener(EDataEvent.用户, this);
		DataUpdateEventHelper.addListener(EDataEvent.用户头像, this);
		DataUpdateEventHelper.addListener(EDataEvent.热点, this);
	}
	/**
	 * Removes all four subscriptions, both the one from initView and the three from updateView(),
	 * since each callback writes to this fragment's views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataUpdateEventHelper.removeListener(EDataEvent.广告, this);
		DataUpdateEventHelper.removeListener(EDataEvent.用户, this);
		DataUpdateEventHelper.removeListener(EDataEvent.用户头像, this);
		DataUpdateEventHelper.removeListener(EDataEvent.热点, this);
	}
	/**
	 * The first flag from MyFragmentPager gates the one-time subscription in updateView().
	 */
	@Override
	public void onPageSelected(MyFragmentPager fragmentPager,boolean first) {
		if (first){
			updateView();
		}
	}
	@Override
	public void onClick(View view) {
		// Bar clicks are grouped by row: member bars pass the 客户 user type and lawyer bars pass
		// 律师.
		switch(view.getId()){
		case R.id.llBanner:
			// Passes the same banner view that onDataUpdate fills through AdHelper.updateImageAd.
			AdHelper.onClick(llBanner);
		break;
		
		case R.id.btnLogin:
			LoginWrapperActivity.startActivity(getActivity());
			break;
		case R.id.btnRegister:
			AppHelper.startActivity(getActivity(), RegisterActivity.class);
			break;
		case R.id.ibMemberIssue:
			// The activity start sits inside a Runnable given to SessionHelper.login instead of
			// being called directly, so opening the screen is left to that call together with the
			// 客户 type.
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), MemberIssueActivity.class);
			}});
			break;
		case R.id.ibMemberAttention:
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), MemberAttentionActivity.class);
			}});
			break;
		case R.id.ibMemberConsult:
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), MemberConsultOrderActivity.class);
			}});
			break;
		case R.id.ibMemberPhone:
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), MemberPhoneOrderActivity.class);
			}});
			break;
		case R.id.ibMemberFavorite:
			SessionHelper.login(UnityUser.EUnityType.客户, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), MemberFavoriteActivity.class);
			}});
			break;
		// Lawyer bars follow the same pattern with the 律师 type.
		case R.id.ibLawyerIssue:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), LawyerIssueActivity.class);
			}});
			break;
		case R.id.ibLawyerConsult:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), LawyerConsultOrderActivity.class);
			}});
			break;
		case R.id.ibLawyerPhone:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), LawyerPhoneOrderActivity.class);
			}});
			break;
		case R.id.ibLawyerKnowledge:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), LawyerKnowledgeActivity.class);
			}});
			break;
		case R.id.ibLawyerFavorite:
			SessionHelper.login(UnityUser.EUnityType.律师, new Runnable(){@Override public void run() 
			{
				AppHelper.startActivity(getActivity(), LawyerFavoriteActivity.class);
			}});
			break;
		}
	}
	/**
	 * Dispatches on the event type; tag is read only for hot-point events.
	 */
	@Override
	public void onDataUpdate(EDataEvent type, Object tag) {
		switch(type){
		case 用户:
			if (SessionHelper.isLogin()){
				llUser.setVisibility(View.VISIBLE);
				llLogin.setVisibility(View.GONE);
				txtPhoneNum.setText(SessionHelper.ActiveUser.DisplayPhoneNum);
				txtName.setText(SessionHelper.ActiveUser.DisplayName);
				// A 客户 user passes true and sees the member row; a 律师 user passes false, which
				// hides the five member bars and shows the six lawyer bars.
				updateView(SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.客户);
				
				// Any type other than 客户 takes the Lawyer.Photo branch, so a member session
				// dereferences ActiveUser.Member and any other session dereferences
				// ActiveUser.Lawyer.
				String url = SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.客户?
						SessionHelper.ActiveUser.Member.PhotoUrl:
							SessionHelper.ActiveUser.Lawyer.Photo;
				// A null or empty URL skips the download and hands null to
				// SessionHelper.updateUserPhoto.
				if (url==null||url.length()<=0){
					SessionHelper.updateUserPhoto(null);
				}else {
					// PrepareImage returns the bitmap unchanged, and Done builds the Drawable from
					// the downloaded file's local path, not from the bitmap argument.
					RemoteFileHelper.loadImage(url, new RemoteFileHelper.IImageDownloadListener(){
						@Override
						public Bitmap PrepareImage(Bitmap bmp) {
							return bmp;
						}	
						@Override
						public void Done(Bitmap bmp,String localPath){
							SessionHelper.updateUserPhoto(Drawable.createFromPath(localPath));
						}
					});
				}
				// Only lawyers get the follower count, fetched and written into
				// ibLawyerAttention's text.
				if (SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.律师){
					// For RealID 42 the command is /V1/Lawyer/GetAttention?lawyerID=42.
					String cmd = String.format("/V1/Lawyer/GetAttention?lawyerID=%d",SessionHelper.ActiveUser.RealID);
			        // The anonymous TypeToken subclass keeps the generic type JsonResult<Integer>
			        // at runtime so the response can be parsed to it.
			        JsonHelper.load(cmd, new TypeToken<JsonResult<Integer>>(){}.getType(),new JsonHandler<Integer>(){
			        	@Override
						public void onSuccess() {
			        		// For a result of 15 the bar reads 粉丝 15.
			        		ibLawyerAttention.setText(String.format("粉丝 %d", JsonResult.Data));
						}
			    	});
				} 
			}else{
				// Logged out: show the login panel and fall back to the member row.
				llUser.setVisibility(View.GONE);
				llLogin.setVisibility(View.VISIBLE);
				updateView(true);
			}
			break;
		case 用户头像:
			// Lawyers get an explicit corner radius of 10; everyone else, logged-out users
			// included, goes through the overload without a radius.
			if (SessionHelper.isLogin()&&SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.律师){
				ivPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(SessionHelper.getUserPhoto(),10));
			}else{
				ivPhoto.setImageBitmap(ImageHelper.getRoundedCornerBitmap(SessionHelper.getUserPhoto()));
			}
			break;
		// A null tag refreshes every counter in the active row; a non-null tag names one
		// HotPointHelper.EType and refreshes only that bar.
		case 热点:
			if (SessionHelper.isLogin()){
				if (SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.律师){
					if (tag==null){
						ibLawyerIssue.setValue(HotPointHelper.get(HotPointHelper.EType.问答中心));
						ibLawyerConsult.setValue(HotPointHelper.get(HotPointHelper.EType.在线咨询));
						ibLawyerPhone.setValue(HotPointHelper.get(HotPointHelper.EType.电话预约));
						ibLawyerKnowledge.setValue(HotPointHelper.get(HotPointHelper.EType.知识堂));
					}else{
						// tag must be a HotPointHelper.EType here; any other object makes the cast
						// throw ClassCastException.
						HotPointHelper.EType type2 = (HotPointHelper.EType)tag;
						switch(type2){
						case 问答中心:
							ibLawyerIssue.setValue(HotPointHelper.get(HotPointHelper.EType.问答中心));
							break;
						case 在线咨询:
							ibLawyerConsult.setValue(HotPointHelper.get(HotPointHelper.EType.在线咨询));
							break;
						case 电话预约:
							ibLawyerPhone.setValue(HotPointHelper.get(HotPointHelper.EType.电话预约));
							break;
						case 知识堂:
							ibLawyerKnowledge.setValue(HotPointHelper.get(HotPointHelper.EType.知识堂));
							break;
						}
					}
				}else{
					// Members have no knowledge bar, so only three counters are refreshed.
					if (tag==null){
						ibMemberIssue.setValue(HotPointHelper.get(HotPointHelper.EType.问答中心));
						ibMemberConsult.setValue(HotPointHelper.get(HotPointHelper.EType.在线咨询));
						ibMemberPhone.setValue(HotPointHelper.get(HotPointHelper.EType.电话预约));
					}else{
						HotPointHelper.EType type2 = (HotPointHelper.EType)tag;
						// There is no 知识堂 case here, so for a member a 知识堂 tag matches nothing and
						// leaves the bars unchanged.
						switch(type2){
						case 问答中心:
							ibMemberIssue.setValue(HotPointHelper.get(HotPointHelper.EType.问答中心));
							break;
						case 在线咨询:
							ibMemberConsult.setValue(HotPointHelper.get(HotPointHelper.EType.在线咨询));
							break;
						case 电话预约:
							ibMemberPhone.setValue(HotPointHelper.get(HotPointHelper.EType.电话预约));
							break;
						}
					}
				}
			}else{
				// Logged out: all seven counters in both rows are reset to 0, whichever row is
				// visible.
				ibLawyerIssue.setValue(0);
				ibLawyerConsult.setValue(0);
				ibLawyerPhone.setValue(0);
				ibLawyerKnowledge.setValue(0);
				ibMemberIssue.setValue(0);
				ibMemberConsult.setValue(0);
				ibMemberPhone.setValue(0);
			}
			break;
		case 广告:
			// Lawyers get the lawyer ad slot and all others, logged out included, the public one;
			// both calls pass the same pi_banner drawable.
			if (SessionHelper.isLogin()&&SessionHelper.ActiveUser.UnityType==UnityUser.EUnityType.律师){
				AdHelper.updateImageAd(ImageAd.EAdType.App律师_互动中心头部, llBanner,R.drawable.pi_banner);
			}else {
				AdHelper.updateImageAd(ImageAd.EAdType.App公众_互动中心头部, llBanner,R.drawable.pi_banner);
			}
		}
	}
	/**
	 * True shows the member bars and hides the lawyer bars, and false does the reverse; despite
	 * the shared name, the no-argument updateView only subscribes to events.
	 */
	void updateView(boolean type){
		if (type){
			ibMemberAttention.setVisibility(View.VISIBLE);
			ibMemberConsult.setVisibility(View.VISIBLE);
			ibMemberFavorite.setVisibility(View.VISIBLE);
			ibMemberIssue.setVisibility(View.VISIBLE);
			ibMemberPhone.setVisibility(View.VISIBLE);

			ibLawyerIssue.setVisibility(View.GONE);
			ibLawyerAttention.setVisibility(View.GONE);
			ibLawyerConsult.setVisibility(View.GONE);
			ibLawyerFavorite.setVisibility(View.GONE);
			ibLawyerKnowledge.setVisibility(View.GONE);
			ibLawyerPhone.setVisibility(View.GONE);
		}else{
			ibMemberAttention.setVisibility(View.GONE);
			ibMemberConsult.setVisibility(View.GONE);
			ibMemberFavorite.setVisibility(View.GONE);
			ibMemberIssue.setVisibility(View.GONE);
			ibMemberPhone.setVisibility(View.GONE);

			ibLawyerIssue.setVisibility(View.VISIBLE);
			ibLawyerAttention.setVisibility(View.VISIBLE);
			ibLawyerConsult.setVisibility(View.VISIBLE);
			ibLawyerFavorite.setVisibility(View.VISIBLE);
			ibLawyerKnowledge.setVisibility(View.VISIBLE);
			ibLawyerPhone.setVisibility(View.VISIBLE);
		}
	}
}
