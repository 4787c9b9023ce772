/*
 * Profile-update result handler that ignores the response it receives.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.model.IdSetProfileResponse

internal object NoOpProfileCallback : (IdSetProfileResponse) -> Unit {
    override fun invoke(value: IdSetProfileResponse) {
    }
}
