/*
 * Callback receiving an activity and a success flag.
 */
package com.dordevik.helper;

import android.app.Activity;

public interface ActivityResult {
	void onResult(Activity activity, boolean success);
}
