/*
 * Hosts the panel screens of the ID interface. It builds a back stack of entries from the SDK's
 * state: maintenance, forced view, game account token, pending login or registration and saved
 * accounts. After a configuration change it restores that stack from the saved bundle instead.
 * onCreate sets up the window and layout, then runs an open or a reveal action once the root has
 * been laid out. Later inset changes and SDK configuration callbacks recompute the panel offsets,
 * head size and stack on the UI thread. A weak reference in the companion tracks the latest
 * instance, and a newer instance finishes the older one.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.shadow.BackdropDrawable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingameaddfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingameinvite.IngameInviteToPlayFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.onboarding.OnboardingActivity
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.plus
import com.sellerex.id.util.dpPx
import com.sellerex.id.util.dropLast
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.runAfterLayout
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successWith
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.failUiWith
import com.sellerex.id.view.RootFrameLayout
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.max

/**
 * Registers itself as an SDK configuration listener in onCreate and unregisters in onDestroy, so
 * maintenance and social-feature changes reach the stack while it is alive.
 */
class MainActivity : AppCompatActivity(), SupercellId.ConfigurationListener, OnboardingActivity {
    /**
     * Assigned in onCreate only after both early-return checks pass; onStart, dispatchTouchEvent
     * and every offset getter read it, so they need onCreate to have reached that point.
     */
    lateinit var backStack: BackStack

    var windowRect: Rect? = null
    var enterAnimator: Animator? = null
    var exitAnimator: Animator? = null

    /**
     * On resources that are not tablet-like, panelLeftOffset is always 0, so this is always true
     * there; on tablets it is also true when the stack is empty.
     */
    val isAtRoot: Boolean get() = panelLeftOffset == 0
    val stackSize: Int get() = backStack.entries.size

    /**
     * The head_inset dimension on tablet-like resources, 0 otherwise; onCreate uses it to stretch
     * the head past the panel's right edge, and headWidth adds it back.
     */
    val rightInset: Int get() {
        if (resources.isSortOfATablet) {
            return headInset
        }

        return 0
    }

    /**
     * The absolute body_overdraw dimension on phone-like resources, 0 on tablets; abs keeps the
     * margin arithmetic in onCreate correct even if the resource is negative.
     */
    private val bodyOverdraw: Int get() {
        if (!resources.isSortOfATablet) {
            return abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
        }

        return 0
    }

    /**
     * Created lazily and installed as head_background's background in onCreate; onStart and onStop
     * toggle it, and updatePanelMargins gives it the panel's corner radius.
     */
    internal val statusBarController: BackdropDrawable by lazy {
        BackdropDrawable(this)
    }

    val backStackEntries: List<BackStack.Entry> get() = backStack.entries

    /**
     * Weak keys let a listener be collected without calling removeListener; the value is always
     * the 0 stored by addListener, so only the key set matters.
     */
    val listeners: MutableMap<DismissListener, Int> = WeakHashMap()

    private val headInset: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.head_inset)
    }

    /**
     * Lazily created so that the one instance added on tablets in onCreate is the same instance
     * removed in onDestroy.
     */
    private val rootListener by lazy {
        object : RootFrameLayout.InsetsListener {
            override fun insetsChanged(
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldInsets: WindowInsets,
                    insets: WindowInsets
            ) {
                // Equal insets cause no work. Tablets and portrait phones resize at once and again
                // after the next panel layout through updatePanelLayout; landscape phones keep
                // their layout.
                if (insets != oldInsets) {
                    if (resources.isSortOfATablet) {
                        updatePanelLayout()

                        updatePanelMargins()
                        updateHeadSize()

                    } else if (!resources.isLandscape) {
                        updatePanelLayout()
                        updatePanelMargins()
                        updateHeadSize()
                    }
                }
            }
        }
    }

    /**
     * The exit animation; when it ends the activity closes.
     */
    val exitAnimation: Animator by lazy {
        // PanelExitAnimation is invoked once and its result cast to Animator; later reads reuse
        // that same animator.
        PanelExitAnimation(this)() as Animator
    }

    override fun onCreate(bundle: Bundle?) {
        // Only one instance is kept alive; an older one is finished.
        val previousInstance = instance

        if (previousInstance != null) {
            val previousActivity = previousInstance.get()
            if (previousActivity != null && previousActivity != this) {
                previousActivity.finish()
            }
        }

        // Recorded only after the older instance has been finished, so getInstance never hands out
        // the activity being closed.
        instance = WeakReference(this)

        // If the superclass fails to create, the SDK dismisses this activity without animation;
        // backStack is left unassigned in that case.
        try {
            super.onCreate(bundle)
        } catch (e: Exception) {
            this.javaClass.canonicalName

            SupercellId.dismissWithoutAnimation(this)
            return
        }

        // An uninitialized SDK has no config or services to build a stack from, so the activity
        // closes immediately.
        if (!SupercellId.isInitialized) {
            SupercellId.dismissWithoutAnimation(this)
            return
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        setContentView(R.layout.activity_main)

        ViewCompat.setBackground(head_background, statusBarController)

        // Below API 18 the head background, which draws the BackdropDrawable, is rendered in a
        // software layer.
        if (Build.VERSION.SDK_INT < 18) {
            head_background.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // Panel layout changes are forwarded to root_layout's own listener.
        panel.addOnLayoutChangeListener(root_layout.layoutChangeListener)

        val intent = intent

        // API 26 is skipped because a fixed orientation request can throw there for activities that
        // are not opaque and fullscreen.
        if (intent.hasExtra("ORIENTATION") && Build.VERSION.SDK_INT != 26) {
            this.requestedOrientation = intent.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        if (Build.VERSION.SDK_INT >= 21) {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Tablets go fullscreen and pan the window for the keyboard; phones resize the window so
        // the panel shrinks above the keyboard.
        if (this.resources.isSortOfATablet) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // A restore that yields null, or a missing bundle, falls back to building fresh entries
        // from the SDK state with createBackStackEntries.
        var backStackVal = bundle?.let { BackStackLookup.restore(it, this, this.supportFragmentManager, AnimatePanelChangeReference(this)) }

        if (backStackVal == null) {
            backStackVal = BackStack(this, supportFragmentManager, AnimatePanelChangeReference(this), *createBackStackEntries())
        }

        backStack = backStackVal

        // On a fresh start, the top entry's navigation, head and body fragments are looked up by
        // tag, and each one found gets its ENTER animation before the panel opens. A restored
        // stack is only revealed.
        if (bundle == null) {
            backStackVal.peek()?.also {
                supportFragmentManager.findFragmentByTag(backStackVal.navigationTag(it))?.also { fragment ->
                    BackStackLookup.runEntry(
                            fragment,
                            BaseFragment.AnimationIn.ENTER,
                            true
                    )
                }

                supportFragmentManager.findFragmentByTag(backStackVal.headTag(it))?.also { headFragment ->
                    BackStackLookup.runEntry(
                            headFragment,
                            BaseFragment.AnimationIn.ENTER,
                            true
                    )
                }

                supportFragmentManager.findFragmentByTag(it.bodyFragmentName)?.also { bodyFragment ->
                    BackStackLookup.runEntry(
                            bodyFragment,
                            BaseFragment.AnimationIn.ENTER,
                            true
                    )
                }
            }

            root_layout.runAfterLayout(PanelOpenAction(this))
        } else {
            root_layout.runAfterLayout(PanelRevealAction(this))
        }

        // Passing false means any onboarding started from here is not in validating mode; the
        // check may replace the stack asynchronously.
        checkAccountState(false)
        SupercellId.addConfigurationListener(this)
        // Example: a head_inset of 40px gives the head a right margin of -40 and 40 more right
        // padding, and gives head_background a right margin of 40.
        if (rightInset > 0) {
            val head = head
            val headLayoutParams = head.marginLayoutParams
            if (headLayoutParams != null) {
                headLayoutParams.rightMargin = -rightInset
            }

            head.setPadding(
                    head.paddingLeft,
                    head.paddingTop,
                    head.paddingRight + rightInset,
                    head.paddingBottom
            )
            val backgroundLayoutParams = head_background.marginLayoutParams
            if (backgroundLayoutParams != null) {
                backgroundLayoutParams.rightMargin = rightInset
            }
        }

        // Example: an overdraw of 16px moves the body up with a top margin of -16 and adds 16 to
        // its top padding, so its content keeps its place.
        if (bodyOverdraw > 0) {
            val body = body
            val bodyLayoutParams = body.marginLayoutParams
            if (bodyLayoutParams != null) {
                bodyLayoutParams.topMargin = -bodyOverdraw
            }

            body.setPadding(
                    body.paddingLeft,
                    body.paddingTop + bodyOverdraw,
                    body.paddingRight,
                    body.paddingBottom
            )
        }

        // Only in portrait does tapping the dimmed area dismiss the UI.
        if (!this.resources.isLandscape) {
            dimmer.setOnClickListener { SupercellId.dismiss() }
        }

        if (this.resources.isSortOfATablet) {
            root_layout.addInsetsListener(rootListener)
        }

    }

    /**
     * Runs under the same conditions as the social profile branch of createBackStackEntries. It
     * fetches the profile and the friends list concurrently, and a friends success updates the
     * received-invite badge count. When both finish, the result reaches this activity on the UI
     * thread and may start onboarding. The empty callback ignores any failure.
     */
    fun checkAccountState(active: Boolean) {
        if (!isMaintenanceMode && SupercellId.forcedView != "login"
                && SupercellId.sharedServices.config.hasGameAccountToken
                && SupercellId.sharedServices.account?.canShowProfile == true
                && SupercellId.sharedServices.config.socialFeatureEnabled
        ) {
            val profile =
                    SupercellId.sharedServices.profile.fetchProfile()
            val counts =
                    SupercellId.sharedServices.friends.getFriends().successWith {
                        SupercellId.sharedServices.notificationBadge.setReceivedInvites(it.receivedInvites.size)
                    }.mapFail { }

            GlobalScope.async { profile.await() to counts.await() }
                    .subscribeUiWith(this, { activity, result ->
                        activity.showOnboarding(result.first, active, false)
                    }, { _, _ -> })
        }
    }

    /**
     * Decides the starting stack, checked in this order: maintenance, a forced login view, then
     * whether a game account token exists. Example: with no maintenance, a token, a profile that
     * can be shown, social features on and no forced view, the stack is Profile plus the entry
     * made from the INFO extra. listOfNotNull drops that second entry when it is null, leaving
     * Profile alone.
     */
    fun createBackStackEntries(): Array<out BackStack.Entry> {
        // During maintenance, the profile selector is still offered when there is no forced view,
        // no token and no pending login, and saved accounts exist; otherwise the maintenance
        // screen.
        if (isMaintenanceMode) {
            val pendingLoginValue = SupercellId.pendingLogin
            return if (SupercellId.forcedView == null && !SupercellId.sharedServices.config.hasGameAccountToken && pendingLoginValue == null && SupercellId.accounts.isNotEmpty()) {
                arrayOf(ProfileSelectorFragment.BackStackEntry())
            } else {
                arrayOf(MaintenanceModeFragment.BackStackEntry())
            }
        } else if (SupercellId.forcedView == "login") {
            return arrayOf(LoginFlowFragment.BackStackEntry(SupercellId.pendingLogin))
        } else if (SupercellId.sharedServices.config.hasGameAccountToken) {
            if (SupercellId.sharedServices.account?.canShowProfile == true) {
                if (SupercellId.sharedServices.config.socialFeatureEnabled) {
                    return when (SupercellId.forcedView) {
                        "invite-players" -> arrayOf(IngameInviteToPlayFragment.BackStackEntry())
                        "add-friends" -> arrayOf(IngameAddFriendsFragment.BackStackEntry())
                        "scan-code" -> arrayOf<BackStack.Entry>(ProfileFragment.BackStackEntry(), ScanCodeFragment.BackStackEntry())
                        else -> listOfNotNull(
                                ProfileFragment.BackStackEntry(),
                                intent.getParcelableExtra<PresentationInfo>("INFO").toBackStackEntry()
                        ).toTypedArray()
                    }
                } else {
                    return arrayOf(ProfileV1Fragment.BackStackEntry())
                }
            } else {
                // With a token but no showable profile, a pending login wins over a pending
                // registration, which wins over an unfinished tutorial. Either pending flow sits
                // on top of the authentication screen.
                val pendingLoginValue = SupercellId.pendingLogin
                val pendingRegistrationValue = SupercellId.pendingRegistration
                return when {
                    pendingLoginValue != null -> arrayOf<BackStack.Entry>(AuthenticationFragment.BackStackEntry(), LoginFlowFragment.BackStackEntry(
                            pendingLoginValue
                    ))
                    pendingRegistrationValue != null -> arrayOf<BackStack.Entry>(
                            AuthenticationFragment.BackStackEntry(),
                            RegisterFlowFragment.BackStackEntry(pendingRegistrationValue)
                    )
                    !SupercellId.isTutorialComplete -> arrayOf(TutorialFragment.BackStackEntry(true))
                    else -> arrayOf(AuthenticationFragment.BackStackEntry())
                }
            }
        } else {
            // Without a token, saved accounts put the profile selector at the bottom. A pending
            // login is stacked above it, and with no accounts the login flow starts alone,
            // possibly with a null pending login.
            val pendingLoginValue = SupercellId.pendingLogin
            return when {
                pendingLoginValue != null && SupercellId.accounts.isNotEmpty() -> arrayOf<BackStack.Entry>(
                        ProfileSelectorFragment.BackStackEntry(),
                        LoginFlowFragment.BackStackEntry(pendingLoginValue)
                )
                SupercellId.accounts.isNotEmpty() -> arrayOf(ProfileSelectorFragment.BackStackEntry())
                else -> {
                    arrayOf(LoginFlowFragment.BackStackEntry(pendingLoginValue))
                }
            }
        }
    }

    /**
     * The callbacks may arrive off the main thread, while the tasks they run touch the stack.
     */
    override fun onMaintenanceChanged(isMaintenance: Boolean) {
        runOnUiThread(MaintenanceModeToggle(this, isMaintenance))
    }

    /**
     * Runs on the UI thread for the same reason as onMaintenanceChanged.
     */
    override fun onDisableSocialFeatureChanged(isDisabled: Boolean) {
        runOnUiThread(StackRefreshTask(this, isDisabled))
    }

    override fun onDestroy() {
        SupercellId.removeConfigurationListener(this)
        // root_layout is read with a safe call, since it may be null when onCreate returned before
        // setContentView.
        root_layout?.removeInsetsListener(
                rootListener
        )

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the "backstack" key as a parcelable ArrayList, which requires the entries
        // list to be an ArrayList of Parcelables.
        outState.putParcelableArrayList("backstack", backStack.entries)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        SupercellId.onWindowClientStart()

        val entry = backStack.peek()
        // The backdrop shows only when a top entry has a header; it counts as shown when the stack
        // is empty or the top body is visible.
        statusBarController.setVisible(entry != null && entry.hasHeader(resources))
        statusBarController.setShown(entry == null || entry.isBodyVisible(resources), false)
        super.onStart()
    }

    override fun onStop() {
        statusBarController.setVisible(false)
        SupercellId.onWindowClientStop()
        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Any of the seven listed trim levels drops the SDK's image assets from its memory cache.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
                || level == ComponentCallbacks2.TRIM_MEMORY_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        ) {
            SupercellId.clearImageAssetsFromMemoryCache()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches are swallowed while a transition runs.
        if (backStack.isTransitioning) {
            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * The keyboard is hidden before popping; a pop that returns false ends the whole UI through
     * the SDK's dismiss.
     */
    fun handleBack() {
        hideKeyboard()

        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    fun setStack(vararg entries: BackStack.Entry) {
        backStack.setStack(*entries)
    }

    fun push(entry: BackStack.Entry) {
        backStack.push(entry)
    }

    /**
     * Does nothing on an empty stack. Example: [A, B] with C becomes [A, C], and applyTransition
     * receives both the old and the new list so it can animate from B to C.
     */
    fun replaceTop(entry: BackStack.Entry) {
        if (backStack.entries.size > 0) {
            val oldEntries = backStack.entries
            backStack.entries = backStack.entries.dropLast(1).plus(entry)
            backStack.applyTransition(oldEntries, backStack.entries, true, true)
        }
    }

    /**
     * 0 on small screens, in landscape or with an empty stack; otherwise the top entry computes it
     * from the root height and the top and bottom system insets.
     */
    val panelTopOffset: Int
        get() {
            var top = 0

            if (!resources.isSmallScreen && !resources.isLandscape) {
                backStack.peek()?.run {
                    top = getOffset(
                            resources,
                            root_layout.height,
                            root_layout.systemWindowInsets.top,
                            root_layout.systemWindowInsets.bottom
                    )
                }
            }

            return top
        }

    /**
     * Derived only from the root height and insets, not from the current stack.
     */
    val sheetOffset: Int get() = AuthenticationFragment.BackStackEntry.computeSheetOffset(root_layout.height,
            root_layout.systemWindowInsets.top,
            root_layout.systemWindowInsets.bottom)

    /**
     * A panel pushed down from the top gets rounded corners of 12dp, for example 24f at a density
     * of 2; a panel flush with the top gets none.
     */
    val cornerRadius: Float
        get() {
            return when {
                panelTopOffset == 0 -> 0f
                else -> 12f * dpPx
            }
        }

    /**
     * Null with an empty stack. Example: root height 2000, panel offset 300 and top inset 80 give
     * an available height of 1700 and a top inset of max(0, 80 − 300) = 0, because the panel
     * already sits below the status bar.
     */
    val headHeight: Int?
        get() = backStack.peek()?.computeSize(resources,
                root_layout.height - panelTopOffset,
                max(0, root_layout.systemWindowInsets.top - panelTopOffset),
                root_layout.systemWindowInsets.bottom)

    /**
     * Non-zero only on tablet-like resources with a top entry, where the entry derives it from the
     * root width and the left and right insets.
     */
    val panelLeftOffset: Int
        get() {
            var left = 0

            if (resources.isSortOfATablet) {
                backStack.peek()?.run {
                    left = getDefaultOffset(
                            root_layout.width,
                            root_layout.systemWindowInsets.left,
                            root_layout.systemWindowInsets.right
                    )
                }
            }

            return left
        }

    /**
     * Null with an empty stack. The left inset shrinks by the panel's left offset, clamped at 0,
     * and the result grows by rightInset to cover the head's extra right padding.
     */
    val headWidth: Int?
        get() {
            val entry = backStack.peek() ?: return null
            val leftOffset = panelLeftOffset
            val left = max(0, root_layout.systemWindowInsets.left - leftOffset)
            val right = root_layout.systemWindowInsets.right
            // Start and end insets swap in right-to-left layouts.
            val start = if (ViewCompat.getLayoutDirection(root_layout) == ViewCompat.LAYOUT_DIRECTION_RTL) right else left
            val end = if (ViewCompat.getLayoutDirection(root_layout) != ViewCompat.LAYOUT_DIRECTION_RTL) right else left
            return entry.computeOffset(resources, root_layout.width - leftOffset, start, end) + rightInset
        }

    /**
     * Zero transition animations after finish stop the system from animating the close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Before SDK initialization, the base context is used unchanged. From API 17, a configuration
     * context carries the SDK locale. Older versions update the shared resources' configuration in
     * place. Either way, the context is then wrapped by ViewPump.
     */
    override fun attachBaseContext(newBase: Context) {
        if (!SupercellId.isInitialized) {
            super.attachBaseContext(newBase)
            return
        }

        val locale = SupercellId.sharedServices.config.locale
        var context = newBase
        val res = newBase.resources
        val configuration = res.configuration
        val localeConfig = Configuration(configuration)

        if (Build.VERSION.SDK_INT >= 17) {
            localeConfig.setLocale(locale)
            context = newBase.createConfigurationContext(localeConfig)
        } else {
            @Suppress("DEPRECATION")
            localeConfig.locale = locale
            res.updateConfiguration(localeConfig, res.displayMetrics)
        }

        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }

    /**
     * After state has been saved, nothing is shown, since committing a transaction then is not
     * allowed. Otherwise any fragment already under the tag is removed in the same transaction
     * that shows the new dialog.
     */
    fun showDialogFragment(dialogFragment: PopupDialogFragment, tag: String = "popupDialog") {
        if (supportFragmentManager.isStateSaved) {
            this.javaClass.canonicalName
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = supportFragmentManager.findFragmentByTag(tag)

            if (fragment != null) {
                transaction.remove(fragment)
            }

            dialogFragment.show(transaction, tag)
        }
    }

    fun showError(error: Exception, listener: ((PopupDialogFragment) -> Unit)? = null) {
        Log.getStackTraceString(error)
        showNormalizedError(NormalizedError.fromException(error), listener)
    }

    fun showErrorMessage(error: String, listener: ((PopupDialogFragment) -> Unit)? = null) {
        showNormalizedError(NormalizedError.fromMessage(error), listener)
    }

    /**
     * Every error dialog uses the "errorDialog" tag, so a new error replaces the one on screen.
     */
    private fun showNormalizedError(error: NormalizedError, listener: ((PopupDialogFragment) -> Unit)?) {
        showDialogFragment(ErrorDialogFragment.newInstance(error).apply {
            dismissListener = listener
        }, "errorDialog")
    }

    fun addListener(listener: DismissListener) {
        listeners[listener] = 0
    }

    fun removeListener(listener: DismissListener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Defers until the panel's next layout, so the sizes use fresh dimensions; the head is sized
     * before the margins are set.
     */
    fun updatePanelLayout() {
        panel.runAfterLayout {
            updateHeadSize()
            updatePanelMargins()
        }
    }

    fun showOnboarding(profile: IdProfile, validating: Boolean, isRegistering: Boolean) {
        // Onboarding replaces the whole stack and receives the current entries. It is skipped if
        // the activity is finishing, onboarding is already on top, or the profile is complete.
        if (!isFinishing && backStackEntries.lastOrNull() !is OnboardingFlowFragment.BackStackEntry && !profile.isProfileComplete()) {
            setStack(OnboardingFlowFragment.BackStackEntry(profile, backStackEntries, validating, isRegistering))
        }
    }

    /**
     * Tablets move the panel from the left. Portrait phones move it down and round the backdrop
     * corners to match. Landscape phones are left as they are.
     */
    fun updatePanelMargins() {
        if (resources.isSortOfATablet) {
            panel.marginLayoutParams?.leftMargin = panelLeftOffset
            panel.requestLayout()
        } else if (!resources.isLandscape) {
            panel.marginLayoutParams?.topMargin = panelTopOffset
            statusBarController.cornerRadius = cornerRadius
            panel.requestLayout()
        }
    }

    /**
     * Tablets set the head's width and phones its height; an empty stack makes both values null,
     * and then the head keeps its size.
     */
    fun updateHeadSize() {
        if (resources.isSortOfATablet) {
            this.headWidth?.let { it ->
                head.layoutParams.width = it
                head.requestLayout()
            }
        } else {
            this.headHeight?.let { it ->
                head.layoutParams.height = it
                head.requestLayout()
            }
        }
    }

    /**
     * Asks the service for its configuration again; setting it tells the listeners, this one among them, which
     * leaves the maintenance screen once it is over. Without an answer the stored state decides.
     */
    fun retry() {
        SupercellId.sharedServices.accountApi.getRemoteConfiguration()
                .successUiWith { SupercellId.remoteConfiguration = it }
                .failUiWith { MaintenanceModeToggle(this, isMaintenanceMode).run() }
    }

    fun animatePanelChange() {
        PanelSwapAction(this)()
    }

    /**
     * The height of the activity's content area.
     */
    fun contentHeight(): Int = findViewById<View>(android.R.id.content).height

    /**
     * False below API 28, and also when the decor view has no root insets yet, as before it is
     * attached.
     */
    fun hasCutout(): Boolean =
            Build.VERSION.SDK_INT >= 28 && window.decorView.rootWindowInsets?.displayCutout != null

    companion object {
        /**
         * Held weakly, so a finished activity can still be garbage collected while it is
         * referenced here.
         */
        private var instance: WeakReference<MainActivity>? = null

        @JvmStatic
        fun getInstance(): WeakReference<MainActivity>? = instance

        /**
         * True when the forced view is "maintenance" or the remote configuration's maintenance
         * flag is set.
         */
        val isMaintenanceMode: Boolean
            get() = SupercellId.forcedView == "maintenance" || SupercellId.remoteConfiguration.getBoolean(
                    RemoteConfigKey.MAINTENANCE
            )
    }
}
