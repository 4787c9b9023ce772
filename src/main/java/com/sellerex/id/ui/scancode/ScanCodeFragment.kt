/*
 * Decodes camera frames one at a time and, when a frame holds a profile link, replaces itself with
 * that player's public profile. Frames arrive from ScanCamera through frameReceiver, which is
 * opened on resume when the camera permission is granted and closed on pause or once a code is
 * read. The decoding flag is shared by the camera thread and the UI; it is cleared only when a
 * result has no code or comes while the fragment is not resumed.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadNoneFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.OkPromptFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.async
import com.sellerex.id.util.successUiWith
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads a friend's QR code from the camera and opens that player's public profile in its place.
 * Frames are decoded one at a time; frames without a code are skipped.
 */
internal class ScanCodeFragment : BaseFragment() {

    /**
     * True while a frame is being decoded or after a code was read. A read code leaves it set, so
     * no later frame is decoded.
     */
    private val decoding = AtomicBoolean(false)
    /**
     * Not saved, so a recreated fragment may ask for the permission again.
     */
    private var permissionRequested = false
    /**
     * A single instance is kept, so open and close always get the same receiver.
     */
    private val frameReceiver = ScanCamera.FrameReceiver { frame -> onFrame(frame) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The permission is asked once; a denial shows the dialog instead of asking again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ScanCamera.open(frameReceiver)
        } else if (!permissionRequested) {
            permissionRequested = true
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    override fun onPause() {
        // The same frameReceiver given to open is given here.
        ScanCamera.close(frameReceiver)
        super.onPause()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Scan Code")
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != CAMERA_REQUEST) return
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // The result can arrive while the fragment is paused; in that case onResume opens the
            // camera.
            if (isResumed) ScanCamera.open(frameReceiver)
        } else {
            showCameraDenied()
        }
    }

    private fun showCameraDenied() {
        val activity = toMainActivity() ?: return
        val dialog = OkPromptFragment.OkPromptBuilder(
            "scan_code_camera_denied_heading", "scan_code_camera_denied_btn", "scan_code_camera_denied_btn"
        ).setTextKey("scan_code_camera_denied_text").build()
        // A single button: without its key the cancel button is hidden.
        dialog.requireArguments().putString("cancelButtonKey", null)
        dialog.callback = CameraDeniedDialogListener(activity, this)
        activity.showDialogFragment(dialog)
    }

    /**
     * Called on the camera's thread. A frame that comes while another is decoded is dropped.
     */
    private fun onFrame(frame: Bitmap) {
        if (decoding.compareAndSet(false, true)) {
            async(QrCodeDecoder(frame)).successUiWith(this) { fragment, text -> fragment.onCodeRead(text) }
        }
    }

    private fun onCodeRead(text: String?) {
        // A frame with no code, or a result that comes after the fragment paused, releases the
        // flag so the next frame is tried.
        if (text == null || !isResumed) {
            decoding.set(false)
            return
        }
        // The camera closes before the link is checked, so an invalid code also stops scanning.
        // The error path hands this fragment to ScanCodeDialogCloseHandler.
        ScanCamera.close(frameReceiver)
        // Without a main activity the method returns with the camera closed and decoding still
        // set.
        val activity = toMainActivity() ?: return
        val link = Uri.parse(text)
        val code = profileCode(link)
        if (code == null) {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code", "scan", "Invalid code")
            activity.showErrorMessage("scan_code_invalid", ScanCodeDialogCloseHandler(this))
        } else {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code", "scan", "Profile")
            // replaceTop puts the profile in the scanner's place, passing the code and the link's
            // whole query string.
            activity.replaceTop(PublicProfileFragment.BackStackEntry(code, null, null, null, null, null, false, link.query))
        }
    }

    class BackStackEntry() : BackStack.Entry(), KParcelable {
        /**
         * The parcel is ignored: the entry has no state, and writeToParcel writes nothing.
         */
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        override val isFullScreen: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = ScanCodeFragment::class.java

        override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> = LightBackNavigationFragment::class.java

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> = HeadNoneFragment::class.java

        override fun computeSize(resources: Resources, width: Int, left: Int, right: Int): Int = 0

        override fun isAnimated(): Boolean = true

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        private const val CAMERA_REQUEST = 1

        /**
         * The player a profile link names: its p parameter, as in links the game hands over, or the
         * segment after /p/ in the link's path. Null for any other text.
         */
        fun profileCode(link: Uri): String? {
            // Opaque URIs return early because getQueryParameter throws on them. A plain word
            // parses as a relative URI, which is not opaque, and goes on to the checks below.
            if (link.isOpaque) return null
            // An empty p is skipped and the path is tried instead; for example, a query of p=ABC
            // gives ABC.
            link.getQueryParameter("p")?.takeIf { it.isNotEmpty() }?.let { return it }
            val segments = link.pathSegments
            // A path /p/ABC has the segments p and ABC and gives ABC; the path /p alone has one
            // segment and gives null.
            return if (segments.size >= 2 && segments[segments.size - 2] == "p") segments.last() else null
        }
    }
}
