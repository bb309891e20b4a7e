/*
 * Checks and requests Android runtime permissions for an activity; getRuntimePermissions asks only
 * for those still missing, under request code 1.
 */
package com.talrenix.barcodescanner.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    private const val PERMISSION_REQUESTS = 1

    /**
     * An empty array counts as all granted.
     */
    fun allRuntimePermissionsGranted(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { isGranted(activity, it) }

    /**
     * Asks for the permissions not granted yet.
     */
    fun getRuntimePermissions(activity: Activity, permissions: Array<String>) {
        val missing = permissions.filterNot { isGranted(activity, it) }
        // When nothing is missing no request is made, so the activity gets no permission result
        // callback.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), PERMISSION_REQUESTS)
        }
    }

    private fun isGranted(activity: Activity, permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
