/*
 * Keeps the process-wide purchase state in static volatile fields, and uses the class lock
 * wherever a check and a set must happen together. A purchase runs start, then LinkTask on a
 * worker thread, and showPayDialog puts the page in a full-screen dialog. prices hands a reload to
 * PriceLoader on its own thread and returns the cache at once. Every URL passes through Links, so
 * the shop's own address and the configured base both count as the shop. post does the plain HTTP
 * form requests.
 */
package scared;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import app.purchase.BackKeyListener;
import app.purchase.CopyCommandTask;
import app.purchase.DialogHolder;
import app.purchase.DismissClickListener;
import app.purchase.LinkTask;
import app.purchase.PayWebViewClient;
import app.purchase.PriceLoader;
import app.purchase.WebViewDismissListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Web checkout: the game buys an item in the shop's pay page, shown in a dialog around a WebView,
 * and reads the shop's price list, which PriceLoader keeps fresh.
 */
public final class Pay {
    /** The shop's own address, which the code's URLs name. */
    static final String SHOP = "https://shop.example";

    /** True from the start of a purchase until its dialog is dismissed or fails to show. */
    public static volatile boolean buying;
    public static volatile String pendingDetails;
    /**
     * The price list that prices hands out. It is null until a load has stored one.
     */
    public static volatile String priceCache;
    /** When the price list is due again, in SystemClock.elapsedRealtime() ms. */
    public static volatile long nextFetchTime;
    /**
     * Set in prices under the class lock, so a due reload starts one PriceLoader thread rather
     * than one per caller.
     */
    public static volatile boolean fetching;

    /** The shop's base address: the setting shop.url (no trailing slash), else the shop's own. */
    static String base() {
        // A system property overrides the address. Without one, base equals SHOP and Links.http
        // returns shop URLs as they are.
        return System.getProperty("shop.url", SHOP);
    }

    /** Marks a purchase as under way; false while another one is. */
    static synchronized boolean start() {
        // The check and the set happen under the class lock, so two callers cannot both start a
        // purchase.
        if (buying) {
            return false;
        }
        buying = true;
        return true;
    }

    /**
     * Buys an item as the game calls it: fetches the item's pay link off the UI thread, then shows
     * the pay page. False, and nothing done, while another purchase is under way.
     */
    public static boolean buy(Activity activity, String sku) {
        if (!start()) {
            return false;
        }
        // The link lookup runs on its own named thread, so buy returns at once.
        new Thread(new LinkTask(activity, sku, 1), "pay-link").start();
        return true;
    }

    /** The price list as last loaded (null before the first), loading it again when it is due. */
    public static String prices() {
        synchronized (Pay.class) {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. While
            // nextFetchTime is still 0, the first call always starts a load.
            if (!fetching && SystemClock.elapsedRealtime() >= nextFetchTime) {
                fetching = true;
                new Thread(new PriceLoader(), "pay-prices").start();
            }
        }
        // The cached value is returned at once. A load started by this call shows up only in a
        // later call.
        return priceCache;
    }

    public static void showPayDialog(Activity activity, String url) {
        // A full-screen theme with no title bar lets the pay page fill the display.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        // JavaScript has to be on for the page to reach the PayDialog bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PayWebViewClient(activity));
        // The pay page closes the dialog through PayDialog.close().
        webView.addJavascriptInterface(new DialogHolder(activity, dialog), "PayDialog");
        // The close button is added after the WebView and anchored top-end. Later FrameLayout
        // children draw on top, so it stays above the page.
        Button close = new Button(activity);
        close.setText("\u00d7");
        close.setOnClickListener(new DismissClickListener(dialog));
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        dialog.setOnKeyListener(new BackKeyListener(webView));
        dialog.setOnDismissListener(new WebViewDismissListener(webView));
        // The URL is mapped again here, so a caller may pass either form of a shop address.
        webView.loadUrl(Links.web(url));
        dialog.show();
    }

    /** Checkout pages: the shop's pay pages (/v30pay/) at its base address or at its own. */
    public static boolean isPayUrl(Uri uri) {
        // The URL is mapped onto the base before the prefix test. With base B, SHOP plus /v30pay/x
        // becomes B/v30pay/x and passes, while SHOP plus /help does not. A null uri gives false.
        return uri != null && Links.http(uri.toString()).startsWith(base() + "/v30pay/");
    }

    /**
     * Where a navigation in the pay dialog goes. A pay page loads in the dialog (false), unless it hands
     * over a transfer command (its command parameter), which is copied for the game. Another URL of the
     * main frame opens in an outside app; one of a sub-frame is blocked.
     */
    public static boolean openExternal(Activity activity, Uri uri, boolean isMainFrame) {
        if (isPayUrl(uri)) {
            // Only whether the parameter is present decides the route. An empty value comes back
            // as an empty string and still counts as a command.
            String command = uri.getQueryParameter("command");
            if (command == null) {
                return false;
            }
            // runOnUiThread runs the copy at once when already on the UI thread, and posts it
            // otherwise.
            activity.runOnUiThread(new CopyCommandTask(activity, command));
        } else if (isMainFrame) {
            try {
                // A main-frame URL that is not a pay page goes to whatever app handles
                // ACTION_VIEW. With no such app, nothing happens.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }

    public static String encode(String value) {
        try {
            // Null becomes an empty string. URLEncoder gives form encoding, so a space becomes +
            // and & becomes %26.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported on Java, so this is not expected.
            throw new IllegalStateException(ex);
        }
    }

    /** POSTs a form body (none when null) to a shop URL; the reply, or null when the status is not 200. */
    public static String post(String url, String body) throws IOException {
        // The URL passes through Links.http first, so shop URLs reach the configured base.
        HttpURLConnection connection = (HttpURLConnection) new URL(Links.http(url)).openConnection();
        try {
            // 15 s to connect and 15 s for each read. A stalled server then ends in a
            // SocketTimeoutException, which is an IOException, rather than a hang.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A null body sends an empty form rather than none at all.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            }
            // Any status other than 200, even another 2xx, gives null without reading the reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read blocks until at least one byte or the end of the stream, so the loop ends
                // when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // The whole reply is decoded as UTF-8, whatever charset the server declares.
            return reply.toString("UTF-8");
        } finally {
            // Runs on every path, including the null return and any IOException.
            connection.disconnect();
        }
    }
}
