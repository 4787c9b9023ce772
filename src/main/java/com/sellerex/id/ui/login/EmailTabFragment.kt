/*
 * Reuses the email page as a tab and changes only where it finds its login flow. Outside that
 * parent it finds none.
 */
package com.sellerex.id.ui.login

/**
 * The email tab of LoginContactDetailsFragment: the email page, one level deeper. Its flow is the
 * tab page's parent.
 */
internal class EmailTabFragment : LoginEnterEmailFragment() {
    override val loginFlowFragment: LoginFlowFragment?
        get() = (parentFragment as? LoginContactDetailsFragment)?.loginFlowFragment
}
