/*
 * Set on a custom Checkbox view so that its node info and events carry the platform CheckBox class
 * and the current checked state.
 */
package com.sellerex.id.view

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.CheckBox
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Tells accessibility services that the Checkbox is a check box, and whether it is checked.
 */
internal class CheckboxAccessibilityDelegate(private val checkbox: Checkbox) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // The super call fills in the view's standard info first. Only the class, checkability and
        // checked state are overridden after it.
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Accessibility services take the role they announce from this class name.
        info.className = CheckBox::class.java.name
        info.isCheckable = true
        // The state is read on every call, so it is current whenever a service asks.
        info.isChecked = checkbox.isChecked
    }

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(host, event)
        event.className = CheckBox::class.java.name
        event.isChecked = checkbox.isChecked
    }
}
