/*
 * Reports a user's interaction with a push notification to the backend. onHandleIntent requires
 * that the app key extra equal the stored app key and that a push id extra be present. It reads
 * the optional extras, defaulting event type to "click" and numbers to 0, and posts an
 * EventRequest through Client. When a topics extra holds a JSON array, it also posts those topics
 * for the device and logs the callback result. For click events it finally cancels the
 * notification whose id equals the push id. Below Android 12 it also broadcasts a request to close
 * system dialogs. Any exception is printed, so a bad intent never crashes the service.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Topic;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticService extends IntentService {

    /**
     * The extra keys all share the "StatisticService." prefix. Senders must use these constants
     * exactly, because each lookup below uses hasExtra with the same key.
     */
    public static final String EXTRA_APP_KEY = "StatisticService.EXTRA_APP_KEY";
    public static final String EXTRA_INTENT_ACTION = "StatisticService.EXTRA_INTENT_ACTION";
    public static final String EXTRA_PUSH_ID = "StatisticService.EXTRA_PUSH_ID";
    public static final String EXTRA_EVENT_TYPE = "StatisticService.EXTRA_EVENT_TYPE";
    public static final String EXTRA_CLICKED_BUTTON = "StatisticService.EXTRA_CLICKED_BUTTON";
    public static final String EXTRA_SENDING_ID = "StatisticService.EXTRA_SENDING_ID";
    public static final String EXTRA_CAMPAIGN_ID = "StatisticService.EXTRA_CAMPAIGN_ID";
    public static final String EXTRA_JOURNEY_STATE_ID = "StatisticService.EXTRA_JOURNEY_STATE_ID";
    public static final String EXTRA_CJ_CURRENT_STATE_ID = "StatisticService.EXTRA_CJ_CURRENT_STATE_ID";
    public static final String EXTRA_JOURNEY_EXECUTION = "StatisticService.EXTRA_JOURNEY_EXECUTION";
    public static final String EXTRA_ACTION_TOPICS = "StatisticService.EXTRA_ACTION_TOPICS";
    public static final String EXTRA_JSON_PUSH = "StatisticService.EXTRA_JSON_PUSH";

    public StatisticService() {
        super("StatisticService");
    }

    @Override
    public void onHandleIntent(@Nullable final Intent intent) {
        try {
            Log log = new Log("StatisticService", this);
            if (intent != null) {
                // The app key must be present, non-null and equal to the stored key; otherwise the
                // intent is ignored entirely.
                if (intent.hasExtra(EXTRA_APP_KEY)
                    && intent.getStringExtra(EXTRA_APP_KEY) != null
                    && intent.getStringExtra(EXTRA_APP_KEY).equals(CorePreferenceUtils.getAppKey(getApplicationContext()))) {

                    // Without a push id nothing is posted and no notification is cancelled.
                    if (intent.hasExtra(EXTRA_PUSH_ID)) {
                        // The push id is both the event's push id and the notification id
                        // cancelled for clicks.
                        int pushId = intent.getIntExtra(EXTRA_PUSH_ID, 0);

                        String eventType;
                        // A missing event type becomes "click", which also triggers the cancel
                        // step at the end.
                        if (intent.hasExtra(EXTRA_EVENT_TYPE)) {
                            eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
                        } else {
                            eventType = "click";
                        }

                        // A missing clicked button is reported as 0.
                        int clickedButton = intent.hasExtra(EXTRA_CLICKED_BUTTON) ? intent.getIntExtra(EXTRA_CLICKED_BUTTON, 0) : 0;

                        String sendingId=null;
                        if (intent.hasExtra(EXTRA_SENDING_ID)) {
                            sendingId = intent.getStringExtra(EXTRA_SENDING_ID);
                        }
                        String jsonPush = intent.hasExtra(EXTRA_JSON_PUSH) ? intent.getStringExtra(EXTRA_JSON_PUSH) : null;

                        String campaignId=null;
                        if (intent.hasExtra(EXTRA_CAMPAIGN_ID)) {
                            campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
                        }

                        int journeyStateId = 0;
                        if (intent.hasExtra(EXTRA_JOURNEY_STATE_ID)) {
                            journeyStateId = intent.getIntExtra(EXTRA_JOURNEY_STATE_ID, 0);
                        }

                        int cjCurrentStateId = 0;
                        if (intent.hasExtra(EXTRA_CJ_CURRENT_STATE_ID)) {
                            cjCurrentStateId = intent.getIntExtra(EXTRA_CJ_CURRENT_STATE_ID, 0);
                        }

                        int journeyExecution = 0;
                        if (intent.hasExtra(EXTRA_JOURNEY_EXECUTION)) {
                            journeyExecution = intent.getIntExtra(EXTRA_JOURNEY_EXECUTION, 0);
                        }

                        // Only event type, push id, clicked button, optional JSON push and a
                        // non-zero journey state are put on the request.
                        EventRequest request = new EventRequest(getApplicationContext());
                        request.setEventType(eventType);
                        // The push id is sent as its decimal string, for example 42 becomes "42".
                        request.setPushId(String.valueOf(pushId));
                        request.setClickedButton(clickedButton);
                        if (jsonPush != null) {
                            request.setJsonPush(jsonPush);
                        }
                        // Zero means absent here, so a journey state id of 0 is never sent.
                        if (journeyStateId != 0) {
                            request.setJourneyStateId(journeyStateId);
                        }
                        // The event is posted before the topics request and before the
                        // notification is removed.
                        Client.postEventPush(request);

                        if (intent.hasExtra(EXTRA_ACTION_TOPICS)) {
                            String topics = intent.getStringExtra(EXTRA_ACTION_TOPICS);
                            if (topics != null) {
                                // Starts empty, so a topics string that is not a JSON array still
                                // posts a request with no topics. For example, ["news","sports"]
                                // gives two entries.
                                String[] topicsArray = new String[0];
                                try {
                                    JSONArray jsonArray = new JSONArray(topics);
                                    topicsArray = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        topicsArray[i] = jsonArray.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                DeviceRequest deviceRequest = new DeviceRequest(this);
                                deviceRequest.setTopics(topicsArray);

                                // The callback only logs, so the result of the subscription does
                                // not change anything else in this method.
                                Client.postDeviceTopics(deviceRequest, new TopicsCallback(){
                                    @Override
                                    public void onFail(ErrorModel error) {

                                        log.e(error).writeLog();
                                    }

                                    @Override
                                    public void onSuccess(Topic[] t) {

                                        log.i("Topics Subscribe Success").writeLog();
                                    }
                                });
                            }
                        }

                        // Only click events remove the notification; other event types leave it on
                        // screen.
                        if (eventType.equals("click")) {
                            // Remove notification
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                // cancel(pushId) removes only a notification that was posted with
                                // that same id.
                                notificationManager.cancel(pushId);
                                // closing transition dialogs from screen.
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                                    getApplicationContext().sendBroadcast(it);
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Catches everything, including errors from a missing or null event type, so one bad
            // intent does not stop the service.
            ex.printStackTrace();
        }
    }
}
