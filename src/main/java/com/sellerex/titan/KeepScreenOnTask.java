/*
 * Carries a fixed on/off choice to the UI thread, where the view flag is changed. The view keeps
 * that flag as long as it stays attached.
 */
package com.sellerex.titan;

/** Keeps the screen on, or lets it turn off, while the GL view is shown; run on the UI thread. */
public class KeepScreenOnTask implements Runnable {
    private final GL2JNISurfaceView view;
    private final boolean on;

    public KeepScreenOnTask(GL2JNISurfaceView view, boolean on) {
        this.view = view;
        this.on = on;
    }

    @Override
    public void run() {
        view.setKeepScreenOn(on);
    }
}
