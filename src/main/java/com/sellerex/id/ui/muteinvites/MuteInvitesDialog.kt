/*
 * Shows a dialog that mutes invites for a period the user picks. onCreate inflates the content
 * through a context carrying the configured locale, sets the layout direction and fades the
 * content in. It gives each row a duration; picking a row records analytics, stores the resulting
 * unmute date in the notification queue and fades out. fadeOut is shared by the close button and
 * the rows and dismisses only when its fade ends. If the weakly held activity is gone, onCreate
 * returns after super.onCreate without setting content.
 */
package com.sellerex.id.ui.muteinvites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.ui.WindowClientDialog
import com.sellerex.id.ui.cache.localize
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.setPressFeedback
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Date

class MuteInvitesDialog(activity: Activity) : WindowClientDialog(activity, R.style.SupercellIdTheme) {

    private val activityRef = WeakReference<Activity>(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = this.activityRef.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // follow the host activity when it runs fullscreen
        window?.apply {
            // Clears the translucent status flag on Lollipop and later. When the host is
            // fullscreen, the dialog also goes fullscreen and lets touches outside its window
            // reach windows behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (activity.isFullscreen()) {
                addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        val locale = SupercellId.sharedServices.config.locale

        val theme = R.style.SupercellIdTheme

        // Inflating through a context whose configuration carries the configured locale makes the
        // layout's resources follow that locale rather than the activity's own.
        val context =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val configuration = Configuration(activity.resources.configuration)
                configuration.setLocale(locale)
                activity.createConfigurationContext(configuration)
            } else {
                // older devices have no configuration contexts, so the resources are updated in place
                val configuration = Configuration(activity.resources.configuration)
                // This path changes the configuration of the wrapper's Resources object in place
                // instead of creating a new context. Only this path wraps the theme.
                configuration.locale = locale
                ContextThemeWrapper(activity, theme).apply {
                    resources.updateConfiguration(configuration, activity.resources.displayMetrics)
                }
            }

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_mute_invites, null, false)

        // The layout direction is set explicitly from config.isRTL.
        ViewCompat.setLayoutDirection(view, if (SupercellId.sharedServices.config.isRTL) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR)

        setContentView(view)

        view.alpha = 0f
        view.animate()
            .setDuration(300)
            .setInterpolator(Interpolators.easeOut)
            .alpha(1f)
            .start()

        findViewById<ImageView>(R.id.logoImageView)!!.localize("id_logo_black.png")

        findViewById<TextView>(R.id.title)!!.apply {
            applyFont(R.font.supercell_text_android_bd)
        }.localize("ingame_mute_invites_title")

        // close button (cross icon)
        findViewById<ImageButton>(R.id.closeButton)!!.let {
            it.setImageDrawable(VectorDrawableCompat.create(it.context.resources, R.drawable.cross, null))

            it.setPressFeedback(-1, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
            it.setOnClickListener {
                fadeOut(view)
            }
        }

        // Only ViewGroup children count as rows, so the index used for the duration ignores any
        // other children of the container.
        findViewById<LinearLayout>(R.id.rowsContainer)!!.apply {
            addDropShadow()
        }.let { rowsContainer ->
            (0 until rowsContainer.childCount).mapNotNull { rowsContainer.getChildAt(it) }
        }
            .filterIsInstance(ViewGroup::class.java)
            .forEachIndexed { index, rowLayout ->
                // 1 hour, 8 hours, then whole days
                val hours = when (index) {
                    // Row 0 is 1 hour and row 1 is 8 hours. From row 2 on, the duration is
                    // (index-1) days, so rows 2, 3 and 4 give 24, 48 and 72 hours.
                    0 -> 1L
                    1 -> 8L
                    else -> (index - 1L) * 24L
                }

                rowLayout.findViewById<TextView>(R.id.titleTextView)
                    .apply { applyFont(R.font.supercell_text_android_md) }
                    .localize("ingame_mute_invites_hours", "hours" to hours.toString())

                rowLayout.findViewById<WidthAdjustingMultilineButton>(R.id.selectButton)
                    .apply { applyFont(R.font.supercell_text_android_bd) }
                    .apply {
                        setPressFeedback(0, SoundPlayer.SoundEffect.BUTTON_01.ordinal)
                        localize("ingame_mute_invites_select_btn")
                    }
                    .setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Mute Invites", "click", "$hours hours")
                        // The unmute date is now plus the duration in milliseconds, computed in
                        // Long because hours is Long. For example, 8 hours adds 28,800,000 ms.
                        SupercellId.sharedServices.notificationQueue.setUnmuteDate(Date().apply {
                            time += hours * 3600 * 1000
                        })
                        fadeOut(view)
                    }
            }
    }

    override fun onStart() {
        super.onStart()
        SupercellId.sharedServices.analytics.trackView("Mute Invites")
    }

    /**
     * dismiss runs in onAnimationEnd, so the dialog stays on screen for the 150 ms fade after a
     * tap.
     */
    fun fadeOut(view: View) {
        view
            .animate()
            .setDuration(150)
            .setInterpolator(Interpolators.easeOut)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator?) {
                    dismiss()
                }
            })
            .start()
    }
}
