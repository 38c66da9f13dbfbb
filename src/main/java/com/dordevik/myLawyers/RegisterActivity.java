/*
 * Drives a staged phone-number sign-up screen: only the phone field and send button are shown at
 * first, a verification code returned by the server unlocks the password, invite-code and
 * user-type fields, and OK either registers a customer or hands the data to the lawyer profile
 * screen. sendValidCode stores the server's code in validCode, which the code field's text
 * listener compares against, and starts the countdown in showSendTime, which shares loopTime with
 * it. onOK runs only after checkPassword passes, and network replies arrive through JsonHandler
 * callbacks that dismiss the progress dialog in onHandle.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevik.activity.MyEditText;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.helper.AppHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.JsonHandler;
import com.dordevik.helper.JsonHelper;
import com.dordevik.helper.JsonResult;
import com.dordevik.helper.PostDataHelper;
import com.dordevik.helper.ProgressRunnable;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Lawyer;
import com.dordevik.model.UnityUser;
import com.google.gson.reflect.TypeToken;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the most recently initialised screen in initView, so other code can reach the live
     * activity statically.
     */
    public static RegisterActivity Instance = null;

    private MyEditText txtPhoneNum;
    private MyEditText txtPassword;
    private MyEditText txtRePassword;
    private MyEditText txtInviteCode;
    private MyEditText txtValidCode;

    private Button btnOK;
    private Button btnSendValidCode;
    private Button btnReSendValidCode;

    private LinearLayout llValidCode;
    private TextView txtReadProtocol;

    private LinearLayout llProtocol;
    private ScrollView svContent;
    private RadioButton rbMember;
    private RadioGroup llUserType;

    /**
     * Holds the code the server returned for the current phone number; the code field's text
     * listener compares user input against it.
     */
    private String validCode = "";
    /**
     * Seconds left before resending is allowed; counted down by showSendTime and reset on each
     * successful send.
     */
    private int loopTime = EnvironmentHelper.SMSendLoopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * Wires views and listeners, then hides every later-stage control so only the phone step is
     * visible.
     */
    void initView() {
        Instance = this;
        svContent = (ScrollView) findViewById(R.id.svContent);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        btnSendValidCode = (Button) findViewById(R.id.btnSendValidCode);
        btnSendValidCode.setOnClickListener(this);

        btnReSendValidCode = (Button) findViewById(R.id.btnReSendValidCode);
        btnReSendValidCode.setOnClickListener(this);
        // Stays disabled until a code has been sent and the countdown in showSendTime reaches
        // zero.
        btnReSendValidCode.setEnabled(false);

        txtPhoneNum = (MyEditText) findViewById(R.id.txtPhoneNum);
        txtPassword = (MyEditText) findViewById(R.id.txtPassword);
        txtRePassword = (MyEditText) findViewById(R.id.txtRePassword);
        txtInviteCode = (MyEditText) findViewById(R.id.txtInviteCode);

        txtValidCode = (MyEditText) findViewById(R.id.txtValidCode);
        txtValidCode
                .setOnTextChangeListener(new MyEditText.OnTextChangeListener() {
                    @Override
                    public void onTextChanged(String text) {
                        // The length check keeps input from matching before any code has been
                        // received; a match reveals the password stage.
                        if (text.length() > 0 && text.equals(validCode)) {
                            AppHelper.startProgress(RegisterActivity.this,
                                    "正在确认验证码", new ProgressRunnable() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // Swaps the code row for the password, invite-code,
                                            // user-type and OK controls.
                                            llValidCode.setVisibility(View.GONE);
                                            txtPassword
                                                    .setVisibility(View.VISIBLE);
                                            txtRePassword
                                                    .setVisibility(View.VISIBLE);
                                            txtInviteCode
                                                    .setVisibility(View.VISIBLE);
                                            btnOK.setVisibility(View.VISIBLE);
                                            llUserType.setVisibility(View.VISIBLE);
                                            // Posted 100 ms later so the newly visible views are
                                            // laid out before scrolling to the new bottom.
                                            new Handler()
                                                    .postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    svContent
                                                                            .fullScroll(ScrollView.FOCUS_DOWN);
                                                                }
                                                            }, 100);
                                            // Runs after the scroll so focus lands on the password
                                            // field once it is in place.
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            txtPassword
                                                                    .setFocusable(true);
                                                        }
                                                    }, 150);
                                        }
                                    });
                        } else if (text.length() == 6) {
                            // A wrong code is reported only once six characters are typed, so
                            // partial input raises no error.
                            AppHelper.showInfo("验证码输入错误");
                        }

                    }
                });

        llValidCode = (LinearLayout) findViewById(R.id.llValidCode);
        llProtocol = (LinearLayout) findViewById(R.id.llProtocol);
        llUserType = (RadioGroup) findViewById(R.id.llUserType);

        rbMember = (RadioButton) findViewById(R.id.rbMember);
        txtReadProtocol = (TextView) findViewById(R.id.txtReadProtocol);
        txtReadProtocol.setOnClickListener(this);

        txtPhoneNum.setFocusable(true);
        llValidCode.setVisibility(View.GONE);
        txtPassword.setVisibility(View.GONE);
        txtRePassword.setVisibility(View.GONE);
        txtInviteCode.setVisibility(View.GONE);
        btnOK.setVisibility(View.GONE);
        llUserType.setVisibility(View.GONE);
        // Pre-fills the phone field from EnvironmentHelper; the user can still edit it until a
        // code is sent.
        txtPhoneNum.setText(EnvironmentHelper.getPhoneNum());
    }

    /**
     * Asks the server to check the typed phone number and send a code; both the send and resend
     * buttons come here.
     */
    void sendValidCode() {

        // Disabled right away so a second tap cannot start another request while this one is
        // pending.
        btnReSendValidCode.setEnabled(false);
        AppHelper.startProgress(this, "正在验证手机号", new ProgressRunnable() {
            @Override
            public void run() {
                // exists=false is passed with the raw phone text; the server's reply decides
                // whether a code is issued.
                final String url = String.format(
                        "/V1/User/CheckPhoneNum?phoneNum=%s&exists=false",
                        txtPhoneNum.getText());
                JsonHandler<String> handler = new JsonHandler<String>() {
                    @Override
                    public void onHandle() {
                        // Dismisses the progress dialog opened by startProgress once the response
                        // is handled.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        // The response Data is kept as the expected code and unlocks the next
                        // stage when matched.
                        validCode = (String) JsonResult.Data;
                        AppHelper.showInfo("验证码已发送");
                        llProtocol.setVisibility(View.GONE);
                        // Locks the phone field so the code stays tied to the number it was sent
                        // to.
                        txtPhoneNum.setEnabled(false);
                        btnSendValidCode.setVisibility(View.GONE);
                        llValidCode.setVisibility(View.VISIBLE);
                        txtValidCode.setFocusable(true);
                        // Restarts the countdown from the configured value on each successful
                        // send.
                        loopTime = EnvironmentHelper.SMSendLoopTime;
                        showSendTime();
                    }
                };
                JsonHelper.load(url, new TypeToken<JsonResult<String>>() {
                }.getType(), handler);
            }
        });
    }

    /**
     * Recursive one-second countdown: each tick decrements loopTime, shows it on the resend button
     * and reschedules itself until it reaches zero.
     */
    void showSendTime() {
        // At zero the button is re-enabled with its plain label. For example, starting at 3, the
        // label reads 2, 1, 0 at one-second steps, then re-enables on the next call.
        if (loopTime <= 0) {
            btnReSendValidCode.setText("重新发送");
            btnReSendValidCode.setEnabled(true);
        } else {
            // Each tick is posted on a new Handler bound to the calling thread's looper, one
            // second apart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loopTime--;
                    btnReSendValidCode.setText("重新发送 " + loopTime);
                    btnReSendValidCode.setEnabled(false);
                    showSendTime();
                }
            }, 1000);
        }
    }

    /**
     * After both passwords pass checkPassword, a checked member button registers a customer here;
     * otherwise the lawyer path continues on another screen.
     */
    void onOK() {
        if (checkPassword(txtPassword, txtRePassword)) {
            // 只针对客户
            if (rbMember.isChecked()) {
                // Customer path: posts the registration and, on success, stores the credentials
                // and logs the user in.
                AppHelper.startProgress(this, "正在注册新用户",
                        new ProgressRunnable() {
                            @Override
                            public void run() {
                                final String loginID = txtPhoneNum.getText()
                                        .trim();
                                // The encrypted password is both sent in the POST body and saved
                                // locally after success.
                                final String password = CryptographyHelper
                                        .encrypt(txtPassword.getText().trim());
                                // Phone number, customer type value and invite code go in the
                                // query string; the password is posted separately.
                                final String url = String
                                        .format("/V1/User/Register?phoneNum=%s&type=%d&inviteCode=%s",
                                                loginID,
                                                UnityUser.EUnityType.客户.getValue(),
                                                txtInviteCode.getText()
                                                        .toString().trim());
                                JsonHandler<UnityUser> handler = new JsonHandler<UnityUser>() {
                                    @Override
                                    public void onHandle() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // Saves the login ID and encrypted password to the local
                                        // config store for later logins.
                                        ConfigDbHelper.setLoginID(loginID);
                                        ConfigDbHelper.setPassword(password);
                                        AppHelper
                                                .showPopup(
                                                        RegisterActivity.this,
                                                        "您的用户账户已注册成功\n请到账户中心>个人资料模块完善补充您的个人信息",
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Logs in with the returned user and closes this
                                                                // screen only after the user dismisses the popup.
                                                                SessionHelper
                                                                        .login((UnityUser) JsonResult.Data);
                                                                finish();
                                                            }
                                                        });
                                    }
                                };
                                JsonHelper.post(
                                        url, PostDataHelper.create().add("password", password).get(),
                                        new TypeToken<JsonResult<UnityUser>>() {
                                        }.getType(), handler);
                            }
                        });
            } else {
                // 成为我的律师
                Lawyer lawyer = new Lawyer();
                // Lawyer path: nothing is sent to the server here; phone, invite code and
                // encrypted password (in Tag) are handed on.
                lawyer.Tel = txtPhoneNum.getText().trim();
                lawyer.InviteCode = txtInviteCode.getText().toString().trim();
                lawyer.Tag = CryptographyHelper.encrypt(txtPassword.getText()
                        .trim());
                // Launched from MainActivity's instance rather than this activity, with the Lawyer
                // object as its payload.
                AppHelper.startActivity(MainActivity.getInstance(),
                        LawyerProfileActivity.class, lawyer);
            }
        }
    }

    /**
     * Single-field variant: true when the password has at least six characters, otherwise shows an
     * error and makes the field focusable.
     */
    public static boolean checkPassword(MyEditText txtPassword) {
        boolean result = true;
        if (txtPassword.getText().length() < 6) {
            AppHelper.showError("密码不能少于 6 位");
            txtPassword.setFocusable(true);
            result = false;
        }
        return result;
    }

    /**
     * Checks both fields are at least six characters and equal, reporting the first failure and
     * making the failing field focusable; for example "abc123" and "abc124" pass the length checks
     * but fail with the mismatch message.
     */
    public static boolean checkPassword(MyEditText txtPassword,
                                        MyEditText txtRePassword) {
        boolean result = false;
        if (txtPassword.getText().length() < 6) {
            AppHelper.showError("密码不能少于 6 位");
            txtPassword.setFocusable(true);
        } else if (txtRePassword.getText().length() < 6) {
            AppHelper.showError("密码不能少于 6 位");
            txtRePassword.setFocusable(true);
        } else if (!txtPassword.getText().equals(txtRePassword.getText())) {
            AppHelper.showError("两次输入的密码不一致");
            txtRePassword.setFocusable(true);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Routes the four clickable views registered in initView.
        switch (v.getId()) {
            case R.id.btnSendValidCode:
            // Resend shares the send logic, so it also restarts the countdown on success.
            case R.id.btnReSendValidCode:
                sendValidCode();
                break;
            case R.id.btnOK:
                onOK();
                break;
            case R.id.txtReadProtocol:
                Intent intent = new Intent(this,
                        RegisterProtocolActivity.class);
                // Opens the sign-up agreement screen with request code 1.
                startActivityForResult(intent, 1);
                break;
        }
    }
}
