/*
 * The single place where URLs are adjusted before use. http maps shop addresses onto the
 * configured base, web applies the same mapping for opening, and open decides whether a URL
 * belongs in the in-app pay dialog.
 */
package scared;

import android.net.Uri;

import app.purchase.LinkTask;

import com.sellerex.titan.GameApp;

/**
 * URL rewriting layer between the app and the outside. URLs on the shop's own address (Pay.SHOP) go to
 * the shop base that Pay is set to, and pay pages that the game opens are shown in the pay dialog;
 * a URL it has no reason to change comes back unchanged.
 */
public final class Links {
    /** A backend URL as the app reaches it. */
    public static String http(String url) {
        // The trailing slash stops a host that merely starts with the shop's name from matching.
        // Only the prefix is swapped, so a shop URL ending in /a?b=1 becomes the base followed by
        // /a?b=1.
        if (url != null && url.startsWith(Pay.SHOP + "/")) {
            return Pay.base() + url.substring(Pay.SHOP.length());
        }
        return url;
    }

    /** A URL as the app opens it, or asks whether it can be opened. */
    public static String web(String url) {
        return http(url);
    }

    /**
     * Opens a pay page in the pay dialog (refused while a purchase is under way) and returns true;
     * false for every other URL, which the caller opens.
     */
    public static boolean open(String url) {
        GameApp activity = GameApp.getInstance();
        // With no live activity the URL goes back to the caller, even if it is a pay page.
        if (activity == null || url == null || !Pay.isPayUrl(Uri.parse(url))) {
            return false;
        }
        // While another purchase is under way nothing is shown, yet true is still returned, so the
        // caller does not open the URL itself.
        if (Pay.start()) {
            // LinkTask's kind 0 shows the dialog on the UI thread and ends the purchase if that fails.
            activity.runOnUiThread(new LinkTask(new LinkTask(activity, url, 1), url, 0));
        }
        return true;
    }
}
