/*
 * Gives the job tests one shared toolkit. It starts the local IdServer once, starts the game
 * activity, and opens the ID screens through GameEngine. It drives Robolectric's paused main
 * looper in small steps while real time passes for background calls. It reaches the server over
 * HTTPS as another device would, and finds and taps shown views on an Activity. Every wait and tap
 * ends by stepping the looper, so callers can chain actions without posting anything themselves.
 */
package com.sellerex.id

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.brawlstars.GameApp
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.PinEntryView
import com.sellerex.titan.GameEngine
import idserver.IdServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/**
 * Runs the ID jobs as a user would, from the program's start: the ID server stand-in on loopback (the setting
 * id.server points the game at it), the game started in Robolectric, and the ID screens opened by the engine
 * stand-in as the game's menu does. The SDK keeps the first context it gets for the whole process, so each test
 * class runs in a JVM of its own (pom.xml) and starts the game once.
 */
object IdRig {
    /**
     * lazy starts the server at most once per JVM. Port 0 lets the system pick a free port, and
     * the id.server property is set before anything reads it.
     */
    val server: String by lazy { IdServer.start(0).also { System.setProperty("id.server", it) } }

    fun startGame(): GameApp {
        // Reading the property forces the server to start before the game activity is built.
        server
        return Robolectric.buildActivity(GameApp::class.java).setup().get()
    }

    /** Opens the ID screens from the game's menu, as MainActivity in its own right. */
    fun openId(game: GameApp, forceView: String = ""): MainActivity {
        GameEngine.openId(game, forceView)
        val intent = shadowOf(game).nextStartedActivity
        // Robolectric records the intent of the activity GameEngine.openId started without
        // launching it, so it is built and set up here, then settled so the first screen's work
        // runs.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }
    }

    /** Lets the main looper and its clock run (animations, delayed posts, answers of background calls). */
    fun settle(millis: Long = 1500) {
        // Runs for this much wall-clock time, not looper time, so threads outside the looper get
        // real time to answer while the main looper keeps being driven.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            step()
        }
    }

    /**
     * Checks the condition before each step, so a condition that already holds returns at once.
     * Past the timeout it fails with the name of what it was waiting for.
     */
    fun waitFor(what: String, timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            step()
        }
    }

    private fun step() {
        // idleFor moves the paused main looper's clock 16 ms, about one frame, and runs what is
        // due. The short sleep lets background threads make progress between frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
    }

    /** POSTs a form to the stand-in, as a second device of the user's would. */
    fun post(path: String, form: String, token: String? = null): String {
        // The Bearer header is sent only when a token is given. HttpURLConnection's inputStream
        // throws on an error status, so a refused call fails the test here.
        val connection = URL(server + path).openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.readBytes().toString(Charsets.UTF_8)
    }

    /** An ID account made on the stand-in with email and PIN; gives its scid token. */
    fun createAccount(email: String): String {
        // Creates the account, then confirms it with the PIN that IdServer.pin reports for the
        // email.
        post("/api/account/create", "lang=en&accept_marketing=false&email=$email")
        val answer = post("/api/account/create.confirm", "email=$email&pin=${IdServer.pin(email)}")
        // Takes the first "scid" string field of the confirm answer; the !! throws if the answer
        // has none.
        return Regex("\"scid\":\"([^\"]+)\"").find(answer)!!.groupValues[1]
    }

    /** An account made as createAccount does, whose owner has picked a name and an avatar. */
    fun user(email: String, name: String): String = createAccount(email).also {
        // Sets the name and the same fixed avatar string that the other tests check against.
        post("/api/profile.set", "name=$name&avatarImage=0,knight,%233366CC,%2399CCFF", it)
    }

    /**
     * Asks profile.get as the token's owner and takes the first "scid" field, which is that
     * owner's scid.
     */
    fun scid(token: String) = Regex("\"scid\":\"([^\"]+)\"").find(post("/api/profile.get", "", token))!!.groupValues[1]

    /** How another account stands to the token's owner on the stand-in (FRIEND, REQUEST_SENT...); null if strangers. */
    fun relationship(token: String, other: String): String? =
        Regex("\"scid\":\"${scid(other)}\".*?\"status\":\"(\\w+)\"").find(post("/api/friends.list", "", token))?.groupValues?.get(1)

    /**
     * Collects shown views depth-first from the decor view, parents before children. A view that
     * is not shown is skipped together with its whole subtree.
     */
    fun Activity.views(): List<View> = window.decorView.let { root ->
        val all = ArrayList<View>()
        fun walk(view: View) {
            if (!view.isShown) return
            all.add(view)
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        all
    }

    /**
     * Matches by substring, so "Ann" also matches "Annie".
     */
    fun Activity.hasText(text: String) = views().any { it is TextView && it.text.toString().contains(text) }

    fun Activity.clickText(text: String) {
        waitFor("'$text' on screen") { hasText(text) }
        // last() picks the match that comes latest in traversal order, which is child-index order
        // in every container.
        views().last { it is TextView && it.text.toString().contains(text) }.performClick()
        settle()
    }

    fun Activity.clickId(id: Int) {
        // The id's resource entry name only labels the timeout message.
        waitFor("view ${resources.getResourceEntryName(id)}") { views().any { it.id == id } }
        views().last { it.id == id }.performClick()
        settle()
    }

    /**
     * Clicks the view with this id and text once it is on screen (pager pages off screen hold buttons of the same
     * id); pagers scroll as frames would draw them.
     */
    fun Activity.clickFirst(id: Int, text: String) {
        // getGlobalVisibleRect returns false for a view with no part on screen, which rules out
        // buttons on pager pages that are out of view.
        val match = { view: View ->
            view.id == id && view is TextView && view.text.toString() == text && view.getGlobalVisibleRect(Rect())
        }
        // Calling computeScroll on every pager at each poll moves a running page scroll on, so the
        // target button can come into view while the test waits.
        waitFor("'$text' button") { views().filterIsInstance<ViewPager>().forEach { it.computeScroll() }; views().any(match) }
        views().first(match).performClick()
        settle()
    }

    /** Writes a PIN into the first PIN field shown. */
    fun Activity.enterPin(pin: String) {
        // setPin only fills the field; the caller taps the confirm button afterwards.
        waitFor("PIN field") { views().any { it is PinEntryView } }
        (views().first { it is PinEntryView } as PinEntryView).setPin(pin)
    }

    fun Activity.type(id: Int, text: String) {
        waitFor("field ${resources.getResourceEntryName(id)}") { views().any { it.id == id && it is EditText } }
        (views().last { it.id == id } as EditText).setText(text)
        // A shorter settle is enough to let text watchers and validation react to the new text.
        settle(300)
    }

    /**
     * One line per shown view, giving the class name, #entry name and quoted text, for use in
     * assertion messages.
     */
    fun Activity.screen(): String = views().joinToString("\n") { view ->
        val id = if (view.id == View.NO_ID) "" else "#" + runCatching { resources.getResourceEntryName(view.id) }.getOrDefault("")
        view.javaClass.simpleName + id + if (view is TextView) " \"${view.text}\"" else ""
    }
}
