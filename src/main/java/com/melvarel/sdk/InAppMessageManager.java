/*
 * Gets In-app Messages from the server, caches them through the shared CacheManager and shows them
 * on an activity. fetchNewMessages asks the inherited refresh check whether a request is due, and
 * storeNewMessages then parses the reply, sends a push-received event for each message, caches the
 * whole batch and broadcasts a local summary array. displayMessageById reads the cache first and
 * only asks the server when the id is missing.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

/**
 * The class that contains all communication and interaction with the In-app Message part of the SDK.
 */
class InAppMessageManager extends InAppManager
{
    NotificationMessageDisplayer getNotificationMessageDispalyer(Activity activity)
    {
        return new NotificationMessageDisplayer(activity);
    }

    @Override
    Intent getIntent(String action)
    {
        return new Intent(action);
    }

    @Override
    LocalBroadcastManager getLocalBroadcastManager(Context context)
    {
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * Builds the event sent back for each message received in storeNewMessages.
     */
    SMEventPushReceived getEventPushReceived(String messageId, Hashtable<String, String> messageData)
    {
        return new SMEventPushReceived(messageId, true, messageData);
    }

    /**
     * The constructor.
     */
    public InAppMessageManager()
    {
        // The prefix makes the inherited fetch timestamp key "SMInAppMessageLastFetch", kept apart
        // from the content manager's key.
        super("SMInAppMessage");

    }

    /**
     * It gets a single In-app Message by its id.
     *
     * @param messageId The id of the In-app Message.
     * @param activity The activity requesting the In-app Message.
     */
    void displayMessageById(String messageId, final Activity activity)
    {
        final CacheManager cacheManager = this.getSMManager().getCacheManager();
        // A cache hit shows the message at once with no network call; a miss fetches it from the
        // server.
        final NotificationMessage message = cacheManager.getFromInAppMessageCache(messageId);

        if (message == null)
        {
            SMCallback callback = new SMCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    SMLog.i("SM_SDK", activity.getString(R.string.sm_message_retrieved_from_server));

                    final NotificationMessage message = new NotificationMessage(response);

                    // Caching before display stamps the message's reception date, unless the cache
                    // life span is None, in which case nothing is stored.
                    cacheManager.addToInAppMessageCache(message);
                    displayMessage(message, activity);
                }

                @Override
                public void onError(int code, Exception error)
                {
                    // On failure only a log line is written and nothing is displayed.
                    SMLog.d("SM_SDK", activity.getString(R.string.sm_error_getting_message_from_server));
                }
            };

            this.getWebServiceManager(activity).getMessageById(messageId, callback);
        }
        else
        {
            this.displayMessage(message, activity);
        }
    }

    /**
     * Displays an In-app Message.
     *
     * @param message An In-app Message.
     * @param activity The Activity the In-app Message will be displayed on.
     */
    void displayMessage(NotificationMessage message, Activity activity)
    {
        this.getNotificationMessageDispalyer(activity).displayMessage(message);
    }

    /**
     * Fetches new In-app Messages.
     *
     * @param context The context of the activity requesting the retrieval of In-app Messages.
     */
    void fetchNewMessages(final Context context)
    {
        // -1 means the refresh interval has not passed or refreshing is off, 0 means no fetch was
        // ever stored, and any other value is the last fetch time in milliseconds.
        long lastFetch = this.isItTimeToGetNewData(context, SMManager.IN_APP_MESSAGES_REFRESH_TYPE);
        final long finalLastFetch = lastFetch;
        // Captured before the request, so the stored last fetch time is when the request started,
        // not when the reply came in.
        final long now = this.getDate().getTime();

        if (lastFetch != -1)
        {
            SMCallback callback = new SMCallback()
            {
                @Override
                public void onSuccess(String response)
                {
                    SMLog.i("SM_SDK", context.getString(R.string.sm_messages_retrieved_from_server));
                    storeNewMessages(context, response, now);
                }

                @Override
                public void onError(int code, Exception error)
                {
                    SMLog.d("SM_SDK", context.getString(R.string.sm_error_getting_messages_from_server));
                }
            };

            // With no previous fetch the server is asked for messages without a date; otherwise it
            // is asked for those after the last fetch. For example, with Hourly refresh and a
            // stored value of 1000, a call at 3601001 or later requests messages after 1000.
            if (lastFetch == 0)
            {
                this.getWebServiceManager(context).getMessagesAfterDate(callback);
            }
            else
            {
                this.getWebServiceManager(context).getMessagesAfterDate(finalLastFetch, callback);
            }
        }
    }


    /**
     * It stores the received In-app Messages into the cache and broadcasts them as an array of SMInAppMessage.
     * @param response The response from the server containing the In-app Messages.
     */
    void storeNewMessages(Context context, String response, long now)
    {
        // The timestamp is saved even when the response is empty or fails to parse, so the next
        // fetch still waits a full refresh interval.
        this.setLastFetch(context, now);

        if (!TextUtils.isEmpty(response))
        {
            ArrayList<NotificationMessage> inAppMessageList = new ArrayList<>();
            WebServiceManager webServiceManager = this.getWebServiceManager(context);

            try
            {
                JSONArray json = new JSONArray(response);
                SMInAppMessage[] inAppMessages = new SMInAppMessage[json.length()];

                for (int index = 0; index < json.length(); index++)
                {
                    NotificationMessage inAppMessage = new NotificationMessage(json.getString(index));

                    inAppMessageList.add(inAppMessage);

                    // The broadcast summary uses the title, or the body when the title is empty.
                    SMInAppMessage newMessage = new SMInAppMessage(inAppMessage.id, !TextUtils.isEmpty(inAppMessage.notificationTitle)
                                                                                    ? inAppMessage.notificationTitle
                                                                                    : inAppMessage.notificationBody);

                    inAppMessages[index] = newMessage;

                    // Events go out inside the loop, so if a later element fails to parse, events
                    // for earlier ones are already sent while nothing is cached or broadcast.
                    webServiceManager.sendEvent(this.getEventPushReceived(inAppMessage.id, inAppMessage.data));
                }

                // The whole batch gets the same reception date and is written to storage in one
                // write.
                this.getSMManager().getCacheManager().addToInAppMessageCache(inAppMessageList);

                this.sendBroadcast(context, "SMReceivedInAppMessage", "SMDataInAppMessages", inAppMessages);
            }
            catch (Exception error)
            {
                SMLog.e("SM_SDK", context.getString(R.string.sm_error_parsing_messages), error);
            }
        }
    }
}
