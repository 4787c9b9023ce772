/*
 * Function object that returns a profile's friends list unchanged.
 */
package com.sellerex.id.util

import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdProfileInfo

object ProfileFieldSelector : (IdProfileInfo) -> List<IdFriend> {
    override fun invoke(profile: IdProfileInfo): List<IdFriend> = profile.friends
}
