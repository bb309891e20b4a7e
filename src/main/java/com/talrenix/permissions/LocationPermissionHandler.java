/*
 * Describes the location permission for the rationale flow. It reports fine location as its
 * permission, matches either fine or coarse, and requests both together. Both permissions go out
 * under this handler's single request code, so the activity's result callback receives them in one
 * permissions array and one grant array.
 */
package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.talrenix.R;

public class LocationPermissionHandler extends PermissionRationaleHandler{
    public LocationPermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    /**
     * Android 12 and later ignore a request for fine location without coarse location
     */
    @Override
    public void requestPermission() {
        // Overrides the base request, which would send only getPermission(); fine location comes
        // first in the array and coarse location second.
        ActivityCompat.requestPermissions(this.activity,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                this.requestCode);
    }

    /**
     * Accepts fine or coarse location; both are requested.
     */
    @Override
    public boolean canHandle(final String permission) {
        return Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.permission_location_title;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_location_message;
    }
}
