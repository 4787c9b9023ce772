/*
 * Shows a searchable, grouped list of regions in a dialog and reports the picked region to a
 * listener on the parent fragment or host. On phones in landscape the dialog is full screen;
 * elsewhere it is a bottom sheet. The two are sized and styled differently once the activity
 * exists. The adapter builds header-and-region rows from lazily loaded groups and filters them by
 * the search text. Views are found through a per-view cache that is cleared in onDestroyView. The
 * arguments set by newInstance are read back when the view and dialog are set up.
 */
package com.sellerex.id.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.sound.SoundPlayer
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.Region
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.appendText
import com.sellerex.id.view.FastScroll
import com.sellerex.id.view.HeaderTitleProvider
import com.sellerex.id.view.TouchInterceptingFrameLayout

import java.util.HashMap

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class RegionListDialogFragment : AppCompatDialogFragment() {

    /**
     * Gets the code of the region the user picked.
     */
    interface RegionSelectionListener {
        fun onRegionSelected(region: String)
    }

    /**
     * Inner class, so rows can reach the owning fragment through the fragment property.
     */
    internal inner class RegionViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_item, parent, false)) {
        val nameAndCountryCode = itemView.findViewById<TextView>(R.id.region_name_and_country_code)
        val selected = itemView.findViewById<ImageView>(R.id.region_selected)
        val flag = itemView.findViewById<ImageView>(R.id.region_flag)
        val fragment: RegionListDialogFragment get() = this@RegionListDialogFragment

        init {
            itemView.setOnClickListener(RegionClickListener(this))
            // Turns off the system click sound for rows.
            itemView.isSoundEffectsEnabled = false
        }
    }

    internal class HeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_header, parent, false)) {
        val title = itemView.findViewById<TextView>(R.id.region_header_title)
    }

    /**
     * Each subclass extends a broader one. Every when must test TitleHeaderItem before
     * RegionHeaderItem, and RegionSectionItem before RegionItem, or the broader branch catches it
     * first.
     */
    internal sealed class RegionListItem {
        open class RegionItem(val region: Region) : RegionListItem()
        class RegionSectionItem(region: Region) : RegionItem(region)

        open class RegionHeaderItem(val title: String) : RegionListItem()
        class TitleHeaderItem(title: String) : RegionHeaderItem(title)
    }

    /**
     * selectedRegion is the region that gets a check mark. currentRegion is only passed on to the
     * group loader.
     */
    internal inner class RegionListAdapter(currentRegion: String?, private val selectedRegion: String)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderTitleProvider {

        internal val allRegions: List<Region> by lazy(RegionsLoader)
        private val regionGroups: List<Pair<RegionListItem.RegionHeaderItem, List<RegionListItem.RegionItem>>>
                by lazy(RegionGroupsLoader(this, currentRegion))

        /**
         * Rebuilt on every access, including each getItemCount and getItem call, so it always
         * matches the current filterText.
         */
        private val filteredItems: List<RegionListItem>
            get() {
                // With no filter, each group gives its header followed by its regions.
                if (filterText.isEmpty()) {
                    return regionGroups
                            .flatMap { (key, regions) -> listOf<RegionListItem>(key) + regions }
                }

                // With a filter, headers are dropped, title-header groups give nothing, and other
                // groups keep only regions whose name contains the text, ignoring case. Typing
                // "ger" keeps "Germany" but shows no section headers.
                return regionGroups
                        .flatMap { (key, regions) ->
                            if (key is RegionListItem.TitleHeaderItem) listOf()
                            else regions.filter { it.region.name.contains(filterText, ignoreCase = true) }
                                    .takeIf { it.isNotEmpty() } ?: listOf()
                        }
            }

        /**
         * Setting this does not refresh the list by itself; the adapter must be notified for the
         * change to show.
         */
        var filterText: String = ""

        /**
         * View type 0 is any header and 1 is any region row. onCreateViewHolder and
         * onBindViewHolder rely on these same numbers.
         */
        override fun getItemViewType(position: Int) = when (getItem(position)) {
            is RegionListItem.TitleHeaderItem,
            is RegionListItem.RegionHeaderItem -> 0
            is RegionListItem.RegionSectionItem,
            is RegionListItem.RegionItem -> 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> HeaderViewHolder(LayoutInflater.from(parent.context), parent)
            1 -> RegionViewHolder(LayoutInflater.from(parent.context), parent)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }

        override fun getItemCount(): Int = filteredItems.size

        fun getItem(position: Int) = filteredItems[position]

        /**
         * Section items and title headers give no sticky title. Headers give their own title, and
         * plain regions give their section title.
         */
        override fun getHeaderTitle(position: Int): String? = when (val item = getItem(position)) {
            is RegionListItem.TitleHeaderItem,
            is RegionListItem.RegionSectionItem -> null
            is RegionListItem.RegionHeaderItem -> item.title
            is RegionListItem.RegionItem -> item.region.sectionTitle()
        }

        fun isHeader(position: Int) = getItemViewType(position) == 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val item = getItem(position) as RegionListItem.RegionHeaderItem
                    (holder as HeaderViewHolder).title.text = item.title
                }
                // If the fragment has no context, the text and flag are skipped, but the check
                // mark is still updated.
                1 -> {
                    val item = getItem(position) as RegionListItem.RegionItem
                    holder as RegionViewHolder
                    val context = context
                    if (context != null) {
                        // The calling code is wrapped in left-to-right embedding marks, so "(+49)"
                        // keeps its order in right-to-left layouts.
                        holder.nameAndCountryCode.text = SpannableStringBuilder()
                                .appendText(item.region.name, ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append("   ")
                                .appendText("\u202a(+${item.region.callingCode})\u202c", ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray67)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // The flag is set later by RegionFlagCallback once the shared flag image
                        // is ready.
                        SupercellId.sharedServices.localAssetManager.loadDrawable("regionFlags.png", RegionFlagCallback(context, this@RegionListDialogFragment, holder, item))
                    }

                    holder.selected.visibility = if (item.region.code == selectedRegion) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    internal var listener: RegionSelectionListener? = null
    /**
     * This reads the list view, so calling it while the fragment has no view throws instead of
     * returning null.
     */
    internal val regionAdapter: RegionListAdapter?
        get() = list.adapter as? RegionListAdapter

    /**
     * Gives other classes direct access to the base dismiss.
     */
    internal fun dismissSuper() {
        super.dismiss()
    }

    internal fun hideKeyboard() {
        // Returns without doing anything when the fragment has no view.
        val view = view ?: return
        val context = view.context ?: return

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private val dimmer: View?
        get() = getCachedView(R.id.dimmer)
    /**
     * The cast to a non-null RecyclerView fails if the view is missing. It is only valid between
     * onViewCreated and onDestroyView.
     */
    private val list: RecyclerView
        get() = getCachedView(R.id.list) as RecyclerView

    /**
     * setStyle must run before the dialog is built, because theme returns the style it sets.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (UiUtils.isMobileLandscape(resources)) {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdTheme)

            FullscreenRegionDialog(this, context!!, theme)
        } else {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdBottomSheetDialogTheme)

            val dialog = BottomSheetDialog(context!!, theme)
            dialog.setOnShowListener(BottomSheetShowListener(dialog))
            dialog
        }
    }

    /**
     * Created on first use and emptied in onDestroyView.
     */
    private var cachedViews: HashMap<Int, View>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val dialog = dialog
        if (dialog is BottomSheetDialog) {
            // getInt gives 0 for a missing key, so this runs whenever arguments exist.
            arguments?.getInt("height")?.let { height ->
                view?.layoutParams?.run {
                    this.height = height
                }
            }

            // Turns off fitsSystemWindows on the sheet's container and coordinator.
            dialog.findViewById<FrameLayout>(com.google.android.material.R.id.container)?.setFitsSystemWindows(false)
            dialog.findViewById<CoordinatorLayout>(com.google.android.material.R.id.coordinator)?.setFitsSystemWindows(false)

            // On tablet-like screens the sheet uses the given width and is pinned to the
            // top-right.
            if (UiUtils.isSortOfATablet(resources)) {
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.also { dialogContainer ->
                    arguments?.getInt("width")?.also { width ->
                        dialogContainer.layoutParams?.width = width
                    }

                    val coordinatorLayoutParams = dialogContainer.layoutParams as? CoordinatorLayout.LayoutParams
                    coordinatorLayoutParams?.also {
                        it.gravity = Gravity.TOP or Gravity.RIGHT
                    }
                }
            }
        } else {
            // Full-screen variant: the container is capped at the max width. For example, a width
            // of 1200 with a max of 600 gives 600.
            arguments?.getInt("width")?.also { width ->
                val maxWidth = resources.getDimensionPixelSize(R.dimen.region_code_dialog_max_width)
                getCachedView(R.id.container)?.layoutParams?.width = Math.min(width, maxWidth)
            }

            getCachedView(R.id.dimmer)?.also {
                // The dimmer and container callbacks wait for layout, so they see measured sizes.
                ViewUtils.runAfterLayout(it, DimmerLayoutCallback(it, this))
            }

            getCachedView(R.id.container)?.also {
                ViewUtils.runAfterLayout(it, ContainerLayoutCallback(it, this))
            }
        }

        dialog?.window?.apply {
            // FLAG_TRANSLUCENT_STATUS is cleared only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            // hide status bar
            val activity = this@RegionListDialogFragment.activity
            if (activity != null && UiUtils.isFullscreen(activity)) {
                // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
                this.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_region_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dimmer?.setOnClickListener(DimmerClickListener(this))
        dimmer?.isSoundEffectsEnabled = false

        (getCachedView(R.id.touchInterceptor) as TouchInterceptingFrameLayout).touchInterceptor = TouchInterceptor(this)
        // Fixed size lets the list skip re-measuring when items change.
        list.setHasFixedSize(true)

        // If no selected region is given, "us" is used.
        val adapter = RegionListAdapter(arguments?.getString("currentRegion"), arguments?.getString("selectedRegion") ?: "us")
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        (getCachedView(R.id.fastscroll) as FastScroll).recyclerView = list

        val stickyTitle: TextView = getCachedView(R.id.region_header_title_sticky) as TextView
        // Shared with the scroll listener; -1 means no item has been seen yet.
        val firstCompleteVisibleItem = Ref.IntRef().also { it.element = -1 }
        list.addOnScrollListener(StickyHeaderScrollListener(stickyTitle, adapter, firstCompleteVisibleItem))

        val magnifyingGlass = AppCompatResources.getDrawable(
            view.context,
            R.drawable.magnifying_glass
        )?.also {
            // A 16 dp square; with dpPx 2.625 the bounds are 42 × 42 px.
            it.bounds = Rect(
                0, 0,
                (16 * DensityHolder.dpPx).roundToInt(),
                (16 * DensityHolder.dpPx).roundToInt())
        }

        // The focus setup waits for the search field's first layout.
        ViewUtils.runAfterLayout(getCachedView(R.id.searchField) as EditText, SearchFocusCallback(this, magnifyingGlass))
        (getCachedView(R.id.searchField) as EditText).addTextChangedListener(SearchTextWatcher(this))
        (getCachedView(R.id.searchField) as EditText).setOnFocusChangeListener(SearchFocusChangeListener(this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks the parent fragment first, then the host context. If the chosen one does not
        // implement the interface, the cast throws ClassCastException.
        listener = parentFragment as RegionSelectionListener? ?: context as RegionSelectionListener
    }

    override fun onDetach() {
        // Cleared before super, so no callback reaches a detached host.
        listener = null
        super.onDetach()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Plays the cancel sound, then lets the base class cancel the dialog.
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
        super.onCancel(dialog)
    }

    /**
     * Fades the dimmer to 0 over 150 ms; its listener finishes closing the dialog. With no dimmer,
     * DismissFallback runs at once. The container fade is scheduled after layout.
     */
    fun animateOut() {
        val dimmer = dimmer
        dimmer?.run {
            animate()
                    .setDuration(150)
                    .setInterpolator(Interpolators.easeOut)
                    .alpha(0.0f)
                    .setListener(DimmerFadeOutListener(this@RegionListDialogFragment))
                    .start()
        } ?: DismissFallback(this).invoke()

        getCachedView(R.id.container)?.run {
            ViewUtils.runAfterLayout(this, ContainerFadeOutCallback(this, this@RegionListDialogFragment))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache, so views from the destroyed hierarchy are not handed out again.
        cachedViews?.clear()
    }

    /**
     * Finds and caches a view by id. It returns null without caching when there is no view. A null
     * lookup result is stored, but since get then returns null, the next call looks again.
     */
    fun getCachedView(id: Int): View? {
        if (cachedViews == null) cachedViews = HashMap()
        var viewById = cachedViews!!.get(id)
        if (viewById == null) {
            val view = view ?: return null
            viewById = view.findViewById<View>(id)
            cachedViews!!.put(id, viewById)
        }
        return viewById
    }

    companion object {

        /**
         * The keys written here are the ones read in onActivityCreated and onViewCreated.
         */
        fun newInstance(currentRegion: String?, selectedRegion: String,
                                width: Int, height: Int) =
                RegionListDialogFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("currentRegion", currentRegion)
                    bundle.putString("selectedRegion", selectedRegion)
                    bundle.putInt("width", width)
                    bundle.putInt("height", height)
                    arguments = bundle
                }
    }
}
