/*
 * Stand-in for the native game engine (a host program, not rebuilt). The real engine is a native library
 * that renders into GL2JNISurfaceView and calls the game's Java parts; this stand-in runs no game logic.
 */
package com.sellerex.titan;

import android.util.Log;

public final class GameEngine {
    private GameEngine() {
    }

    /** Called by GameApp.onCreate where the native engine would be started. */
    public static void start(GameApp activity) {
        Log.i("GameEngine", "Engine stand-in started for " + activity.getPackageName());
    }
}
