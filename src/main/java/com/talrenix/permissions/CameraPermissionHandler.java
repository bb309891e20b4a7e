/*
 * Supplies the camera permission and its title and message string resources to the shared
 * rationale flow in PermissionRationaleHandler, which shows the dialog and requests this
 * permission when OK is pressed.
 */
package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

public class CameraPermissionHandler extends PermissionRationaleHandler {
    public CameraPermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.CAMERA;
    }

    /**
     * Matches only the exact CAMERA permission string, so a null or any other permission returns
     * false.
     */
    @Override
    public boolean canHandle(final String permission) {
        return Manifest.permission.CAMERA.equals(permission);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.permission_camera_title;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_camera_message;
    }
}
