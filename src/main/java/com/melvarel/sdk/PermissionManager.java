/*
 * Checks runtime permissions for an activity. When any are missing it either requests them or
 * first shows an indefinite Snackbar whose OK action makes the request. The caller's request code
 * goes to the platform and comes back in the activity's permission result callback.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;

class PermissionManager {
    Activity activity;

    static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;

    static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    static final int PERMISSION_REQUEST_LOCATION = 101;

    PermissionManager(Activity activity) {
        this.activity = activity;
    }

    boolean hasPermissions(String[] permissionsToCheck) {
        boolean result = true;
        // If the package lookup fails, targetVersion stays 0, the check below is skipped, and
        // hasPermissions returns true.
        int targetVersion = 0;

        PackageManager pm = activity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
            if (appInfo != null)
                targetVersion = appInfo.targetSdkVersion;
        } catch (Exception e) {
            SMLog.e("SM_SDK", "The app package was not found...", e);
        }

        // Apps targeting API 22 or lower hold their permissions from install time. Only higher
        // targets check each permission, where all must be granted and an empty array gives true.
        if (targetVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for(String permission : permissionsToCheck)
            {
                // Short-circuit: once result is false, the remaining permissions are not queried.
                result = result && ContextCompat.checkSelfPermission(activity, permission) == PERMISSION_GRANTED;
            }
        }

        return result;
    }

    boolean isExplanationNeeded(String permissionToGrant) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionToGrant);
    }

    /**
     * LENGTH_INDEFINITE keeps the message on screen, so the request happens only when the user
     * taps OK.
     */
    void displayExplanation(View view, int messageToDisplay, final String[] permissionsToGrant, final int permissionRequestCode) {
        Snackbar explanationSnack = Snackbar.make(view, messageToDisplay, Snackbar.LENGTH_INDEFINITE);
        explanationSnack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(permissionsToGrant, permissionRequestCode);
            }
        });

        explanationSnack.show();
    }

    void requestPermissions(String[] permissionsToGrant, int permissionRequestCode) {
        ActivityCompat.requestPermissions(activity, permissionsToGrant, permissionRequestCode);
    }

    /**
     * Returns true only when everything is already granted. false means an explanation or a
     * request was started, and the outcome arrives later through the request code.
     */
    boolean checkAndManagePermissions(View view, int explanationMessage, String[] permissionsToGrant, int permissionRequestCode) {
        boolean result = true;

        if (!hasPermissions(permissionsToGrant)) {
            result = false;

            boolean hasToExplain = false;

            for(String permission : permissionsToGrant)
            {
                // A single permission that needs a rationale is enough to explain the whole set.
                hasToExplain = hasToExplain || isExplanationNeeded(permission);
            }

            if (hasToExplain) {
                displayExplanation(view, explanationMessage, permissionsToGrant, permissionRequestCode);
            } else {
                requestPermissions(permissionsToGrant, permissionRequestCode);
            }
        }

        return result;
    }
}
