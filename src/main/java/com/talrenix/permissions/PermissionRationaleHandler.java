/*
 * Base of the permission rationale flow. showRationaleDialog builds an AlertDialog from the
 * subclass's title and message resources. OK calls requestPermission, and Cancel shows a long
 * toast with the denied message. Subclasses supply the permission and the resources through
 * PermissionRationale, decide matching in canHandle, and may override requestPermission to ask for
 * several permissions at once.
 */
package com.talrenix.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.talrenix.R;

public abstract class PermissionRationaleHandler implements PermissionRationale{
    protected final Context context;
    protected final Activity activity;
    protected final int requestCode;

    public PermissionRationaleHandler(Context context, Activity activity, int requestCode) {
        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public abstract boolean canHandle(final String permission);

    public void showRationaleDialog() {
        new AlertDialog
                .Builder(this.context)
                .setTitle(this.getTitle(this.context))
                .setMessage(this.getMessage(this.context))
                .setPositiveButton(context.getString(R.string.dialog_ok), this::onPositiveClick)
                .setNegativeButton(context.getString(R.string.scan_config_cancel), this::onNegativeClick)
                .show();
    }

    /**
     * Final, so every subclass routes OK to requestPermission; the dialog and button arguments are
     * ignored.
     */
    public final void onPositiveClick(DialogInterface dialogInterface, int i) {
        this.requestPermission();
    }

    public final void onNegativeClick(DialogInterface dialogInterface, int i) {
        this.showPermissionDeniedMessage();
    }

    /**
     * Sends this.requestCode, so the activity's result callback must match on it; every handler
     * built by PermissionRationaleFactory shares the same code.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(this.activity,
                new String[] { this.getPermission() },
                this.requestCode);
    }

    public void showPermissionDeniedMessage() {
        Toast.makeText(this.context, this.context.getString(R.string.permission_denied_message), Toast.LENGTH_LONG).show();
    }
}
