/*
 * Reports whether a TextView renders in all caps: from API 28 it reads the flag, and on earlier
 * versions it compares the class name of the transformation method.
 */
package com.sellerex.id.util

import android.os.Build
import android.widget.TextView

object ArabicFontPolicy {
    fun isAllCaps(textView: TextView): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return textView.isAllCaps
        } else {
            val allCapsTransformationName = "android.text.method.AllCapsTransformationMethod"
            val method = textView.transformationMethod
            val transformationName = method?.javaClass?.canonicalName

            return transformationName == allCapsTransformationName
        }
    }
}
