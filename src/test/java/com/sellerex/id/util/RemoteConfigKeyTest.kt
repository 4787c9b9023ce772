/*
 * Tests how RemoteConfigKey.parse merges a configuration's sections into one set of values. The
 * sections are the top level, the Android section, the game's section inside Android, the
 * Portraits section and the current region's section. Deeper sections win over shallower ones,
 * while the iOS section and other regions' sections are left out.
 */
package com.sellerex.id.util

import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigKeyTest {
    @Test
    fun theAndroidPortraitsRegionAndGamePartsMergeDeepestFirst() {
        IdRig.startGame()
        // The game's start names the game "laser"; section names match ignoring case.
        val region = "region-" + SupercellId.getCurrentRegion().toLowerCase()
        val config = RemoteConfigKey.parse(JSONObject("""{
            "maxStoredAccounts": 1, "friendsCacheTime": 5, "maintenance": false,
            "Android": {"maxStoredAccounts": 2, "smsLogin": true, "friendsRefreshRate": 10, "LASER": {"maxStoredAccounts": 3}},
            "Portraits": {"names": ["archer", "bull"], "friendsRefreshRate": 20},
            "$region": {"friendsCacheTime": 9},
            "region-ZZ": {"disableSocial": true},
            "iOS": {"smsLogin": false, "maintenance": true}}"""))

        // maxStoredAccounts is 1 at the top, 2 in Android and 3 in Android's LASER section, and
        // the deepest value wins.
        assertEquals(3L, config.getLong(RemoteConfigKey.MAX_STORED_ACCOUNTS))
        // The current region's 9 replaces the top level's 5.
        assertEquals(9L, config.getLong(RemoteConfigKey.FRIENDS_CACHE_LIFETIME))
        // At equal depth the first part seen stays.
        assertEquals(10L, config.getLong(RemoteConfigKey.FRIENDS_REFRESH_RATE))
        // The value comes from the Android section; the iOS section's false never counts.
        assertTrue(config.getBoolean(RemoteConfigKey.SMS_ENABLED))
        assertEquals(listOf("archer", "bull"), config.getStringList(RemoteConfigKey.NAMES))
        // Other platforms' and regions' parts are left out.
        assertFalse(config.getBoolean(RemoteConfigKey.MAINTENANCE))
        assertFalse(config.getBoolean(RemoteConfigKey.DISABLE_SOCIAL_FEATURE))
    }
}
