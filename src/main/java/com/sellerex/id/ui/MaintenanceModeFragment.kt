/*
 * Full-screen maintenance notice. The layout supplies a retry button whose clicks go to a
 * MaintenanceRetryListener, and showing the screen is tracked as the "Maintenance Mode" view. Its
 * BackStackEntry puts this fragment in the body with a HeadNoneFragment head, reports a size of 0
 * whatever the arguments, and turns animation off. The entry writes nothing to its parcel, and the
 * parcel constructor ignores its input, so writing and restoring always give an equal, empty
 * entry. CREATOR is the static field Android's Parcelable mechanism looks up to rebuild it.
 */
package com.sellerex.id.ui

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable

/**
 * Shown instead of the other screens while the ID service is in maintenance. Retry asks
 * MainActivity to check the state again.
 */
internal class MaintenanceModeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_maintenance_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.maintenanceRetryButton).setOnClickListener(MaintenanceRetryListener(this))
    }

    override fun trackScreen() {
        SupercellId.sharedServices.analytics.trackView("Maintenance Mode")
    }

    /**
     * Carries no state: every restored entry is the same.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        constructor(@Suppress("UNUSED_PARAMETER") parcel: Parcel) : this()

        override val bodyFragmentClass: Class<out BaseFragment> = MaintenanceModeFragment::class.java

        override fun headFragmentClass(resources: Resources): Class<out BaseFragment> = HeadNoneFragment::class.java

        override fun computeSize(resources: Resources, width: Int, left: Int, right: Int): Int = 0

        override fun isAnimated(): Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
