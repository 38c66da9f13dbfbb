/*
 * Declares one callback type whose inflate method supplies a View on demand.
 */
package com.dordevik.activity;

import android.view.View;

public class MyViewHelper {
	public interface ViewInflateRunnable {
		public View inflate();
	}
}
