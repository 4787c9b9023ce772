/*
 * Parcelable creator that rebuilds SettingsFragment.BackStackEntry through its Parcel constructor;
 * newArray returns nulls of the requested size.
 */
package com.sellerex.id.ui.settings

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<SettingsFragment.BackStackEntry>{
    override fun createFromParcel(source: Parcel): SettingsFragment.BackStackEntry = SettingsFragment.BackStackEntry(source)
    override fun newArray(size: Int): Array<SettingsFragment.BackStackEntry?> = arrayOfNulls(size)
}
