package com.dordevik.helper;

/**
 * Callback that receives the user's confirm or cancel choice.
 */
public interface ConfirmRunnable {
	public void run(boolean isConfirm);
}
