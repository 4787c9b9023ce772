/*
 * Hosts a non-modal, top-anchored dialog that stacks notification cards over an activity. enqueue
 * drops duplicates, shows up to maxVisible cards and queues the rest. Each card is a
 * NotificationView whose index in visibleNotifications is its stack position, pushed to it by
 * updatePositions. A card's scale, offset, visibility and touch handling are applied only once it
 * has both a position and its view, and the view is assigned after layout. removeNotification
 * promotes the oldest pending notification, reflows the stack, and dismisses the dialog once
 * nothing is left.
 */
package com.sellerex.id.ui.notification

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.WindowClientDialog
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.runAfterLayout
import java.util.LinkedList
import java.util.Queue
import kotlin.math.max

internal class NotificationDialog(internal val activity: Activity) : WindowClientDialog(activity, R.style.SupercellIdNonModalDialog) {

    companion object {
        /**
         * Cards at index maxVisible-1 or beyond are laid out hidden, so with 4 at most three are
         * seen. A fourth card sits invisible in the stack, and a fifth waits in
         * pendingNotifications.
         */
        var maxVisible = 4
            private set

        /**
         * Does nothing if the card is no longer in visibleNotifications, so a second removal of
         * the same card is ignored.
         */
        fun removeNotification(dialog: NotificationDialog, notification: NotificationView) {
            if (dialog.visibleNotifications.remove(notification)) {
                val parent = notification.view
                if (parent!=null) {
                    dialog.findViewById<FrameLayout>(R.id.root)?.removeView(parent)
                }

                // Showing a pending notification already calls updatePositions inside
                // showNotification, so the explicit reflow is only needed when the queue is empty.
                val showNext = dialog.pendingNotifications.poll()
                if (showNext!=null) {
                    dialog.showNotification(showNext)
                } else {
                    dialog.updatePositions()
                }

                if (dialog.pendingNotifications.isEmpty() && dialog.visibleNotifications.isEmpty()) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Base for one card. Subclasses inflate and bind their view, while this class turns a stack
     * position into scale, vertical offset, visibility and touch handling.
     */
    internal abstract class NotificationView(internal val notification: IdNotification.VisibleNotification) {

        /**
         * Installed on the view only while the card is at position 0, so only the front card
         * reacts to taps and swipes.
         */
        var touchListener : View.OnTouchListener? = null

        internal abstract fun createView(inflater: LayoutInflater, parent: ViewGroup) : View

        internal abstract fun bindView(view: View)

        internal abstract fun onShown()

        internal open fun onTapped() {}

        /**
         * Repeated positions are ignored; a change to 0 also calls onShown, even before the view
         * exists.
         */
        fun setPosition(position : Int) {
            if (this.position!=position) {
                this.position = position
                onPositionChanged()
                if (position==0) {
                    onShown()
                }
            }
        }

        /**
         * Assigning a new view reapplies the current position. Until then, position changes only
         * record the index.
         */
        var view : View? = null
            set(value) {
                if (field!=value) {
                    field = value
                    onPositionChanged()
                }
            }

        /**
         * -1 means no position yet, and onPositionChanged skips all layout until it is 0 or more.
         */
        private var position : Int = -1

        private fun onPositionChanged() {
            val view = view
            if (view!=null && position>=0) {
                val maxVisible = maxVisible
                view.setOnTouchListener(if (position==0) touchListener else null)
                // max(1, …) keeps the scale division from dividing by zero before the view is
                // measured.
                val width = max(1, view.width)
                val height = max(1, view.height)
                // Each step back shrinks the card by 10 dp of width and lowers it by 8 dp. For
                // example, width 360 px at dpPx 3 and position 1 gives scale 330/360 ≈ 0.917; with
                // height 300 px, targetY = 300 − 275 + 24 = 49 px.
                val scale = max(0f, (width-10*DensityHolder.dpPx*position)/width)
                val targetY = height - scale*height + position*(8 * DensityHolder.dpPx)
                // Positions below maxVisible-1 fade and move in over 300 ms. The last slot is set
                // directly, invisible and transparent, so it can later animate from its stacked
                // place.
                if (position < maxVisible-1) {
                    view.visibility = View.VISIBLE
                    view.animate().alpha(1f).setDuration(300).setInterpolator(Interpolators.easeInOutSharp).scaleX(scale).scaleY(scale).translationY(targetY).start()
                } else {
                    view.visibility = View.INVISIBLE
                    view.alpha = 0f
                    view.scaleX = scale
                    view.scaleY = scale
                    view.translationY = targetY
                }
            }
        }
    }

    private lateinit var inflater : LayoutInflater

    /**
     * FIFO of notifications waiting for a free slot; removeNotification polls the oldest first.
     */
    internal val pendingNotifications : Queue<IdNotification.VisibleNotification> = LinkedList<IdNotification.VisibleNotification>()

    /**
     * The index in this list is the card's stack position, with 0 being the front card.
     */
    internal val visibleNotifications : MutableList<NotificationView> = ArrayList<NotificationView>()

    /**
     * Start of the 150 ms window in which cards after the first delay their appearance; see
     * showNotification.
     */
    private val creationTime = System.currentTimeMillis()

    /**
     * Inflates through a context whose configuration carries the configured locale, so layout
     * resources resolve for that locale. On API 17+ this uses createConfigurationContext; before
     * that it updates the resources of a theme wrapper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val locale = SupercellId.sharedServices.config.locale
        val baseResources = activity.resources
        val baseConfig = baseResources.configuration
        val config = Configuration(baseConfig)
        val context : Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
            context = activity.createConfigurationContext(config)
        } else {
            config.locale = locale
            context = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
            context.resources.updateConfiguration(config, activity.resources.displayMetrics)
        }
        inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.dialog_notification, null, false)
        ViewCompat.setLayoutDirection(contentView, if(SupercellId.sharedServices.config.isRTL) ViewCompat.LAYOUT_DIRECTION_RTL else ViewCompat.LAYOUT_DIRECTION_LTR)
        setContentView(contentView)
        // On wide landscape screens the card column is fixed at 572 dp; otherwise it spans the
        // width. The height wraps the stack.
        window?.setLayout(if (activity.resources.getBoolean(R.bool.isWideLandscape)) (572*DensityHolder.dpPx).toInt() else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside touches cannot cancel the dialog; onBackPressed forwards back
        // to the activity instead.
        setCancelable(false)
    }

    override fun show() {
        // requestWindowFeature has to precede setContentView, which onCreate runs during the first
        // super.show(), so it is called before that.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            // The window stays unfocusable while it is shown, and NOT_TOUCH_MODAL passes touches
            // outside it to the activity below.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (UiUtils.isFullscreen(activity)) {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }
        super.show()
        window?.apply {
            // The activity's system UI flags are copied onto the dialog's decor view, with layout,
            // fullscreen and hide-navigation flags added when the activity is fullscreen, so the
            // dialog window matches the activity's bars.
            val originSystemUiVisibility = activity.window.decorView.systemUiVisibility
            var systemUiVisibility = originSystemUiVisibility
            if (UiUtils.isFullscreen(activity)) {
                systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }
            decorView.systemUiVisibility = systemUiVisibility
        }
        // Focusability is restored only after the system UI flags are in place.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onBackPressed() {
        activity.onBackPressed()
    }

    fun enqueue(notification: IdNotification.VisibleNotification) {
        // Duplicates are found by equality against both the visible cards and the queue, and are
        // dropped silently.
        val alreadyQueued = visibleNotifications.find { it.notification==notification }!=null || pendingNotifications.contains(notification)
        if (!alreadyQueued) {
            when {
                // With maxVisible cards already stacked the notification waits; with some visible
                // it goes through showNotification; the first card takes the inline path below.
                visibleNotifications.size >= maxVisible -> {
                    pendingNotifications.add(notification)
                }
                visibleNotifications.size > 0 -> {
                    showNotification(notification)
                }
                else -> {
                    // The first card is built inline rather than through showNotification, so it
                    // appears right after layout without the creation-time delay.
                    val view = createNotificationView(notification)
                    visibleNotifications.add(view)

                    // Registering and positioning before the view exists means setPosition only
                    // records the index and calls onShown, while onPositionChanged waits for the
                    // view.
                    updatePositions()
                    val notificationView = view.createView(inflater, findViewById<FrameLayout>(R.id.root)!!)
                    // Index 0 puts newer cards behind older ones, so the front card is drawn on
                    // top.
                    findViewById<FrameLayout>(R.id.root)!!.addView(notificationView, 0)
                    view.bindView(notificationView)
                    // The first callback slides the view up 32 dp while fading, the second (a tap)
                    // hands the tap to the notification and fades; both finish through
                    // HideAnimationListener.
                    view.touchListener = TapOrSwipeTouchListener(notificationView, {
                        notificationView.animate().alpha(0f).setDuration(275).setInterpolator(Interpolators.easeInOutSharp).translationY(-32 * DensityHolder.dpPx).setListener(HideAnimationListener(this, view)).start()
                    }) {
                        NotificationTapAction(view).invoke(it)
                        notificationView.animate().alpha(0f).setDuration(150).setInterpolator(Interpolators.easeInOutSharp).setListener(HideAnimationListener(this, view)).start()
                    }
                    // Starts transparent; assigning view after layout runs onPositionChanged with
                    // the measured size, which fades the card in.
                    notificationView.alpha = 0f
                    notificationView.runAfterLayout {
                        // The first notification is positioned right after layout, without the creation delay
                        notificationView.post {
                            view.view = notificationView
                        }
                    }
                }
            }
        }
    }

    fun animateOut(notification: NotificationView) {
        // A card whose view has not been assigned yet is left untouched.
        val view = notification.view
        if (view!=null) {
            view.animate().setDuration(150).setInterpolator(Interpolators.easeInOutSharp).alpha(0f).setListener(HideAnimationListener(this, notification)).start()
        }
    }

    private fun showNotification(notification: IdNotification.VisibleNotification) {
        val view = createNotificationView(notification)
        visibleNotifications.add(view)

        updatePositions()
        val notificationView = view.createView(inflater, findViewById<FrameLayout>(R.id.root)!!)
        findViewById<FrameLayout>(R.id.root)!!.addView(notificationView, 0)
        view.bindView(notificationView)
        view.touchListener = TapOrSwipeTouchListener(notificationView, {
            notificationView.animate().alpha(0f).setDuration(275).setInterpolator(Interpolators.easeInOutSharp).translationY(-32 * DensityHolder.dpPx).setListener(HideAnimationListener(this, view)).start()
        }) {
            NotificationTapAction(view).invoke(it)
            notificationView.animate().alpha(0f).setDuration(150).setInterpolator(Interpolators.easeInOutSharp).setListener(HideAnimationListener(this, view)).start()
        }
        notificationView.alpha = 0f
        notificationView.runAfterLayout {
            // Delays the reveal until 150 ms after the dialog was created. A dialog created 40 ms
            // ago gives a 110 ms wait, and anything older than 150 ms shows at once.
            notificationView.postDelayed({
                view.view = notificationView
            }, max(0L, 150L - (System.currentTimeMillis() - creationTime)))
        }
    }

    private fun updatePositions() {
        // Pushes each card's list index as its position; setPosition ignores indices that have not
        // changed.
        visibleNotifications.forEachIndexed { index, it -> it.setPosition(index) }
    }

    private fun createNotificationView(notification: IdNotification.VisibleNotification): NotificationView {
        // Maps each notification subtype to its card class.
        return when(notification) {
            is IdNotification.VisibleNotification.InviteToPlay -> InviteToPlayNotificationView(this, notification)
            is IdNotification.VisibleNotification.FriendRequestCreated -> FriendRequestNotification(this, notification)
            is IdNotification.VisibleNotification.Custom -> CustomNotificationView(this, notification)
        }
    }
}
