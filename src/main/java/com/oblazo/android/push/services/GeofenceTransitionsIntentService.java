/*
 * Handles geofencing events in an IntentService, which processes intents one at a time on its
 * worker thread. onCreate puts the service in the foreground before any intent is processed; on
 * Android O and later it first creates the SDK location channel. onHandleIntent reads the
 * GeofencingEvent, logs a mapped message and stops on error, and keeps only enter, exit and dwell
 * transitions. For those it builds the detail sentence with getGeofenceTransitionDetails, passes
 * it to sendNotification and logs it at warning level. Other transition values are logged as
 * errors. The two static helpers match the ones in GeofenceTransitionsReceiver.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // Name the worker thread.
        super("GeofenceTransitionsIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes to the foreground before any intent is handled, on the SDK's location channel. The
        // notification id must be non-zero, because startForeground rejects 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(LocationUtils.createChannel());
        }
        // The builder uses LocationUtils.DEFAULT_CHANNEL_ID, which must match the channel created
        // above on O and later. The small icon is the application's own icon.
        startForeground(2, new NotificationCompat.Builder(this, LocationUtils.DEFAULT_CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon).build());
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        Log log = new Log("GeofenceTransitionsIntentService", getApplicationContext());
        // Builds the event from the intent that the geofencing client delivered to this service.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an error the method returns before the transition type is read, and only the mapped
        // message is logged.
        if (geofencingEvent.hasError()) {
            String errorMessage = geofenceErrorMessages(geofencingEvent.getErrorCode());
            android.util.Log.w("GeofenceServ hasError", errorMessage);
            return;
        }


        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL ) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // Get the transition details as a String.
            String geofenceTransitionDetails = getGeofenceTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
            );

            // Send notification and log the transition details.
            sendNotification(geofenceTransitionDetails);
            // The detail sentence is logged at warning level under the tag "SendNotification ".
            android.util.Log.w("SendNotification ", geofenceTransitionDetails);
        } else {
            // Log the unexpected transition.
            android.util.Log.w("Error transicion", String.valueOf(geofenceTransition));

        }
    }

    /**
     * Returns a message for the three listed status codes and "Unknown error" for anything else.
     */
    private static String geofenceErrorMessages(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofences not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many Geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error";
        }
    }

    /**
     * Gathers the request id of each triggering geofence and prefixes a phrase for the transition
     * type. onHandleIntent only passes the three handled types, so status is set there.
     */
    private static String getGeofenceTransitionDetails(int transitionType, List<Geofence> triggeringGeofences) {
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geo : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geo.getRequestId());
        }

        String status = null;
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            status = "Estás cerca de";
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            status = "Has salido de";
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
            status = "Llevas 10 minutos dentro de";
        }
        // The ids are joined with " y de" and no extra spacing, so EXIT with "Park" gives "Has
        // salido dePark".
        return status + TextUtils.join( " y de", triggeringGeofencesIdsList);
    }

    private void sendNotification(String transitionDetails) {
    }

}
