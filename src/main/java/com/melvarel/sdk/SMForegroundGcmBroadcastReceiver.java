/*
 * Listens while the app is in the foreground for push messages and connectivity changes. When a
 * push arrives and display is automatic, it turns the extras into a NotificationMessage and
 * reports a push-received event through WebServiceManager. For visible messages with notifications
 * enabled, it also broadcasts an SMReceivedRemoteNotification intent, caches the message as the
 * latest one and displays it. When a network is connected again after SMManager flagged
 * connectivity as lost, it clears the flag and asks WebServiceManager to retry. Helpers are
 * created on first use and then reused, while the package-private factory methods return fresh
 * objects or the SMManager singleton.
 */
package com.melvarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import java.util.Hashtable;

public class SMForegroundGcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action under which push messages are delivered; it is used both to build the filter and to
     * select the push branch in onReceive.
     */
    private final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Used for system services, broadcasts and the package name; the displayer casts it to
     * FragmentActivity, so it must be one whenever a message is shown.
     */
    private final Context context;
    private NotificationMessageDisplayer notificationMessageDisplayer;
    private WebServiceManager webServiceManager;
    private ConnectivityManager connectivityManager;

    public SMForegroundGcmBroadcastReceiver(Context context) {
        super();
        this.context = context;
    }

    /**
     * Built on first call and kept, so the push-received event and the connectivity retry share
     * one WebServiceManager.
     */
    WebServiceManager getWebServiceManager() {
        if (webServiceManager == null) {
            webServiceManager = new WebServiceManager(context);
        }

        return webServiceManager;
    }

    NotificationMessageDisplayer getNotificationMessageDisplayer() {
        if (notificationMessageDisplayer == null) {
            notificationMessageDisplayer = new NotificationMessageDisplayer((FragmentActivity)context);
        }

        return notificationMessageDisplayer;
    }

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    SMEventPushReceived getSMEventPushReceived(String id, boolean isInApp, Hashtable<String, String> data) {
        return new SMEventPushReceived(id, isInApp, data);
    }

    Intent getIntent(String action) {
        return new Intent(action);
    }

    /**
     * The system service is looked up once and cached for later connectivity broadcasts.
     */
    ConnectivityManager getConnectivityManager() {
        if(connectivityManager == null){
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Adds connectivity changes alongside pushes, and adds the app's package name as a category so
     * intents tagged with it still match.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addCategory(context.getPackageName());

        return filter;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        switch(intent.getAction()){
            case ACTION_RECEIVE:
                SMLog.i("SM_SDK", "Message received in SMForegroundGcmBroadcastReceiver!");

                // Only automatic display is handled here; in any other mode the push is ignored
                // apart from the result code below.
                if (SMManager.REMOTE_MESSAGE_DISPLAY_TYPE == SMRemoteMessageDisplayType.Automatic) {
                    NotificationMessage nMsg = new NotificationMessage(bundle);

                    // A message without an id is dropped silently, with no event sent.
                    if (!TextUtils.isEmpty(nMsg.id)) {
                        // Sending the "push received" event
                        WebServiceManager wsm = getWebServiceManager();
                        wsm.sendEvent(getSMEventPushReceived(nMsg.id, nMsg.isInApp, nMsg.data));

                        // Hidden and Undefined messages still count as received, but they are
                        // never broadcast, cached or shown.
                        if (!(nMsg.type == SMMessageType.Hidden || nMsg.type == SMMessageType.Undefined)) {
                            if (getSMManager().areNotificationEnabled()) {
                                // Other receivers in the app learn the id and title of the message
                                // before it is displayed; the package-name category tags the
                                // intent as this app's.
                                Intent receivedRemoteNotification = getIntent("SMReceivedRemoteNotification");
                                receivedRemoteNotification.putExtra("id", nMsg.id);
                                receivedRemoteNotification.putExtra("title", nMsg.notificationTitle);
                                receivedRemoteNotification.addCategory(context.getPackageName());
                                context.sendBroadcast(receivedRemoteNotification);

                                // The message is cached before it is displayed, so the cache
                                // already holds it while the displayer runs.
                                getSMManager().getCacheManager().setLatestNotification(nMsg);

                                NotificationMessageDisplayer displayer = getNotificationMessageDisplayer();
                                displayer.displayMessage(nMsg);
                            }
                        }
                    }
                }

                // Reached for every push, whether shown or not, and sets the result code that an
                // ordered broadcast hands on to later receivers.
                setResultCode(0);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                SMManager smManager = getSMManager();

                // Checking that we really lost connectivity
                if(smManager.noConnectivity){
                    // Connectivity broadcasts also fire when a network is lost, so the active
                    // network is checked before anything is retried.
                    ConnectivityManager cm = getConnectivityManager();
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    // If we have a network, we retry
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // The flag is cleared before retrying, so later connectivity broadcasts
                        // skip the retry unless the flag is set again.
                        smManager.noConnectivity = false;
                        WebServiceManager wsm = getWebServiceManager();
                        wsm.retry();
                    }
                }
                break;

            default: break;
        }
    }
}
