/*
 * Stand-in for the device camera (a device, not rebuilt here): the scan screen opens it to receive
 * preview frames and closes it when it stops scanning. Nothing is captured; a test hands the open
 * camera a frame with deliver(bitmap), as the camera would hand one over.
 */
package com.sellerex.id.ui.scancode;

import android.graphics.Bitmap;

public final class ScanCamera {
    public interface FrameReceiver {
        void onFrame(Bitmap frame);
    }

    private static FrameReceiver receiver;

    private ScanCamera() {
    }

    public static synchronized void open(FrameReceiver frameReceiver) {
        receiver = frameReceiver;
    }

    /** Closes the camera if the given receiver still holds it. */
    public static synchronized void close(FrameReceiver frameReceiver) {
        if (receiver == frameReceiver) {
            receiver = null;
        }
    }

    public static synchronized boolean isOpen() {
        return receiver != null;
    }

    /** Hands one frame to the screen that holds the camera; false when none does. */
    public static boolean deliver(Bitmap frame) {
        FrameReceiver current;
        synchronized (ScanCamera.class) {
            current = receiver;
        }
        if (current == null) {
            return false;
        }
        current.onFrame(frame);
        return true;
    }
}
