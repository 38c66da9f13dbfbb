/*
 * Shows the order list for one order type on this screen and sets the title bar to match. onCreate
 * fixes portrait mode, hides the system title and sets the layout before initView runs. initView
 * reads the type from the message AppHelper holds for this activity and places an
 * OrderListFragment for it into the frame. It also clears the hot-point markers that this type
 * covers.
 */
package com.dordevik.myLawyers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordevik.activity.MyTitlebar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.HotPointHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.UnityUser;

public class UserOrderActivity extends FragmentActivity {
    MyTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_user_order);
        initView();
    }

    void initView(){
        // TagInt is used as an index into EType.values(), so it must be a valid ordinal; any value
        // outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        OrderListFragment.EType type = OrderListFragment.EType.values()[AppHelper.getMessage(this).TagInt];
        OrderListFragment orderListFragment = new OrderListFragment(type);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, orderListFragment).commit();
        titlebar = (MyTitlebar) findViewById(R.id.titlebar);
        // Users of type 客户 get the orderList_title format and everyone else gets
        // orderLawyerList_title. Either way, 全部 uses fixed text, and every other type fills the
        // format with 咨询 for 在线咨询 or 预约 otherwise, so 在线通话 shows 预约.
        if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户){
            if (type == OrderListFragment.EType.全部){
                titlebar.setText("我的全部订单");
            }
            else{
                titlebar.setText(String.format(getResources().getString(R.string.orderList_title),
                        type == OrderListFragment.EType.在线咨询 ? "咨询" :
                                "预约"));
            }
        }
        else{
            if (type == OrderListFragment.EType.全部){
                titlebar.setText("我的全部订单");
            }
            else{
                titlebar.setText(String.format(getResources().getString(R.string.orderLawyerList_title),
                        type == OrderListFragment.EType.在线咨询 ? "咨询" :
                                "预约"));
            }
        }
        // 全部 clears both markers; 在线咨询 and 在线通话 each clear only the one checked for them.
        if (type == OrderListFragment.EType.全部 || type == OrderListFragment.EType.在线咨询){
            HotPointHelper.remove(HotPointHelper.EType.在线咨询);
        }
        if (type == OrderListFragment.EType.全部 || type == OrderListFragment.EType.在线通话){
            HotPointHelper.remove(HotPointHelper.EType.电话预约);
        }
    }
}
