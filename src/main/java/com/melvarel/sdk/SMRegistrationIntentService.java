/*
 * Obtains a push token on the IntentService worker thread and records it. onHandleIntent picks the
 * token API from the Play Services version resource and passes any non-empty token to
 * storeRegistrationId. On the first registration that method enables notifications; when the token
 * differs from the stored one, it sends an SMEventSetInfo event instead. Both paths store the
 * token and broadcast it locally. The getter methods create collaborators fresh on each call.
 */
package com.melvarel.sdk;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * This class extends IntentService to register the device with Google Cloud Messaging
 * and store the received token.
 */
public class SMRegistrationIntentService extends IntentService {

    StorageManager getStorageManager() {
        return new StorageManager(this);
    }

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    WebServiceManager getWebServiceManager() {
        return new WebServiceManager(this);
    }

    GoogleCloudMessaging getGoogleCloudMessaging() {
        return GoogleCloudMessaging.getInstance(this);
    }

    InstanceID getIsntanceID() {
        return InstanceID.getInstance(this);
    }
    LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    Intent getIntent(){
        return new Intent();
    }

    public SMRegistrationIntentService() {
        super("SMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Versions at or above 7500000 use InstanceID.getToken; lower versions use the older
        // GoogleCloudMessaging.register.
        int googlePlayServicesVersion = getResources().getInteger(R.integer.google_play_services_version);

        // Stays empty when either branch throws, so a failed registration stores nothing.
        String token = "";
        if (googlePlayServicesVersion >= 7500000) {

            try {
                SMLog.i("SM_SDK", getString(R.string.sm_gcm_registering));
                InstanceID instanceID = getIsntanceID();
                token = instanceID.getToken(SMManager.GOOGLE_APPLICATION_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                SMLog.d("SM_SDK", getString(R.string.sm_gcm_token, token));
            } catch (Exception e) {
                SMLog.e("SM_SDK", getString(R.string.sm_error_registration), e);
            }
        } else {
            try {
                SMLog.i("SM_SDK", getString(R.string.sm_gcm_registering));
                GoogleCloudMessaging gcm = getGoogleCloudMessaging();
                token = gcm.register(SMManager.GOOGLE_APPLICATION_ID);
                SMLog.d("SM_SDK", getString(R.string.sm_gcm_token, token));
            } catch (Exception e) {
                SMLog.e("SM_SDK", getString(R.string.sm_error_registration), e);
            }
        }

        if (!token.equals("")) {
            storeRegistrationId(token);
        }
    }


    /**
     * 1- Read the stored registration ID
     * 2- If notifications were never enabled, store the ID and enable notifications
     * 3- Otherwise, if the registration ID has changed, store the new ID and send an event
     *
     * @param registrationId Google registration ID
     */
    public void storeRegistrationId(String registrationId) {
        StorageManager storageManager = getStorageManager();
        String oldRegistrationId = storageManager.read("RegistrationID");
        String notificationsEnabled = storageManager.read("NotificationEnabled");

        // An empty NotificationEnabled value marks the first registration: the token is saved,
        // notifications are enabled through SMManager and the token is broadcast.
        if (notificationsEnabled.equals("")) {
            storageManager.write("RegistrationID", registrationId);
            getSMManager().enableNotifications();
            broadcastToken(registrationId);
        } else if (!oldRegistrationId.equals(registrationId)) {
            storageManager.write("RegistrationID", registrationId);
            // Tells the server about the new token after it is stored locally.
            getWebServiceManager().sendEvent(new SMEventSetInfo());
            broadcastToken(registrationId);
        }
    }

    /**
     * Sends "SMReceivedGCMToken" with the token under "SMDataGCMToken" only to receivers
     * registered through LocalBroadcastManager in this app's process.
     */
    void broadcastToken(String token){
        Intent intent = getIntent();
        intent.setAction("SMReceivedGCMToken");
        intent.putExtra("SMDataGCMToken", token);
        getLocalBroadcastManager().sendBroadcast(intent);

    }
}
