/*
 * Reads the activity's own ActivityInfo each time it runs, rather than holding an orientation
 * value.
 */
package com.sellerex.titan;

import android.content.pm.PackageManager;

/** Puts the activity back to the orientation its manifest entry declares; run on the UI thread. */
public class SetRequestedOrientationTask implements Runnable {
    private final GameApp activity;

    public SetRequestedOrientationTask(GameApp activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Flag 0 asks for no extra metadata, because only screenOrientation is used.
            activity.setRequestedOrientation(activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException ex) {
            // A failed lookup is only reported, and the current orientation is kept.
            GameApp.debuggerException(ex);
        }
    }
}
