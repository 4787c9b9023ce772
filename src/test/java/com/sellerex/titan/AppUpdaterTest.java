/*
 * Tests AppUpdater through the test game's start. A Robolectric shadow replaces
 * AppUpdateManagerFactory.create, so the app receives the FakeAppUpdateManager made before each
 * test. The tests drive the fake through its update flow. They read the LAST_APPUPDATE_REQUESTED
 * value stored through the game, and that value decides whether shouldCheckUpdate allows another
 * check.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The update check as the game's start runs it, with Play's own fake update manager in place of Play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppUpdaterTest.FakeFactory.class, instrumentedPackages = "com.google.android.play.core.appupdate")
public class AppUpdaterTest {
    /**
     * Key under which the time of the last update request is stored, as milliseconds in a string.
     */
    private static final String LAST = "LAST_APPUPDATE_REQUESTED";
    private static final long HOUR = 60 * 60 * 1000L;

    /** AppUpdateManagerFactory.create hands out the test's fake manager. */
    @Implements(AppUpdateManagerFactory.class)
    public static class FakeFactory {
        /**
         * Static because the shadowed create is static; setUp replaces it before each test.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return fake;
        }
    }

    @Before
    public void setUp() {
        // A new fake for each test keeps one test's update state out of the next.
        FakeFactory.fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    }

    private static GameApp startGame() {
        GameApp game = Robolectric.buildActivity(com.sellerex.brawlstars.GameApp.class).setup().get();
        // Idling runs the work the start posted to the main thread, including the update check,
        // before any assertion.
        ShadowLooper.idleMainLooper();
        return game;
    }

    @Test
    public void startOffersAnAvailableUpdateOnceADayAndInstallsItWhenDownloaded() {
        // 2 is the version code the fake offers as available.
        FakeFactory.fake.setUpdateAvailable(2);
        startGame();

        assertTrue(FakeFactory.fake.isConfirmationDialogVisible());
        // Offering the update records the request, so another check is not due yet.
        assertFalse(AppUpdater.shouldCheckUpdate());
        FakeFactory.fake.userAcceptsUpdate();
        FakeFactory.fake.downloadStarts();
        FakeFactory.fake.downloadCompletes();
        // When the download completes, the app moves on to install, which shows as the fake's
        // install screen.
        assertTrue(FakeFactory.fake.isInstallSplashScreenVisible());
    }

    @Test
    public void startWithNoUpdateOffersNothingAndChecksAgainNextTime() {
        FakeFactory.fake.setUpdateNotAvailable();
        GameApp game = startGame();

        assertFalse(FakeFactory.fake.isConfirmationDialogVisible());
        // With no update, nothing is stored under the key, and reading it gives an empty string.
        assertEquals("", game.getKeyValue(LAST));
        assertTrue(AppUpdater.shouldCheckUpdate());
    }

    @Test
    public void checkIsDueWhenTheLastRequestIsUnknownOrADayOld() {
        FakeFactory.fake.setUpdateNotAvailable();
        GameApp game = startGame();

        // A stored value that is not a number counts as unknown, so a check is due.
        game.storeKeyValue(LAST, "soon");
        assertTrue(AppUpdater.shouldCheckUpdate());
        game.storeKeyValue(LAST, Long.toString(System.currentTimeMillis() - HOUR));
        assertFalse(AppUpdater.shouldCheckUpdate());
        // An hour ago is too recent and 25 hours ago is old enough, so the cut-off lies between
        // the two.
        game.storeKeyValue(LAST, Long.toString(System.currentTimeMillis() - 25 * HOUR));
        assertTrue(AppUpdater.shouldCheckUpdate());
    }
}
