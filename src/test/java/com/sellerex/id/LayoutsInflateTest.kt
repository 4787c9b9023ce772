/*
 * Inflates every layout that lives in this module's layout directory, inside the ID activity
 * opened through the game, so each one uses that activity's theme and inflater. Failures are
 * gathered into one report instead of stopping at the first one. Then it walks to a flow page,
 * taps its Cancel, and checks through the SoundPool shadow that the sound named by the layout was
 * played.
 */
package com.sellerex.id

import android.media.SoundPool
import android.widget.FrameLayout
import com.sellerex.id.IdRig.clickFirst
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.cache.AssetFileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Each of the app's layouts (src/main/res/layout) inflates in the ID screens' own activity, under its theme and
 *  its inflation interceptors; the libraries' layouts in the merged R need the libraries' own themes. The sound
 *  attribute that the interceptor reads from a layout plays on a tap. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone that holds the flow pages whole
class LayoutsInflateTest {
    @Test
    fun everyLayoutInflates() {
        // The activity supplies the theme and the layout inflater that each layout is inflated
        // with.
        val activity = IdRig.openId(IdRig.startGame())
        // R.layout also holds library layouts; only names with a file under src/main/res/layout,
        // relative to the working directory, are tried.
        val failed = R.layout::class.java.fields.filter { File("src/main/res/layout/${it.name}.xml").exists() }.mapNotNull { field ->
            val parent = FrameLayout(activity)
            // Each failure becomes a line "name: exception", and the loop carries on to the next
            // layout.
            runCatching {
                // A layout whose root is <merge> inflates only into a parent.
                val merge = activity.resources.getLayout(field.getInt(null)).let { parser ->
                    while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
                    parser.name == "merge"
                }
                // Only a <merge> root is attached to the parent; for other roots the parent only
                // supplies layout params.
                activity.layoutInflater.inflate(field.getInt(null), parent, merge)
            }.exceptionOrNull()?.let { "${field.name}: $it" }
        }
        // Comparing with "" prints every failed layout in the assertion message.
        assertEquals("", failed.joinToString("\n"))

        // A flow's Cancel plays the cancel sound that its layout names, applied by the inflation interceptor.
        IdRig.waitFor("the sounds stored") { SupercellId.sharedServices.localAssetManager.localAssets.containsKey("/Android/Audio/cancel_btn_01.wav") }
        // Skip and Log in lead to a flow page that has a Cancel button.
        activity.clickText("Skip")
        activity.clickText("Log in")
        activity.clickFirst(R.id.cancelButton, "Cancel")
        // Same reflection as in the notification test: the private pool's shadow reports played
        // paths.
        val sounds = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
            .get(SupercellId.sharedServices.soundPlayer) as SoundPool
        assertTrue(shadowOf(sounds).wasPathPlayed(File(AssetFileStore.getAudioDirectory(activity), "cancel_btn_01.wav").absolutePath))
    }
}
