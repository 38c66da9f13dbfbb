/*
 * Runnable holding a progress dialog; its default run only dismisses it, so setDialog must come
 * first.
 */
package com.dordevik.helper;

import android.app.ProgressDialog;

public class ProgressRunnable implements Runnable {
    public boolean Success;
    public ProgressDialog dialog;

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
