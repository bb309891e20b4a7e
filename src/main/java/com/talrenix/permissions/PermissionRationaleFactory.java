/*
 * Builds an ordered chain of permission rationale handlers that share one context, one activity
 * and one request code. It routes a permission string to the first handler whose canHandle accepts
 * it. The catch-all default handler sits last. addHandler inserts new handlers in front of it so
 * it keeps that place, and getHandler relies on it to answer for permissions that no specific
 * handler knows.
 */
package com.talrenix.permissions;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PermissionRationaleFactory {

    public final Context context;
    public final Activity activity;
    public final int requestCode;

    public final List<PermissionRationaleHandler> handlers;

    public PermissionRationaleFactory(Context context, Activity activity, int requestCode) {

        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
        this.handlers = this.createHandlers();
    }

    public final List<PermissionRationaleHandler> createHandlers() {
        ArrayList<PermissionRationaleHandler> handlers = new ArrayList<>();
        handlers.add(new CameraPermissionHandler(this.context, this.activity, this.requestCode));
        handlers.add(new LocationPermissionHandler(this.context, this.activity, this.requestCode));
        handlers.add(new StoragePermissionHandler(this.context, this.activity, this.requestCode));
        handlers.add(new MicrophonePermissionHandler(this.context, this.activity, this.requestCode));
        handlers.add(new ContactsPermissionHandler(this.context, this.activity, this.requestCode));
        handlers.add(new DefaultPermissionHandler(this.context, this.activity, this.requestCode));

        return handlers;
    }

    public void addHandler(PermissionRationaleHandler handler) {
        // Inserting at size() - 1 keeps the catch-all last: with six handlers the new one lands at
        // index 5 and the default moves to index 6. If removeHandler has emptied the list, the
        // index is -1 and add throws IndexOutOfBoundsException.
        this.handlers.add(this.handlers.size() - 1, handler);
    }

    public PermissionRationaleHandler getHandler(final String permission) {
        for (PermissionRationaleHandler handler: this.handlers
             ) {
            // The search stops at the first match, so an added handler for a permission that an
            // earlier handler already accepts is never reached.
            if (handler.canHandle(permission)) {
                return handler;
            }
        }

        // Reached only if the catch-all default was removed; the last handler is then returned
        // even though it declined the permission.
        return this.handlers.get(this.handlers.size() - 1);
    }

    public void removeHandler(PermissionRationaleHandler handler) {
        this.handlers.remove(handler);
    }

    public void showRationaleDialog(final String permission) {
        this.getHandler(permission).showRationaleDialog();
    }
}
