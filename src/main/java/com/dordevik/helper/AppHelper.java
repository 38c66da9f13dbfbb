/*
 * Central static helper for the app. It runs a repeating heartbeat that posts the device location,
 * checks the app version, pulls new messages and routes each one by type to hot points,
 * data-update events and either a system notification or a directly opened screen. At startup it
 * also compares server hash codes with the stored ones and downloads again any cached list that
 * changed. The remaining methods wrap dialogs, progress spinners and activity launches that pack
 * arguments into a Bundle under the "value" extra, using the keys "Message", "Model", "Model2" and
 * "Tag", which the getters read back. Most paths reach the UI through MainActivity.getInstance(),
 * so that instance must exist before they run.
 */
package com.dordevik.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dordevik.activity.MessageHandlerActivity;
import com.dordevik.activity.MyWebPageActivity;
import com.dordevik.db.AreaDbHelper;
import com.dordevik.db.CacheWrapperDbHelper;
import com.dordevik.db.ChatDbHelper;
import com.dordevik.db.ImageAdDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.db.MessageDbHelper;
import com.dordevik.model.Area;
import com.dordevik.model.CacheWrapper;
import com.dordevik.model.Chat;
import com.dordevik.model.ImageAd;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Live;
import com.dordevik.model.Message;
import com.dordevik.model.NullResult;
import com.dordevik.model.Order;
import com.dordevik.model.Version;
import com.dordevik.myLawyers.ChatActivity;
import com.dordevik.myLawyers.CommonDialogActivity;
import com.dordevik.myLawyers.DemandAcceptActivity;
import com.dordevik.myLawyers.IssueViewActivity;
import com.dordevik.myLawyers.MainActivity;
import com.dordevik.myLawyers.OrderAcceptActivity;
import com.dordevik.myLawyers.OrderCommonActivity;
import com.dordevik.myLawyers.OrderDemandCommonActivity;
import com.dordevik.myLawyers.OrderRefundLawyerRequestActivity;
import com.dordevik.myLawyers.R;
import com.dordevik.myLawyers.UpdateActivity;
import com.dordevik.myLawyers.WorkDayActivity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AppHelper {
	/**
	 * Handler that schedules the heartbeat; it is created on the thread that calls startLoop, so
	 * later ticks and their responses are posted to that thread's looper.
	 */
	static Handler liveHandler = null;
	static Runnable liveRunnable = null;	
	/**
	 * Checked after each heartbeat response. Clearing it lets the pending tick run once more but
	 * stops it from scheduling another.
	 */
	static boolean loopState = false;

	static int runnableMethodCount = 0;
	
	final static Object lockObject = new Object();
	
	/**
	 * Counts heartbeat responses; a tick that sees 0 adds updateLive=true to its post. It is reset
	 * to -1 so that the next response's increment brings it back to 0.
	 */
	static int loopCount = 0;
	
	/**
	 * Order matters only in that startLoop and initBaseCode both create a Handler, so this must be
	 * called on a thread that has a Looper or the Handler constructor throws.
	 */
	public static void init(){
		startLoop();
		initBaseCode();
		LocationHelper.startMonitor();
		
		AreaDbHelper.reset();
		LawSpecDbHelper.reset();
	}
	
	@SuppressWarnings("unchecked")
	public static void initBaseCode(){
		// The hash check is delayed 300 ms on the calling thread's looper rather than run inline.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				JsonHelper.load("/V1/Common/HashCode", new TypeToken<JsonResult<List<CacheWrapper>>>(){}.getType(), new JsonHandler<List<CacheWrapper>>() {
					public void onSuccess() {
						for(CacheWrapper cw : JsonResult.Data){
							// A type is refreshed only when the server hash differs from the
							// stored one. Types other than the three matched below are ignored.
							if (CacheWrapperDbHelper.getValue(cw.TypeName) != cw.HashCode){
								if (cw.TypeName.equals("Easy.CMS.LawSpec")) updateLawSpec(cw);
								if (cw.TypeName.equals("Easy.CMS.AreaView")) updateArea(cw);
								if (cw.TypeName.equals("Easy.CMS.ImageAd")) updateImageAd(cw);
							}
						}
					}
				});

			}
		}, 300);
	}
	
	@SuppressWarnings("unchecked")
	static void updateArea(final CacheWrapper cw){
		// The list is saved before the new hash is stored. If the load never succeeds, the old
		// hash stays, and the next initBaseCode sees a mismatch and tries again.
		JsonHelper.load("/V1/Common/Area", new TypeToken<JsonResult<List<Area>>>(){}.getType(), new JsonHandler<List<Area>>() {
			public void onSuccess() {
				AreaDbHelper.updateList(JsonResult.Data);
				CacheWrapperDbHelper.updateValue(cw.TypeName,cw.HashCode);
				DataUpdateEventHelper.raise(EDataEvent.地区更新);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	static void updateLawSpec(final CacheWrapper cw){
		JsonHelper.load("/v2/Common/LawSpec", new TypeToken<JsonResult<List<LawSpec>>>(){}.getType(), new JsonHandler<List<LawSpec>>() {
			public void onSuccess() {
				LawSpecDbHelper.updateList(JsonResult.Data);
				CacheWrapperDbHelper.updateValue(cw.TypeName,cw.HashCode);
				DataUpdateEventHelper.raise(EDataEvent.法务专长更新);
			}
		});
	}

	@SuppressWarnings("unchecked")
	static void updateImageAd(final CacheWrapper cw){
		JsonHelper.load("/V2/Common/ImageAd",new TypeToken<JsonResult<List<ImageAd>>>(){}.getType() , new JsonHandler<List<ImageAd>>() {
			public void onSuccess() {
				ImageAdDbHelper.updateList(JsonResult.Data);
				CacheWrapperDbHelper.updateValue(cw.TypeName,cw.HashCode);
				DataUpdateEventHelper.raise(EDataEvent.广告);
			}
		});
	}	
	
	static void updateLawAd(final CacheWrapper cw){
		
	}
	
	static void startChat(final Message msg){
		// TagInt is the consult id placed in the path, e.g. TagInt 42 gives
		// "/V1/Consult/Detail/42".
		String url = String.format("/V1/Consult/Detail/%d", msg.TagInt);
		JsonHelper.load(url, new TypeToken<JsonResult<Chat>>(){}.getType(), new JsonHandler<Chat>() {
			public void onSuccess() {
				// The chat is stored before anyone is notified, so a ChatActivity woken by the
				// event below can read it from the database.
				ChatDbHelper.insert(JsonResult.Data);
				boolean isEqualOrderID = false;
				if (msg.TagString!=null && msg.TagString.length()>0 &&msg.TagString.equals(ChatActivity.OrderID)) isEqualOrderID = true;	
				// The notification is skipped only when ChatActivity is alive, not stopped, and
				// already showing this message's order. It is always posted as a push here,
				// whatever isPush the caller of processMessage had.
				if (ChatActivity.Instance == null || (ChatActivity.Instance != null && ChatActivity.Instance.isStop) || (isEqualOrderID == false)) showNotifyMessage(msg, ChatActivity.class, true);
				DataUpdateEventHelper.raise(EDataEvent.谈话消息, JsonResult.Data);
			}
		});
	}
	
	public static void startLoop(){
		loopState = true;
		// The Handler and Runnable are replaced on every call; the first tick runs after
		// LiveLoopTimeDelay.
		if (liveHandler!=null) liveHandler = null;
		liveHandler = new Handler(){};
		liveRunnable = new Runnable() {
			public void run() {
				Log.d("","开始心跳包");
				String postData = String.format("latitude=%s&longitude=%s",LocationHelper.getLatitude(),LocationHelper.getLongitude());
				// Example with getUpdateLocationLoop() returning 3: ticks see loopCount 0 (sends
				// updateLive), 1, 2, 3. At 3 it is set to -1, and the response's increment makes
				// it 0, so every fourth tick sends updateLive.
				if (loopCount ==0) postData = postData + "&updateLive=true";
				if (loopCount >= EnvironmentHelper.getUpdateLocationLoop()) loopCount = -1;
				
				
				JsonHelper.post("/V1/Common/Live", postData, new TypeToken<JsonResult<Live>>(){}.getType(), new JsonHandler<Live>() {
					public void handleMessage(android.os.Message msg) {
						onHandle();
						// loopCount advances only when a response is handled, and the next tick is
						// scheduled only from here. A request whose handler never runs ends the
						// loop.
						loopCount++;
						if (JsonResult.isSuccess){
							processLive(JsonResult.Data);
						} else {
							// A failed heartbeat matters only for a logged-in user whose message
							// is TOKEN_ERROR: the session is logged out and a popup is shown on
							// the main screen. Other failures just wait for the next tick.
							if (SessionHelper.isLogin()){
								if (CommonHelper.StringIsEmpty(JsonResult.Message)==false){
									if (JsonResult.Message.equals("TOKEN_ERROR")) {
										SessionHelper.logout();
										showPopup(MainActivity.getInstance(), "您的账户已在其他设备登录。您此次登录后，原先的登录将自动下线。");
									}
								}
							}
						}
						if (loopState) liveHandler.postDelayed(liveRunnable, EnvironmentHelper.LiveLoopTime);	
					}
				});
			}
		};
		
		liveHandler.postDelayed(liveRunnable, EnvironmentHelper.LiveLoopTimeDelay);	
	}
	
	public static void stopLoop(){		
		loopState = false;
	}
	
	@SuppressWarnings("unchecked")
	static void processLive(Live live){
		// The version is checked on every successful heartbeat, even when there are no messages.
		processUpdate(live.Version);
		Log.d("", String.format("新消息 %d 条", live.MessageCount));
		if (live.MessageCount > 0){
			JsonHelper.load("/V1/Message/List", new TypeToken<JsonResult<List<Message>>>(){}.getType(), new JsonHandler<List<Message>>() {
				public void onSuccess() {
					try{
						// Confirm is sent after the loop even when the list result was not a
						// success. Each message goes through processMessage with isPush true, so
						// it becomes a system notification rather than an opened screen.
						if (JsonResult.isSuccess){
							for(Message message : JsonResult.Data){
								processMessage(message, true);
							}
						}
						JsonHelper.load("/V1/Message/Confirm", new TypeToken<JsonResult<NullResult>>(){}.getType(), new JsonHandler<NullResult>() {									
						});
					}catch(Throwable e){
						throw e;
					}
				}									
			});
		}
	}
	
	static void processUpdate(Version version){
		// Example with current Version 5: VerValue 7 and MinValue 6 force UpdateActivity (unless
		// it is already running), passing "ForceUpdate" as the message TagString. VerValue 7 and
		// MinValue 4 only add the new-version hot point. VerValue 5 or less removes it and clears
		// NewVersion.
		if (version.VerValue > EnvironmentHelper.Version){
			EnvironmentHelper.NewVersion = version;
			if (version.MinValue > EnvironmentHelper.Version && UpdateActivity.isRun == false){	
				AppHelper.startActivity(MainActivity.getInstance(), UpdateActivity.class, "ForceUpdate");					
			} else {
				HotPointHelper.add(HotPointHelper.EType.新版本,"");
			}
			
		} else {
			HotPointHelper.remove(HotPointHelper.EType.新版本);
			EnvironmentHelper.NewVersion = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void processMessage(Message msg, boolean isPush){
		try{
			MessageDbHelper.insert(msg);

		switch (msg.TypeID) {
		// Order cases take their data from getMessageOrder, mark a hot point for the order type
		// and raise an order-status event with the order id before notifying. Each case group
		// differs only in the target activity.
		case 律师_订单待确认101100:
			Order order = getMessageOrder(msg);
			addHotPoint(order);
			DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);
			showNotifyMessage(msg, OrderAcceptActivity.class, isPush);
			break;		
		case 律师_订单申请退款101104:
			Order order1 = getMessageOrder(msg);
			addHotPoint(order1);
			DataUpdateEventHelper.raise(EDataEvent.订单状态, order1.ID);
			showNotifyMessage(msg, OrderRefundLawyerRequestActivity.class, isPush);
			break;
		case 客户_订单已确认101101:
		case 律师_订单已付款101103:
		case 客户_订单已拒接101102:
		case 客户_退款被拒绝101105:
		case 客户_已退款101106:
		case 客户_客服已退款101111:
		case 律师_客服已退款101112:
		case 客户_退款被客服拒绝101110:
		case 律师_已评价101109:
		case 客户_付款超时101115:
		case 律师_接受超时101116:
		case 律师_交易已完成101113:
		case 客户_订单已结束待评价101119:
		case 客户_订单结束咨询101132:
		case 律师_订单结束咨询101133:
		case 律师_退款被客服拒绝101114:
		case 律师_订单已结束待评价101120:
		case 律师_待接单101136:
			Order order2 = getMessageOrder(msg);
			addHotPoint(order2);
			DataUpdateEventHelper.raise(EDataEvent.订单状态, order2.ID);
			showNotifyMessage(msg, OrderCommonActivity.class, isPush);
			break;
		// The two "about to start" cases add a hot point but raise no order-status event.
		case 律师_订单即将开始101108:
			Order order3 = getMessageOrder(msg);
			addHotPoint(order3);
			showNotifyMessage(msg, OrderCommonActivity.class, isPush);
			break;
		case 客户_订单即将开始101107:
			Order order4 = getMessageOrder(msg);
			addHotPoint(order4);
			showNotifyMessage(msg, OrderCommonActivity.class, isPush);
			break;
		case 律师_订单已开始101118:		
		case 客户_订单已开始101117:
		case 客户_订单开始咨询101130:
		case 律师_订单开始咨询101131:
			Order order5 = getMessageOrder(msg);
			addHotPoint(order5);
			DataUpdateEventHelper.raise(EDataEvent.订单状态, order5.ID);
			// Only online-consult orders go to ChatActivity, with the same rule as startChat: no
			// notification when the open chat already shows this order. Other order types go to
			// OrderCommonActivity.
			if (order5.Type == Order.EType.在线咨询){
				boolean isEqualOrderID = false;
				if (msg.TagString!=null && msg.TagString.length()>0 &&msg.TagString.equals(ChatActivity.OrderID)) isEqualOrderID = true;					
				
				 if (ChatActivity.Instance == null || (ChatActivity.Instance != null && ChatActivity.Instance.isStop) || (isEqualOrderID == false)) showNotifyMessage(msg, ChatActivity.class, isPush);				 
			} else {
				showNotifyMessage(msg, OrderCommonActivity.class, isPush);					
			}
			break;
		// The hot point is keyed by the order id from TagString, while startChat fetches the chat
		// by TagInt, so this message type needs both fields.
		case 通用_在线咨询消息101200:
			Order order6 = getMessageOrder(msg);
			if (order6.Type == Order.EType.在线咨询){				
				HotPointHelper.add(HotPointHelper.EType.在线咨询, order6.ID);
			} else {
				HotPointHelper.add(HotPointHelper.EType.请律师, order6.ID);
			}
			startChat(msg);
			break;
		case 律师_注册通过101000:
		case 律师_资料修改通过101001:
			// Auto-login is re-run 500 ms later, and only if a session exists, so the refreshed
			// profile is loaded after approval.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (SessionHelper.isLogin()) SessionHelper.autoLogin();
				}
			},500);				
			showNotifyMessage(msg, isPush);
			break;
		case 律师_注册未通过101003:
		case 律师_资料修改未通过101005:
			showNotifyMessage(msg, isPush);
			break;
		case 律师_知识堂审核未通过101004:
		case 律师_知识堂审核通过101002:
			DataUpdateEventHelper.raise(EDataEvent.知识堂);
			HotPointHelper.add(HotPointHelper.EType.知识堂,msg.TagString);
			showNotifyMessage(msg, isPush);
			break;
		case 律师_答复被采纳101151:
			DataUpdateEventHelper.raise(EDataEvent.问答);
			HotPointHelper.add(HotPointHelper.EType.问答中心,String.valueOf(msg.TagInt));
			showNotifyMessage(msg, isPush);
			break;
		case 客户_问题有回复101150:
			DataUpdateEventHelper.raise(EDataEvent.问答);
			HotPointHelper.add(HotPointHelper.EType.问答中心,String.valueOf(msg.TagInt));
			showNotifyMessage(msg, IssueViewActivity.class, isPush);
			break;			
		case 律师_未设置工作日提醒101006:
		case 律师_无工作日提醒101007:
			HotPointHelper.add(HotPointHelper.EType.工作日,"");
			showNotifyMessage(msg, WorkDayActivity.class, isPush);
			break;
		// These cases add a hot point with an empty id and raise an order-status event with no
		// order id, unlike the order cases above.
		case 律师_被聘请101123:	
		case 律师_当事人已托管费用101124:
		case 律师_当事人支付托管费用101125:
		case 当事人_律师确认聘请101127:
		case 当事人_律师申请托管101129:
			HotPointHelper.add(HotPointHelper.EType.请律师,"");
			DataUpdateEventHelper.raise(EDataEvent.订单状态);
			showNotifyMessage(msg, OrderDemandCommonActivity.class, isPush);
			break;	
		case 律师_当事人申请退还托管费用101126:
			HotPointHelper.add(HotPointHelper.EType.请律师,"");
			DataUpdateEventHelper.raise(EDataEvent.订单状态);
			showNotifyMessage(msg, OrderRefundLawyerRequestActivity.class, isPush);
			break;
		case 律师_确认聘请101128:
			HotPointHelper.add(HotPointHelper.EType.请律师,"");
			DataUpdateEventHelper.raise(EDataEvent.订单状态);
			showNotifyMessage(msg, DemandAcceptActivity.class, isPush);
			break;
		case 公共消息_链接:
			if (!CommonHelper.StringIsEmpty(msg.TagString)){				
				// The null id matches the String overload, since String is more specific than
				// Serializable. The URL therefore travels under the "Tag" key, and the message's
				// TagString is left null. This opens the page directly and does not depend on
				// isPush.
				AppHelper.startActivity(MainActivity.getInstance(), MyWebPageActivity.class, null, msg.TagString);
			}		
			break;
		case 公共消息_Android跳转:
			if (!CommonHelper.StringIsEmpty(msg.TagString)){
				try{
					@SuppressWarnings("rawtypes")
					Class RedirectClass = Class.forName(msg.TagString);
					showNotifyMessage(msg, RedirectClass, isPush);
				}catch(Exception e){}
			}			
			break;
		// Unlisted types fall back to CommonDialogActivity.
		default:
			showNotifyMessage(msg, isPush);
			break;
		}
		
		} catch(Exception ex){
			handleError(ex);
		}
	}
	
	static void showNotifyMessage(Message msg, boolean isPush){
		showNotifyMessage(msg,CommonDialogActivity.class ,0, isPush);
	}
	static void showNotifyMessage(Message msg, int voiceID, boolean isPush){
		showNotifyMessage(msg,CommonDialogActivity.class ,voiceID, isPush);
	}	

	static void showNotifyMessage(Message msg, Class<?> cls, boolean isPush){
		showNotifyMessage(msg, cls, 0, isPush);
	}	
	
	/**
	 * With isPush, a tap goes through MessageHandlerActivity, which receives the target class
	 * under "Activity". Without it, cls opens at once and the message is marked read. A voiceID
	 * above 0 is used as a raw resource sound; 0 uses all default alerts.
	 */
	static void showNotifyMessage(Message msg, Class<?> cls, int voiceID, boolean isPush){
		if (isPush){			
			NotificationManager nm = (NotificationManager) MainActivity.getInstance().getSystemService(MainActivity.getInstance().NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(R.drawable.ic_launcher24, msg.Title, System.currentTimeMillis());
			notification.flags =Notification.FLAG_AUTO_CANCEL;

			if (voiceID>0){
				notification.sound = Uri.parse("android.resource://" + MainActivity.getInstance().getPackageName() + "/"+voiceID);
			} else {
				notification.defaults = Notification.DEFAULT_ALL;
			}
			
			Intent intent = new Intent(MainActivity.getInstance(), MessageHandlerActivity.class);
			
			// A unique action makes each Intent distinct when PendingIntent compares intents.
			// Otherwise, with request code 0 and no flags, an earlier PendingIntent and its extras
			// could be reused.
			intent.setAction(String.valueOf(System.currentTimeMillis()));
			Bundle bundle = new Bundle();
			bundle.putSerializable("Message", msg);
			bundle.putSerializable("Activity", cls);
			intent.putExtra("value", bundle);

			PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.getInstance(), 0,intent, 0);
			// Empty content is replaced by a fixed prompt. notify uses msg.ID, so a later message
			// with the same ID replaces the earlier notification.
			notification.setLatestEventInfo(MainActivity.getInstance(), msg.Title, msg.Content.length()>0 ? msg.Content : "点击进入要要灵律师帮查看详细信息", contentIntent);
			nm.notify(msg.ID, notification);
			
		} else {
			Intent intent = new Intent(MainActivity.getInstance(), cls);
			intent.setAction(String.valueOf(System.currentTimeMillis()));
			Bundle bundle = new Bundle();
			bundle.putSerializable("Message", msg);
			intent.putExtra("value", bundle);
			
			MainActivity.getInstance().startActivity(intent);
			MessageDbHelper.updateReaded(msg.ID);			
		}
	}
	
	/**
	 * Status and type are enum ordinals, e.g. TagValue2 0 gives the first Order.EType constant. A
	 * value outside the enum range throws ArrayIndexOutOfBoundsException.
	 */
	static Order getMessageOrder(Message message){
		Order order =new Order();
		order.ID = message.TagString;
		order.Status = Order.EOrderStatus.values()[message.TagValue1];
		order.Type = Order.EType.values()[message.TagValue2];
		return order;
	}
	
	/**
	 * Types ordered at or after 紧急求助 all map to the 请律师 hot point. Types before it, other than the
	 * two matched explicitly, add nothing.
	 */
	static void addHotPoint(Order order){
		if (order.Type == Order.EType.在线咨询){
			HotPointHelper.add(HotPointHelper.EType.在线咨询, order.ID);							
		}else if(order.Type == Order.EType.电话预约){
			HotPointHelper.add(HotPointHelper.EType.电话预约, order.ID);
		}else if (order.Type.ordinal() >= Order.EType.紧急求助.ordinal()){
			HotPointHelper.add(HotPointHelper.EType.请律师, order.ID);
		}		
	}

	public static void handleError(Exception err) {
		// With RunMode 0, errors are dropped silently; any other value shows them on the main
		// screen.
		if (EnvironmentHelper.RunMode != 0){
			MainActivity.getInstance().showError(err.toString());			
		}
	}
	
	public static void handleError(String err) {
		if (EnvironmentHelper.RunMode != 0){
			MainActivity.getInstance().showError(err);
		}
	}
	
	public static void showError(String err) {
		MainActivity.getInstance().showError(err);
	}
	
	public static void showInfo(String info){
		MainActivity.getInstance().showMessage(info);		
	}
	
	public static void showPopup(Context context, String message){
		showPopup(context, message, null);
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press the button. runnable may be null.
	 */
	public static void showPopup(Context context, String message, final Runnable runnable){
		new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.app_name).setMessage(message).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (runnable!=null) runnable.run();
			}
		}).show();
	}
	
	/**
	 * runnable must not be null. This dialog can be cancelled, and dismissing it by back or an
	 * outside touch calls neither branch.
	 */
	public static void showConfirmPopup(Context context, String message,final ConfirmRunnable runnable){
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message).setNegativeButton("否",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.run(false);
			}
		}).setPositiveButton("是",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.run(true);
			}
		}).show();
	}
	
	/**
	 * The spinner is indeterminate and cannot be cancelled. runnable gets the dialog and runs 300
	 * ms later on the calling thread's looper, after the dialog is shown, and is expected to end
	 * it with stopProgress.
	 */
	public static ProgressDialog startProgress(Context context, String title, String message, ProgressRunnable runnable){
		ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true, false);
		runnable.setDialog(progressDialog);
		new Handler().postDelayed(runnable, 300);
		
		return progressDialog;
	}
	
	public static ProgressDialog startProgress(Context context, String title, ProgressRunnable runnable){
		return AppHelper.startProgress(context, title, "系统正在处理您的请求", runnable);
	}
	
	public static void stopProgress(ProgressDialog progressDialog){
		progressDialog.dismiss();
	}
	
	/**
	 * Data reaches CommonDialogActivity through its static fields, not the Intent. This overload
	 * leaves type as whatever an earlier call set.
	 */
	public static void showDialog(Activity ownerActivity, String title, String content){
		CommonDialogActivity.ownerActivity = ownerActivity;
		CommonDialogActivity.title = title;
		CommonDialogActivity.content = content;
		ownerActivity.startActivity(new Intent(ownerActivity, CommonDialogActivity.class));
	}
	
	public static void showDialog(Activity ownerActivity, CommonDialogActivity.EType type, String title, String content){
		CommonDialogActivity.ownerActivity = ownerActivity;
		CommonDialogActivity.title = title;
		CommonDialogActivity.content = content;
		CommonDialogActivity.type = type;		
		ownerActivity.startActivity(new Intent(ownerActivity, CommonDialogActivity.class));
	}
	
	public static void startActivity(Context ctx, Class<?> cls){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}
	
	/**
	 * The int or String id travels inside a Message typed 内部传值, under the "Message" key that
	 * getMessage reads.
	 */
	public static void startActivity(Context ctx, Class<?> cls, int id){
		Message msg = new Message();
		msg.TagInt = id;
		msg.TypeID = Message.EType.内部传值;
		
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Message", msg);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);
	}
	
	public static void startActivity(Context ctx, Class<?> cls, String id){
		Message msg = new Message();
		msg.TagString = id;
		msg.TypeID = Message.EType.内部传值;
		
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Message", msg);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}

	public static void startActivity(Context ctx, Class<?> cls, String id, String tag){
		Message msg = new Message();
		msg.TagString = id;
		msg.TypeID = Message.EType.内部传值;
		
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Message", msg);
		intent.putExtra("value", bundle);
		// This overload adds "Tag" to the bundle after putExtra, while the others add it before.
		bundle.putString("Tag", tag);
		ctx.startActivity(intent);		
	}
	
	public static void startActivity(Context ctx, Class<?> cls, Serializable model){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}

	public static void startActivity(Context ctx, Class<?> cls, Serializable model, String tag){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		bundle.putString("Tag", tag);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}
	
	public static void startActivity(Context ctx, Class<?> cls, Serializable model, int intValue){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		bundle.putInt("Tag", intValue);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}
	
	public static void startActivity(Context ctx, Class<?> cls, Serializable model, Serializable model2){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		bundle.putSerializable("Model2", model2);
		intent.putExtra("value", bundle);
		ctx.startActivity(intent);		
	}

	/**
	 * Every startActivityForResult overload uses request code 0, so callers cannot tell the
	 * results apart by code.
	 */
	public static void startActivityForResult(Activity ctx, Class<?> cls){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);		
	}
	
	public static void startActivityForResult(Activity ctx, Class<?> cls, int id){
		Message msg = new Message();
		msg.TagInt = id;
		msg.TypeID = Message.EType.内部传值;
		
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Message", msg);
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);
	}
	
	public static void startActivityForResult(Activity ctx, Class<?> cls, String id){
		Message msg = new Message();
		msg.TagString = id;
		msg.TypeID = Message.EType.内部传值;
		
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Message", msg);
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);		
	}
	
	public static void startActivityForResult(Activity ctx, Class<?> cls, Serializable model){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);		
	}
	
	public static void startActivityForResult(Activity ctx, Class<?> cls, Serializable model, String tag){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		bundle.putString("Tag", tag);
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);		
	}
	
	public static void startActivityForResult(Activity ctx, Class<?> cls, Serializable model, Serializable model2){
		Intent intent = new Intent(ctx, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Model", model);
		bundle.putSerializable("Model2", model2);
		intent.putExtra("value", bundle);
		ctx.startActivityForResult(intent, 0);		
	}
	
	public static String getString(int id){
		return	MainActivity.getInstance().getString(id);
	}
	
	public static Drawable getDrawable(int id){
		return	MainActivity.getInstance().getResources().getDrawable(id);
	}
	
	
	/**
	 * Returns "" when the "value" bundle is absent, but null when the bundle lacks a string "Tag",
	 * including when Tag was stored with putInt.
	 */
	public static String getModelTagString(Activity ctx){
		Bundle be = ctx.getIntent().getBundleExtra("value");
		return be!=null ? be.getString("Tag") : "";
	}
	
	public static int getModelTagInt(Activity ctx){
		Bundle be = ctx.getIntent().getBundleExtra("value");
		// Returns 0 both when the bundle is absent and when no int "Tag" was stored.
		return be!=null ? be.getInt("Tag") : 0;
	}
	
	public static Object getModel(Activity ctx){
		Bundle be = ctx.getIntent().getBundleExtra("value");
		return be!=null ? be.getSerializable("Model") : null;
	}

	public static Object getModel(Intent intent){
		Bundle be = intent.getBundleExtra("value");
		return be!=null ? be.getSerializable("Model") : null;
	}

	public static Object getModel2(Activity ctx){
		Bundle be = ctx.getIntent().getBundleExtra("value");
		return be!=null ? be.getSerializable("Model2") : null;
	}
	
	/**
	 * Returns null when there is no "value" bundle or no "Message" entry. Callers must check the
	 * result before use.
	 */
	public static Message getMessage(Activity ctx){
		Message msg = null;
		Bundle be = ctx.getIntent().getBundleExtra("value");
		if (be != null) msg =(Message) be.getSerializable("Message");
		return msg;
	}	

	private class ActivityInstance { 
		Class<?> cls;
		Context ctx;
		String ID;
	} 

	static HashMap<Class<?>, List<ActivityInstance>> ActivityInstances = new HashMap<Class<?>,List<ActivityInstance>>(100);
}
