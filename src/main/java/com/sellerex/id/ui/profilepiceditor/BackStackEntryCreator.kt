package com.sellerex.id.ui.profilepiceditor

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<ProfilePicEditorFragment.BackStackEntry> {

    /**
     * Called to create an instance of the Parcelable.
     *
     * @param source The Parcel to read the object's data from.
     * @return a new instance of the Parcelable class.
     */
    override fun createFromParcel(source: Parcel): ProfilePicEditorFragment.BackStackEntry {
        // The Parcel constructor must read fields in the same order they were written.
        return ProfilePicEditorFragment.BackStackEntry(source)
    }

    /**
     * Used to make an array of the Parcelable.
     *
     * @param size The requested size of the array.
     * @return an array of the Parcelable with the given size
     */
    override fun newArray(size: Int): Array<ProfilePicEditorFragment.BackStackEntry?> {
        // Slots start null and are filled as entries are read back.
        return arrayOfNulls(size)
    }
}
