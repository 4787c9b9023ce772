package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for the image loading process.
 */
public interface ImageLoadListener extends ImageLoadingListener {

    /**
     * Called when image loading starts.
     *
     * @param imageUri Image URI
     * @param view     View for the image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Called when image loading fails.
     *
     * @param imageUri   Image URI
     * @param view       View for the image
     * @param failReason Reason of the failure
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    /**
     * Called when image loading completes.
     *
     * @param imageUri    Image URI
     * @param view        View for the image
     * @param loadedImage Loaded bitmap
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * Called when image loading is cancelled.
     *
     * @param imageUri Image URI
     * @param view     View for the image
     */
    void onLoadingCancelled(String imageUri, View view);
}
