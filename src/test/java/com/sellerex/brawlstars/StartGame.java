/*
 * Drives a launch end to end. It builds the launcher activity and pumps the main looper until the
 * engine is idle and at least 2 s have passed. Then it follows every activity the game started,
 * giving each 3 s. What is finally on screen is dumped as an indented view tree, plus any dialog
 * still showing, and drawn into a PNG file.
 */
package com.sellerex.brawlstars;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.sellerex.titan.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (see README): launches the launcher activity in Robolectric, its host, prints what the
 * screen holds and saves a picture of it to target/screen.png. Left out of the test run by pom.xml.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(GameApp.class, launch).setup().get();
        // Waits at least 2 s even when the engine is idle at once, and longer while
        // GameEngine.isCalling reports a call in progress.
        long settled = System.currentTimeMillis() + 2000;
        do {
            // The engine stand-in's call may wait on the UI thread, or hand work to a thread that posts to it.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        } while (GameEngine.isCalling() || System.currentTimeMillis() < settled);
        // One more pass runs anything posted during the last wait.
        ShadowLooper.idleMainLooper();
        // An activity that the game started (the ID screens) comes up over it.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Each started intent is built as a new activity of the class it names. The last one
            // in the chain is the one printed and drawn.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // A fixed 3 s of looper pumping, since these screens give no readiness signal.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
        System.out.println("Screen of " + activity.getClass().getName() + " (" + activity.getTitle() + "):");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // Only the latest dialog is checked, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // At least 1x1, because createBitmap rejects a zero width or height, which a root with no
        // layout would give.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw real pixels.
        root.draw(new Canvas(picture));
        // A relative path, so the file lands in the target folder under the working directory,
        // which must already exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved to " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Shows the resource entry name, for example #loginButton. Views without an id get no tag.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
