/*
 * Runs a runnable about 100 ms later on the Looper of the thread that created the ThreadHelper,
 * using a short-lived background thread and a Handler message.
 */
package com.dordevik.helper;

import android.os.Handler;
import android.os.Message;

public class ThreadHelper {
    Runnable runnable;
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            runnable.run();
        }
    };

    public void execute(Runnable runnable) {
        // The runnable is held in a field, so a second execute before the first message is handled
        // makes both messages run the newer runnable.
        this.runnable = runnable;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception err) {
                }
                Message msg = myHandler.obtainMessage();
                myHandler.sendMessage(msg);
            }
        }).start();
    }
}
