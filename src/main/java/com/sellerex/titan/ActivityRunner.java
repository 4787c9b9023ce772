/*
 * Lets callers post work to the UI thread without depending on a concrete activity type.
 */
package com.sellerex.titan;

/** What the Kakao bridge may ask of the game activity; Activity already holds it. */
public interface ActivityRunner {
    void runOnUiThread(Runnable action);
}
