/*
 * Gives each login page read and write access to state kept on its parent LoginFlowFragment. When
 * the parent is missing or is another type, reads return null or false and writes are dropped.
 */
package com.sellerex.id.ui.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FocusClearingFragment

internal abstract class BaseLoginFragment : FocusClearingFragment() {

    open val loginFlowFragment: LoginFlowFragment?
        get() = parentFragment as? LoginFlowFragment

    var email: String?
        get() = loginFlowFragment?.email
        set(value) { loginFlowFragment?.email = value }

    val phone: String?
        get() = loginFlowFragment?.phone

    var rememberMe: Boolean
        get() = loginFlowFragment?.rememberMe ?: false
        set(value) { loginFlowFragment?.rememberMe = value }

    val isVerified: Boolean
        get() = loginFlowFragment?.bound ?: false

    val connectedSystem: IdConnectedSystem?
        get() = loginFlowFragment?.connectedSystem
}
