package com.oblazo.android.push.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * {@link Permission} class provides status and type of the permission
 */
public class Permission {

    /**
     * the type of the permission
     */
    private PermissionType type;

    /**
     * the status of the permission
     */
    private PermissionStatus status;

    /**
     * Instances are built only through getPermissions.
     */
    private Permission(PermissionType type, PermissionStatus status) {
        this.type = type;
        this.status = status;
    }

    /**
     * Returns the current permission status (location)
     *
     * @param mContext the Application context
     * @return the location permission status
     */
    private static boolean checkLocationPermission(Context mContext) {
        // Only fine location counts, so coarse-only access reports denied.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the current permission status (push)
     *
     * @param mContext the Application context
     * @return the push permission status
     */
    private static boolean checkPushPermission(Context mContext) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        // This reflects whether the app's notifications are enabled, not a runtime permission
        // grant.
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * It gets the permissions associated with push and location services
     *
     * @param context the context
     * @return the array of permissions status
     */

    public static Permission[] getPermissions(Context context) {
        // The array is sized from PermissionType but filled by fixed positions: index 0 is push
        // and index 1 is location, the order InitCallBack reads. Slots beyond index 1 stay null.
        Permission[] permissions = new Permission[PermissionType.values().length];

        // The request helpers only check the current state; no permission dialog is shown.
        permissions[0] = new Permission(PermissionType.push, Permission.requestPushPermission(context));
        permissions[1] = new Permission(PermissionType.location, Permission.requestLocationPermission(context));

        return permissions;
    }

    /**
     * It request the location permissions
     *
     * @param context the context
     * @return the location permission
     */
    private static PermissionStatus requestLocationPermission(Context context) {
        return Permission.checkLocationPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    /**
     * It request the push permissions
     *
     * @param context the context
     * @return the push permission
     */
    private static PermissionStatus requestPushPermission(Context context) {
        return Permission.checkPushPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    @Override
    public String toString() {
        // Produces, for example, "push permission: granted". A null type or status is simply left
        // out.
        String res = "";
        if (type != null) {
            res = type.name() + " permission: ";
        }
        if (status != null) {
            res += status.name();
        }
        return res;
    }
}
