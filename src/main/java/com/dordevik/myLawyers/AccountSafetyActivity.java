/*
 * Lists the account and security options as rows. Three rows open the Alipay account, phone number
 * and password pages; closing the account instead asks for confirmation and then phones customer
 * service.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dordevik.activity.MyInfobar;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.ConfirmRunnable;
import com.dordevik.helper.EnvironmentHelper;

/**
 * 账户与安全
 */
public class AccountSafetyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_account_safety);

        initView();
    }

    private MyInfobar ibPhoneNum, ibPassword, ibAlipayAccount, ibLogOff;

    void initView() {
        ibPhoneNum = (MyInfobar) findViewById(R.id.ibPhoneNum);
        ibPhoneNum.setOnClickListener(this);
        ibPassword = (MyInfobar) findViewById(R.id.ibPassword);
        ibPassword.setOnClickListener(this);
        // The field named for Alipay is bound to the ibPayAccount view, which opens
        // AlipayAccountActivity.
        ibAlipayAccount = (MyInfobar) findViewById(R.id.ibPayAccount);
        ibAlipayAccount.setOnClickListener(this);
        ibLogOff = (MyInfobar) findViewById(R.id.ibLogOff);
        ibLogOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch has no default branch, so a view id outside these four cases does nothing.
        switch (v.getId()) {
            case R.id.ibPayAccount:
                AppHelper.startActivity(this, AlipayAccountActivity.class);
                break;
            case R.id.ibPhoneNum:
                AppHelper.startActivity(this, PhoneNumActivity.class);
                break;
            case R.id.ibPassword:
                AppHelper.startActivity(this, PasswordActivity.class);
                break;
            case R.id.ibLogOff:
                // Closing an account is not done in the app: when run receives true,
                // CommonHelper.phoneCall dials EnvironmentHelper.ServicePhoneNum, and with false
                // nothing happens.
                AppHelper.showConfirmPopup(this, "注销账户需要向客服申请，是否拨打示例法务通客服电话？", new ConfirmRunnable() {
                    @Override
                    public void run(boolean success) {
                        if (success) {
                            CommonHelper.phoneCall(EnvironmentHelper.ServicePhoneNum);
                        }
                    }
                });
                break;
        }
    }
}
