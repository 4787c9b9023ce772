/*
 * Stand-in for the LINE game SDK bridge com.linecorp.nova.android.NovaNative (served by no registry):
 * the four members the game calls. They do nothing.
 */
package com.linecorp.nova.android;

import android.app.Activity;
import android.content.Intent;

public final class NovaNative {
    private NovaNative() {
    }

    public static void setActivity(Activity activity) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
