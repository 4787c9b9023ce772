/*
 * Reads the listener from Switch on every change instead of keeping its own, so a listener Switch
 * gets later is still called.
 */
package com.sellerex.id.view

import android.widget.CompoundButton

/**
 * Hands each change of the Switch to the listener its callers set (Switch keeps that one itself).
 */
internal class SwitchCheckedChangeListener(private val switch: Switch) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // With no listener set on Switch, the change is dropped without error.
        switch.getCheckedChangeListener()?.onCheckedChanged(buttonView, isChecked)
    }
}
