/*
 * Parcelable creator for the onboarding flow's back stack entry. The entry's parcel constructor
 * does all of the reading, and newArray returns an all-null array of the requested size.
 */
package com.sellerex.id.ui.onboarding

import android.os.Parcel
import android.os.Parcelable

/**
 * Rebuilds OnboardingFlowFragment.BackStackEntry by reading it back from a parcel.
 */
class BackStackEntryCreator : Parcelable.Creator<OnboardingFlowFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel): OnboardingFlowFragment.BackStackEntry {
        return OnboardingFlowFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<OnboardingFlowFragment.BackStackEntry?> = arrayOfNulls(size)
}
