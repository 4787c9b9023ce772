/*
 * Tests the static bridges in ApplicationUtilBase against a game activity that Robolectric starts
 * before each test. Effects are read back through the shadows of the package manager, the
 * activity, the main looper and dialogs. Bridges that act on the running game work only after
 * startGame has run. Some of them post their work to the UI thread, so the tests idle the main
 * looper to let it finish. setUp also clears Pay.buying, which the shop test sets.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebSettings;

import scared.Pay;

/** The engine's bridges, called on the started game as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilBaseTest {
    /**
     * The running game activity that the bridge calls act on.
     */
    private com.sellerex.brawlstars.GameApp app;
    /**
     * Shadow of the game's package manager, used to install packages, register intent resolutions
     * and turn on system features.
     */
    private ShadowPackageManager packages;

    @Before
    public void startGame() {
        app = Robolectric.buildActivity(com.sellerex.brawlstars.GameApp.class).setup().get();
        packages = shadowOf(app.getPackageManager());
        // Pay.buying is static, so it is reset here to keep one test's purchase from carrying into
        // another.
        Pay.buying = false;
    }

    @Test
    public void deviceIdIsTheHashOfAndroidIdAndEmptyWithout() {
        // The ID is hashed, not returned as it is: the result is 64 hex digits, while a null ID
        // gives an empty string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("9f9f5111f7b27a781f1f1ddde5ebc2dd2b796bfc7365c9c28b548e564176929f",
                ApplicationUtilBase.getAndroidID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", ApplicationUtilBase.getAndroidID());
    }

    @Test
    public void userAgentIsReadOnTheUiThreadForABackgroundCaller() throws Exception {
        ShadowWebSettings.setDefaultUserAgent("Agent/1.0");
        // The call runs on a thread of its own, as the engine's call would, and the agent is read
        // on the UI thread.
        FutureTask<String> engineCall = new FutureTask<>(ApplicationUtilBase::getUserAgent);
        new Thread(engineCall).start();
        // The UI thread is idled in short steps so the work the call posts can run; after 5
        // seconds the loop stops idling.
        for (long end = System.currentTimeMillis() + 5000; !engineCall.isDone() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("Agent/1.0", engineCall.get());
    }

    @Test
    public void canOpenUrlChecksTheFacebookVersionAndOtherwiseTheViewers() {
        assertFalse(ApplicationUtilBase.canOpenURL("fb://profile/1"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // 3002849 is one below the lowest version the check accepts, as 3002850 passing below
        // shows.
        facebook.versionCode = 3002849;
        packages.installPackage(facebook);
        assertFalse(ApplicationUtilBase.canOpenURL("fb://profile/1"));
        facebook.versionCode = 3002850;
        packages.installPackage(facebook);
        assertTrue(ApplicationUtilBase.canOpenURL("fb://profile/1"));

        // For other URLs, the answer depends on whether any activity resolves an ACTION_VIEW
        // intent for the URL.
        assertFalse(ApplicationUtilBase.canOpenURL("https://web.test/"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.test/")), new ResolveInfo());
        assertTrue(ApplicationUtilBase.canOpenURL("https://web.test/"));
    }

    @Test
    public void openUrlStartsTheActivityOfEachScheme() {
        assertOpens("https://web.test/a", Intent.ACTION_VIEW, "https://web.test/a");
        assertOpens("market://play.google.com/store/apps/details?id=a.b", Intent.ACTION_VIEW, "market://details?id=a.b");
        assertOpens("mailto:help@web.test", Intent.ACTION_VIEW, "mailto:help@web.test");
        assertOpens("settings://android.settings.WIFI_SETTINGS", "android.settings.WIFI_SETTINGS", null);
        assertOpens("fb://profile/1", Intent.ACTION_VIEW, "fb://profile/1");
        assertOpens("web.test/b", Intent.ACTION_VIEW, "http://web.test/b");

        // From here on, startActivity fails when no activity matches, as it does on a device; the
        // next call shows that openURL absorbs the failure.
        shadowOf(app.getApplication()).checkActivities(true);
        ApplicationUtilBase.openURL("fb://profile/1"); // no app for the scheme: nothing opens, the game goes on
        assertNull(shadowOf(app).getNextStartedActivity());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        // With matching turned on, mailto goes through a chooser that wraps an ACTION_SENDTO
        // intent, and the chooser's resolve info lets it start.
        ApplicationUtilBase.openURL("mailto:help@web.test");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent sendTo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto:help@web.test", sendTo.getDataString());
    }

    @Test
    public void openUrlShowsShopPagesInThePayDialog() {
        // A shop URL like this one opens the pay dialog on the UI thread instead of starting an
        // activity, and it sets Pay.buying.
        ApplicationUtilBase.openURL("https://shop.example/v30pay/?sku=sku1");
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Pay.buying);
    }

    @Test
    public void pastedTextIsTheCopiedText() {
        ApplicationUtilBase.copyString("code 42");
        assertEquals("code 42", ApplicationUtilBase.pasteString());
    }

    @Test
    public void keyValuesAreStoredReadAndRemovedWithNullStoredAsEmpty() {
        ApplicationUtilBase.storeKeyValue("k", "v");
        assertEquals("v", ApplicationUtilBase.getKeyValue("k"));
        // Storing null clears the value: the read gives an empty string, the same as for a removed
        // or missing key.
        ApplicationUtilBase.storeKeyValue("k", null);
        assertEquals("", ApplicationUtilBase.getKeyValue("k"));
        ApplicationUtilBase.storeKeyValue("k", "v");
        ApplicationUtilBase.removeKeyValue("k");
        assertEquals("", ApplicationUtilBase.getKeyValue("k"));
    }

    @Test
    public void preferredLanguageHasTheCountryWhenThereIsOne() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // The country is joined to the language with a hyphen; with no country, only the
            // language is given.
            assertEquals("pt-BR", ApplicationUtilBase.getPreferredLanguage());
            Locale.setDefault(new Locale("fi"));
            assertEquals("fi", ApplicationUtilBase.getPreferredLanguage());
        } finally {
            // Restoring the default keeps the changed locale from reaching later tests in the same
            // JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void gameFactsComeFromTheBuildAndTheManifest() {
        assertEquals("com.sellerex.brawlstars", ApplicationUtilBase.getBundleID());
        assertEquals("1.0", ApplicationUtilBase.getAppVersion());
        // The test build's server environment is "local", the same one under which
        // AccountStorageTest finds its saved accounts.
        assertEquals("local", ApplicationUtilBase.getServerEnvironment());
        assertEquals(OpenUDID_manager.getOpenUDID(), ApplicationUtilBase.getOpenUDID());
        // The bridge returns the same OpenUDID as the library's manager, and it is not empty here.
        assertFalse(ApplicationUtilBase.getOpenUDID().isEmpty());
    }

    @Test
    public void platformDetailsGiveBuildDisplayAndMemoryInBytes() {
        int megabytes = ApplicationUtilBase.getTotalMemory();
        assertTrue(megabytes > 0);
        // getTotalMemory gives megabytes, while detail 274 gives the same amount in bytes. The
        // long multiplication matters: 2048 MB is 2147483648 bytes, one past Int.MAX_VALUE.
        assertEquals(String.valueOf(megabytes * 1024L * 1024L), ApplicationUtilBase.getPlatformDetail(274));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Detail 273 is the display density, given as a string.
        assertEquals(String.valueOf(metrics.density), ApplicationUtilBase.getPlatformDetail(273));
        assertEquals(Build.MODEL, ApplicationUtilBase.getPlatformDetail(266));
        // 255 gives an empty string rather than failing.
        assertEquals("", ApplicationUtilBase.getPlatformDetail(255));
    }

    @Test
    public void lowLatencyNeedsLowLatencyOrProAudio() {
        // Robolectric reports neither audio feature by default, so the first check fails;
        // FEATURE_AUDIO_PRO alone is enough to pass.
        assertFalse(ApplicationUtilBase.isLowLatencyDevice());
        packages.setSystemFeature(PackageManager.FEATURE_AUDIO_PRO, true);
        assertTrue(ApplicationUtilBase.isLowLatencyDevice());
    }

    @Test
    public void screenOnAndOrientationAreSetOnTheUiThread() {
        ApplicationUtilBase.setKeepScreenOn(true);
        // The flag is read back from the game's view, which carries it.
        assertTrue(app.getView().getKeepScreenOn());
        ApplicationUtilBase.setKeepScreenOn(false);
        assertFalse(app.getView().getKeepScreenOn());

        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The call takes no argument and resets whatever orientation the game requested to
        // unspecified.
        ApplicationUtilBase.setRequestedOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
    }

    /**
     * Opens the URL and checks the action and data of the next started activity; the data string
     * is null for an intent without a URI.
     */
    private void assertOpens(String url, String action, String data) {
        ApplicationUtilBase.openURL(url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }
}
