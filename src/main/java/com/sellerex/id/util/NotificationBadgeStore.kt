/*
 * Holds the badge state and changes it only by passing UpdateOperation values to dispatchAction,
 * one for each setter call. Each operation sets or adds to one field and keeps the other, so the
 * onboarding flag and the invite count change independently. The two-argument constructor takes
 * the onboarding flag first and the invite count second.
 */
package com.sellerex.id.util

internal class NotificationBadgeStore :
    ObservableValue<NotificationBadgeData>() {
    fun setNeedsOnboarding(value: Boolean) {
        dispatchAction(UpdateOperation.SetNeedsOnboardingTo(value))
    }

    /**
     * Replaces the count. addReceivedInvites instead adjusts it and does nothing while there is no
     * state.
     */
    fun setReceivedInvites(count: Int) {
        dispatchAction(UpdateOperation.SetReceivedInvitesTo(count))
    }

    fun addReceivedInvites(delta: Int) {
        dispatchAction(UpdateOperation.AddReceivedInvites(delta))
    }

    sealed class UpdateOperation :
        CacheUpdate<NotificationBadgeData> {
        data class SetNeedsOnboardingTo(val value: Boolean) : UpdateOperation() {
            override fun apply(state: NotificationBadgeData?): NotificationBadgeData {
                return if (state != null) {
                    state.copy(needsOnboarding = value)
                } else {
                    // With no state yet, a new state starts with zero received invites.
                    NotificationBadgeData(value, 0)
                }
            }
        }

        data class SetReceivedInvitesTo(val count: Int) : UpdateOperation() {
            override fun apply(state: NotificationBadgeData?): NotificationBadgeData {
                return if (state != null) {
                    state.copy(receivedInvites = count)
                } else {
                    // With no state yet, a new state starts with needsOnboarding false.
                    NotificationBadgeData(false, count)
                }
            }
        }

        data class AddReceivedInvites(val delta: Int) : UpdateOperation() {
            /**
             * Adding needs a base count, so with no state this stays null rather than creating
             * one. For example, 3 invites plus a delta of 2 gives 5.
             */
            override fun apply(state: NotificationBadgeData?): NotificationBadgeData? {
                // A negative delta lowers the count; for example, 3 with a delta of -1 gives 2.
                return state?.let { it.copy(receivedInvites = it.receivedInvites + delta)
                }
            }
        }
    }
}
