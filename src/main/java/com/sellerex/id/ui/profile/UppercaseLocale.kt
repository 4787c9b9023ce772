/*
 * Uppercases text with the configured locale instead of the device default.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId

internal object UppercaseLocale : (String) -> CharSequence {

    override fun invoke(value: String): CharSequence {
        return value.toUpperCase(SupercellId.sharedServices.config.locale)
    }

}
