/*
 * Passes the user agent across threads through a one-element array that the waiting caller owns
 * and reads back.
 */
package com.sellerex.titan;

import android.webkit.WebSettings;

/**
 * Reads the WebView's default user agent on the UI thread into result[0], then wakes the caller
 * that waits on this task (ApplicationUtilBase.getUserAgent).
 */
public class UserAgentTask implements Runnable {
    private final String[] result;

    public UserAgentTask(String[] result) {
        this.result = result;
    }

    @Override
    public void run() {
        // Writing and notifying under this task's monitor means a caller waiting on the same
        // object sees result[0] once it wakes.
        synchronized (this) {
            result[0] = WebSettings.getDefaultUserAgent(GameApp.getInstance());
            notify();
        }
    }
}
