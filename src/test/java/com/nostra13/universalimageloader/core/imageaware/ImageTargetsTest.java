/*
 * Runs Universal Image Loader under Robolectric against a real 4x3 PNG written to the app's cache
 * directory. Listener callbacks are recorded as strings, so a whole sequence can be compared in
 * one assertion. Each test gets a freshly initialised loader singleton, which is destroyed
 * afterwards so no configuration carries over. One test makes full loads into both target kinds,
 * and the other checks ImageViewTarget's size and gone-view rules without loading anything.
 */
package com.nostra13.universalimageloader.core.imageaware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The library's ImageLoader with the image targets ImageViewTarget (an ImageView) and NonViewTarget (no view) and the listener ImageLoadListener. */
@RunWith(RobolectricTestRunner.class)
public class ImageTargetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events in arrival order, compared through toString, for example [started, complete 4x3].
     */
    private final List<String> heard = new ArrayList<>();
    private final ImageLoadListener listener = new ImageLoadListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            heard.add("started");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            heard.add("failed " + failReason.getType());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            heard.add("complete " + loadedImage.getWidth() + "x" + loadedImage.getHeight());
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            heard.add("cancelled");
        }
    };
    private String uri;

    @Before
    public void setUp() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        File file = new File(app.getCacheDir(), "small.png");
        // javax.imageio writes the PNG on the JVM side. An ARGB 4x3 image gives the width and
        // height that the assertions expect.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", file);
        uri = "file://" + file.getAbsolutePath();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private void awaitHeard(int count) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s in all, draining the main looper each time
        // so callbacks posted there run. On timeout it returns quietly, and the following
        // assertion then fails.
        for (int i = 0; i < 1000 && heard.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void loaderShowsAFileInAnImageViewAndDeliversItToAViewlessTarget() throws Exception {
        ImageView view = new ImageView(app);
        // Both the callback and the view are checked: the listener reports 4x3, and the view's
        // drawable holds a bitmap 4 wide.
        ImageLoader.getInstance().displayImage(uri, new ImageViewTarget(view), listener);
        awaitHeard(2);
        assertEquals("[started, complete 4x3]", heard.toString());
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // Clearing lets the second load's two events be counted on their own.
        heard.clear();
        // The requested 2x2 size does not change what the listener reports: it still gets complete
        // 4x3 from this source.
        NonViewTarget target = new NonViewTarget(uri, new ImageSize(2, 2), ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, target, listener);
        awaitHeard(2);
        assertEquals("[started, complete 4x3]", heard.toString());
        // A viewless target wraps no view, so it reports null even after a load.
        assertNull(target.getWrappedView());
    }

    @Test
    public void imageViewTargetSizesByTheViewsMaxSizeAndReportsAViewThatIsGone() {
        ImageView view = new ImageView(app);
        // The view has no layout pass here, so the size the target reports comes from the max
        // width and height.
        view.setMaxWidth(40);
        view.setMaxHeight(30);
        ImageViewTarget target = new ImageViewTarget(view);
        assertEquals(40, target.getWidth());
        assertEquals(30, target.getHeight());

        // An anonymous subclass clears the inherited viewRef in its initialiser, so the target
        // behaves as if its view had been garbage-collected.
        ImageViewTarget gone = new ImageViewTarget(new ImageView(app)) {
            {
                viewRef.clear();
            }
        };
        // With the reference empty, the target reports itself collected, gives width 0 and falls
        // back to CROP as its scale type.
        assertTrue(gone.isCollected());
        assertEquals(0, gone.getWidth());
        assertEquals(ViewScaleType.CROP, gone.getScaleType());
    }
}
