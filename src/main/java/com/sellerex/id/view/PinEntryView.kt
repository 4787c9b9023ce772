/*
 * Collects a fixed-length numeric PIN. A hidden, transparent EditText lies over a row of TextView
 * cells and holds the real input, and updateDigits copies that input into the cells one character
 * each. The constructor reads the size attributes and builds the cells with selected and
 * unselected backgrounds. It then sets up the EditText with a length filter, numeric password
 * input, and touch, focus and text listeners. onMeasure and onLayout share toDigitWidth and
 * toSpanWidth to split the width into cells with one extra gap at the center. Text set through
 * text, setPin or a clipboard paste goes into the EditText, and that text is saved and restored
 * with the instance state.
 */
package com.sellerex.id.view

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.sellerex.id.R
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.shadow.ShadowDrawableCache
import com.sellerex.id.util.DensityHolder
import com.sellerex.id.util.DisplayDensity
import com.sellerex.id.util.ViewUtils

import kotlin.math.roundToInt

class PinEntryView : ViewGroup {
    /**
     * Number of cells and the maximum PIN length, read from the digits attribute with a default of
     * 6; it also sizes the EditText's LengthFilter.
     */
    val digits: Int
    private val digitViews: List<TextView>
    internal val editText: EditText
    private val digitWidth: Float
    private val digitHeight: Float
    private val digitSpacing: Float
    /**
     * Added once, before the cell at index digits / 2; with 6 digits that is before the fourth
     * cell.
     */
    private val digitCenterExtraSpacing: Float
    /**
     * True only when the EditText holds exactly digits characters.
     */
    val isComplete: Boolean
        get() {
            return editText.text.length == digits
        }
    /**
     * Held here instead of on the View itself, because setOnFocusChangeListener and
     * getOnFocusChangeListener are overridden to use this field.
     */
    internal var focusChangeListener: OnFocusChangeListener? = null
    internal var pinChangedListener: ((PinEntryView, CharSequence) -> Unit)? = null
    var text: CharSequence
        get() {
            return editText.text
        }
        set(value) {
            // Longer input is cut to its first digits characters, so "1234567" with 6 digits
            // becomes "123456".
            val text = if(value.length > digits) value.subSequence(0, digits) else value
            editText.setText(text)
        }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? = focusChangeListener

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :super(context, attrs, defStyle) {

        // Runs only in the layout editor preview, before the dp-based defaults below read
        // DensityHolder.dpPx.
        if(isInEditMode) {
            DisplayDensity.updateDensity(context.resources)
        }

        // Turned off so the cell shadows and the EditText, which is laid out digitSpacing above
        // and below the view, are not cut off.
        clipToPadding = false
        clipChildren = false

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PinEntryView, defStyle, 0)
        try {
            digits = typedArray.getInteger(R.styleable.PinEntryView_digits, 6)
            digitSpacing = typedArray.getDimension(R.styleable.PinEntryView_digitSpacing, 7 * DensityHolder.dpPx)
            digitCenterExtraSpacing = typedArray.getDimension(R.styleable.PinEntryView_digitCenterExtraSpacing, 5 * DensityHolder.dpPx)
            digitWidth = typedArray.getDimension(R.styleable.PinEntryView_digitWidth, 50 * DensityHolder.dpPx)
            digitHeight = typedArray.getDimension(R.styleable.PinEntryView_digitHeight, 48 * DensityHolder.dpPx)
        } finally {
            typedArray.recycle()
        }

        // The editor preview uses plain platform colors instead of app resources.
        val white = if(isInEditMode) { Color.WHITE } else { ContextCompat.getColor(context, R.color.white) }
        val blue = if(isInEditMode) { Color.BLUE } else { ContextCompat.getColor(context, R.color.text_blue) }
        val black = if(isInEditMode) { Color.BLACK } else { ContextCompat.getColor(context, R.color.black) }
        val gray = if(isInEditMode) { Color.LTGRAY } else { ContextCompat.getColor(context, R.color.gray95) }

        // Selected cells get white text and other cells black text; the empty state set matches
        // everything, so it must come last.
        val colorStateList = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                ),
                intArrayOf(
                        white,
                        black
                )
        )
        // Builds one TextView per digit; a cell shows its background for the selected or
        // unselected state.
        digitViews = MutableList(digits) {
            TextView(context).apply {
                typeface = ResourcesCompat.getFont(context, R.font.supercell_text_android_md)
                setTextColor(colorStateList)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                gravity = Gravity.CENTER
                setLayerType(ViewUtils.getInnerShadowLayerType(this), null)

                val background = StateListDrawable()

                val activeBackground = GradientDrawable()
                activeBackground.cornerRadius = DensityHolder.dpPx * 8
                activeBackground.setColor(blue)

                background.addState(
                        intArrayOf(android.R.attr.state_selected),
                        activeBackground
                )

                val inactiveBackground = ShadowDrawableCache.createShadow(resources, gray, 0f, DensityHolder.dpPx * 1, 1 * DensityHolder.dpPx, 0.1f, DensityHolder.dpPx * 8)

                // Added after the selected state because StateListDrawable uses the first state
                // that matches, and this empty set always matches.
                background.addState(
                        intArrayOf(),
                        inactiveBackground
                )

                ViewCompat.setBackground(this, background)
            }
        }

        // Cells are added before the EditText, so the EditText is drawn on top of them and gets
        // touches over them first.
        digitViews.forEach { addView(it) }

        editText = EditText(context)
        // A transparent background and text plus a hidden cursor make the EditText invisible while
        // it still takes focus and input.
        editText.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        editText.setTextColor(ContextCompat.getColor(context, android.R.color.transparent))
        editText.setCursorVisible(false)
        val filter = InputFilter.LengthFilter(digits)
        editText.filters = arrayOf(filter)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The autofill flag exists only from API 26.
            editText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Keeps the IME from opening a full-screen editing view.
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        editText.setOnTouchListener(PinEntryTouchListener(this))
        editText.onFocusChangeListener = PinEntryFocusListener(this, context)
        editText.addTextChangedListener(PinEntryTextWatcher(this, context))
        editText.gravity = Gravity.BOTTOM
        addView(editText)
    }

    /**
     * Returning false shows the pressed state at once instead of waiting to see whether the touch
     * is a scroll.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EXACTLY is taken as given. AT_MOST shrinks the cells to fit, between 1px and digitWidth.
        // Any other mode uses the natural span. With dpPx 1 and the defaults, the natural span is
        // 6*50+5*7+5 = 340; AT_MOST 200 gives cells (200-5-35)/6 ≈ 26.7 and a width of 200.
        val width: Int = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            MeasureSpec.AT_MOST -> {
                val digitWidth = toDigitWidth(MeasureSpec.getSize(widthMeasureSpec).toFloat()).coerceIn(1f, this.digitWidth)
                val spanWidth = toSpanWidth(digitWidth)
                spanWidth.roundToInt()
            }
            else -> toSpanWidth(digitWidth).roundToInt()
        }

        // AT_MOST is capped at digitHeight and kept at least 1, EXACTLY is used as given, and any
        // other mode uses digitHeight.
        val height: Int = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                val size = MeasureSpec.getSize(heightMeasureSpec)
                val dpHeight = digitHeight.roundToInt()
                when {
                    size < 1 -> 1 // Never return 0.
                    size > dpHeight -> dpHeight
                    else -> size
                }
            }
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> digitHeight.roundToInt()
        }

        setMeasuredDimension(width, height)

        // The cell width is worked out again from the final width so that an EXACTLY width is also
        // shared evenly among the cells.
        val cellWidth = toDigitWidth(width.toFloat()).roundToInt()
        val cellMeasureSpecWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY)
        val cellMeasureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for(digitView in digitViews) {
            digitView.measure(cellMeasureSpecWidth, cellMeasureSpecHeight)
        }
        // Measured 2*digitSpacing taller to match onLayout, which extends the EditText
        // digitSpacing above and below the view.
        editText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height + (2 * digitSpacing.roundToInt()), MeasureSpec.EXACTLY))
    }

    fun pasteFromClipboard() {
        try {
            // Get text from clipboard.
            val clipboard: ClipboardManager

            // A missing clipboard service, empty clip or null text ends the paste quietly; only
            // the first clip item is read.
            clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
            val item = clipboard.primaryClip?.getItemAt(0)
            val text = item?.coerceToText(context)?.toString() ?: return

            // Replace any brackets and spaces.
            val pin = text.replace(Regex("[ \\[\\]]"), "")

            // A completed PIN is never overwritten by a paste.
            if (isComplete) {
                return
            }

            // Must have the same amount of digits, and be numeric.
            if (pin.length != digits || pin.toIntOrNull() == null) {
                return
            }

            // Set text and play pulse animation.
            setPin(pin)
            playPulseAnimation()
        } catch (e: Exception) {}
    }

    fun setPin(pin: String) {
        text = pin
    }

    private fun playPulseAnimation() {
        // Focus is cleared first; then the whole view shrinks from 1.4 back to 1.0 scale over 700
        // ms.
        editText.clearFocus()

        scaleX = 1.4f
        scaleY = 1.4f
        animate()
                .scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(Interpolators.easeOut)
                .setDuration(700)
                .start()
    }

    /**
     * The inverse of toSpanWidth: it subtracts the center gap and the digits-1 spacings, then
     * divides by digits. With 340, 5, 7 and 6 digits: (340-5-35)/6 = 50.
     */
    private fun toDigitWidth(spanWidth: Float): Float {
        return (spanWidth - digitCenterExtraSpacing - ((digits - 1) * digitSpacing)) / digits
    }

    private fun toSpanWidth(digitWidth: Float): Float {
        return (digitWidth * digits) + ((digits - 1) * digitSpacing) + digitCenterExtraSpacing
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        val childWidth = toDigitWidth(width.toFloat()).roundToInt()
        digitViews.forEachIndexed { i, child ->
            // Children pack to the left.
            val left = (i * (childWidth + digitSpacing) + if(i >= (digits / 2)) digitCenterExtraSpacing else 0f).roundToInt()
            val right = left + childWidth
            child.layout(left, 0, right, height)
        }
        // Extends the EditText digitSpacing beyond the top and bottom edges, which is why
        // clipChildren is off.
        editText.layout(0, -digitSpacing.roundToInt(), width, height + digitSpacing.roundToInt())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A down touch on the view itself shows the keyboard if the EditText already has focus, or
        // else requests focus; either way the event is consumed.
        if(event?.action == MotionEvent.ACTION_DOWN) {
            if(editText.hasFocus()) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, 0)
            } else {
                editText.requestFocus()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    // Shows the entered characters in the digit cells and selects the cell that receives the next digit.
    internal fun updateDigits(text: CharSequence?, focused: Boolean) {
        val length = text?.length ?: 0
        digitViews.forEachIndexed { i, digitView ->
            digitView.text = if (length > i && text != null) text.subSequence(i, i + 1).toString() else ""
            // While focused, the cell at index length is selected, which is the next one to fill;
            // a full PIN keeps the last cell selected. With 6 digits, a length of 2 selects cell 2
            // and a length of 6 selects cell 5.
            digitView.isSelected = focused && (i == length || (i == digits - 1 && length == digits))
        }
    }

    /**
     * Carries the EditText's text along with the superclass state.
     */
    class SavedState : BaseSavedState {
        var text: String? = null

        constructor(superState: Parcelable) : super(superState)

        internal constructor(`in`: Parcel) : super(`in`) {
            // Reads the text after the superclass state, in the same order that writeToParcel
            // writes it.
            text = `in`.readString()
        }

        override fun writeToParcel(out: Parcel?, flags: Int) {
            super.writeToParcel(out, flags)
            out?.writeString(text)
        }

        companion object SavedStateCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = SavedStateCreator()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        var savedState: SavedState? = null
        // If the superclass returns null, nothing is saved, including the text.
        if (superState != null) {
            savedState = SavedState(superState)
            savedState.text = editText.text.toString()
        }
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // State that is not a SavedState is passed straight to the superclass.
        if(state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Restored through the text setter, so the same truncation applies; the cursor is then
        // placed after the restored text.
        state.text?.let { text = it }
        editText.setSelection(state.text?.length ?: 0)
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        // Stores the listener in this field without registering it on the View, so the EditText
        // keeps its own PinEntryFocusListener.
        focusChangeListener = l
    }

    fun setOnPinChangedListener(listener: ((PinEntryView, CharSequence) -> Unit)?) {
        // Stores the callback that receives this view and the PIN text, or null to clear it.
        pinChangedListener = listener
    }
}
