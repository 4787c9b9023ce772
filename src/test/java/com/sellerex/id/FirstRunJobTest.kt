/*
 * Plays one continuous first-run session through IdRig. The game is started, the ID screens are
 * opened, and every step waits on visible text or view ids instead of fixed delays. The three jobs
 * share one screen stack in order: the FAQ starts from the authentication screen the tutorial
 * left, and the region step returns there from the FAQ. The assertions combine what the UI shows
 * with the isTutorialComplete flag, to prove that skipping is recorded and not only shown.
 */
package com.sellerex.id

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.IdRig.clickId
import com.sellerex.id.IdRig.clickText
import com.sellerex.id.IdRig.hasText
import com.sellerex.id.IdRig.screen
import com.sellerex.id.IdRig.views
import com.sellerex.id.view.ExpandableFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 25, 24 and 23 of a player who opens the ID screens for the first time: the tutorial paged and skipped, the
 * FAQ opened from the authentication screen, a phone region searched and picked on the way to log in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirstRunJobTest {
    @Test
    fun tutorialFaqRegion() {
        val id = IdRig.openId(IdRig.startGame())

        // Job 25: the tutorial's pages, swiped and then turned with their button, then skipped for good.
        IdRig.waitFor("the tutorial") { id.hasText("One account for all your games.") }
        (id.views().first { it.id == R.id.pager } as ViewPager).currentItem = 1
        // Each wait after a page change lets the pager's new page reach the visible text before
        // the next step.
        IdRig.waitFor("page 1") { id.hasText("Keep your progress") }
        id.clickText("Next")
        IdRig.waitFor("page 2") { id.hasText("Play anywhere") }
        // Paging alone leaves the flag unset. Skip is what sets it in this flow.
        assertFalse(SupercellId.isTutorialComplete)
        id.clickText("Skip")
        IdRig.waitFor("the authentication screen") { id.views().any { it.id == R.id.loginButton } }
        assertTrue(SupercellId.isTutorialComplete)

        // Job 24: the FAQ from the authentication screen, an item expanded to its answer.
        id.clickId(R.id.faqButton)
        IdRig.waitFor("the FAQ") { id.hasText("What is an ID account?") }
        // The row is found by its title text, and its parent is taken as the whole item, which
        // also holds the collapsed answer.
        val item = id.views().first { it.id == R.id.titleRow && it.findViewById<TextView>(R.id.titleTextView).text.toString() == "What is an ID account?" }.parent as View
        val answer = item.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)
        // While collapsed, the answer container has zero height. Expanding must give it both the
        // expanded state and a real height.
        assertEquals(0, answer.height)
        item.findViewById<View>(R.id.titleRow).performClick()
        IdRig.waitFor("the answer open") { answer.isExpanded() && answer.height > 0 }
        // id.screen() is the failure message, so a missing answer prints what was on screen at the
        // time.
        assertTrue(id.screen(), id.hasText("An account that keeps your game progress and friends."))

        // Job 23: back on the authentication screen, Log in; in the phone tab a region searched and picked.
        id.clickId(R.id.toolbar_back_button)
        id.clickId(R.id.loginButton)
        id.clickText("Phone")
        id.clickId(R.id.regionButton)
        // The region list is a dialog, so it is reached through ShadowDialog rather than through
        // the ID view tree.
        IdRig.waitFor("the region list") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.searchField)?.isShown == true }
        val regions = ShadowDialog.getLatestDialog()
        regions.findViewById<EditText>(R.id.searchField).setText("fin")
        // settle gives the filter time to update the list before its rows are read.
        IdRig.settle()
        // Only rows the RecyclerView has laid out are its children, so the match must be among the
        // rows visible after filtering.
        val rows = regions.findViewById<RecyclerView>(R.id.list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        // single fails the test if the filter leaves no row, or several rows, starting with
        // Finland.
        rows.single { it.findViewById<TextView>(R.id.region_name_and_country_code).text.startsWith("Finland") }.performClick()
        IdRig.waitFor("the region list closed") { !regions.isShowing }
        // Picking the row must close the dialog and put Finland's calling code into the login
        // form.
        assertEquals("+358", (id.views().first { it.id == R.id.regionCodeTextView } as TextView).text.toString())
    }
}
