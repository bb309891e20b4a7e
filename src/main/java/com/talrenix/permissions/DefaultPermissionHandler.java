package com.talrenix.permissions;

import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

/**
 * Catch-all handler that the factory places last.
 */
public class DefaultPermissionHandler extends PermissionRationaleHandler{
    public String permission = "";

    public DefaultPermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return permission;
    }

    /**
     * Matches every permission, so it must stay last in any list searched in order. The permission is
     * kept for OK to request again.
     */
    @Override
    public boolean canHandle(final String permission) {
        this.permission = permission;
        return true;
    }

    /**
     * Title and message both use the denied-message string.
     */
    @Override
    public int getTitleResourceId() {
        return R.string.permission_denied_message;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_denied_message;
    }
}
