package com.sellerex.id.util

import androidx.fragment.app.Fragment

/**
 * One main tab: the active icon keys are used while the tab view is activated, the disabled keys
 * otherwise.
 */
data class TabData(

        /**
         * Title key
         */
        val titleKey: String,

        /**
         * Active left icon key
         */
        val leftIconKey: String,

        /**
         * Active right icon key
         */
        val rightIconKey: String,

        /**
         * Inactive left icon key
         */
        val leftIconDisabledKey: String,

        /**
         * Inactive right icon key
         */
        val rightIconDisabledKey: String,

        /**
         * Page class
         */
        val fragmentClass: Class<out Fragment>)
