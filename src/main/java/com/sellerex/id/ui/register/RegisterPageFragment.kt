package com.sellerex.id.ui.register

import com.sellerex.id.ui.FocusClearingFragment

internal abstract class RegisterPageFragment : FocusClearingFragment() {
    /**
     * State lives in the parent RegisterFlowFragment (the grandparent of a contact tab). Without
     * that flow, reads return null and writes are dropped.
     */
    internal var savedEmail: String?
        get() = registerFlowFragment?.email
        set(value) {
            registerFlowFragment?.email = value
        }
    internal val phone: String?
        get() = registerFlowFragment?.phone
    internal val savedAcceptMarketing: Boolean
        get() = registerFlowFragment?.acceptMarketing ?: false
    internal val registerFlowFragment: RegisterFlowFragment?
        get() = parentFragment as? RegisterFlowFragment ?: parentFragment?.parentFragment as? RegisterFlowFragment
    /**
     * False when there is no parent flow.
     */
    internal val isRegistrationActive: Boolean
        get() = registerFlowFragment?.registrationActive ?: false
}
