/*
 * Stand-in for the Helpshift support service (served by no registry here): the three members the
 * ID SDK's settings call. Each only logs which support page would open.
 */
package com.helpshift;

import android.app.Activity;
import android.util.Log;

public final class Helpshift {
    private Helpshift() {
    }

    public static void open(Activity activity, String section) {
        Log.i("Helpshift", "open " + section);
    }

    public static void openFaq(Activity activity) {
        Log.i("Helpshift", "open faq");
    }

    public static void openYoutube(Activity activity) {
        Log.i("Helpshift", "open tutorial video");
    }
}
