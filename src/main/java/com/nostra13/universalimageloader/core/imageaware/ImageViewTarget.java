/*
 * Adapts an ImageView for the image loader: size and scale type are read from the view, and
 * decoded images are set into it. When the superclass reports no positive size, the view's private
 * max width or height is read by reflection and used instead. 0 remains when that is not set
 * either. The view is read back through viewRef, so every getter first checks that it is still
 * there and falls back to the superclass value otherwise.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

/**
 * Image target backed by an {@link ImageView}.
 */
public class ImageViewTarget extends ViewAware {

    /**
     * @param imageView Wrapped image view
     */
    public ImageViewTarget(ImageView imageView) {
        // The superclass stores the view; this class reads it back through viewRef and casts it to
        // ImageView.
        super(imageView);
    }

    /**
     * Returns the width from the superclass. If that is not positive, the value of the wrapped view's
     * mMaxWidth field is returned.
     */
    @Override
    public final int getWidth() {
        int width = super.getWidth();
        // A non-positive size from the superclass is treated as unknown, so the view's own limit
        // is tried; the result can still be 0.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            // If the view is gone, the non-positive width is returned unchanged.
            if (imageView != null) {
                width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    /**
     * Returns the height from the superclass. If that is not positive, the value of the wrapped view's
     * mMaxHeight field is returned.
     */
    @Override
    public final int getHeight() {
        int height = super.getHeight();
        // Same rule as getWidth. For example, a superclass height of 0 with mMaxHeight 400 gives
        // 400, and with mMaxHeight at Integer.MAX_VALUE it gives 0.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    /**
     * Returns the scale type of the wrapped view, or the superclass value if the view is gone.
     */
    @Override
    public final ViewScaleType getScaleType() {
        // While the view exists, the superclass value is not used; ViewScaleType.fromImageView
        // maps the view's own scale type.
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    // Sets the drawable and starts it if it is an animation
    @Override
    protected final void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // An AnimationDrawable does not animate until start() is called, so without this only a
        // still frame would show.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Unlike a drawable, a bitmap needs no start step; the cast expects the view to be an
     * ImageView.
     */
    @Override
    protected final void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    // Reads an int field of ImageView by reflection; returns 0 unless the value is positive and below Integer.MAX_VALUE
    private static int getImageViewFieldValue(Object imageView, String fieldName) {
        int result = 0;
        try {
            // The field is looked up on ImageView itself, so it is found even when the view is a
            // subclass. It is made accessible because it is not public.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The unboxing cast expects an int field. A field of another type throws here, which
            // is caught below and gives 0.
            int fieldValue = (Integer) field.get(imageView);
            // Integer.MAX_VALUE is rejected along with non-positive values, so the result is
            // either a usable bound or 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                result = fieldValue;
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, is passed on here and leaves the
            // result at 0.
            com.nostra13.universalimageloader.utils.L.e(e);
        }
        return result;
    }
}
