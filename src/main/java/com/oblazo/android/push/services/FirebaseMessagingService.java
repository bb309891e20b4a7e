/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. onMessageReceived converts
 * the data map to JSON and builds a Push. Only when that push's app key is valid and equal to the
 * stored app key does it show the notification and report a receipt event through
 * PushServiceUtils. onNewToken registers the token with the backend when none is stored or it
 * changed, then always saves it. The push field keeps the most recently parsed message.
 */
package com.oblazo.android.push.services;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushNotification;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.PushServiceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Overwritten by every received message, so it only reflects the latest one.
     */
    Push push;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Context context = getApplicationContext();

        Log log = new Log("[IND][FCM]Message", context);

        log.d("From: " + remoteMessage.getFrom() + "\nTo: " + remoteMessage.getTo()).writeLog();


        // The data map becomes a JSONObject whose string entries are the push fields that Push
        // reads.
        if (remoteMessage.getData() != null) {

            JSONObject jsonData = new JSONObject(remoteMessage.getData());

            try {
                // toString(4) pretty-prints with four-space indent and can throw JSONException,
                // which is why it sits inside the try.
                log.i("Data: " + jsonData.toString(4)).writeLog();

                push = new Push(context, jsonData);

                log.d("appKey: " + push.getAppKey()).writeLog();

                // Messages whose app key is missing, fails validation or belongs to another app
                // key are dropped without a log.
                if (push != null && push.getAppKey() != null
                        && CoreValidations.isValidated(push.getAppKey())
                        && push.getAppKey().equals(CorePreferenceUtils.getAppKey(context))) {

                    showNotification(context, push);

                    // The receipt event is reported only after the notification has been shown.
                    PushServiceUtils.sendPushEventReceived(context, push);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            android.util.Log.d("[IND][FCM]Message", "Refreshed token: " + token);
            Context context = getApplicationContext();
            // Registers when no token is stored, or when a non-null token differs from the stored
            // one. For example, stored "a" and new "b" registers; stored "a" and new "a" skips.
            if (PushPreferenceUtils.Companion.getPushToken(context) == null
                    || (token != null && !token.equals(PushPreferenceUtils.Companion.getPushToken(context)))) {
                ServiceUtils.registerPushToken(context, token, -1);
            }
            // Saved even when registration was skipped, so the next refresh compares against this
            // token.
            PushPreferenceUtils.Companion.setPushToken(context, token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the push in a PushNotification and displays it, using the given context for system
     * services.
     */
    public void showNotification(Context context, Push push) {

        PushNotification pushNotification = new PushNotification(push);
        pushNotification.showNotification(context);

    }
}
