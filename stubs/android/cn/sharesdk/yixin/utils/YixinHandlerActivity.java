// Stand-in for ShareSDK's Yixin callback activity: a plain Activity; no Yixin messages arrive here.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {
    public void onReceiveMessageFromYX(YXMessage msg) {
    }
}
