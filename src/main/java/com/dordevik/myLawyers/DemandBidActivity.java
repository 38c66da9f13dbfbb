/*
 * Lets a lawyer bid on a demand and pays the bid fee when one is charged. initView starts two
 * independent loads: the fresh demand, rendered by updateView, and the fee for the demand type.
 * onOK refuses to submit until the fee has arrived. It posts the bid and then either goes through
 * OrderPayActivity when the fee is above zero or finishes at once. Both paths raise an order-state
 * event, update the account, close the screen, and fire the static activityResult callback once
 * before clearing it.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevik.activity.MyViewHelper;
import com.dordevik.helper.AccountHelper;
import com.dordevik.helper.ActivityResult;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.DataUpdateEventHelper;
import com.dordevik.helper.EDataEvent;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Demand;
import com.dordevik.model.DemandBid;
import com.dordevik.model.DemandCost;
import com.dordevik.model.Order;
import com.google.gson.reflect.TypeToken;

public class DemandBidActivity extends Activity implements View.OnClickListener {

    TextView txtPrice;
    EditText txtPay;
    EditText txtContent;
    Button btnOK;
    Demand demand;
    /**
     * Null until the fee load succeeds; onOK checks this before submitting.
     */
    DemandCost demandCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_demand_bid);

        initView();
    }

    void initView() {
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPay = (EditText) findViewById(R.id.txtPay);
        txtContent = (EditText) findViewById(R.id.txtContent);
        btnOK = (Button) findViewById(R.id.btnOK);
        
        btnOK.setOnClickListener(this);
        
        demand = (Demand)AppHelper.getModel(this);
        
        // The two requests are started back to back, and their replies may arrive in either order.
        String url = String.format("/Site/DemandView/GetOneDemand?orderID=%s", demand.OrderID);
        JsonHelper.load(url, new TypeToken<JsonResult<Demand>>() {}.getType(), new JsonHandler<Demand>() {

			@Override
			public void onSuccess() {
				demand = JsonResult.Data;
				
				updateView();
			}});
        
        // Uses the type of the demand passed in, since the refreshed demand may not have arrived
        // yet; the type is sent as its ordinal.
        url = String.format("/Site/DemandCost/GetOneCost?type=%d", demand.Type.ordinal());
        JsonHelper.load(url, new TypeToken<JsonResult<DemandCost>>() {}.getType(), new JsonHandler<DemandCost>() {

			@Override
			public void onSuccess() {
				demandCost = JsonResult.Data;
				
				txtPrice.setText(String.format("仅需支付 %s 律豆信息费", CommonHelper.DoubleToString(demandCost.BidderPrice)));
			}});
    }
    
    void updateView() {
    	// Draws the demand summary into the existing viewDemand view through the shared
    	// DemandListFragment renderer instead of inflating a new one.
    	DemandListFragment.RenderView(demand, this, null, new MyViewHelper.ViewInflateRunnable() {
			
			@Override
			public View inflate() {
				return findViewById(R.id.viewDemand);
			}
		});
    }

    void onOK() {
    	if(demandCost == null) {
    		AppHelper.showError("资费获取失败");
    		return;
    	}
    	
        // Sends the bid text, the price exactly as typed, the lawyer's RealID, the order ID and
        // the type ordinal.
        JsonHelper.post("/Site/Demand/CreateDemandBid", PostDataHelper.create()
                .add("BidContent", txtContent.getText().toString())
                .add("BidPrice", txtPay.getText())
                .add("LawyerID", SessionHelper.ActiveUser.RealID)
                .add("SureOrderID", demand.OrderID)
                .add("CurrentSureDemandType", demand.Type.ordinal())
                .get(),
        	new TypeToken<JsonResult<DemandBid>>() {}.getType(),
            new JsonHandler<DemandBid>() {

                @Override
                public void onSuccess() {
                	// A fee above zero requires a payment step before the bid counts as taken; a
                	// fee of zero or below goes straight to the success popup.
                	if(demandCost.BidderPrice > 0) {
                		DemandBid model = JsonResult.Data;
                		final Order order = new Order();
                		order.ID = model.OrderID;
                		order.Type = demand.Type;
                		order.Price = demandCost.BidderPrice;
                		
                		// The static pay callback must be set before OrderPayActivity starts. When
                		// it runs, it confirms payment for the new order using the 余额 pay type and
                		// receives the pay activity so it can close it.
                		OrderPayActivity.payResult = new OrderPayActivity.PayResult(){

							@Override
							public void onAction(final Activity activity) {
								String url = String.format("/Site/Demand/SureDemandPay?SureOrderID=%s&SurePayType=%d", order.ID, Order.EPayType.余额.ordinal());
								JsonHelper.load(url,  new TypeToken<JsonResult<Order>>() {}.getType(), new JsonHandler<Order>() {

									@Override
									public void onSuccess() {
										AppHelper.showPopup(activity, "您已成功接单", new Runnable(){

											@Override
											public void run() {
												DataUpdateEventHelper.raise(EDataEvent.订单状态, order.ID);

					                            AccountHelper.updateAccount();
					                            // Closes the pay screen and this screen, then
					                            // notifies the caller.
					                            activity.finish();
					                            finish();
					                            // The callback is fired once and cleared, so a later
					                            // bid cannot fire a stale callback from an earlier
					                            // caller.
					                            if(activityResult != null){
					                                activityResult.onResult(DemandBidActivity.this, true);
					                                activityResult = null;
					                            }
											}});
									}});
							}};
						AppHelper.startActivity(DemandBidActivity.this, OrderPayActivity.class, order);
                	} else {
                        AppHelper.showPopup(DemandBidActivity.this, "您已成功接单", new Runnable(){
                            
                            @Override
                            public void run() {
                                // The order ID for the event comes from the bid returned by the
                                // server.
                                DemandBid model = JsonResult.Data;
                                DataUpdateEventHelper.raise(EDataEvent.订单状态, model.OrderID);

                                AccountHelper.updateAccount();
                                finish();
                                if(activityResult != null){
                                    activityResult.onResult(DemandBidActivity.this, true);
                                    activityResult = null;
                                }
                            }});
                	}
                    
                }
            });
    }
    
    /**
     * Set by the calling activity before it starts this one; it is called with true after a
     * successful bid and then cleared.
     */
    public static ActivityResult activityResult;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            onOK();
            break;
        }

    }
}
