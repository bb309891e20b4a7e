/*
 * Handles an incoming GCM message broadcast. In background, or when the display type is not
 * Automatic, it parses the extras and reports receipt to the web service. For visible types with
 * notifications enabled, it broadcasts to the app package, caches the message as the latest one,
 * and may forward it to SMGcmIntentService under a wake lock. The result code is set to OK in
 * every case.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import java.util.Hashtable;

/**
 * Used by SM SDK to receive and display a notification<br/>
 * This class is an internal component of the {@link com.melvarel.sdk.SMManager} class, and should NOT be used in the
 * client application.<br/>
 *
 *
 * @see com.melvarel.sdk.SMManager
 */
public class SMBackgroundGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Assigned on each onReceive before getWebServiceManager runs. The manager is built once, from
     * the first context seen.
     */
    private Context context;
    private WebServiceManager webServiceManager;

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    WebServiceManager getWebServiceManager() {
        if(webServiceManager == null)
            webServiceManager = new WebServiceManager(context);

        return webServiceManager;
    }

    SMEventPushReceived getSMEventPushReceived(String id, boolean isInApp, Hashtable<String, String> data) {
        return new SMEventPushReceived(id, isInApp, data);
    }

    Intent getIntent(String action) {
        return new Intent(action);
    }
            
    //This method is called when a notification is received     
    @Override
    public void onReceive(Context _context, Intent intent) {
        // Read once so that both display decisions below use the same state.
        boolean isInBackground = isInBackground();

        context = _context;

        WebServiceManager webServiceManager = getWebServiceManager();

        ComponentName comp = new ComponentName(context.getPackageName(), SMGcmIntentService.class.getName());
        
        SMLog.i("SM_SDK", "Message received in SMBackgroundGcmBroadcastReceiver!");

        // In foreground with Automatic display, nothing is parsed, reported or shown.
        if(isInBackground || SMManager.REMOTE_MESSAGE_DISPLAY_TYPE != SMRemoteMessageDisplayType.Automatic)
        {
            Bundle extras = intent.getExtras();
            NotificationMessage nMsg = new NotificationMessage(extras);

            // A message without an id is neither reported nor shown.
            if (!TextUtils.isEmpty(nMsg.id))
            {
                webServiceManager.sendEvent(getSMEventPushReceived(nMsg.id, nMsg.isInApp, nMsg.data));

                // Hidden and Undefined messages are reported as received but are not broadcast,
                // cached or shown.
                if(nMsg.type != SMMessageType.Hidden && nMsg.type != SMMessageType.Undefined) {
                    if(getSMManager().areNotificationEnabled()) {
                        Intent receivedNotificationIntent = getIntent("SMReceivedRemoteNotification");
                        receivedNotificationIntent.putExtra("id", nMsg.id);
                        receivedNotificationIntent.putExtra("title", nMsg.notificationTitle);
                        // Only receivers whose filter includes this package's category match the
                        // broadcast.
                        receivedNotificationIntent.addCategory(context.getPackageName());

                        context.sendBroadcast(receivedNotificationIntent);

                        getSMManager().getCacheManager().setLatestNotification(nMsg);

                        // Example: in foreground, Notification mode still starts the service,
                        // while any other non-Automatic mode only broadcasts and caches.
                        if(isInBackground || SMManager.REMOTE_MESSAGE_DISPLAY_TYPE == SMRemoteMessageDisplayType.Notification) {
                            try {
                                    // The parsed message rides along as a Serializable extra, and
                                    // setComponent redirects the same intent to
                                    // SMGcmIntentService.
                                    intent.putExtra("NotificationMessage", nMsg);
                                    // Start the service, keeping the device awake while it is launching.                   
                                startWakefulService(context,(intent.setComponent(comp)));
                            }
                            catch(Exception ex) {
                                // A failure to start the service is only logged, and the receiver
                                // still reports OK.
                                SMLog.i("SM_SDK", ex.getMessage());
                            }
                        }
                    }
                }
            }
        }

        setResultCode(Activity.RESULT_OK);

    }

    boolean isInBackground() {
        return ApplicationStateHandler.isBackground();
    }
}
