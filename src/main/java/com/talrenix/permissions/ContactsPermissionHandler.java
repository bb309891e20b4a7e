/*
 * Supplies the read-contacts permission and its title and message string resources to the shared
 * rationale flow in PermissionRationaleHandler, which shows the dialog and requests this
 * permission when OK is pressed.
 */
package com.talrenix.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.talrenix.R;

public class ContactsPermissionHandler extends PermissionRationaleHandler{
    public ContactsPermissionHandler(Context context, Activity activity, int requestCode) {
        super(context, activity, requestCode);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    /**
     * Matches only the exact READ_CONTACTS string, so a null or any other permission returns
     * false.
     */
    @Override
    public boolean canHandle(final String permission) {
        return Manifest.permission.READ_CONTACTS.equals(permission);
    }

    @Override
    public int getTitleResourceId() {
        return R.string.permission_contacts_title;
    }

    @Override
    public int getMessageResourceId() {
        return R.string.permission_contacts_message;
    }
}
