/*
 * Sets up the Branch SDK and starts its sessions. Each public entry first checks with
 * Class.forName that the SDK class is present and does nothing if it is not. ApplicationInit and
 * Init create the auto instance with a key that is either read by reflection from the app's
 * BuildConfig or passed in. ActivityOnStart needs that instance to exist, and it starts a session
 * for the current GameApp with a link URI.
 */
package com.sellerex.titan;

import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Field;

import io.branch.referral.Branch;

public class BranchIntegration {
    /**
     * Finds the BuildConfig class under the package named by the sc_manifest_package_name string
     * resource, or under the app package when that resource is absent or empty. It then reads the
     * named public static field; any failure yields null.
     */
    private static Object getBuildConfigValue(String fieldName, Context context) {
        try {
            String appPackageName = context.getPackageName();
            String manifestPackageName = "";
            int manifestStringId = context.getResources().getIdentifier("sc_manifest_package_name", "string", appPackageName);
            if (manifestStringId != 0) {
                manifestPackageName = context.getString(manifestStringId);
            }

            String buildConfigClassPath;
            if (manifestPackageName.isEmpty()) {
                buildConfigClassPath = context.getPackageName() + ".BuildConfig";
            } else {
                buildConfigClassPath = manifestPackageName + ".BuildConfig";
            }

            Class<?> clazz = Class.forName(buildConfigClassPath);
            Field f = clazz.getField(fieldName);

            return f.get(clazz);
        }
        catch(Exception ex) {
            return null;
        }
    }

    public static void ApplicationInit(boolean isBranchSandbox, Context context) {
        try {
            Class.forName("io.branch.referral.Branch");

            if(context == null) {
                // Without a context, fall back to the application. If that is also null, or no game
                // activity exists yet, setup ends.
                GameApp game = GameApp.getInstance();
                context = game == null ? null : game.getApplication();
            }
            if(context == null) {
                return;
            }
            String branchKey = (String)getBuildConfigValue("branchKey", context);
            // In sandbox mode the test key replaces the regular one; either key may be null if its
            // field is missing.
            if(isBranchSandbox) {
                branchKey = (String)getBuildConfigValue("branchKeyTest", context);
            }
            Branch.getAutoInstance(context, branchKey);
        }
        catch (ClassNotFoundException ex) {
            ex.getMessage(); // Nothing to do here, if the SDK is not available
        }
    }

    /**
     * Uses the same context fallback as ApplicationInit, but takes the caller's sandBoxKey as the
     * key.
     */
    public static void Init(String sandBoxKey, Context context) {
        try {
            Class.forName("io.branch.referral.Branch");

            if(context == null) {
                GameApp game = GameApp.getInstance();
                context = game == null ? null : game.getApplication();
            }
            if(context == null) {
                return;
            }

            Branch.getAutoInstance(context, sandBoxKey);
        }
            catch (ClassNotFoundException ex) {
            ex.getMessage(); // Nothing to do here, if the SDK is not available
        }
    }

    public static void ActivityOnStart(String url, String accountID) {
        try {
            Class.forName("io.branch.referral.Branch");

            Uri uri = url == null ? null : Uri.parse(url);

            Branch branch = Branch.getInstance();
            GameApp activity = GameApp.getInstance();
            // No session starts unless Branch.getInstance() has an instance, which only exists
            // after ApplicationInit or Init has run, and a GameApp instance exists.
            if(branch == null || activity == null ) {
                return;
            }

            // Fall back to the launching intent's data
            if (uri == null && activity.getIntent() != null) {
                uri = activity.getIntent().getData();
            }

            // The account ID is attached as request metadata only when it is non-empty, and only
            // before initSession is called.
            if (accountID != null && !accountID.isEmpty()) {
                Branch.getInstance().setRequestMetadata("sc_branch_account_id", accountID);
            }

            branch.initSession(new BranchSessionListener(activity), uri, activity);
        }
        catch (ClassNotFoundException ex) {
            ex.getMessage(); // Nothing to do here, if the SDK is not available
        }
    }
}
