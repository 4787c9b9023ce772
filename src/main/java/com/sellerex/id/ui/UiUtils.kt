/*
 * Extension helpers for fragments, resources and activities: the MainActivity cast, the stored
 * back stack entry and screen-class flags. They also cover keyboard hiding, the fullscreen check,
 * URL opening and a conversion from PresentationInfo to a back stack entry. UiUtils repeats most
 * of them as plain functions.
 */
package com.sellerex.id.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

/**
 * Null when the fragment is detached or hosted by another activity type.
 */
fun Fragment.toMainActivity(): MainActivity? = activity as? MainActivity

val Fragment.mainActivity: MainActivity? get() = toMainActivity()

fun Fragment.mainActivity(): MainActivity? = toMainActivity()

/**
 * The entry that BackStack handed to this fragment as its "backStackEntry" argument.
 */
fun Fragment.backStackEntry(): BackStack.Entry? = arguments?.getParcelable("backStackEntry")

/**
 * Read from a boolean resource, so the value follows the resource qualifiers of the device.
 */
val Resources.isSortOfATablet get() = getBoolean(R.bool.isSortOfATablet)

val Resources.isLandscape get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * A landscape phone gives true; a landscape tablet gives false.
 */
val Resources.isMobileLandscape get() = isLandscape && !isSortOfATablet

val Resources.isSmallScreen get() = getBoolean(R.bool.isSmallScreen)

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
}

/**
 * Returns null for other types, for a Default without a state, or for a state with no p parameter.
 */
internal fun PresentationInfo.toBackStackEntry(): BackStack.Entry? = when (this) {
    is PresentationInfo.Default -> {
        // The state is parsed as a query string. For example, "p=abc&x=1" gives an entry built
        // from "abc" that also keeps the full query.
        state?.let { query ->
            UrlQuerySanitizer().run {
                // Lets "p" be read without registering it with the sanitizer first.
                allowUnregisteredParamaters = true
                parseQuery(query)
                getValue("p")?.let {
                    PublicProfileFragment.BackStackEntry(it, null, null, null, null, null, false, query)
                }
            }
        }
    }
    is PresentationInfo.PublicProfile -> {
        PublicProfileFragment.BackStackEntry(null, scid, null, null, null, null, false, null)
    }
    is PresentationInfo.FriendInfo -> {
        // Unlike PublicProfile, this case also carries the avatar and name.
        PublicProfileFragment.BackStackEntry(null, scid, avatarImage, name, null, null, false, null)
    }
    else -> null
}

fun Activity.isFullscreen(): Boolean {
    val flags = window.attributes.flags
    // OR-ing in the flag leaves flags unchanged only when FLAG_FULLSCREEN is already set, because
    // the infix or binds tighter than ==.
    return flags or WindowManager.LayoutParams.FLAG_FULLSCREEN == flags
}

fun Activity.openUrl(url: String) {
    with(Intent(Intent.ACTION_VIEW, Uri.parse(url))) {
        // Tags the request with this app's package, so a browser that honours
        // Browser.EXTRA_APPLICATION_ID can reuse the same tab.
        putExtra("com.android.browser.application_id", packageName)
        // If no app can open the URL, the call returns with nothing shown and no error passed on.
        try {
            startActivity(this)
        } catch (e: ActivityNotFoundException) {
            // no app to handle
        }
    }
}

/**
 * The helpers above in the call form UiUtils.name(argument).
 */
object UiUtils {
    /**
     * Being infix, it can also be written as UiUtils toMainActivity fragment.
     */
    infix fun toMainActivity(fragment: Fragment) = fragment.toMainActivity()

    fun isSortOfATablet(resources: Resources) = resources.isSortOfATablet

    fun isLandscape(resources: Resources) = resources.isLandscape

    fun isMobileLandscape(resources: Resources) = resources.isMobileLandscape

    fun isSmallScreen(resources: Resources) = resources.isSmallScreen

    fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

    fun isFullscreen(activity: Activity) = activity.isFullscreen()

    fun openUrl(activity: Activity, url: String) = activity.openUrl(url)
}
