package com.sellerex.id

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import com.sellerex.id.view.ExpandableFrameLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs 25 and 24 of a player who opens the ID screens for the first time: the tutorial paged and skipped, the FAQ
 * opened from the authentication screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirstRunJobTest {
    @Test
    fun tutorialFaq() {
        val id = IdRig.openId(IdRig.startGame())

        // Job 25: the tutorial's pages, swiped and then turned with their button, then skipped for good.
        IdRig.waitFor("the tutorial") { id.hasText("One account for all your games.") }
        (id.views().first { it.id == R.id.pager } as ViewPager).currentItem = 1
        IdRig.waitFor("page 1") { id.hasText("Keep your progress") }
        id.clickText("Next")
        IdRig.waitFor("page 2") { id.hasText("Play anywhere") }
        assertFalse(SupercellId.isTutorialComplete)
        id.clickText("Skip")
        IdRig.waitFor("the authentication screen") { id.views().any { it.id == R.id.loginButton } }
        assertTrue(SupercellId.isTutorialComplete)

        // Job 24: the FAQ from the authentication screen, an item expanded to its answer.
        id.clickId(R.id.faqButton)
        IdRig.waitFor("the FAQ") { id.hasText("What is an ID account?") }
        val item = id.views().first { it.id == R.id.titleRow && it.findViewById<TextView>(R.id.titleTextView).text.toString() == "What is an ID account?" }.parent as View
        val answer = item.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)
        assertTrue(answer.height == 0)
        item.findViewById<View>(R.id.titleRow).performClick()
        IdRig.waitFor("the answer open") { answer.isExpanded() && answer.height > 0 }
        assertTrue(id.screen(), id.hasText("An account that keeps your game progress and friends."))
    }
}
