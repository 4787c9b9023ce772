/*
 * Holds a sub-page tab's title key and the fragment class it shows.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment

data class SubPageTabData(

        /**
         * Title key
         */
        val titleKey: String,

        /**
         * Page class
         */
        val fragmentClass: Class<out Fragment>)
