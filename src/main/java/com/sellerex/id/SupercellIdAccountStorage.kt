/*
 * Persists the known accounts, the tutorial flag, one pending login and one pending registration,
 * each set by email or phone and cleared on its own.
 */
package com.sellerex.id

interface SupercellIdAccountStorage {
    fun getAccounts(): Array<IdAccount>

    fun forgetAccount(supercellId: String, playerId: String?)

    fun isTutorialComplete(): Boolean

    fun setTutorialComplete()

    fun getPendingLogin(): IdPendingLogin?

    fun setPendingLoginWithEmail(email: String, rememberMe: Boolean)

    fun setPendingLoginWithPhone(phoneNumber: String, rememberMe: Boolean)

    fun clearPendingLogin()

    fun getPendingRegistration(): IdPendingRegistration?

    fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean)

    fun setPendingRegistrationWithPhone(phoneNumber: String)

    fun clearPendingRegistration()

    fun getCurrentAccount(): IdAccount?
}
