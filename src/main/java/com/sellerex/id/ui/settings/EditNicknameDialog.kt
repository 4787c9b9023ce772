/*
 * Popup dialog for editing the nickname. It pre-fills the field from the currentNicknameKey
 * argument and caps its length. It wires cancel, confirm and text-change listeners, each given the
 * dialog and the starting nickname. The continue button starts dimmed, and the dialog container
 * springs up in scale as it appears.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.DialogButton
import com.sellerex.id.ui.PopupDialogFragment
import com.sellerex.id.util.ProfileUtils
import com.sellerex.id.util.setDimmed
import com.sellerex.id.view.WidthAdjustingMultilineButton

class EditNicknameDialog : PopupDialogFragment() {
    /**
     * Stays null unless the caller assigns it; it takes the dialog, a button and a nickname.
     */
    var onNicknameSaved: ((EditNicknameDialog, DialogButton, String?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        applyMaxNameLength()

        val currentNickname = arguments?.getString("currentNicknameKey")
        currentNickname?.let {
            view.findViewById<EditText>(R.id.nickname_edit_text).apply {
                setText(it)
                // Puts the cursor at the end of the pre-filled text.
                setSelection(it.length)
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button)
            .setOnClickListener(CancelClickListener(this))

        // The text is read once at setup, so with a pre-filled nickname it equals currentNickname
        // and continue starts dimmed. Any non-null result from validateProfileName also dims it.
        val nickname = view.findViewById<EditText>(R.id.nickname_edit_text).text.toString()
        view.findViewById<AppCompatButton>(R.id.continue_button).setDimmed(
            nickname == currentNickname || ProfileUtils.validateProfileName(nickname) != null)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
            .setOnClickListener(ConfirmClickListener(this, currentNickname))

        view.findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(
            NicknameTextWatcher(this, currentNickname)
        )

        // Spring the dialog up from 80% to full size
        val dialogContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1f).apply {
            // A damping ratio below 1 lets the scale overshoot 1 and bounce before settling. Both
            // axes use the same spring, so the dialog scales evenly.
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
    }

    private fun applyMaxNameLength() {
        ProfileUtils.getMaxNameLength()?.let {
            requireView().findViewById<EditText>(R.id.nickname_edit_text).apply {
                // Appends to the existing filters rather than replacing them; when
                // getMaxNameLength returns null, no limit is added.
                filters = filters + InputFilter.LengthFilter(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
