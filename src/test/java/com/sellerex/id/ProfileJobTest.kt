/*
 * Checks the user's own profile in the ID activity for an account loaded into the game. It shows
 * the name, the avatar and both tabs, then saves a different avatar from the editor. It renames
 * through the nickname dialog: a one-letter name is refused and the server keeps the old name,
 * then a valid name is saved. Each change is confirmed by reading profile.get from the server, and
 * dialogs are found by fragment tag on the activity.
 */
package com.sellerex.id

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 7, 9 and 10 of a user whose ID is loaded in the game: own profile shown, avatar and nickname changed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobTest {
    @Test
    fun profileShownAvatarAndNicknameChanged() {
        val game = IdRig.startGame()
        val token = IdRig.user("ann@example.com", "Ann")
        // Named with an avatar through IdRig.user, so the profile opens directly without
        // onboarding.
        SupercellId.loadAccount("ann@example.com", null, token, true)
        val id = IdRig.openId(game)

        // Job 7: the profile head shows the name and the avatar, with the friends and games tabs.
        IdRig.waitFor("the profile") { id.views().any { it.id == R.id.profile_name } && id.hasText("Ann") }
        // A drawable on the profile image means the avatar has loaded.
        IdRig.waitFor("the avatar") { (id.views().first { it.id == R.id.profile_image } as ImageView).drawable != null }
        // The screen dump is the failure message.
        assertTrue(id.screen(), id.hasText("Friends") && id.hasText("Games"))

        // Job 9: another picture picked in the avatar editor and saved.
        id.clickId(R.id.profile_image)
        val images = id.views().first { it.id == R.id.avatar_images } as RecyclerView
        // Only holders laid out now are looked at; the first whose key is not the avatar
        // IdRig.user set makes the save a real change.
        val pick = (0 until images.childCount).map { images.getChildViewHolder(images.getChildAt(it)) }
            .filterIsInstance<ProfilePicEditorFragment.AvatarImageAdapter.AvatarImageHolder>()
            .first { it.imageKey != "knight" }
        pick.itemView.performClick()
        id.clickId(R.id.saveButton)
        // The server's avatar string starts with "0," followed by the image key.
        IdRig.waitFor("the new avatar on the server") { profile(token).contains("\"image\":\"0,${pick.imageKey},") }

        // Job 10: a name that validation refuses is not saved; a good one is.
        id.clickId(R.id.profile_settings_button)
        id.clickId(R.id.change_name_button)
        // The server's refusal arrives as the errorDialog; the name on the server must stay
        // unchanged.
        rename(id, "A")
        IdRig.waitFor("the refusal") { dialog(id, "errorDialog")?.text()?.contains("Name too short") == true }
        assertTrue(profile(token).contains("\"name\":\"Ann\""))
        rename(id, "Annie")
        IdRig.waitFor("the new name on the server") { profile(token).contains("\"name\":\"Annie\"") }
    }

    /** Types a name in the nickname dialog and taps Continue. */
    private fun rename(id: MainActivity, name: String) {
        // Waits for the dialog before findViewById, because the !! below throws if it is not shown
        // yet.
        IdRig.waitFor("the nickname dialog") { dialog(id, "popupDialog") != null }
        val dialog = dialog(id, "popupDialog")!!
        dialog.findViewById<EditText>(R.id.nickname_edit_text).setText(name)
        dialog.findViewById<View>(R.id.continue_button).performClick()
        IdRig.settle()
    }

    /** The view of the dialog shown under the tag, once it is shown. */
    private fun dialog(id: MainActivity, tag: String): View? =
        (id.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.window?.decorView

    /**
     * Same depth-first text gathering as in the notification test.
     */
    private fun View.text(): String = if (this is TextView) text.toString()
        else if (this is ViewGroup) (0 until childCount).joinToString(" ") { getChildAt(it).text() } else ""

    /**
     * The profile body as the server returns it to the token's owner.
     */
    private fun profile(token: String) = IdRig.post("/api/profile.get", "", token)
}
