/*
 * Makes the test server serve a strings file and report maintenance, then follows the ID screen
 * through both. The strings file is a copy of the bundled English asset with one line changed.
 * Both settings are passed to the server as system properties. Maintenance is turned off mid-test
 * just by changing the property, so the next retry sees the service as back. The tutorial text
 * then shows whether the downloaded strings replaced the built-in ones.
 */
package com.sellerex.id

import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Jobs 29, 27 and 28 against the ID service's own state: its remote configuration puts the screens in maintenance
 * until it ends, and the localization it serves replaces the built-in English.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceStateJobTest {
    @Test
    fun maintenanceAndDownloadedStrings() {
        // The temporary file is removed when the JVM exits.
        val strings = File.createTempFile("SupercellID", ".strings").apply { deleteOnExit() }
        // The asset path is relative, so the test must run from the module directory; if the exact
        // line is not found, replace changes nothing and the later wait times out.
        strings.writeText(File("src/main/assets/defaultEnglish.strings").readText()
            .replace("\"tutorial_cover_description\" = \"One account for all your games.\"", "\"tutorial_cover_description\" = \"One ID for every game.\""))
        System.setProperty("idserver.strings", strings.path)
        System.setProperty("idserver.maintenance", "true")
        val id = IdRig.openId(IdRig.startGame())

        // Jobs 29 and 27: the configuration fetched from the service turns the maintenance screen on; retry keeps it
        // while maintenance lasts and leaves it once the service is back.
        IdRig.waitFor("the maintenance screen") { id.hasText("Maintenance break") }
        id.clickId(R.id.maintenanceRetryButton)
        // A retry while the property is still true must leave the maintenance screen in place.
        assertTrue(id.hasText("Maintenance break"))
        System.setProperty("idserver.maintenance", "false")
        id.clickId(R.id.maintenanceRetryButton)
        // The tutorial is recognised by its pager view.
        IdRig.waitFor("the tutorial") { id.views().any { it.id == R.id.pager } }
        assertTrue(!id.hasText("Maintenance break"))

        // Job 28: the tutorial shows the string downloaded from the service, not the built-in one.
        IdRig.waitFor("the downloaded string") { id.hasText("One ID for every game.") }
        assertTrue(id.screen(), !id.hasText("One account for all your games."))
    }
}
