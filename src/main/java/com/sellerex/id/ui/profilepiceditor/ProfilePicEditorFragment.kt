/*
 * Lets the user pick an avatar image and a background gradient from two horizontal lists. The
 * chosen pair is shown in a large preview and in the header, and is sent to the profile service on
 * save. The fragment keeps two pairs of values: a saved baseline, filled by restoreSelection from
 * an encoded avatar string, and the current selection, changed through the setters. Every setter
 * call re-dims the save button from hasUnsavedChanges. Back presses, from the fragment or from the
 * phone toolbar BodyFragment, log whether changes are pending and then either open a save/discard
 * prompt or go back. BackStackEntry tells the main activity which head, navigation and body
 * fragments to show and how large they are.
 */
package com.sellerex.id.ui.profilepiceditor

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AnimatedFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Dimens
import com.sellerex.id.ui.LandscapeFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.OkCancelPromptFragment
import com.sellerex.id.ui.PhoneToolbar
import com.sellerex.id.ui.TabletHeaderFragment
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarData
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.TabViewUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.dpPx
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.view.AvatarView
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

internal class ProfilePicEditorFragment : BaseFragment() {

	/**
	 * A scroll threshold of 20dp, converted to pixels.
	 */
	override val scrollThreshold = 20f * dpPx
	/**
	 * Null while the fragment has no view.
	 */
	override val backButton: View?
		get() = view?.findViewById<ImageButton>(R.id.toolbar_back_button)

	private lateinit var backgroundAdapter: AvatarBackgroundAdapter
	private lateinit var imageAdapter: AvatarImageAdapter

	private lateinit var backgroundLayoutManager: RecyclerView.LayoutManager
	private lateinit var imageLayoutManager: RecyclerView.LayoutManager

	/**
	 * One handler instance per fragment, so the same object is added in onActivityCreated and
	 * later removed in onDestroyView or saveProfilePic.
	 */
	private val avatarListener = ProfileNameLoadedHandler(this)

	/**
	 * The baseline that the selection is compared against. It is null until restoreSelection runs,
	 * and is reset to null each time the activity is created.
	 */
	private var savedImage: String? = null
	private var savedBackground: AvatarBackground? = null

	/**
	 * Written only through setSelectedImage and setSelectedBackground, so the save button state
	 * follows every change.
	 */
	internal var selectedImage: String? = null
		private set
	internal var selectedBackground: AvatarBackground? = null
		private set

	internal fun setSelectedImage(image: String?) {
		selectedImage = image
		updateSaveButton()
	}

	internal fun setSelectedBackground(background: AvatarBackground) {
		selectedBackground = background
		updateSaveButton()
	}

	/**
	 * True if either half differs from the baseline. For example, saved image a with gradient g1
	 * against selected a with g2 gives true, while both null on each side gives false.
	 */
	internal fun hasUnsavedChanges(): Boolean {
		return selectedBackground != savedBackground || selectedImage != savedImage
	}

	companion object {
		@JvmStatic
		fun saveProfilePic(fragment: ProfilePicEditorFragment) {
			// If AvatarData.create yields null for the current pair, nothing is sent and the
			// listener stays attached.
			val avatarData = AvatarData.create(fragment.selectedImage, fragment.selectedBackground) ?: return
			val encoded = avatarData.getAvatarString()
			// The listener is detached before the update is sent, so it receives no further
			// profile events from this fragment.
			fragment.avatarListener.let {
				SupercellId.sharedServices.profile.removeListener(it)
			}
			// Only the avatar image field is passed; failures are reported on the UI through the
			// main activity and ActivityErrorHandler.
			SupercellId.sharedServices.profile.updateProfile(
					avatarImage = encoded
			).failUiWith(UiUtils toMainActivity fragment, ActivityErrorHandler)
		}

		/**
		 * Sets both the baseline and the selection from an encoded avatar string, then marks and
		 * scrolls to the matching rows in both lists. It needs the view and the adapters built in
		 * onViewCreated.
		 */
		@JvmStatic
		fun restoreSelection(fragment: ProfilePicEditorFragment, encoded: String) {
			val avatarData = AvatarData.parse(encoded)
			// Both animation states are NONE, so the restored avatar appears without animation.
			fragment.updateAvatarPreview(
					avatarData.name,
					avatarData.background,
					AvatarView.AnimationState.NONE,
					AvatarView.AnimationState.NONE
			)

			val key = avatarData.name
			val keys = ProfileUtils.getSortedNames()
			// A name missing from the sorted list falls back to position 0: indexOf gives -1, so
			// the first sorted name becomes the saved image. The selection keeps the parsed name,
			// so hasUnsavedChanges then reports a change.
			val imagePosition = (keys.indexOf(key).takeIf { it != -1 }) ?: 0
			val imageKey = keys[imagePosition]
			fragment.savedImage = imageKey
			fragment.imageAdapter.selectedPosition = imagePosition
			// Only the new position is rebound; with selectedPosition set, onBindViewHolder shows
			// the checkmark on that row.
			fragment.imageAdapter.notifyItemChanged(imagePosition)
			fragment.requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(imagePosition)
			val startColor = avatarData.background.startColor
			val endColor = avatarData.background.endColor
			val gradients = ProfileUtils.gradients
			// The gradient is matched by building an AvatarBackground from the two colors and
			// calling indexOf, which relies on AvatarBackground equality. An unknown pair falls
			// back to position 0.
			val backgroundPosition = gradients.indexOf(AvatarBackground(startColor, endColor)).takeIf { it != -1 } ?: 0
			val gradient = gradients.getOrNull(backgroundPosition)
			fragment.savedBackground = gradient
			fragment.backgroundAdapter.selectedPosition = backgroundPosition
			fragment.backgroundAdapter.notifyItemChanged(backgroundPosition)
			fragment.requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(backgroundPosition)
			// The setters run last, after the baseline is set, so updateSaveButton compares
			// against the restored values and dims the button when they match.
			fragment.setSelectedImage(avatarData.name)
			fragment.setSelectedBackground(avatarData.background)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		TabViewUtils.setupSubPageTitle(requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "account_profile_wizard_edit_profile_pic")

		requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(CancelClickListener(this))
		requireView().findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener(SaveClickListener(this))

		// restoreSelection reaches these adapters, so it must not run before this method has built
		// them.
		backgroundAdapter = AvatarBackgroundAdapter(
				view.context,
				UiUtils toMainActivity this,
				BackgroundChangeHandler(this)
		).apply {
			// The list is handed over before the adapter is attached, so the first layout already
			// sees every item.
			setBackgrounds(ProfileUtils.gradients)
		}

		backgroundLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).apply {
			// Item changes don't resize the list, which lets RecyclerView skip a full layout pass
			// on notifyItemChanged.
			setHasFixedSize(true)
			layoutManager = backgroundLayoutManager
			adapter = backgroundAdapter
		}

		imageAdapter = AvatarImageAdapter(
				view.context,
				UiUtils toMainActivity this,
				AvatarNameChangeHandler(this)
		).apply {
			setImages(ProfileUtils.getSortedNames())
		}

		imageLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.avatar_images).apply {
			setHasFixedSize(true)
			layoutManager = imageLayoutManager
			adapter = imageAdapter
		}
	}

	override fun onBackClicked(view: View) {
		// The event value is 1 when changes are pending and 0 otherwise.
		SupercellId.sharedServices.analytics.trackEvent(
				"Profile Picture Editor",
				"click",
				"Back",
				if (hasUnsavedChanges()) 1L else 0L
		)

		if (hasUnsavedChanges()) {
			showSaveDialog()
		} else {
			(UiUtils toMainActivity this)?.handleBack()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// With the baseline cleared, hasUnsavedChanges stays false only while the selection is
		// also null, until restoreSelection fills both.
		savedImage = null
		savedBackground = null

		SupercellId.sharedServices.profile.addListener(avatarListener)
	}

	// Added again with the next view in onActivityCreated, so a view never gets a second listener.
	override fun onDestroyView() {
		SupercellId.sharedServices.profile.removeListener(avatarListener)
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		SupercellId.sharedServices.analytics.trackView("Profile Picture Editor")
	}

	private fun updateSaveButton() {
		// Before the view exists, or after it is destroyed, this does nothing; the selection
		// itself is still stored.
		val saveButton = view?.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton) ?: return

		// The button is dimmed whenever the selection equals the baseline.
		saveButton.setDimmed(!hasUnsavedChanges())
	}

	internal fun updateAvatarPreview(
			imageName: String?,
			backgroundGradient: AvatarBackground?,
			animateImage: AvatarView.AnimationState,
			animateBackground: AvatarView.AnimationState
	) {
		// Both halves are needed to build AvatarData, so a half-filled selection leaves both
		// previews unchanged.
		imageName ?: return
		backgroundGradient ?: return

		val newAvatar = AvatarData(imageName, backgroundGradient)

		// The large preview sets the background first and then the image, each with its own
		// animation state.
		view?.findViewById<AvatarView>(R.id.profile_image)?.run {
			setBackgroundGradient(backgroundGradient.startColor, backgroundGradient.endColor, animateBackground)
			setAvatar(imageName, animateImage)
		}

		// Keep the header preview in sync
		val head = fragmentManager
				?.run { fragments.filter { it.id == R.id.head } }
				?.filterIsInstance<HeadFragment>()?.lastOrNull()

		// Only the last HeadFragment attached at R.id.head is updated; if another fragment class
		// sits there, the header is left as it is.
		head?.showAvatar(newAvatar, animateImage, animateBackground)
	}

	private fun showSaveDialog() {
		// Without a MainActivity there is nowhere to show the prompt, so the back press is
		// dropped.
		val activity = (UiUtils toMainActivity this) ?: return
		val dialog = OkCancelPromptFragment.OkCancelPromptBuilder(
				"account_profile_wizard_dialog_save_heading",
				"account_profile_wizard_dialog_save_btn_ok",
				"account_profile_wizard_dialog_save_btn_discard"
		).build().apply {
			// Inside apply, this is the dialog, so the handler receives both the dialog and the
			// editor fragment.
			callback = SaveChangesDecisionHandler(this, this@ProfilePicEditorFragment)
		}
		activity.showDialogFragment(dialog)
	}

	/**
	 * An entry with no state of its own: parceling writes nothing and the Parcel constructor reads
	 * nothing, so a restored entry equals a new one.
	 */
	class BackStackEntry() : BackStack.Entry(), KParcelable {

		constructor(parcel: Parcel): this()

		/**
		 * The navigation back and close buttons are hidden while this entry is shown.
		 */
		override val hiddenViewIds: Set<Int> = setOf(
				R.id.navigation_back_button,
				R.id.navigation_close_button
		)

		override fun isAnimated() = true
		override val isTopLevel = true

		/**
		 * The body is hidden on phones in landscape; there, the navigation slot gets
		 * TabletHeaderFragment and the head slot gets HeadFragment.
		 */
		override fun isBodyVisible(resources: Resources) = !UiUtils.isMobileLandscape(resources)

		override fun computeSize(resources: Resources, totalSize: Int, minNavSize: Int, mainSize: Int): Int {
			// The navigation height is the minimum plus Dimens.largeSize, rounded to whole pixels.
			return minNavSize + Dimens.largeSize.roundToInt()
		}

		override fun computeOffset(resources: Resources, totalSize: Int, minOffset: Int, maxOffset: Int): Int {
			// Worked example with dpPx = 2: totalSize 2000 with minOffset 100 and maxOffset 100
			// leaves 1800. Subtracting 640 for the content gives 1160, which is clamped to 560, so
			// the offset is 660.
			val availableSpace = totalSize - minOffset - maxOffset

			val contentHeight = 320 * dpPx

			var mainSize = availableSpace - contentHeight

			val minBottom = 175 * dpPx
			val maxBottom = 280 * dpPx

			// Clamp the remaining space between 175dp and 280dp
			if (mainSize < minBottom) {
				mainSize = minBottom
			} else if (mainSize > maxBottom) {
				mainSize = maxBottom
			}

			return minOffset + mainSize.roundToInt()
		}

		override fun navigationFragmentClass(resources: Resources): Class<out AnimatedFragment> =
			if (UiUtils.isMobileLandscape(resources)) TabletHeaderFragment::class.java else BodyFragment::class.java

		override fun headFragmentClass(resources: Resources): Class<out BaseFragment> =
			if (UiUtils.isMobileLandscape(resources)) HeadFragment::class.java else LandscapeFragment::class.java

		override val bodyFragmentClass = ProfilePicEditorFragment::class.java

		override fun describeContents() = 0

		override fun writeToParcel(dest: Parcel, flags: Int) {
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
		}
	}

	/**
	 * The header preview. showAvatar is called from updateAvatarPreview and changes nothing while
	 * this fragment has no view.
	 */
	class HeadFragment : BaseFragment() {

		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
			return inflater.inflate(R.layout.fragment_profile_pic_editor_head, container, false)
		}

		fun showAvatar(avatar: AvatarData, animateImage: AvatarView.AnimationState, animateBackground: AvatarView.AnimationState) {
			val gradient = avatar.background
			view?.findViewById<AvatarView>(R.id.head_profile_image)?.setBackgroundGradient(gradient.startColor, gradient.endColor, animateBackground)
			view?.findViewById<AvatarView>(R.id.head_profile_image)?.setAvatar(avatar.name, animateImage)
		}
	}

	class BodyFragment : PhoneToolbar() {

		/**
		 * Finds the editor among the fragments at R.id.body; if none is there, the click is
		 * ignored and nothing is logged. Otherwise it follows the same path as the editor's own
		 * onBackClicked.
		 */
		override fun onBackClicked(view: View) {
			val fragment = fragmentManager
					?.run { fragments.filter { it.id == R.id.body } }
					?.filterIsInstance<ProfilePicEditorFragment>()?.lastOrNull()
					?: return

			SupercellId.sharedServices.analytics.trackEvent(
					"Profile Picture Editor",
					"click",
					"Back",
					if (fragment.hasUnsavedChanges()) 1L else 0L
			)

			if (fragment.hasUnsavedChanges()) {
				fragment.showSaveDialog()
			} else {
				(UiUtils toMainActivity fragment)?.handleBack()
			}
		}
	}

	class AvatarBackgroundAdapter(
			private val context: Context,
			private val activity: MainActivity?,
			val listener: (AvatarBackground, AvatarView.AnimationState) -> Unit
	) : RecyclerView.Adapter<AvatarBackgroundAdapter.AvatarBackgroundHolder>() {

		/**
		 * -1 means no item is selected, so no row shows the selection marker.
		 */
		var selectedPosition = -1
		private var backgrounds: List<AvatarBackground> = emptyList()

		fun setBackgrounds(backgrounds: List<AvatarBackground>) {
			this.backgrounds = backgrounds
		}

		override fun getItemCount() = backgrounds.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarBackgroundHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_profile_pic_editor_avatar_background_item, parent, false)
			return AvatarBackgroundHolder(view)
		}

		override fun onBindViewHolder(holder: AvatarBackgroundHolder, position: Int) {
			val background = backgrounds[position]
			holder.background = background

			val backgroundImage = holder.containerView.findViewById<ImageView>(R.id.background_image)
			// The swatch is an oval, drawn from top-left to bottom-right between the gradient's
			// two colors.
			val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(background.startColor, background.endColor))
			gradientDrawable.shape = GradientDrawable.OVAL
			ViewCompat.setBackground(backgroundImage, gradientDrawable)

			// Both branches set visibility and animation because holders are recycled. A reused
			// row would otherwise keep the marker or bounce of the item it showed before.
			if (selectedPosition == position) {
				holder.itemView.findViewById<ImageView>(R.id.background_selected).apply {
					visibility = View.VISIBLE
					startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
				}
				holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
			} else {
				holder.itemView.findViewById<ImageView>(R.id.background_selected).apply {
					clearAnimation()
					visibility = View.INVISIBLE
				}
				holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
			}

			// A new listener is built on every bind, carrying this row's background, the adapter
			// and the bound position.
			holder.itemView.setOnClickListener(AvatarSlideClickListener(holder, background, this, position))
		}

		class AvatarBackgroundHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
			var background: AvatarBackground? = null
		}
	}

	class AvatarImageAdapter(
			private val context: Context,
			private val activity: MainActivity?,
			val listener: (String, AvatarView.AnimationState) -> Unit
	) : RecyclerView.Adapter<AvatarImageAdapter.AvatarImageHolder>() {

		/**
		 * Same selection rule as the background adapter: -1 selects no row.
		 */
		var selectedPosition = -1
		private var images: List<String> = emptyList()

		fun setImages(sortedKeys: List<String>) {
			images = sortedKeys
		}

		override fun getItemCount() = images.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarImageHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_profile_pic_editor_avatar_image_item, parent, false)
			return AvatarImageHolder(view)
		}

		override fun onBindViewHolder(holder: AvatarImageHolder, position: Int) {
			val imageKey = images[position]
			holder.imageKey = imageKey

			// As with backgrounds, the unselected branch clears the animation and hides both
			// markers, so a recycled row can't keep a stale checkmark.
			if (selectedPosition == position) {
				holder.itemView.findViewById<ImageView>(R.id.checkmark).apply {
					visibility = View.VISIBLE
					startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
				}
				holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
			} else {
				holder.itemView.findViewById<ImageView>(R.id.checkmark).apply {
					clearAnimation()
					visibility = View.INVISIBLE
				}
				holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
			}

			// The listener carries the row's image key and bound position, and each bind reloads
			// the row picture through ProfileUtils.loadAvatarImage.
			holder.itemView.setOnClickListener(AvatarNameSlideClickListener(holder, imageKey, this, position))
			ProfileUtils.loadAvatarImage(
					AvatarData(imageKey, AvatarBackground(0, 0)),
					holder.itemView.findViewById<ImageView>(R.id.profile_image_list_item),
					context.resources
			)
		}

		class AvatarImageHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
			var imageKey: String? = null
		}
	}
}
