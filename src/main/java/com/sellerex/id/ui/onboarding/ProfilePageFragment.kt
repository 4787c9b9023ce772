/*
 * Lets the user pick an avatar image and a background gradient during onboarding, then saves the
 * pair to the profile. Two horizontal lists, built on the profile picture editor's adapters, feed
 * picks into avatarName and avatarBackground. Those two fields drive the AvatarView preview and
 * whether the continue button is enabled. On continue the selection is encoded, an analytics event
 * records whether it changed, and updateProfile runs. Success advances the flow, while failure
 * shows an error; when that dialog closes, the DismissListener registration re-enables the button.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.DismissListener
import com.sellerex.id.ui.ErrorDialogFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarData
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarView
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ProfilePageFragment : OnboardingBaseFragment(), DismissListener {

    /**
     * True while updateProfile is in flight, which keeps continue disabled; only onDismissed
     * resets it, so after a success it stays true as the flow moves on.
     */
    private var saving = false

    private lateinit var avatarBackgroundAdapter: ProfilePicEditorFragment.AvatarBackgroundAdapter
    private lateinit var avatarImageAdapter: ProfilePicEditorFragment.AvatarImageAdapter

    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager

    /**
     * Both stay null until a selection is applied, and continue is enabled only once both are set.
     */
    private var avatarName: String? = null
    private var avatarBackground: AvatarBackground? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_profile_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered so onDismissed runs when an error dialog closes; onDestroyView removes it
        // again.
        toMainActivity()?.addListener(this)

        // A blank avatar string counts as none, so the random default below is used instead.
        val currentAvatarImage = avatarImage?.takeIf { it.isNotBlank() }

        // Without a current avatar, a random one is picked
        val initialAvatar = currentAvatarImage ?: run {
            // The fixed fallbacks apply only when the name or gradient list is empty.
            val defaultAvatarName =
                ProfileUtils.getSortedNames().randomOrNull() ?: "archer"
            val defaultBackground =
                ProfileUtils.gradients.randomOrNull() ?: AvatarData.defaultBackground

            AvatarData(defaultAvatarName, defaultBackground).getAvatarString()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
            ?.setOnClickListener {
                // If the current pair cannot be encoded, the click does nothing.
                val avatarData = encodeSelection() ?: return@setOnClickListener

                // Sent as the event value: 1 when the saved string differs from the starting
                // avatar, 0 when the user kept it.
                val avatarChange = if (avatarData != initialAvatar) 1L else 0L
                SupercellId.sharedServices.analytics.trackEvent(
                    "Onboarding Avatar", "click",
                    "Continue", avatarChange
                )

                saveProfile(avatarData)
            }

        val context = view.context

        // Picking a background crossfades only the background, with the adapter's animation, and
        // keeps the current image.
        avatarBackgroundAdapter = ProfilePicEditorFragment.AvatarBackgroundAdapter(context, toMainActivity()) { bg, animation ->
            applyAvatar(
                avatarName,
                bg,
                AvatarView.AnimationState.NONE,
                animation
            )
            applyBackground(bg)
        }
        avatarBackgroundAdapter.setBackgrounds(ProfileUtils.gradients)
        avatarBackgroundsLayoutManager = LinearLayoutManager(
            this.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).apply {
            setHasFixedSize(true)
            layoutManager = avatarBackgroundsLayoutManager
            adapter = avatarBackgroundAdapter
        }

        // Picking an image animates only the image and draws it over the stored avatarBackground.
        // If no background is set yet, nothing is drawn.
        avatarImageAdapter = ProfilePicEditorFragment.AvatarImageAdapter(context, toMainActivity()) { avatarName, animation ->
            applyAvatar(
                avatarName,
                avatarBackground,
                animation,
                AvatarView.AnimationState.NONE
            )
            applyAvatarName(avatarName)
        }
        avatarImageAdapter.setImages(ProfileUtils.getSortedNames())
        avatarImagesLayoutManager = LinearLayoutManager(
            this.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.avatar_images).apply {
            setHasFixedSize(true)
            layoutManager = avatarImagesLayoutManager
            adapter = avatarImageAdapter
        }

        // Apply the initial selection.
        val decoded = AvatarData.parse(initialAvatar)
        // The fields are set first, so the continue button reflects the starting selection. The
        // preview is then drawn with no animation.
        applyAvatarName(decoded.name)
        applyBackground(decoded.background)
        applyAvatar(
            decoded.name,
            decoded.background,
            AvatarView.AnimationState.NONE,
            AvatarView.AnimationState.NONE
        )

        // A decoded name missing from the sorted list gives indexOf -1, which maps to position 0.
        // The list then highlights the first image, while the preview and avatarName keep the
        // decoded name.
        val avatarNameIndex = ProfileUtils.getSortedNames().indexOf(decoded.name)
            .takeIf { it != -1 }
            ?: 0
        avatarImageAdapter.selectedPosition = avatarNameIndex
        avatarImageAdapter.notifyItemChanged(avatarNameIndex)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(
            avatarNameIndex
        )

        // The lookup uses a new AvatarBackground built from only the start and end colours. If
        // nothing matches, position 0 is highlighted.
        val indexOfAvatarBackground = ProfileUtils.gradients.indexOf(
            AvatarBackground(decoded.background.startColor, decoded.background.endColor)
        ).takeIf { it != -1 } ?: 0
        avatarBackgroundAdapter.selectedPosition = indexOfAvatarBackground
        avatarBackgroundAdapter.notifyItemChanged(indexOfAvatarBackground)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(
            indexOfAvatarBackground
        )

    }

    /**
     * Unregisters while the view still exists, because onDismissed reaches updateContinueButton,
     * and its requireView throws when there is no view.
     */
    override fun onDestroyView() {
        toMainActivity()?.removeListener(this)
        super.onDestroyView()
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Avatar")
    }

    private fun showAvatar(
        name: String,
        background: AvatarBackground,
        imageCrossfadeState: AvatarView.AnimationState,
        backgroundCrossfadeState: AvatarView.AnimationState
    ) {
        view?.findViewById<AvatarView>(R.id.profile_image)?.setBackgroundGradient(
            background.startColor,
            background.endColor,
            backgroundCrossfadeState
        )
        view?.findViewById<AvatarView>(R.id.profile_image)?.setAvatar(
            name,
            imageCrossfadeState
        )
    }

    /**
     * Returns without drawing if either part is null. This covers adapter callbacks that arrive
     * before both parts are known.
     */
    private fun applyAvatar(
        name: String?, background: AvatarBackground?,
        imageCrossfadeState: AvatarView.AnimationState,
        backgroundCrossfadeState: AvatarView.AnimationState
    ) {
        showAvatar(
            name ?: return, background ?: return,
            imageCrossfadeState, backgroundCrossfadeState
        )
    }

    private fun applyBackground(background: AvatarBackground) {
        avatarBackground = background
        updateContinueButton()
    }

    private fun applyAvatarName(avatarName: String) {
        this.avatarName = avatarName
        updateContinueButton()
    }

    private fun setSaving(active: Boolean) {
        this.saving = active
        updateContinueButton()
    }

    private fun isSelectionComplete() = (avatarName != null && avatarBackground != null)

    /**
     * Dimming depends only on completeness, while enabling also needs no save in flight. During a
     * save the button is therefore disabled but not dimmed.
     */
    private fun updateContinueButton() {
        val continueButton =
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
        continueButton.setDimmed(!isSelectionComplete())
        continueButton.isEnabled = (isSelectionComplete() && !saving)
    }

    /**
     * Closing the error dialog ends the failed save, so the user can press continue again.
     */
    override fun onDismissed(dialog: ErrorDialogFragment) {
        setSaving(false)
    }

    /**
     * Null when AvatarData.create returns null, which the click handler treats as nothing to save.
     */
    private fun encodeSelection(): String? =
        AvatarData.create(avatarName, avatarBackground)?.toString()

    /**
     * Both callbacks act on the fragment argument that subscribeUiWith passes. Success advances
     * the flow, and an error goes to the main activity's error display.
     */
    private fun saveProfile(avatarImage: String) {
        setSaving(true)
        SupercellId.sharedServices.profile.updateProfile(avatarImage = avatarImage)
            .subscribeUiWith(this, { fragment, _ ->
                fragment.flowFragment?.showNextPage()
            }, { fragment, e ->
                fragment.toMainActivity()?.showError(e)
            })
    }

}
