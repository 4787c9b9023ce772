/*
 * Queues a notification on an activity after half a second from the UI thread, holding the
 * activity weakly so the notification is dropped if the activity has been collected by then.
 */
package com.sellerex.id.ui.notification

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import java.lang.ref.WeakReference

internal object ActivityNotifier {
    fun postToActivity(activity: Activity, notification: IdNotification) {
        val activityRef = WeakReference(activity)
        activity.runOnUiThread {
            // Created inside runOnUiThread, so this Handler binds to the main looper.
            Handler().postDelayed({
                activityRef.get()?.let {
                    SupercellId.sharedServices.notificationQueue.enqueue(it, notification)
                }
            }, 500)
        }
    }
}
