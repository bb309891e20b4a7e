/*
 * Shows a received message from an activity. It sends the local broadcast
 * "SMEventWillDisplayNotification", opens a screen or a dialog depending on the message type, then
 * reports a push-opened event through WebServiceManager. Small factory methods build each
 * collaborator in one place.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Hashtable;

class NotificationMessageDisplayer {

    Activity activity;

    SMDialogFragment getDialogFragment(NotificationMessage notificationMessage) {
        return SMDialogFragment.newInstance(notificationMessage);
    }

    Intent getIntent(Class _class) {
        return new Intent(activity, _class);
    }

    WebServiceManager getWebServiceManager() {
        return new WebServiceManager(activity);
    }

    NotificationMessageDisplayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * true maps to inAppMessage and false to push.
     */
    SMEventPushOpened getSMEventPushOpened(String messageId, boolean isInApp, Hashtable<String, String>data) {
        return new SMEventPushOpened(messageId, isInApp ? BaseMessage.LogicalType.inAppMessage : BaseMessage.LogicalType.push, data);
    }

    LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(activity);
    }

    void displayMessage(NotificationMessage notificationMessage) {
        Intent willDisplayIntent = new Intent("SMEventWillDisplayNotification");
        getLocalBroadcastManager().sendBroadcast(willDisplayIntent);

        // Url, Html, Image and Passbook share SMViewActivity and Map uses SMMapActivity. Every
        // other type falls through to a dialog.
        switch (notificationMessage.type) {
            case Url:
            case Html:
            case Image:
            case Passbook:
                // The message goes along as a Serializable extra under "Notification", which
                // MainActivity reads back.
                Intent intent = getIntent(SMViewActivity.class);
                intent.putExtra("Notification", notificationMessage);
                activity.startActivity(intent);
                break;
            case Map:
                Intent mapIntent = getIntent(SMMapActivity.class);
                mapIntent.putExtra("Notification", notificationMessage);
                activity.startActivity(mapIntent);
                break;
            default://Any other type
                SMDialogFragment dialog = getDialogFragment(notificationMessage);
                dialog.show(activity.getFragmentManager(), "dialog");
                break;
        }

        // The opened event is sent for every type, after the screen or dialog has been requested.
        WebServiceManager webServiceManager = getWebServiceManager();
        webServiceManager.sendEvent(getSMEventPushOpened(notificationMessage.id, notificationMessage.isInApp, notificationMessage.data));
    }
}
