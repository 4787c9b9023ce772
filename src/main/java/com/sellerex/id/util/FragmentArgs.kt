/*
 * Fragment extensions that add one value to the existing arguments bundle, creating the bundle if
 * absent, and return the fragment so calls can chain.
 */
package com.sellerex.id.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

internal fun <T : Fragment> T.addArgument(key: String, value: Parcelable): T {
    val args = arguments ?: Bundle()
    args.putParcelable(key, value)
    arguments = args
    return this
}

internal fun <T : Fragment> T.addArgument(key: String, value: String): T {
    val args = arguments ?: Bundle()
    args.putString(key, value)
    arguments = args
    return this
}
