/*
 * Builds Region values from the SMS region codes. The name comes from a Locale holding only that
 * country, shown in the configured locale, and the calling code comes from libphonenumber. The
 * list is ordered by the configured collator.
 */
package com.sellerex.id.ui

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.SupercellId
import com.sellerex.id.util.PhoneNumberUtils
import com.sellerex.id.util.Region
import java.util.Locale

/**
 * The regions a phone number can be given for (the SMS regions), named in the ID's language and
 * sorted by name.
 */
internal object RegionsLoader : () -> List<Region> {
    override fun invoke(): List<Region> {
        val config = SupercellId.sharedServices.config
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        return PhoneNumberUtils.getSmsRegions()
                .map { Region(it, Locale("", it).getDisplayCountry(config.locale), phoneNumberUtil.getCountryCodeForRegion(it)) }
                .sortedWith(compareBy(config.collator) { it.name })
    }
}
