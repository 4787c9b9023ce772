package com.sellerex.id

import java.text.Collator

/**
 * Each call builds a new Collator from the currently configured locale, so a locale change takes
 * effect.
 */
internal class CollatorProvider : () -> Collator {
    override fun invoke(): Collator {
        val collator = Collator.getInstance(SupercellId.sharedServices.config.locale)

        // Base letters and accents are compared, case differences are ignored.
        collator.strength = Collator.SECONDARY

        return collator
    }

    companion object {
        @JvmField
        val instance = CollatorProvider()
    }
}
