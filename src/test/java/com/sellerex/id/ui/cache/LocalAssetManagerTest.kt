/*
 * Tests LocalAssetManager and AssetFileStore in a Robolectric application. A manifest gives each
 * language's strings file an MD5, and a stored file counts as matching only when its bytes hash to
 * that value. The first test feeds good and bad bytes through verifyAndStoreAsset, then builds a
 * second manager to check that the digest kept on the device is reused. The second test follows
 * observers and lookups as they fall back to English, and the third races parallel writes into a
 * freshly deleted audio folder.
 */
package com.sellerex.id.ui.cache

import com.sellerex.id.IdRig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class LocalAssetManagerTest {
    /**
     * The second entry's value is deliberately empty; stringsFallBackToEnglish looks that key up.
     */
    private val french = "\"account_confirm_btn_cancel\" = \"Annuler\";\n\"account_confirm_heading\" = \"\";\n".toByteArray()
    private val frenchPath = "/Localizations/fr/SupercellID.strings"

    /** A manifest listing the strings of the languages, all with the MD5 of [french]. */
    private fun manifest(vararg languages: String) = JSONObject().put("RemoteAssets", JSONObject().put("Localizations",
        JSONObject().apply { languages.forEach { put(it, JSONObject().put("SupercellID.strings", "bf948c8d22be4b00fa4ec9f4d0df860e")) } }))

    @Test
    fun assetsMatchTheManifestByTheirMd5() {
        val assets = LocalAssetManager(RuntimeEnvironment.getApplication())
        assets.setLanguage("fr")
        assets.loadManifest(manifest("fr"))
        // Before anything is stored, the French file counts as mismatched, so its path is the one
        // listed for download.
        assertEquals(listOf(frenchPath), assets.mismatchedAssetPaths)
        // These bytes hash to a different value than the manifest gives, and the path stays
        // mismatched after they are offered.
        assets.verifyAndStoreAsset("\"account_confirm_btn_cancel\" = \"Non\";\n".toByteArray(), frenchPath)
        assertEquals(listOf(frenchPath), assets.mismatchedAssetPaths)
        assets.verifyAndStoreAsset(french, frenchPath)
        assertEquals(emptyList<String>(), assets.mismatchedAssetPaths)

        // The next start trusts the digest stored for the file it finds.
        val restarted = LocalAssetManager(RuntimeEnvironment.getApplication())
        // The new manager's stored digests are waited for rather than read at once, because the
        // test treats them as arriving after construction.
        IdRig.waitFor("stored digests") { restarted.localAssets.isNotEmpty() }
        restarted.setLanguage("fr")
        restarted.loadManifest(manifest("fr"))
        assertEquals(emptyList<String>(), restarted.mismatchedAssetPaths)
    }

    @Test
    fun stringsFallBackToEnglish() {
        val assets = LocalAssetManager(RuntimeEnvironment.getApplication())
        assets.setLanguage("fr")
        // The English value has to be readable first, so that the observer's first call below
        // yields "Cancel".
        IdRig.waitFor("English strings") { assets.getLocalizedStringOrDefault("account_confirm_btn_cancel") != null }
        val heard = ArrayList<String>()
        assets.observeLocalizedString("account_confirm_btn_cancel") { heard.add(it) }
        assets.verifyAndStoreAsset(french, frenchPath)
        // The observer hears the current value once and then the French one when the file is
        // stored, so exactly two values are expected.
        IdRig.waitFor("French strings") { heard.size == 2 }
        assertEquals(listOf("Cancel", "Annuler"), heard)
        // An empty or missing French string gives the English one.
        assertEquals("Log out?", assets.getLocalizedString("account_confirm_heading"))
        assertEquals("Friends", assets.getLocalizedString("account_friends_tab"))

        // A manifest without the language switches to English.
        assets.loadManifest(manifest("en", "de"))
        assertEquals("en", assets.currentLanguage)
        assertEquals(listOf("/Localizations/en/SupercellID.strings"), assets.mismatchedAssetPaths)
        // A short pause lets the switch to English reach the string lookups before the next read.
        IdRig.settle(300)
        assertEquals("Cancel", assets.getLocalizedString("account_confirm_btn_cancel"))
    }

    @Test
    fun soundsDownloadedTogetherAreAllStored() {
        val store = AssetFileStore(RuntimeEnvironment.getApplication())
        // The round's downloads end on their own threads, often together, while the folder doesn't exist yet.
        repeat(50) {
            // Each round starts with no audio folder, so all three writers find it missing at
            // once.
            AssetFileStore.getAudioDirectory(RuntimeEnvironment.getApplication())!!.deleteRecursively()
            // The barrier of three releases the threads together, so the writes start as close to
            // one another as possible.
            val start = CyclicBarrier(3)
            val stored = (1..3).map { n -> FutureTask { start.await(); store.writeAsset("$n.wav", byteArrayOf(1)) } }
            stored.forEach { Thread(it).start() }
            // get() blocks on each task in turn; every write must report true, and fifty rounds
            // make a lost race likely to show.
            assertEquals(listOf(true, true, true), stored.map { it.get() })
        }
    }
}
