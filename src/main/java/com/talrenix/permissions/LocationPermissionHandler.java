package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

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
     * Accepts fine or coarse location, but getPermission always requests ACCESS_FINE_LOCATION, so
     * a coarse query still produces a fine-location request.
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
