/*
 * Decides whether push registration can go ahead. It reads the Play services version the app was
 * built with, then checks availability on the device using the API matching that version. It
 * either starts SMRegistrationIntentService or disables notifications in SMManager. A
 * user-resolvable problem shows the Play services error dialog, which casts the context to
 * Activity.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

class RegistrationManager {
    private final Context context;
    /**
     * Request code for the error dialog; the result returns to that activity's onActivityResult.
     */
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public RegistrationManager(Context context) {
        this.context = context;
    }

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    GoogleApiAvailability getGoogleApiAvailability()
    {
        return GoogleApiAvailability.getInstance();
    }

    Intent getIntent(Context context, Class<?> _class) {
        return new Intent(context, _class);
    }

    public void register() {
        //Checks Google Play Services version
        int version = context.getResources().getInteger(R.integer.google_play_services_version);
        //Registers only if Google Play Services is available
        if ((version >= 7500000 && checkPlayServices75()) || (version < 7500000 && oldCheckPlayServices())) {
            registerInBackground();
        } else {
            SMLog.d("SM_SDK", "Cannot use Google Play Services, notifications are disabled");
            getSMManager().disableNotifications();
        }
    }

    int isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    boolean oldCheckPlayServices() {
    	//Check version before 7.5
        int resultCode = isGooglePlayServicesAvailable();
        // Any code other than SUCCESS returns false, whether or not a dialog is shown; nothing
        // here retries.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                SMLog.d("SM_SDK", "Google Play Services APK not available, user asked to download/activate it.");
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                SMLog.d("SM_SDK", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    boolean checkPlayServices75() {
    	//Check version 7.5+
        GoogleApiAvailability apiAvailability = getGoogleApiAvailability();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                SMLog.d("SM_SDK", "Google Play Services APK not available, user asked to download/activate it.");
                apiAvailability.getErrorDialog((Activity) context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                SMLog.d("SM_SDK", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * The registration work itself runs in the intent service.
     */
    void registerInBackground() {
        Intent intent = getIntent(context, SMRegistrationIntentService.class);
        context.startService(intent);
    }
}
