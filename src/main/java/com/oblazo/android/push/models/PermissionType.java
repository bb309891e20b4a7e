package com.oblazo.android.push.models;

/** The permissions the SDK reports, in the order of Permission.getPermissions. */
public enum PermissionType {
    push, location
}
