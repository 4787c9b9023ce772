package com.sellerex.titan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import branchserver.BranchServer;

import com.sellerex.brawlstars.BuildConfig;

import io.branch.referral.Branch;
import io.branch.referral.PrefHelper;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Branch runs as it is, with its API pointed at a closed port on this machine, so each session fails, or, through the
 * setting branch.url that the engine stand-in hands on, at the Branch stand-in (stubs/branchserver).
 */
@RunWith(RobolectricTestRunner.class)
public class BranchIntegrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shutDownBranch();
        Branch.setAPIUrl("https://localhost:9/");
        // The game starts its sessions itself (ActivityOnStart), so Branch starts none of its own on resume.
        Branch.expectDelayedSessionInitialization(true);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("branch.url");
        BranchServer.stop();
        shutDownBranch();
        Branch.expectDelayedSessionInitialization(false);
    }

    /** Branch keeps its instance in statics across tests; its package-private shutDown resets them. */
    private static void shutDownBranch() throws ReflectiveOperationException {
        Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
    }

    private String branchKey() {
        // PrefHelper holds the key that init passed on to Branch, so reading it back shows which
        // key was chosen.
        return PrefHelper.getInstance(app).getBranchKey();
    }

    @Test
    public void keyIsTheBuildConfigFieldThatTheModeNames() {
        // A package without a BuildConfig gives no key.
        BranchIntegration.ApplicationInit(false, new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.sellerex.titan";
            }
        });
        // bnc_no_value is what PrefHelper returns when no key was stored.
        assertEquals("bnc_no_value", branchKey());
        // false picks BuildConfig.branchKey and true picks BuildConfig.branchKeyTest, both from
        // the app's own package.
        BranchIntegration.ApplicationInit(false, app);
        assertEquals(BuildConfig.branchKey, branchKey());
        BranchIntegration.ApplicationInit(true, app);
        assertEquals(BuildConfig.branchKeyTest, branchKey());
    }

    @Test
    public void sessionsWithAUrlAndWithTheIntentsDataEndInTheListenersErrorPath() throws Exception {
        BranchIntegration.Init(BuildConfig.branchKeyTest, app);
        // The built class, com.sellerex.brawlstars.GameApp, is assigned to this package's GameApp,
        // so it must extend it; setup runs the activity through create, start and resume.
        GameApp game = Robolectric.buildActivity(com.sellerex.brawlstars.GameApp.class).setup().get();

        BranchIntegration.ActivityOnStart("https://game.test-app.link/url", "42");
        // Waits for the listener's first error entry before reading what the session was given.
        awaitSessionFailures(1);
        assertEquals("https://game.test-app.link/url", PrefHelper.getInstance(app).getExternalIntentUri());
        assertEquals("42", PrefHelper.getInstance(app).getRequestMetadata().getString("sc_branch_account_id"));

        Uri data = Uri.parse("https://game.test-app.link/intent");
        game.setIntent(new Intent(Intent.ACTION_VIEW, data));
        // With no link passed, the session takes the URI from the activity's intent, as the next
        // assert shows.
        BranchIntegration.ActivityOnStart(null, null);
        awaitSessionFailures(2);
        assertEquals(data.toString(), PrefHelper.getInstance(app).getExternalIntentUri());
        assertEquals("", game.getKeyValue("BRANCH_REFERRING_PARAMS"));
    }

    @Test
    public void aSessionOnTheStandInKeepsTheLinksParametersForTheEngine() throws Exception {
        System.setProperty("branch.url", BranchServer.start(0));
        BranchIntegration.ApplicationInit(true, app);
        GameApp game = Robolectric.buildActivity(com.sellerex.brawlstars.GameApp.class).setup().get();

        BranchIntegration.ActivityOnStart("https://game.test-app.link/abc", "42");
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s, idling the main looper so that Branch's callback can run and store
        // the parameters.
        while (game.getKeyValue("BRANCH_REFERRING_PARAMS").isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        JSONObject params = new JSONObject(game.getKeyValue("BRANCH_REFERRING_PARAMS"));
        assertEquals("https://game.test-app.link/abc", params.getString("~referring_link"));
        assertEquals("42", params.getString("sc_branch_account_id"));
    }

    /**
     * Counts entries under the listener's log tag; the final assertEquals fails on a timeout, and
     * also when more sessions fail than expected.
     */
    private static void awaitSessionFailures(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (ShadowLog.getLogsForTag("BranchSessionListener").size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(count, ShadowLog.getLogsForTag("BranchSessionListener").size());
    }
}
