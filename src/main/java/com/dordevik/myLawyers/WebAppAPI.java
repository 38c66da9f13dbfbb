/*
 * Exposes methods to JavaScript running in a WebView: an alert, sharing, opening a lawyer's page
 * and starting an order. Every method except shareUrl first passes through onBridgeThread, which
 * reposts the same call to the main thread so that only the main-thread run goes on. Lawyer
 * details are fetched by ID with a progress indicator, and the parsed lawyer is handed to the next
 * activity.
 */
package com.dordevik.myLawyers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.ShareHelper;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class WebAppAPI {

    /**
     * Context used for the alert dialog, progress display, sharing and starting activities.
     */
    Context mContext;

    public WebAppAPI(Context c) {
        mContext = c;
    }

    /** Page scripts call in on the WebView's bridge thread; dialogs and screens need the UI thread. */
    boolean onBridgeThread(Runnable call) {
        // Already on the main thread, so the caller carries on directly.
        if (Looper.myLooper() == Looper.getMainLooper()) return false;
        // The runnable re-enters the same public method on the main thread, where this check
        // returns false, while the bridge-thread call returns at once.
        new Handler(Looper.getMainLooper()).post(call);
        return true;
    }

    @JavascriptInterface
    public void alert(final String message){
        if (onBridgeThread(new Runnable() { public void run() { alert(message); } })) return;
        // The OK listener is empty, so OK just closes the dialog; setCancelable(false) keeps back
        // presses and outside taps from dismissing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("要要灵律师帮提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @JavascriptInterface
    public void shareUrl(String title, String content, String url){
        ShareHelper.show(mContext,title,content,url);
    }

    @JavascriptInterface
    public void showLawyer(final int lawyerID){
        if (onBridgeThread(new Runnable() { public void run() { showLawyer(lawyerID); } })) return;
        // On success JsonResult.Data holds the parsed Lawyer, which is handed to
        // AppHelper.startActivity for LawyerActivity.
        JsonHelper.loadWithProgress(mContext,String.format("/v1/Lawyer/Detail/%d", lawyerID), new TypeToken<JsonResult<Lawyer>>(){}.getType(),new JsonHandler<Lawyer>(){
            @Override
            public void onSuccess(){
                AppHelper.startActivity(mContext,LawyerActivity.class,(Serializable) JsonResult.Data);
            }
        });
    }

    @JavascriptInterface
    public void createOrder(final int orderType, final int lawyerID){
        if (onBridgeThread(new Runnable() { public void run() { createOrder(orderType, lawyerID); } })) return;
        // orderType is compared against Order.EType ordinals; a value that matches none of the
        // three branches does nothing.
        if (orderType == Order.EType.在线咨询.ordinal()){
            JsonHelper.loadWithProgress(mContext,String.format("/v1/Lawyer/Detail/%d", lawyerID), new TypeToken<JsonResult<Lawyer>>(){}.getType(),new JsonHandler<Lawyer>(){
                @Override
                public void onSuccess(){
                    // Both order branches fetch the lawyer first, then open OrderCreateActivity
                    // with it and a new Order; they differ only in the Type set on that Order.
                    Order order = new Order();
                    order.Type = Order.EType.在线咨询;
                    AppHelper.startActivity(mContext,OrderCreateActivity.class,(Serializable) JsonResult.Data,order);
                }
            });
        }
        else if (orderType == Order.EType.电话预约.ordinal()){
            JsonHelper.loadWithProgress(mContext,String.format("/v1/Lawyer/Detail/%d", lawyerID), new TypeToken<JsonResult<Lawyer>>(){}.getType(),new JsonHandler<Lawyer>(){
                @Override
                public void onSuccess(){
                    Order order = new Order();
                    order.Type = Order.EType.电话预约;
                    AppHelper.startActivity(mContext,OrderCreateActivity.class,(Serializable) JsonResult.Data,order);
                }
            });
        }
        else if (orderType == Order.EType.紧急求助.ordinal()){
            // 紧急求助 skips the fetch and passes only the lawyer ID to DemandCreateActivity.
            AppHelper.startActivity(mContext,DemandCreateActivity.class,lawyerID);
        }
    }
}
