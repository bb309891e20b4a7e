package com.talrenix.permissions;

import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

/**
 * Catch-all handler that the factory places last.
 */
public class DefaultPermissionHandler extends PermissionRationaleHandler{

    public DefaultPermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return "";
    }

    /**
     * Matches every permission, so it must stay last in any list searched in order.
     */
    @Override
    public boolean canHandle(final String permission) {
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
