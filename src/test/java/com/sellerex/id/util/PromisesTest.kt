/*
 * Tests the promise helpers async and runAsync and the chaining calls on their results. Every
 * callback records itself through note, together with the thread it ran on, so the tests can check
 * both which callbacks fired and where they ran.
 */
package com.sellerex.id.util

import android.os.Looper
import com.sellerex.id.IdRig
import com.sellerex.id.api.ApiError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class PromisesTest {
    /**
     * Synchronized because background callbacks and the main thread can add to it at the same
     * time.
     */
    private val seen: MutableList<String> = Collections.synchronizedList(ArrayList())

    private fun note(what: String) {
        // Comparing the current Looper with the main one tells the UI thread apart from all
        // others.
        seen.add(what + if (Looper.myLooper() == Looper.getMainLooper()) " on main" else " in background")
    }

    @Test
    fun eachResultReachesOnlyItsOwnCallbacksOnTheirThreads() {
        val value = async { 7 }
        val failure = async<Int> { throw ApiError("server_error") }
        for (promise in listOf(value, failure)) {
            promise.successWith { note("success $it") }.failWith { note("failure ${it.message}") }
                .successUiWith { note("ui success $it") }.failUiWith { note("ui failure ${it.message}") }
        }
        IdRig.waitFor("four callbacks") { seen.size == 4 }
        // Once the four expected entries arrive, the pause gives any stray callback time to add a
        // fifth, which the size check would catch.
        IdRig.settle(200)
        assertEquals(setOf("success 7 in background", "failure server_error in background",
            "ui success 7 on main", "ui failure server_error on main"), seen.toSet())
        assertEquals(4, seen.size)
    }

    @Test
    fun failuresPassAlongChainsUntilMapped() {
        val failure = async<Int> { throw ApiError("server_error") }
        // then skips its block for a failed promise, so only mapFail's -1 comes out. For the value
        // 7 the chain gives 8, and mapFail is not used.
        assertEquals(-1, runBlocking { failure.then { it + 1 }.mapFail { -1 }.await() })
        assertEquals(8, runBlocking { async { 7 }.then { it + 1 }.mapFail { -1 }.await() })

        // A subscriber's own success callback that throws is reported to it as a failure, then finally runs.
        async { 7 }.subscribeUiWith(this, { _, _ -> throw IllegalStateException("bad row") },
            { test, e -> test.note("failure ${e.message}") }, { test -> test.note("finally") })
        IdRig.waitFor("finally") { seen.size == 2 }
        assertEquals(listOf("failure bad row on main", "finally on main"), seen)

        // runAsync queues the block even on the main thread.
        var ran = false
        runAsync { ran = true }
        // ran is still false right after the call, because the block only runs when the main
        // looper is idled.
        assertFalse(ran)
        IdRig.settle(100)
        assertTrue(ran)
    }
}
