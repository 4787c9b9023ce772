/*
 * Maps one failure onto every given row, keyed by scid in row order. An empty row list gives an
 * empty map, and a repeated scid keeps its first position.
 */
package com.sellerex.id.ui.onboarding

internal class ErrorResultMapper(private val rows: List<OnboardingInviteFriendsFragment.FriendRow>) : Function1<Exception, Map<String, Exception>> {
    override fun invoke(error: Exception): Map<String, Exception> =
        LinkedHashMap<String, Exception>().apply {
            for (row in rows) {
                put(row.scid, error)
            }
        }
}
