/*
 * Activity that takes incoming Yixin messages through its inherited handler.
 */
package com.mob.mob.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity  extends YixinHandlerActivity {

	@Override
	public void onReceiveMessageFromYX(YXMessage mes) {
	}
}
