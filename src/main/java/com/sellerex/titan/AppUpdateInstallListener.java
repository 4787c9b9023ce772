/*
 * Third step of the flexible update, driven by Play's install-state callbacks. It keeps no state
 * of its own, and it unregisters itself once the update reaches a final status.
 */
package com.sellerex.titan;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Follows the flexible update that AppUpdateInfoListener started: installs it (Play restarts the app) once the
 * download is done, and stops listening when the update ends otherwise.
 */
class AppUpdateInstallListener implements InstallStateUpdatedListener {
    @Override
    public void onStateUpdate(InstallState state) {
        switch (state.installStatus()) {
            case InstallStatus.DOWNLOADED:
                // The listener stays registered here. Only INSTALLED, FAILED or CANCELED remove
                // it.
                AppUpdater.appUpdateManager.completeUpdate();
                break;
            case InstallStatus.INSTALLED:
            case InstallStatus.FAILED:
            case InstallStatus.CANCELED:
                AppUpdater.appUpdateManager.unregisterListener(this);
                break;
            // Pending, downloading and other interim statuses change nothing.
            default:
                break;
        }
    }
}
