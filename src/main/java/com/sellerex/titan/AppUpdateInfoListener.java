/*
 * Second step of the flexible in-app update flow, fed by Play's answer to the update query. It
 * filters that answer, records the offer time in the game's key/values and installs the
 * install-state listener. Only then does it open Play's update prompt.
 */
package com.sellerex.titan;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Receives the in-app update info that AppUpdater.checkUpdate asked Play for. When a flexible update is
 * available it stores the time of the request under LAST_APPUPDATE_REQUESTED (so the next check waits 24 hours),
 * follows the download with AppUpdater.installStateListener and offers the update to the player.
 */
class AppUpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    private final GameApp activity;

    AppUpdateInfoListener(GameApp activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Anything other than an available update that allows the flexible type ends here with
        // nothing stored. That includes no update and an update allowed only as immediate.
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            return;
        }
        // Stored as a decimal string of epoch milliseconds, because the key/value store holds only
        // strings.
        activity.storeKeyValue("LAST_APPUPDATE_REQUESTED", Long.toString(System.currentTimeMillis()));
        // Registered before the flow starts, so the listener is in place before Play can report
        // any download state.
        AppUpdater.appUpdateManager.registerListener(AppUpdater.installStateListener);
        AppUpdater.appUpdateManager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE));
    }
}
