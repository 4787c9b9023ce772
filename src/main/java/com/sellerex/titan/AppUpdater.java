/*
 * Runs an in-app update check through the Play Core AppUpdateManager, and decides from a stored
 * timestamp whether a check is due. checkUpdate keeps the manager and an install-state listener in
 * static fields before it requests the update info.
 */
package com.sellerex.titan;

public class AppUpdater {
    static com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    static com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;

    static boolean shouldCheckUpdate() {
        return isUpdateRequestDue();
    }

    public static void checkUpdate(final GameApp activity) {
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(activity.getApplicationContext());
        installStateListener = new AppUpdateInstallListener();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateInfoListener(activity));
    }

    private static boolean isUpdateRequestDue() {
        try {
            String lastAppUpdateRequestStr = GameApp.getInstance().getKeyValue("LAST_APPUPDATE_REQUESTED");
            if (lastAppUpdateRequestStr.isEmpty()) {
                return true;
            }
            long lastAppUpdateRequest = Long.parseLong(lastAppUpdateRequestStr);
            long now = System.currentTimeMillis();
            // A check is due once more than 86,400,000 ms have passed since the stored time; an
            // empty value, a parse error or any other exception also counts as due.
            return (now - lastAppUpdateRequest) > (24 * 60 * 60 * 1000); // 24h
        } catch (Exception ex) {
            return true;
        }
    }
}
