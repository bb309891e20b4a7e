package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

/**
 * Rationale handler for WRITE_EXTERNAL_STORAGE; it matches and requests that exact permission and
 * shows the storage title and message strings.
 */
public class StoragePermissionHandler extends PermissionRationaleHandler{
    public StoragePermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    public boolean canHandle(final String permission) {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.permission_storage_title;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_storage_message;
    }
}
