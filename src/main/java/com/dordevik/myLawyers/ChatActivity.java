/*
 * Shows the chat for one order between a lawyer and a member, using the server's clock to count
 * down to the order's end. Each time the base class calls updateView, the code resets paging,
 * restores the draft, picks both avatars by the user's unity type and loads the newest page of
 * chats from the local database. Pull-to-refresh prepends older pages and inserts time rows
 * between messages more than five minutes apart. New messages come from data-update events or from
 * the user's own submit, which posts to the server, stores the returned chat locally and appends
 * it. Image and voice messages upload their file first, then send the message through the input
 * widget's callback.
 */
package com.dordevik.myLawyers;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordevik.activity.MyRichInput;
import com.dordevik.activity.MyRichInput.RichInputListener;
import com.dordevik.activity.MyRichInput.SendRunnable;
import com.dordevik.activity.MyRichInputHolder;
import com.dordevik.activity.MyTitlebar;
import com.dordevik.activity.XListView;
import com.dordevik.activity.XListView.IXListViewListener;
import com.dordevik.db.ChatDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.DataUpdateEventHelper.IDataEventListener;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.ImageHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.helper.RemoteFileHelper.IFileDownloadListener;
import com.dordevik.helper.RemoteFileHelper.IImageDownloadListener;
import com.dordevik.helper.RemoteFileHelper.IRemoteImage;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Chat;
import com.dordevik.model.Chat.EMode;
import com.dordevik.model.Message;
import com.dordevik.model.Order;
import com.dordevik.model.PList;
import com.dordevik.model.UnityUser.EUnityType;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Also listens for list clicks, long clicks, pull-to-refresh, rich-input send and upload requests,
 * and shared data-update events, so one instance is the hub for every user action on this screen.
 */
public class ChatActivity extends OrderBaseActivity 
	implements OnClickListener, OnItemLongClickListener, RichInputListener,IXListViewListener, IDataEventListener, android.widget.AdapterView.OnItemClickListener
{
	/**
	 * Set false in onStart and true in onStop, so it tells whether the screen is currently
	 * started.
	 */
	public boolean isStop = true;
	/**
	 * Holds unsent draft text keyed by order ID. onNewIntent writes the draft before switching
	 * orders and updateView restores it, so returning to an order brings back its typed text. The
	 * 100 is only the initial capacity.
	 */
	public HashMap<String, String> AutoSave = new HashMap<String, String>(100);
	///当前订单ID
	public static String OrderID;
	/**
	 * Assigned in onCreate, so it points at the most recently created chat screen.
	 */
	public static ChatActivity Instance;
	
	private Animation animation;
	private ContextMenu contextMenu;
	private MediaPlayer mediaPlayer;
	
	private MyTitlebar titlebar;
	private LinearLayout llPrompt, llSubmit;
	private MyRichInput richInput;
	private MyRichInputHolder richInputHolder;
	private TextView txtSubmit, txtPrompt;
	private ProgressBar pbSubmit;
	private BaseAdapter dataAdapter;
	private XListView listView;
	/**
	 * Page number for ChatDbHelper.getPage. It is reset to 1 per order and increased by one on
	 * each pull-to-refresh.
	 */
	private int pageIndex = 1;
	/**
	 * Rows oldest-first, mixed with synthetic rows whose isRowGroup is true and that carry only a
	 * Time.
	 */
	private List<Chat> dataItems = new ArrayList<Chat>();
	/**
	 * Local copy of the server time. It is fetched once, then advanced one second per timeLoop
	 * tick, so the countdown does not depend on the device clock.
	 */
	private Calendar currentTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_chat);
		ChatActivity.Instance = this;
		initView();
	}
	@Override
	void initView()
	{
		titlebar=(MyTitlebar)findViewById(R.id.titlebar);
		richInput = (MyRichInput)findViewById(R.id.richInput);
		richInputHolder=(MyRichInputHolder)findViewById(R.id.richInputHolder);
		richInput.setRichInputListener(this);
		richInput.setRichInputHolder(richInputHolder);
		
		listView = (XListView)findViewById(R.id.listView);
		// Registers the list for a context menu. The listener set below inflates the row menu each
		// time one is created.
		this.registerForContextMenu(listView);
		listView.setRefreshTimeInterval(1);
		// Thin adapter over dataItems. All row drawing is delegated to getRowView, and an item's
		// id is just its position.
		dataAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return dataItems.size();
			}
			@Override
			public Object getItem(int arg0) {
				return dataItems.get(arg0);
			}
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			@Override
			public View getView(int rowIndex, View view, ViewGroup arg2) {
				return getRowView(rowIndex,view);
			}
        };
        listView.setAdapter(dataAdapter);
        listView.setXListViewListener(this);
        // Loading at the bottom is turned off. Only pull-to-refresh at the top is used, and it
        // loads older pages.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) 
			{
				ChatActivity.this.contextMenu=contextMenu;
				ChatActivity.this.getMenuInflater().inflate(R.menu.menu_chat_row,contextMenu);
			}
		});
		listView.setOnItemLongClickListener(this);

        llPrompt = (LinearLayout)findViewById(R.id.llPrompt);
        llSubmit = (LinearLayout)findViewById(R.id.llSubmit);
        txtSubmit = (TextView)findViewById(R.id.txtSubmit);
        txtPrompt = (TextView)findViewById(R.id.txtPrompt);
        pbSubmit = (ProgressBar)findViewById(R.id.pbSubmit);
        
        this.llSubmit.setVisibility(View.GONE);
    	// The title gets an empty name for now. updateView fills in the other party's name once
    	// the order is known.
    	titlebar.setText(String.format(getString(R.string.chat_lawyerTitle),""));
    	this.llPrompt.setVisibility(View.GONE);
    	
    	// Subscribes to chat messages and order-status events. onDestroy removes both, so the
    	// static helper stops holding this activity.
    	DataUpdateEventHelper.addListener(EDataEvent.谈话消息, this);
    	DataUpdateEventHelper.addListener(EDataEvent.订单状态, this);
    	
    	super.initView();
	}
	@Override
	void updateView()
	{
		super.updateView();
		// Paging starts over for each order, so a reused activity does not mix in chats from the
		// previous order.
		pageIndex=1;
		dataItems.clear();
		OrderID = order.ID;
		if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
		{
			titlebar.setText(String.format(getString(R.string.chat_lawyerTitle),order.CreateUserName));
		}
		else
		{
			titlebar.setText(String.format(getString(R.string.chat_memberTitle),order.LawyerName));
		}
		this.richInput.setVisibility(View.VISIBLE);
		// Restores the draft saved for this order, or clears the input so another order's text
		// does not remain.
		if(AutoSave.containsKey(order.ID))
		{
			richInput.setText(AutoSave.get(order.ID));
		}
		else
		{
			richInput.setText("");
		}
		// The server date is fetched only while currentTime is unset. Once it exists, the timeLoop
		// started here keeps advancing it, so later updateView calls do not start a second loop.
		if(currentTime==null)
		{
			String url="/V1/Common/GetDate";
			JsonHelper.load(url,new TypeToken<JsonResult<Date>>(){}.getType(), new JsonHandler<Date>() {
				@Override
				public void onSuccess() 
				{
					currentTime=Calendar.getInstance();
					currentTime.setTime(JsonResult.Data);
					timeLoop();
				}
			});
		}
		// The sender avatar is the signed-in user's own photo. Lawyers and members keep it in
		// different fields.
		if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
		{
			sendPhotoUrl = SessionHelper.ActiveUser.Lawyer.Photo;
		}
		else
		{
			sendPhotoUrl = SessionHelper.ActiveUser.Member.PhotoUrl;
		}
		// The no-op callback only warms the cached bitmap, so rows drawn later get it without
		// another download.
		loadSendPhoto(new IRemoteImage() {
			@Override
			public void setImageBitmap(Bitmap bmp){}
		});
		
		// The reply avatar is the other party: the order creator when the user is a 律师, otherwise
		// the lawyer.
		if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
		{
			replyPhotoUrl = order.CreateUserPhoto;
		}
		else
		{
			replyPhotoUrl = order.LawyerPhoto;
		}
		// The cached reply bitmap is cleared because the other party can change between orders.
		// The sender bitmap is kept because the user stays the same.
		replyPhotoBitmap=null;
		loadReplyPhoto(new IRemoteImage() {
			@Override
			public void setImageBitmap(Bitmap bmp){}
		});
		
		this.loadItems();
	}
	
	private String sendPhotoUrl;
	private Bitmap sendPhotoBitmap;
	/**
	 * Hands the user's avatar to the callback, downloading it at most once while the cached field
	 * is empty. With no URL it uses a bundled drawable, rect for 律师 and circle otherwise. A
	 * downloaded image gets rounded corners of 10 for 律师 and the helper's default rounding
	 * otherwise. The callback runs immediately when a bitmap is cached or a default is used, and
	 * later from Done after a download.
	 */
	void loadSendPhoto(final IRemoteImage iamgeCallback)
	{
		if(sendPhotoBitmap==null)
		{
			if(CommonHelper.StringIsEmpty(sendPhotoUrl))
			{
				if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
					sendPhotoBitmap = ImageHelper.getResource(R.drawable.home_person_rect);
				else 
					sendPhotoBitmap = ImageHelper.getResource(R.drawable.home_person_circle);
				iamgeCallback.setImageBitmap(sendPhotoBitmap);
			}
			else
			{
				RemoteFileHelper.loadImage(sendPhotoUrl, new IImageDownloadListener() {
					@Override
					public Bitmap PrepareImage(Bitmap bmp) 
					{
						return bmp;
					}
					@Override
					public void Done(Bitmap bmp, String fileName) 
					{
						if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
							sendPhotoBitmap = ImageHelper.getRoundedCornerBitmap(bmp,10);
						else
							sendPhotoBitmap = ImageHelper.getRoundedCornerBitmap(bmp);
						iamgeCallback.setImageBitmap(sendPhotoBitmap);
					}
				});
			}
		}
		else
			iamgeCallback.setImageBitmap(sendPhotoBitmap);
	}

	private String replyPhotoUrl;
	private Bitmap replyPhotoBitmap;
	/**
	 * Same caching as loadSendPhoto, but the shapes are swapped. For a 律师 user the other party
	 * gets the circle style and default rounding, otherwise the rect style and a radius of 10, so
	 * each side always shows the shape of its own role.
	 */
	void loadReplyPhoto(final IRemoteImage iamgeCallback)
	{
		if(replyPhotoBitmap==null)
		{
			if(CommonHelper.StringIsEmpty(replyPhotoUrl))
			{
				if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
					replyPhotoBitmap = ImageHelper.getResource(R.drawable.home_person_circle);
				else 
					replyPhotoBitmap = ImageHelper.getResource(R.drawable.home_person_rect);
				iamgeCallback.setImageBitmap(replyPhotoBitmap);
			}
			else
			{
				RemoteFileHelper.loadImage(replyPhotoUrl, new IImageDownloadListener() {
					@Override
					public Bitmap PrepareImage(Bitmap bmp) 
					{
						return bmp;
					}
					@Override
					public void Done(Bitmap bmp, String fileName) 
					{
						if(SessionHelper.ActiveUser.UnityType==EUnityType.律师)
							replyPhotoBitmap = ImageHelper.getRoundedCornerBitmap(bmp);
						else
							replyPhotoBitmap = ImageHelper.getRoundedCornerBitmap(bmp,10);
						
						iamgeCallback.setImageBitmap(replyPhotoBitmap);
					}
				});
			}
		}
		else
			iamgeCallback.setImageBitmap(replyPhotoBitmap);
	}
	
	///接收到新消息
	@Override
    protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// If the intent carries no message or one for another order, the draft is saved, the
		// intent replaced and the base initView rerun to switch orders. A message for the current
		// order causes no reload here.
		Message msg=AppHelper.getMessage(this);
		if(msg==null || !msg.TagString.equals(ChatActivity.OrderID))
		{
			if(order!=null)
			{
				AutoSave.put(order.ID, this.richInput.getText());
			}
			this.setIntent(intent);
			super.initView();
		}
	}
	/**
	 * Caches the child views of one recycled row, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class Holder
	{
		LinearLayout llChatItemReply;
		ImageView ivChatItemLawyerPhoto;
		LinearLayout llChatItemSend;
		ImageView ivChatItemMemberPhoto;
		LinearLayout llChatItemSendVoiceTime;
		TextView txtChatItemSendVoiceTime;
		ImageView ivChatItemSendNew;
		ImageView ivChatItemSendVoiceNormal;
		TextView txtChatItemSendMessage;
		ImageView ivChatItemSendImage;
		TextView txtChatItemReplyMessage;
		LinearLayout llChatItemReplyVoiceTime;
		TextView txtChatItemReplyVoiceTime;
		ImageView ivChatItemReplyNew;
		ImageView ivChatItemReplyVoiceNormal;
		ImageView ivChatItemReplyImage;
		TextView txtChatGroupTime;
	}
	
	/**
	 * Builds one row: a time label for group rows, otherwise either the send layout for the user's
	 * own chats or the reply layout for the other party. Inside the chosen layout only the part
	 * that matches the chat's mode is shown.
	 */
	View getRowView(int rowIndex, View view)
	{
	    try
	    {
		    final Chat chat = dataItems.get(rowIndex);
		    final Holder hold;
		    // A new view is inflated only when the list has none to recycle. Otherwise the Holder
		    // stored in its tag is reused.
		    if(view==null)
		    {
		    	hold = new Holder();
		    	view = View.inflate(this, R.layout.activity_chat_item, null);
		    	hold.ivChatItemLawyerPhoto=(ImageView)view.findViewById(R.id.ivChatItemLawyerPhoto);
		    	hold.ivChatItemMemberPhoto=(ImageView)view.findViewById(R.id.ivChatItemMemberPhoto);
		    	hold.ivChatItemReplyImage=(ImageView)view.findViewById(R.id.ivChatItemReplyImage);
		    	hold.ivChatItemReplyVoiceNormal=(ImageView)view.findViewById(R.id.ivChatItemReplyVoiceNormal);
		    	hold.ivChatItemSendImage=(ImageView)view.findViewById(R.id.ivChatItemSendImage);
		    	hold.ivChatItemSendVoiceNormal=(ImageView)view.findViewById(R.id.ivChatItemSendVoiceNormal);
		    	hold.llChatItemReply=(LinearLayout)view.findViewById(R.id.llChatItemReply);
		    	hold.llChatItemReplyVoiceTime=(LinearLayout)view.findViewById(R.id.llChatItemReplyVoiceTime);
		    	hold.llChatItemSend=(LinearLayout)view.findViewById(R.id.llChatItemSend);
		    	hold.llChatItemSendVoiceTime=(LinearLayout)view.findViewById(R.id.llChatItemSendVoiceTime);
		    	hold.txtChatItemReplyMessage=(TextView)view.findViewById(R.id.txtChatItemReplyMessage);
		    	hold.txtChatItemReplyVoiceTime=(TextView)view.findViewById(R.id.txtChatItemReplyVoiceTime);
		    	hold.txtChatItemSendMessage=(TextView)view.findViewById(R.id.txtChatItemSendMessage);
		    	hold.txtChatItemSendVoiceTime=(TextView)view.findViewById(R.id.txtChatItemSendVoiceTime);
		    	hold.txtChatGroupTime=(TextView)view.findViewById(R.id.txtChatGroupTime);
		    	hold.ivChatItemSendNew=(ImageView)view.findViewById(R.id.ivChatItemSendNew);
		    	hold.ivChatItemReplyNew=(ImageView)view.findViewById(R.id.ivChatItemReplyNew);
		    	view.setTag(hold);
		    }
		    else
		    {
		    	hold = (Holder)view.getTag();
		    }
		    // Group rows show only the formatted time and hide both message layouts.
		    if(chat.isRowGroup)
		    {
		    	hold.txtChatGroupTime.setText(CommonHelper.DateToString(chat.Time));
		    	hold.txtChatGroupTime.setVisibility(View.VISIBLE);
		    	hold.llChatItemReply.setVisibility(View.GONE);
		    	hold.llChatItemSend.setVisibility(View.GONE);
		    }
		    else
		    {
		    	hold.txtChatGroupTime.setVisibility(View.GONE);
		    	
			    // Messages whose UnityUserID matches the signed-in user are drawn on the send
			    // side. All others are drawn on the reply side.
			    if(chat.UnityUserID.equals(SessionHelper.ActiveUser.ID))
			    {
			    	hold.llChatItemReply.setVisibility(View.GONE);
			        hold.llChatItemSend.setVisibility(View.VISIBLE);
			        
			        // Every send part is hidden first, because a recycled view may still show the
			        // parts of a different mode.
			        hold.ivChatItemSendImage.setVisibility(View.GONE);
			        hold.llChatItemSendVoiceTime.setVisibility(View.GONE);
			        hold.txtChatItemSendMessage.setVisibility(View.GONE);
			        hold.ivChatItemSendVoiceNormal.setVisibility(View.GONE);
			        hold.ivChatItemSendNew.setVisibility(View.GONE);
			        
			        loadSendPhoto(new IRemoteImage() {
						@Override
						public void setImageBitmap(Bitmap bmp)
						{
							hold.ivChatItemMemberPhoto.setImageBitmap(bmp);
						}
					});
			        
			    	switch(chat.Mode)
			        {
		        		case 文字:
		        			hold.txtChatItemSendMessage.setVisibility(View.VISIBLE);
		        			hold.txtChatItemSendMessage.setText(chat.Content);
		        			break;
		        		case 语音:
		        			hold.ivChatItemSendVoiceNormal.setVisibility(View.VISIBLE);
		        			hold.llChatItemSendVoiceTime.setVisibility(View.VISIBLE);
		        			hold.txtChatItemSendVoiceTime.setText(String.valueOf(chat.VoiceTime));
		        			// Longer clips get wider margins around the voice icon, capped at 100.
		        			// For example, 4 seconds gives 4*5+5=25, while 19 seconds gives
		        			// exactly 100 and anything longer is capped.
		        			int margin=chat.VoiceTime*5+5;
		        			if(margin>100)
		        				margin=100;
		        			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)hold.ivChatItemSendVoiceNormal.getLayoutParams();
		        			lp.setMargins(margin, 0, margin, 0);
		        			hold.ivChatItemSendVoiceNormal.setLayoutParams(lp);
		        			// The new badge marks voice clips whose HasPlay is still false.
		        			// playVoice sets it true and stores it.
		        			if(!chat.HasPlay)
		        				hold.ivChatItemSendNew.setVisibility(View.VISIBLE);
		        			break;
		        		case 图片:
		        			hold.ivChatItemSendImage.setVisibility(View.VISIBLE);
		        			hold.ivChatItemSendImage.setImageResource(R.drawable.chat_default_image);
		        			hold.ivChatItemSendImage.setTag("");
		        			
		        			// Image content may hold two URLs split by ';'. The part before the
		        			// first ';' is loaded into the row, and onItemClick opens the part
		        			// after it. For "a.jpg;b.jpg" the row loads a.jpg. If the ';' is at
		        			// index 0 the whole content is used.
		        			String photoUrl=chat.Content;
				        	if(chat.Content.indexOf(';')>0)
				        		photoUrl=chat.Content.substring(0,chat.Content.indexOf(';'));
				        	// The row first shows the default drawable, and Done replaces it with
				        	// the downloaded bitmap.
				        	RemoteFileHelper.loadImage(photoUrl,new IImageDownloadListener()
			    			{
				    				@Override
				    				public Bitmap PrepareImage(Bitmap bmp) 
				    				{
				    					return bmp;
				    				}
									@Override
									public void Done(Bitmap bmp, String fileName) 
									{
										hold.ivChatItemSendImage.setImageBitmap(bmp);
										hold.ivChatItemSendImage.invalidate();
									}
			    			});
		        			break;
			        }
			    	
			    }
			    else
			    {
			    	hold.llChatItemReply.setVisibility(View.VISIBLE);
			        hold.llChatItemSend.setVisibility(View.GONE);
			      
			        // Every reply part is reset for the same recycling reason as the send side.
			        hold.ivChatItemReplyImage.setVisibility(View.GONE);
			        hold.llChatItemReplyVoiceTime.setVisibility(View.GONE);
			        hold.txtChatItemReplyMessage.setVisibility(View.GONE);
			        hold.ivChatItemReplyVoiceNormal.setVisibility(View.GONE);
			        hold.ivChatItemReplyNew.setVisibility(View.GONE);
			        
			        loadReplyPhoto(new IRemoteImage() {
						@Override
						public void setImageBitmap(Bitmap bmp)
						{
							hold.ivChatItemLawyerPhoto.setImageBitmap(bmp);
						}
					});
				        
				    switch(chat.Mode)
			        {
		        		case 文字:
		        			hold.txtChatItemReplyMessage.setVisibility(View.VISIBLE);
		        			hold.txtChatItemReplyMessage.setText(chat.Content);
		        			break;
		        		case 语音:
		        			hold.ivChatItemReplyVoiceNormal.setVisibility(View.VISIBLE);
		        			hold.llChatItemReplyVoiceTime.setVisibility(View.VISIBLE);
		        			hold.txtChatItemReplyVoiceTime.setText(String.valueOf(chat.VoiceTime));
		        			// Uses the same width rule as the send side: 5 per second plus 5,
		        			// capped at 100.
		        			int margin=chat.VoiceTime*5+5;
		        			if(margin>100)
		        				margin=100;
		        			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)hold.ivChatItemReplyVoiceNormal.getLayoutParams();
		        			lp.setMargins(margin, 0, margin, 0);
		        			hold.ivChatItemReplyVoiceNormal.setLayoutParams(lp);
		        			if(!chat.HasPlay)
		        				hold.ivChatItemReplyNew.setVisibility(View.VISIBLE);
		        			break;
		        		case 图片:
		        			hold.ivChatItemReplyImage.setVisibility(View.VISIBLE);
		        			hold.ivChatItemReplyImage.setImageResource(R.drawable.chat_default_image);
		        			hold.ivChatItemReplyImage.setTag("");
		        			// Uses the same ';' split as the send side. Only the first URL is
		        			// loaded into the row.
		        			String photoUrl=chat.Content;
				        	if(chat.Content.indexOf(';')>0)
				        		photoUrl=chat.Content.substring(0,chat.Content.indexOf(';'));
		        			RemoteFileHelper.loadImage(photoUrl,new IImageDownloadListener()
			    			{
		        				@Override
			    				public Bitmap PrepareImage(Bitmap bmp) 
			    				{
			    					return bmp;
			    				}
								@Override
								public void Done(Bitmap bmp, String fileName) 
								{
									hold.ivChatItemReplyImage.setImageBitmap(bmp);
									hold.ivChatItemReplyImage.invalidate();
								}
			    			});
		        			break;
			        }
			    }
		    }
	    }
	    catch(Exception ex)
	    {
	    	// Any failure while building the row is reported, and the view is still returned so
	    	// the adapter always gets a row.
	    	AppHelper.handleError(ex.toString());
	    }
	    return view;
	}
	
	/**
	 * Prepends one stored page to dataItems. Each chat is inserted at index 0, and lastDate starts
	 * at now and then follows each chat's Time. When a chat is more than 5 minutes older than
	 * lastDate, a group row is inserted above it. Example: with now at 12:00, a chat from 11:50
	 * gets a time row, and a chat from 11:48 after it does not. Pull-to-refresh stays enabled only
	 * while pageIndex is below totalPage.
	 */
	void loadItems()
	{
		// The item count before loading is kept so the list can scroll to that position once the
		// new rows are laid out.
		final int posIndex=dataItems.size();
		PList<Chat> Items=ChatDbHelper.getPage(order.ID,pageIndex);
		Date lastDate = Calendar.getInstance().getTime();
		for(Chat info:Items.data)
		{
			dataItems.add(0,info);
			
			if((lastDate.getTime()-info.Time.getTime())>(5*60*1000))
			{
				Chat group = new Chat();
				group.Time=info.Time;
				group.isRowGroup=true;
				dataItems.add(0,group);
			}
			lastDate = info.Time;
		}
		dataAdapter.notifyDataSetChanged();
		listView.stopRefresh();
		
		//延迟到列表刷新之后再定位
		listView.post(new Runnable() {
	            @Override
	            public void run() {
	            	listView.setSelection(posIndex);
	               }
	        }); 
		listView.setPullRefreshEnable(pageIndex >= Items.totalPage?false:true);
	}

	/**
	 * Fades the sending banner in over 300 ms. fillAfter keeps it fully opaque afterwards.
	 */
	void showSubmit()
	{
		llSubmit.setVisibility(View.VISIBLE);
		pbSubmit.setVisibility(View.VISIBLE);
		txtSubmit.setText("正在发送");

		animation = new AlphaAnimation(0.0F,1.0F);
		animation.setFillAfter(true);
		animation.setDuration(300);
		llSubmit.setAnimation(animation);
		animation.startNow();
	}
	/**
	 * Switches to the sent text, stops the spinner and fades out over 2000 ms. fillAfter leaves
	 * the banner transparent while it stays VISIBLE.
	 */
	void hideSubmit()
	{
		pbSubmit.setVisibility(View.GONE);
		txtSubmit.setText("消息已发送");

		animation = new AlphaAnimation(1.0F,0.0F);
		animation.setDuration(2000);
		llSubmit.setAnimation(animation);
		animation.setFillAfter(true);
		animation.startNow();
	}

	private Chat playChat;
	/**
	 * Plays only voice chats. The played flag is saved to the database before the download, so the
	 * new badge stays cleared even if playback fails. Once the file is available, any earlier
	 * player is stopped and released, and a new one is prepared synchronously and started. Errors
	 * while stopping or playing are ignored.
	 */
	void playVoice(Chat chat)
	{
    	if(chat.Mode==EMode.语音)
    	{
    		if(!chat.HasPlay)
    		{
    			chat.HasPlay=true;
    			ChatDbHelper.update(chat);
    		}
    		RemoteFileHelper.loadFile(chat.Content, new IFileDownloadListener()
		    {
				@Override
				public void Done(String fileName) 
				{
					try
		    	    {
						if(mediaPlayer!=null)
						{
							try
							{
								mediaPlayer.stop();
							}
							finally
							{
								mediaPlayer.release();
							}
						}
		    	    }
		    	    catch(Exception ex)
		    	    {
		    	    }
					try
					{
						mediaPlayer = new MediaPlayer();  
						mediaPlayer.setDataSource(fileName);
					    //准备  
						mediaPlayer.prepare();
					    //开始播放
						mediaPlayer.start();
					}
					catch(Exception ex)
					{
						
					}
				}
			});
    	}
	}
	/**
	 * Posted so getCount reflects a row just added before selecting the last position.
	 */
	void scrollMyListViewToBottom() 
	{
	    listView.post(new Runnable() 
	    {
		    @Override
		    public void run() 
		    {
		    	listView.setSelection(dataAdapter.getCount() - 1);
		    }
	    });
	}
	@Override
	public void onDataUpdate(EDataEvent type, Object tag)
	{
		// Events without a tag are ignored.
		if(tag==null)
			return;
		switch(type)
		{
			case 谈话消息:
				Chat chat=(Chat)tag;
				// Chats for other orders are dropped. Only messages for OrderID are appended and
				// scrolled to.
				if(chat.OrderID.equals(OrderID))
				{
					dataItems.add(chat);
					dataAdapter.notifyDataSetChanged();
					scrollMyListViewToBottom();
				}
				break;
			case 订单状态:
				if(tag.equals(OrderID))
				{
				}
				break;
			default:break;
		}
	}
	/**
	 * Ticks once per second on the main-thread Handler while the activity is not finishing and
	 * updateState reports the order still open. Each tick adds one second to currentTime before
	 * checking again.
	 */
	void timeLoop()
	{
		// Checked every second on the server's clock until the order has ended.
		if(!isFinishing() && updateState())
		{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					currentTime.add(Calendar.SECOND, 1);
					timeLoop();
				}
			}, 1000);
		}
	}
	/**
	 * 更新状态
	 * @return 返回true表示订单尚未结束
	 */
	boolean updateState()
	{
		// Compares the order's end with currentTime. Once ms is negative, input and prompt are
		// hidden and false is returned, which stops timeLoop. Under 15 minutes the prompt shows
		// whole minutes, for example 605000 ms gives 10. At exactly 0 the input's visibility is
		// left unchanged but true is still returned.
		boolean res=false;
		if(order!=null)
		{
			long ms=order.OrderEndTime.getTime()-currentTime.getTime().getTime();
			if(ms<0)
			{
				this.richInput.setVisibility(View.GONE);
				this.llPrompt.setVisibility(View.GONE);
			}
			else
			{
				 if(ms<15*60*1000)
				 {
					 int s=(int)(ms/1000/60);
					 txtPrompt.setText(String.format(getString(R.string.chat_prompt_title),String.valueOf(s)+"分钟"));
					 this.llPrompt.setVisibility(View.VISIBLE);
				 }
				 if(ms>0)
					 this.richInput.setVisibility(View.VISIBLE);
				 res = true;
			}
		}
		return res;
	}
	
	@Override
	public void onClick(View v) 
	{
		int id=v.getId();
	}
	
	/**
	 * Waits 500 ms, then loads the next older page. loadItems stops the refresh indicator.
	 */
	@Override
	public void onRefresh() 
	{
		new Handler().postDelayed(new Runnable() 
        {
            public void run() 
            {
            	pageIndex++;
            	loadItems();
            }
        }, 500);
	}
	@Override
	public void onLoadMore() 
	{
	}
	
	///上传文件
	///@param mode 可以是图片或语音
	///@param fileName 文件路径
	///@param runnable 简单解释一下，因为mode为文件时，需要先上传完文件，再发消息。所以该参数用做异步返回
	@Override
	public void onUploadFile(EMode mode,String fileName,final SendRunnable runnable)
	{
		showSubmit();
		try
		{
			String byte64String="";
			if(mode==EMode.图片)
			{
				byte[] buffer = ImageHelper.compressBitmapToArray(fileName,800,600);
			    byte64String = Base64.encodeToString(buffer, 0, buffer.length,2);
			}
			else if(mode==EMode.语音)
			{
				File file=new File(fileName);
				FileInputStream myStream=new FileInputStream(file);
				byte[] buffer=new byte[myStream.available()];
				myStream.read(buffer);
				myStream.close();
				byte64String=Base64.encodeToString(buffer, 0, buffer.length,2);
			}
			// OrderID and the Base64 text are placed directly into the form string.
			String postData=String.format("orderID=%s&mode=%d&file=%s", OrderID,mode.ordinal(),byte64String);
			JsonHelper.post("/V1/Consult/Upload", postData,new TypeToken<JsonResult<String>>(){}.getType(),new JsonHandler<String>()
			{
				@Override
				public void onSuccess() 
				{
					hideSubmit();
					if(runnable!=null)
					{
						runnable.fileName=JsonResult.Data;
						runnable.Result=true;
						runnable.run();
					}
				}
			});
		}
		catch(Exception ex)
		{
			AppHelper.handleError(ex);
		}
	}
	///发送消息
	///@param consult 要发送的消息
	@Override
	public void onSubmit(final Chat consult)
	{
		showSubmit();
		ArrayList<NameValuePair> postData=PostDataHelper.create()
				.add("orderID", order.ID)
				.add("content", consult.Content)
				.add("mode", consult.Mode.ordinal())
				.add("voiceTime", consult.VoiceTime)
				.get();
		JsonHelper.post("/V1/Consult/Reply", postData,new TypeToken<JsonResult<Chat>>(){}.getType(),new JsonHandler<Chat>()
		{
			@Override
			public void onHandle() {
				super.onHandle();
				hideSubmit();
			}
			@Override
			public void onSuccess() 
			{
				JsonResult.Data.HasPlay=true;
				ChatDbHelper.insert(JsonResult.Data);
				dataItems.add(JsonResult.Data);
				dataAdapter.notifyDataSetChanged();
				scrollMyListViewToBottom();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop to keep isStop in step with the activity's visibility.
		isStop=false;
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		isStop=true;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops and frees any player left from playVoice. The listeners are removed so the static
		// event helper no longer calls this activity.
		if(mediaPlayer!=null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		DataUpdateEventHelper.removeListener(EDataEvent.谈话消息, this);
		DataUpdateEventHelper.removeListener(EDataEvent.订单状态, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int dataIndex, long id)
	{
		final Holder hold=(Holder)view.getTag();
		// One is subtracted from the list position to index dataItems. For example, position 3
		// reads dataItems[2].
		final Chat chat=dataItems.get(dataIndex-1);
		if(chat.Mode==EMode.图片)
		{
			String photoUrl=chat.Content;
        	if(chat.Content.indexOf(';')>0)
        		photoUrl=chat.Content.substring(0,chat.Content.indexOf(';'));
			// Reloads the row's image into the view that matches its side, passing an extra true
			// to loadImage. When the content has a second URL after ';', that URL is also opened.
			if(chat.UnityUserID.equals(SessionHelper.ActiveUser.ID))
			{
				RemoteFileHelper.loadImage(photoUrl,new IImageDownloadListener()
    			{
    				@Override
    				public Bitmap PrepareImage(Bitmap bmp) 
    				{
    					return bmp;
    				}
    				@Override
    				public void Done(Bitmap bmp, String fileName) 
    				{
    					hold.ivChatItemSendImage.setImageBitmap(bmp);
    					hold.ivChatItemSendImage.invalidate();
    				}
    			},true);
			}
			else
			{
				RemoteFileHelper.loadImage(photoUrl,new IImageDownloadListener()
    			{
    				@Override
    				public Bitmap PrepareImage(Bitmap bmp) 
    				{
    					return bmp;
    				}
    				@Override
    				public void Done(Bitmap bmp, String fileName) 
    				{
    					hold.ivChatItemReplyImage.setImageBitmap(bmp);
    					hold.ivChatItemReplyImage.invalidate();
    				}
    			},true);
			}
			if(chat.Content.indexOf(';')>0)
        	{
				String fileUrl=chat.Content.substring(chat.Content.indexOf(';')+1,chat.Content.length());
	        	ImageHelper.viewUrl(this,fileUrl);
        	}
		}
		else if(chat.Mode==EMode.语音)
		{
			// Both badges are hidden because only one side's layout is visible, then the clip is
			// played.
			hold.ivChatItemSendNew.setVisibility(View.GONE);
			hold.ivChatItemReplyNew.setVisibility(View.GONE);
        	playVoice(chat);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	 {
		
		// Reads the chat through the list, so the position is used as given, and offers one action
		// chosen by its mode.
		final Chat chat = (Chat)listView.getItemAtPosition(position);
		 switch(chat.Mode)
		 {
		 	case 图片:
		 		// Single option at index 0, opening the URL after ';'. Content without a second
		 		// URL does nothing.
		 		CharSequence[] items = {"浏览原图"};
		 		new AlertDialog.Builder(this)
		         .setItems(items, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int item) 
		             {
		            	 if(item==0)
		            	 {
		            		 if(chat.Content.indexOf(';')>0)
		            		 {
		            			 String fileUrl=chat.Content.substring(chat.Content.indexOf(';')+1,chat.Content.length());
		            			 ImageHelper.viewUrl(ChatActivity.this,fileUrl);
		            		 }
		            	 }
		             }
		         }).show();
				 break;
		 	case 语音:
		 		CharSequence[] itemsVoice = {"播放语音"};
		 		new AlertDialog.Builder(this)
		         .setItems(itemsVoice, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int item) 
		             {
		            	 if(item==0)
		            	 {
		            		 playVoice(chat);
		            	 }
		             }
		         }).show();
				 break;
		 	default:
		 		// Text and any other mode offer copying the content to the clipboard.
		 		CharSequence[] itemsText = {"复制文本"};
		 		new AlertDialog.Builder(this)
		         .setItems(itemsText, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int item) 
		             {
		            	 if(item==0)
		            	 {
		            		//复制text
		            		 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		                     cmb.setText(chat.Content);
		                     AppHelper.showInfo("已复制文本");
		            	 }
		             }
		         }).show();
		        break; 
		 }
         // Returning true consumes the long click.
         return true;
	 }
	
}
