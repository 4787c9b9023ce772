/*
 * Turns the result of a Branch session into either one stored key/value for the game or one
 * warning in the log.
 */
package com.sellerex.titan;

import android.util.Log;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

/**
 * Ends the Branch session that BranchIntegration.ActivityOnStart started. The deep-link parameters of a session
 * are kept as JSON under BRANCH_REFERRING_PARAMS in the game's key/values, for the engine to read; a session that
 * fails (no network, an invalid key) is logged and leaves them as they were.
 */
class BranchSessionListener implements Branch.BranchReferralInitListener {
    private static final String TAG = "BranchSessionListener";
    private final GameApp activity;

    BranchSessionListener(GameApp activity) {
        this.activity = activity;
    }

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {
        // A null params object without an error also counts as failure. The log line then shows
        // null for the error.
        if (error != null || referringParams == null) {
            Log.w(TAG, "Branch session failed: " + error);
            return;
        }
        // Each successful session overwrites the earlier parameters, even when the new JSON object
        // is empty and is stored as {}.
        activity.storeKeyValue("BRANCH_REFERRING_PARAMS", referringParams.toString());
    }
}
