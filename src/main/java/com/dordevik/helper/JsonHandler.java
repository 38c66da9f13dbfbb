/*
 * On each message it runs onHandle, then onSuccess or onError, and always onFinally last.
 * JsonResult must be set before the message is handled.
 */
package com.dordevik.helper;

import android.os.Handler;
import android.os.Message;

import com.dordevik.myLawyers.MainActivity;

/** JSON数据返回处理 */
public class JsonHandler<T> extends Handler {

    /**
     * 获取JsonResult对象
     */
    public JsonResult<T> JsonResult;

    /**
     * 线程进入开始消息队列处理
     */

    @Override
    public void handleMessage(Message msg) {
        onHandle();
        if (JsonResult.isSuccess) {
            onSuccess();
        } else {
            // A TOKEN_ERROR while logged in logs the user out and shows a popup; onError is then
            // skipped.
            if (SessionHelper.isLogin()//已登录
                    && !CommonHelper.StringIsEmpty(JsonResult.Message)
                    && JsonResult.Message.equals("TOKEN_ERROR")//在其他设备登录
                    ) {
                SessionHelper.logout();
                AppHelper.showPopup(MainActivity.getInstance(),
                        "您的账户已在其他设备登录。您此次登录后，原先的登录将自动下线。");

            } else {
                onError();
            }
        }
        onFinally();
    }

    public void onSuccess() {
    }

    public void onHandle() {
    }
    public void onError() {
        AppHelper.showError(JsonResult.Message);
    }
    public void onFinally() {
    }
}
