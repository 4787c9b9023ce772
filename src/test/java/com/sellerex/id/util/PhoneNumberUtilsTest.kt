/*
 * Tests PhoneNumberUtils, which uses libphonenumber for parsing, display and region checks. The
 * first test covers formatting of parsed and raw numbers. The second sets the remote
 * configuration's smsRegions, the emulated SIM country and the default locale, then checks which
 * regions SMS sign-in covers and which region code the device reports.
 */
package com.sellerex.id.util

import android.telephony.TelephonyManager
import com.sellerex.id.IdRig
import com.sellerex.id.SupercellId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PhoneNumberUtilsTest {
    @Test
    fun numbersAreFormattedWithoutTheirCountryCodeOrBetweenDirectionMarks() {
        val finnish = PhoneNumberUtils.parsePhoneNumber("040 1234567", "FI")
        // Both the national leading 0 and the +358 code are left out, leaving only the number
        // after the country code.
        assertEquals("40 1234567", PhoneNumberUtils.formatInternational(finnish))
        assertEquals("", PhoneNumberUtils.formatInternational(null))
        // A number with a + is parsed, grouped and wrapped in left-to-right marks, so it reads in
        // order inside right-to-left text.
        assertEquals("\u202a+358 40 1234567\u202c", PhoneNumberUtils.formatForDisplay("+358401234567"))
        // Without a country code a number stays as typed.
        assertEquals("0401234567", PhoneNumberUtils.formatForDisplay("0401234567"))
        assertNull(PhoneNumberUtils.parsePhoneNumber("phone", "FI"))
        // Three digits still parse, so the !! holds, but that is too short to be a valid length.
        assertFalse(PhoneNumberUtils.hasValidLength(PhoneNumberUtils.parsePhoneNumber("040", "FI")!!))
    }

    @Test
    fun smsRegionsAreTheRemoteOnesThatLibphonenumberKnows() {
        IdRig.startGame()
        // XX is not a region libphonenumber knows, so it drops out of the list.
        SupercellId.remoteConfiguration = RemoteConfigKey.parse(JSONObject("""{"Android": {"smsRegions": ["FI", "SE", "XX"]}}"""))
        assertEquals(setOf("FI", "SE"), PhoneNumberUtils.getSmsRegions().toSet())
        // ZZ is libphonenumber's unknown region, so the region comes only from the +46 code.
        assertTrue(PhoneNumberUtils.isInSmsRegions(PhoneNumberUtils.parsePhoneNumber("+46 70 123 45 67", "ZZ")))
        // +1 resolves to a region outside the configured FI and SE.
        assertFalse(PhoneNumberUtils.isInSmsRegions(PhoneNumberUtils.parsePhoneNumber("+1 650 253 0000", "ZZ")))

        val context = RuntimeEnvironment.getApplication()
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        telephony.setSimCountryIso("se")
        assertEquals("SE", PhoneNumberUtils.getSimRegionCode(context))
        // Without a SIM country the device's country is used.
        telephony.setSimCountryIso("")
        // Locale.setDefault changes the JVM-wide default, and the change is not undone in this
        // test.
        Locale.setDefault(Locale("fi", "FI"))
        assertEquals("FI", PhoneNumberUtils.getSimRegionCode(context))
        telephony.setSimCountryIso("us")
        // A SIM country outside the SMS regions gives null rather than falling back to the
        // locale's FI.
        assertNull(PhoneNumberUtils.getSimRegionCode(context))
    }
}
