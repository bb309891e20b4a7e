package com.melvarel.sdk;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs onHandleIntent on a worker thread, one intent at a time, and shows the NotificationMessage
 * carried under the "NotificationMessage" extra.
 */
public class SMGcmIntentService extends IntentService {

    public SMNotificationManager getNotificationBuilder(){
        return new SMNotificationManager(this);
    }

    public SMGcmIntentService() {
        super("SMGcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationMessage notificationMessage = (NotificationMessage)intent.getSerializableExtra("NotificationMessage");

        if(notificationMessage != null){
            getNotificationBuilder().displayNotification(notificationMessage, intent.getExtras());

            // Release the power lock, so phone can get back to sleep.
            // The lock is held until we release it.
            SMBackgroundGcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
