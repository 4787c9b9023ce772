/*
 * Checks the order in which the current region is chosen. The player region from the config comes
 * first, then the SIM country, then the default locale's country, and finally DEFAULT. Robolectric
 * shadows supply the telephony feature, the phone-state permission and the SIM country. The config
 * is replaced by copies of the original that differ only in the player region. Results come back
 * upper-cased: "no" gives "NO".
 */
package com.sellerex.id

import android.Manifest
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SupercellIdRegionTest {
    @Test
    fun currentRegionIsThePlayersThenTheSimsThenTheLocalesThenDefault() {
        IdRig.startGame()
        val app = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Both the telephony feature and the phone-state permission are set up so the SIM country
        // can be read; the last block shows the permission alone decides it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        telephony.setSimCountryIso("fi")
        Locale.setDefault(Locale("sv", "SE"))
        val config = SupercellId.sharedServices.config

        SupercellId.sharedServices.config = config.copy(playerRegion = "no")
        assertEquals("NO", SupercellId.getCurrentRegion())
        // An empty player region counts as none and falls through to the SIM.
        SupercellId.sharedServices.config = config.copy(playerRegion = "")
        assertEquals("FI", SupercellId.getCurrentRegion())
        // Without a SIM the telephony service gives an empty country.
        telephony.setSimCountryIso("")
        assertEquals("SE", SupercellId.getCurrentRegion())
        Locale.setDefault(Locale("sv"))
        // A locale with only a language has an empty country, so the chain ends at DEFAULT.
        assertEquals("DEFAULT", SupercellId.getCurrentRegion())

        // Without the phone-state permission the SIM is not read.
        telephony.setSimCountryIso("fi")
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        Locale.setDefault(Locale("sv", "SE"))
        // The SIM says "fi" again, but with the permission denied it is skipped and the locale's
        // SE wins.
        assertEquals("SE", SupercellId.getCurrentRegion())
    }
}
