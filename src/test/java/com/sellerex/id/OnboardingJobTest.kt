/*
 * Checks onboarding after a first login, for an account with no name. The test walks the intro and
 * nickname pages of the FlowPager, then picks the avatar image and background that follow the ones
 * the page chose at random. It builds the expected avatar string from the same lists the adapters
 * index, and after Continue compares it with what profile.get returns from the server.
 */
package com.sellerex.id

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.type
import com.sellerex.id.IdRig.views
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.util.AvatarData
import com.sellerex.id.util.ProfileUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 6: after her first login Ann picks a name and a picture, which the ID keeps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingJobTest {
    @Test
    fun nameAndPicturePickedAndSaved() {
        val game = IdRig.startGame()
        val ann = IdRig.createAccount("ann@example.com")
        // The account has no name or picture, so opening the ID starts onboarding.
        SupercellId.loadAccount("ann@example.com", null, ann, true)
        val id = IdRig.openId(game)
        IdRig.waitFor("the onboarding") { id.views().any { it.id == R.id.intro_continue_button } }
        id.clickId(R.id.intro_continue_button)
        id.type(R.id.nickname_edit_text, "Ann")
        id.clickId(R.id.nickname_continue_button)
        // Page index 2 is the third page of the flow, the picture page.
        IdRig.waitFor("the picture page") { id.findViewById<FlowPager>(R.id.flowPager).currentItem == 2 }
        // Each pick is the item after the one the page chose at random.
        fun pick(list: Int): Int {
            val view = id.findViewById<RecyclerView>(list)
            val adapter = view.adapter!!
            // The images list and the backgrounds list use different adapters, and each keeps its
            // own selectedPosition.
            val selected = (adapter as? ProfilePicEditorFragment.AvatarImageAdapter)?.selectedPosition
                ?: (adapter as ProfilePicEditorFragment.AvatarBackgroundAdapter).selectedPosition
            // Wraps around at the end: with 10 items, a selection of 9 picks 0.
            val position = (selected + 1) % adapter.itemCount
            // Scrolling and settling make sure a holder is bound for the position, so
            // findViewHolderForAdapterPosition does not return null.
            view.scrollToPosition(position)
            IdRig.settle(300)
            view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return position
        }
        // Indexes the same sorted names and gradients the adapters use, so the expected string
        // matches the picks.
        val picked = AvatarData(ProfileUtils.getSortedNames()[pick(R.id.avatar_images)],
            ProfileUtils.gradients[pick(R.id.avatar_backgrounds)]).getAvatarString()
        IdRig.settle(500)
        id.clickId(R.id.profile_continue_button)
        IdRig.waitFor("the profile") { id.views().any { it.id == R.id.profile_name && (it as TextView).text.toString() == "Ann" } }
        val saved = IdRig.post("/api/profile.get", "", ann)
        // The response body is the failure message.
        assertTrue(saved, saved.contains("\"name\":{\"name\":\"Ann\"") && saved.contains("\"avatarImage\":{\"image\":\"$picked\""))
    }
}
