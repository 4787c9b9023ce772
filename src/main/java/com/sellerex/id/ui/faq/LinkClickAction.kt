package com.sellerex.id.ui.faq

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.toMainActivity

/**
 * Logs a link click with the URL in its label, then opens the URL through the main activity.
 */
internal class LinkClickAction(private val link: String, private val fragment: FaqFragment, private val faqPrefix: String) : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", "Link $link")
        // If toMainActivity returns null, the URL is not opened, but the event has already been
        // logged.
        fragment.toMainActivity()?.openUrl(link)
    }
}
