/*
 * Whether a reported permission is granted or denied.
 */
package com.oblazo.android.push.models;

public enum PermissionStatus {
    granted, denied
}
