/*
 * Contract for a permission's rationale text: implementers give string resource ids, and the
 * default methods resolve them to strings through the given Context.
 */
package com.talrenix.permissions;

import android.content.Context;

public interface PermissionRationale {
    String getPermission();

    int getTitleResourceId();

    int getMessageResourceId();

    default String getTitle(Context context) {return context.getString(getTitleResourceId());}
    default String getMessage(Context context) {return context.getString(getMessageResourceId());}
}
