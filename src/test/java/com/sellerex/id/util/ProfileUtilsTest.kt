/*
 * Tests the name check and name sorting in ProfileUtils against the Android section of the remote
 * configuration.
 */
package com.sellerex.id.util

import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileUtilsTest {
    /**
     * validateProfileName returns an error value; the cast takes its error key, or null when the
     * name passes.
     */
    private fun error(name: String) = (ProfileUtils.validateProfileName(name) as ApiError?)?.error

    @Test
    fun namesFollowTheRemoteLimitsAndOrder() {
        IdRig.startGame()
        SupercellId.remoteConfiguration = RemoteConfigKey.parse(JSONObject("{}"))
        // Without remote limits only a blank name fails.
        assertNull(error("A"))
        assertEquals("name_too_short", error("   "))

        SupercellId.remoteConfiguration = RemoteConfigKey.parse(JSONObject("""{"Android": {"nameLengthLimits": [3, 8],
            "names": ["archer", "bull", "colt", "shelly"], "sortOrder": ["shelly", "nita", "bull"]}}"""))
        // Length is counted after trimming: " ab  " has 2 characters, under the minimum of 3,
        // while " abc " has exactly 3.
        assertEquals("name_too_short", error(" ab  "))
        assertNull(error(" abc "))
        // Both limits are inclusive: 8 characters pass and 9 fail.
        assertNull(error("abcdefgh"))
        assertEquals("name_too_long", error("abcdefghi"))
        assertEquals(8, ProfileUtils.getMaxNameLength())
        // Names in sortOrder come first, in that order, and nita is skipped because it is not
        // among the names. The rest follow in the order names lists them.
        assertEquals(listOf("shelly", "bull", "archer", "colt"), ProfileUtils.getSortedNames())
    }
}
