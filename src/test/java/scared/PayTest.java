package scared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.purchase.DialogHolder;

import com.sellerex.brawlstars.GameApp;
import com.sun.net.httpserver.HttpServer;

import example.shop.ShopServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The web purchase flow from the started game against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private GameApp app;
    private HttpServer shop;
    private String base;

    @Before
    public void startGameAndShop() throws Exception {
        app = Robolectric.buildActivity(GameApp.class).setup().get();
        shop = ShopServer.start(0);
        base = "http://127.0.0.1:" + shop.getAddress().getPort();
        System.setProperty("shop.url", base);
        Pay.buying = false;
        Pay.fetching = false;
        Pay.nextFetchTime = 0;
        Pay.priceCache = null;
    }

    @After
    public void stopShop() {
        System.clearProperty("shop.url");
        shop.stop(0);
    }

    @Test
    public void pricesAreLoadedCachedAndRetriedSoonerAfterABadReply() {
        // With nothing cached, the first call starts a background fetch and returns null.
        assertNull(Pay.prices());
        await(() -> !Pay.fetching);
        String prices = Pay.priceCache;
        assertTrue(prices.startsWith("[{\"sku\":\"sku1\""));
        // A good reply schedules the next fetch 300000 ms (5 min) after now; until then prices
        // answers from the cache without fetching.
        assertEquals(SystemClock.elapsedRealtime() + 300000L, Pay.nextFetchTime);
        assertEquals(prices, Pay.prices());
        assertFalse(Pay.fetching);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        shop.stop(0);
        // Five minutes later the fetch is due, but the shop is gone: the old prices stay, and the
        // retry comes 60000 ms (1 min) later.
        Pay.prices();
        await(() -> !Pay.fetching);
        assertEquals(prices, Pay.priceCache);
        assertEquals(SystemClock.elapsedRealtime() + 60000L, Pay.nextFetchTime);
    }

    @Test
    public void buyingShowsTheServersPayPageAndASecondPurchaseIsRefusedWhileItIsOpen() {
        assertTrue(Pay.buy(app, "sku1"));
        assertEquals(base + "/v30pay/?sku=sku1&order=1", shadowOf(awaitWebView()).getLastLoadedUrl());
        // buying stays set while the dialog is open, so a second buy gets false.
        assertFalse(Pay.buy(app, "sku2"));
    }

    @Test
    public void aLinkOffTheShopsBaseIsReplacedByTheFallbackPage() {
        // The stand-in answers with its 127.0.0.1 address, which is not the base that the setting names.
        base = "http://localhost:" + shop.getAddress().getPort();
        System.setProperty("shop.url", base);
        assertTrue(Pay.buy(app, "sku1"));
        // The fallback page is the base with /v30pay/ and the sku, but with no order.
        assertEquals(base + "/v30pay/?sku=sku1", shadowOf(awaitWebView()).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInThePageThenDismissesAsTheCloseButtonAndThePageDo() {
        Dialog dialog = showPayDialog();
        WebView webView = webView(dialog);
        // While the page has history, back steps the page back and keeps the dialog open; once it
        // has none, back dismisses the dialog, clears buying and destroys the WebView.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        shadowOf(webView).setCanGoBack(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The dismissal is posted, so the looper must run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(Pay.buying);
        assertTrue(shadowOf(webView).wasDestroyCalled());

        dialog = showPayDialog();
        ((ViewGroup) webView(dialog).getParent()).getChildAt(1).performClick();
        assertFalse(dialog.isShowing());

        dialog = showPayDialog();
        ((DialogHolder) shadowOf(webView(dialog)).getJavascriptInterface("PayDialog")).close();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payPagesStayInTheDialogAndOtherUrlsGoOutside() {
        // false keeps the URL in the dialog; here that is a pay page, whether it is on
        // shop.example or on the configured base.
        assertFalse(Pay.openExternal(app, Uri.parse("https://shop.example/v30pay/?sku=sku1"), true));
        assertFalse(Pay.openExternal(app, Uri.parse(base + "/v30pay/?sku=sku1"), false));

        // A command link copies its decoded command, move 42, to the clipboard and starts an
        // activity, which the next line drops.
        assertTrue(Pay.openExternal(app, Uri.parse(base + "/v30pay/?command=move%2042"), true));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("move 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(app).getNextStartedActivity();

        // With the last argument false, an outside URL is claimed but nothing is started; with
        // true, it opens in an ACTION_VIEW activity.
        assertTrue(Pay.openExternal(app, Uri.parse("https://bank.test/3ds"), false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Pay.openExternal(app, Uri.parse("https://shop.example.test/v30pay/"), true));
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example.test/v30pay/", outside.getDataString());
    }

    private Dialog showPayDialog() {
        // Sets buying as buy would, then opens the dialog on a fixed URL with no shop call.
        Pay.buying = true;
        Pay.showPayDialog(app, "https://shop.example/v30pay/?sku=sku1");
        return ShadowDialog.getLatestDialog();
    }

    private WebView awaitWebView() {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return webView(ShadowDialog.getLatestDialog());
    }

    private static WebView webView(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Layout: the content view, then a container whose first child is the WebView.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Runs the UI thread until the condition holds, as the app's own threads post to it. */
    private static void await(BooleanSupplier condition) {
        // Gives up after 10 s through the assert, which fails the test with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
