/*
 * Stand-in for OpenUDID (an open-source library that no registry serves): a device id that stays the same
 * across starts, kept in the app's preferences. The engine's host sets it going with sync(Context) at the
 * game's start (the engine stand-in does so); until then it is not initialized.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * sync loads a saved device id or stores a new random hex one; until sync runs, getOpenUDID
 * returns null.
 */
public final class OpenUDID_manager {
    private static volatile String openUDID;

    private OpenUDID_manager() {
    }

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString("openudid", id).apply();
        }
        openUDID = id;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
