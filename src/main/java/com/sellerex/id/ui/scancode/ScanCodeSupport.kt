package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * True only when the device has a camera and the app holds, or may still request, camera
 * permission.
 */
fun Context.canShowScanCode(): Boolean {
    val pm = packageManager
    if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return false

    // Before M, permissions are granted at install, so a missing grant here is final.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        if (pm.checkPermission(Manifest.permission.CAMERA, packageName) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    } else {
        // From M on the permission is requested at runtime, so only check that the manifest declares it
        val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        // A null requestedPermissions means the manifest declares none.
        val requestedPermissions = packageInfo?.requestedPermissions ?: return false

        if (!requestedPermissions.contains(Manifest.permission.CAMERA)) {
            return false
        }
    }

    return true
}
