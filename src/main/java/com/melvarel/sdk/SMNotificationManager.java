package com.melvarel.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

class SMNotificationManager {
    private final Context context;
    private NotificationCompat.Builder m_notificationBuilder;
    private WebServiceManager webServiceManager;

    /**
     * The builder is created once and reused, so a setting not applied again, such as the large
     * icon or sound, keeps its value from an earlier notification.
     */
    NotificationCompat.Builder getNotificationBuilder() {
        if (m_notificationBuilder == null) {
            m_notificationBuilder = new NotificationCompat.Builder(context);
        }
        return m_notificationBuilder;
    }

    /**
     * Builds the intent that opens the notification activity when the notification is tapped.
     *
     * @param buttonId is the id of the button used ("" if not defined)
     * @param data extras added to the intent
     * @return the pending intent
     */
    private PendingIntent getPendingIntent(String buttonId, Bundle data) {
        Intent intent = new Intent(context, SMManager.NOTIFICATION_ACTIVITY);

        intent.putExtra("buttonId", buttonId);
        intent.putExtra("NotificationId", SMManager.NOTIFICATION_ID);
        // The extras are added after buttonId and NotificationId, so keys with those names in data
        // overwrite them.
        intent.putExtras(data);

        // Intent matching for PendingIntent compares the action but not the extras, so the button
        // id as action keeps intents for different buttons apart.
        intent.setAction(buttonId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the current NOTIFICATION_ID, so each notification gets its own
        // PendingIntent. FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getActivity(context, SMManager.NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    SMManager getSMManager(){
        return SMManager.getInstance();
    }

    WebServiceManager getWebServiceManager() {
        if (webServiceManager == null) {
            webServiceManager = new WebServiceManager(context);
        }
        return webServiceManager;
    }

    SMNotificationManager(Context context){
        this.context = context;
    }

    void displayNotification(NotificationMessage notificationMessage, Bundle data) {

        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SMManager sellSdk = getSMManager();
        Bitmap largeIcon = sellSdk.getNotificationLargeIcon();
        try {
            NotificationCompat.Builder notifBuilder = getNotificationBuilder();

            notifBuilder.setSmallIcon(sellSdk.getNotificationSmallIcon());

            if (largeIcon != null)
                notifBuilder.setLargeIcon(largeIcon);

            notifBuilder.setContentTitle(notificationMessage.notificationTitle);
            notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage.notificationBody));
            notifBuilder.setContentText(notificationMessage.notificationBody);

            // Vibration pattern: no delay, then 250 ms of vibration.
            notifBuilder.setVibrate(new long[]{0, 250});

            // A null or empty sound plays nothing. "demo" plays the app resource from getSound,
            // and any other value uses the default sound.
            if (notificationMessage.sound != null && !notificationMessage.sound.equals("")) {
                switch (notificationMessage.sound) {
                    case "demo":
                        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sellSdk.getSound());
                        notifBuilder.setSound(uri);
                        break;
                    default:
                        notifBuilder.setDefaults(Notification.DEFAULT_SOUND);
                        break;
                }
            }

            // ARGB green light, 1000 ms on and 500 ms off.
            notifBuilder.setLights(0xFF00FF00, 1000, 500); // Green

            notifBuilder.setContentIntent(getPendingIntent("", data));
            Notification noti = notifBuilder.build();

            // The notification is dismissed when the user taps it.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationmanager.notify(SMManager.NOTIFICATION_ID, noti);
            // The increment comes after notify, so the next notification gets a new id and a new
            // request code instead of replacing this one.
            ++SMManager.NOTIFICATION_ID;
        } catch (Exception e) {
            // A failure is only logged, and the notification is not shown.
            SMLog.e("SM_SDK", context.getString(R.string.sm_error_creating_notification), e);
        }
    }
}
