// Stand-in for ShareSDK's framework entry point: nothing to initialise here, since OnekeyShare's
// stand-in hands sharing to Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
