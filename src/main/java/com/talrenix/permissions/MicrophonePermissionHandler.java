/*
 * Supplies the record-audio permission and its title and message string resources to the shared
 * rationale flow in PermissionRationaleHandler, which shows the dialog and requests this
 * permission when OK is pressed.
 */
package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

public class MicrophonePermissionHandler extends PermissionRationaleHandler{
    public MicrophonePermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.RECORD_AUDIO;
    }

    @Override
    public boolean canHandle(final String permission) {
        // Matches only the exact RECORD_AUDIO string, so a null or any other permission returns
        // false.
        return Manifest.permission.RECORD_AUDIO.equals(permission);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.permission_microphone_title;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_microphone_message;
    }
}
