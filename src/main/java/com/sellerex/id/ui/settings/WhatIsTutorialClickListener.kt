/*
 * Tracks the info click and pushes a tutorial back-stack entry built with false onto the main
 * activity, while the FAQ listener passes true to its own entry; nothing is pushed without a main
 * activity.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.UiUtils
import com.sellerex.id.ui.tutorial.TutorialFragment

internal class WhatIsTutorialClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "What is Acme Account?")

        UiUtils.toMainActivity(fragment)?.push(TutorialFragment.BackStackEntry(false))
    }
}
