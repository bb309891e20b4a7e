/*
 * Turns geofence broadcasts into a local notification that names the triggered geofences.
 * onReceive accepts only ACTION_GEOFENCE intents and reads the Play services GeofencingEvent. On
 * an error it logs and stops. Otherwise it keeps only enter, exit and dwell transitions and passes
 * them to getGeofenceTransitionDetails, which builds a Spanish sentence from the request ids.
 * sendNotification puts that sentence into a fixed JSON push template and shows it through
 * PushNotification. Nothing is stored between broadcasts, so each one is handled on its own.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {
    /**
     * ACTION_GEOFENCE is built from this tag, so changing the tag also changes the action string
     * that senders must use.
     */
    private static String TAG = "GeofenceTransitionsReceiver";

    /**
     * The value is "GeofenceTransitionsReceiver.Action.GEOFENCE". onReceive ignores intents with
     * any other action.
     */
    public static final String ACTION_GEOFENCE = TAG + ".Action.GEOFENCE";

    /**
     * Maps the three geofence status codes listed here to short messages. Any other code,
     * including codes added later, falls to "Unknown error".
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
     * Collects each geofence's request id, then prefixes a phrase chosen by the transition type.
     * onReceive only calls this with enter, exit or dwell, so status is always set on that path.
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
        // The phrase and the ids are joined with no extra spacing. For example, ENTER with ids
        // "Park" and "Mall" gives "Estás cerca deParky deMall".
        return status + TextUtils.join( " y de", triggeringGeofencesIdsList);
    }

    /**
     * Builds a push JSON with a fixed app key, title and URL action, then hands it to
     * PushNotification to display. A JSONException is only printed, and no notification is shown.
     */
    private void sendNotification(String transitionDetails, Context context) {
        try {
            // Send notification details as a String
            int id = (int) (Math.random() * 100.0) + 1;
            // The id is (int)(Math.random()*100) + 1, which falls in 1..100. The body goes through
            // JSONObject.quote, so quotes or newlines in geofence ids still leave the template
            // valid JSON, with a period appended.
            JSONObject jsonPush = new JSONObject("{\n" +
                    "    \"appKey\": \"1234\",\n" +
                    "    \"id\": " + id +",\n" +
                    "    \"title\": \"Acme te vigila\",\n" +
                    "    \"body\": " + JSONObject.quote(transitionDetails + ".") + ",\n" +
                    "    \"action\": {\n" +
                    "        \"destroy\": \"true\",\n" +
                    "        \"type\": \"url\",\n" +
                    "        \"url\": \"https://vendor.example\"\n" +
                    "    }\n" +
                    "}");
            Push push = new Push(jsonPush);
            PushNotification pushNotification = new PushNotification(push);
            pushNotification.showNotification(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles each event in this order: action check, error check, transition filter, then
     * notification and debug log.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_GEOFENCE.equals(action)) {
            Log log = new Log(TAG, context);
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // Stops on an event error before the transition or triggering geofences are read, and
            // logs the mapped message with the general error id.
            if (geofencingEvent.hasError()) {
                String errorMessage = geofenceErrorMessages(geofencingEvent.getErrorCode());
                log.e(ErrorCode.GENERAL_ERROR.getErrorId() + ": Geofence Onreceive"+ errorMessage).writeLog();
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
                sendNotification(geofenceTransitionDetails, context);
                // Runs after sendNotification returns, even if that call only printed a JSON
                // error.
                log.d("Geofence SendNotification " + geofenceTransitionDetails).writeLog();
            } else {
                // Log the unexpected transition.
                log.w("Geofence Error: "+String.valueOf(geofenceTransition)).writeLog();
            }
        }
    }
}
