/*
 * Badge state handed to badge listeners: whether onboarding is needed and how many invites were
 * received.
 */
package com.sellerex.id.util

internal data class NotificationBadgeData(val needsOnboarding: Boolean, val receivedInvites: Int)
