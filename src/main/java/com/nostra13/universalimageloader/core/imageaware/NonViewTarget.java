/*
 * Stands in for a display target when an image is loaded without a view. Size and scale type are
 * fixed at construction and returned as given, and every set call reports success without showing
 * anything. The id comes from the URI when one is given. isCollected is always false and
 * getWrappedView always null, since no view is held.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Image target that is not tied to any view. Its id is derived from the image URI when one is given.
 */
public class NonViewTarget implements ImageAware {

    protected final String imageUri;
    protected final ImageSize imageSize;
    protected final ViewScaleType scaleType;

    /**
     * @param imageUri  Image URI, used for the id
     * @param imageSize Image dimensions
     * @param scaleType Scale type
     */
    public NonViewTarget(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
        // A null size or scale type fails here, so the getters below can return them without
        // checks.
        if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
        if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

        // The URI is not checked and may be null or empty; only the size and scale type are
        // required.
        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public final int getWidth() {
        return imageSize.getWidth();
    }

    @Override
    public final int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public final ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public final int getId() {
        // Targets with the same non-empty URI share an id. With a null or empty URI, the identity
        // hash gives each instance its own id.
        return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
    }

    @Override
    public final boolean isCollected() {
        // No view is referenced, so nothing can be collected.
        return false;
    }

    @Override
    public final boolean setImageBitmap(Bitmap bitmap) {
        // Nothing is displayed, yet every image is reported as accepted.
        return true;
    }

    @Override
    public final boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public final View getWrappedView() {
        // Always null, since this target holds no view.
        return null;
    }
}
