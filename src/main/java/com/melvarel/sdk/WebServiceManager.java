package com.melvarel.sdk;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is a central point in order to :
 * - resend a message to the server when event was not sent to the server (due to connectivity issue)
 * - call asynchronous tasks
 */
class WebServiceManager {
    private ConnectivityManager connectivityManager;
    private final Context context;
    private StorageManager storageManager;
    private DeviceManager deviceManager;

    ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    WebServiceCaller getWebServiceCaller(String endPoint, SMCallback callback) {
        return new WebServiceCaller(endPoint, callback);
    }

    StorageManager getStorageManager() {
        if (storageManager == null) {
            storageManager = new StorageManager(context);
        }

        return storageManager;
    }

    DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager(context);
        }

        return deviceManager;
    }

    TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    AccountManager getAccountManager() {
        return AccountManager.get(context);
    }

    SMManager getSMManager() {
        return SMManager.getInstance();
    }

    /**
     * WebServiceManager constructor.
     *
     * @param context the context
     */
    WebServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Performs the web service call.
     *
     * @param endPoint: the web service EndPoint
     * @param method:   GET or POST
     * @param content:  the message to send (POST only)
     * @param from:     the action origin
     * @param callback: the result callback
     */
    void genericCall(String endPoint, String method, Object content, String from, SMCallback callback) {
        // An empty params string ends the URL at the device id.
        this.genericCall(endPoint, method, content, from, callback, "");
    }

    /**
     * Performs the web service call.
     *
     * @param endPoint: the web service EndPoint
     * @param method:   GET or POST
     * @param content:  the message to send (POST only)
     * @param origin:   the action origin
     * @param callback: the result callback
     * @param params:   the URL parameters
     */
    void genericCall(String endPoint, String method, Object content, String origin, SMCallback callback, String params) {
        // When no network is connected, nothing is sent, the callback is never called and only
        // noConnectivity is set. Events already cached by sendEvent or sendMedia stay there for
        // retry.
        ConnectivityManager connectivityMngr = this.getConnectivityManager();
        NetworkInfo networkInfo = connectivityMngr.getActiveNetworkInfo();
        SMManager smManager = this.getSMManager();

        if (networkInfo != null && networkInfo.isConnected()) {
            WebServiceCaller caller = this.getWebServiceCaller(endPoint, callback);
            caller.execute(method, content, origin, params, smManager.getUniqueID());
        } else {
            smManager.noConnectivity = true;
        }
    }

    /**
     * Re-send the pending events if any.
     */
    void retry() {
        // Resends every cached event without adding it to the cache again. Does nothing when
        // offline.
        ConnectivityManager connectivityMngr = this.getConnectivityManager();
        NetworkInfo networkInfo = connectivityMngr.getActiveNetworkInfo();

        // Connected
        if (networkInfo != null && networkInfo.isConnected()) {
            CacheManager cacheManager = this.getSMManager().getCacheManager();
            ArrayList<SMEvent> events = cacheManager.getEventsCache();

            for (SMEvent event : events) {
                // Send medias
                if (event.getAction() == SMEventActionEnum.MediaEvent) {
                    SMEventMedia eventMedia = (SMEventMedia) event;

                    // Media not sent
                    if (!eventMedia.mediaSent) {
                        // A media not yet uploaded goes through sendMedia, whose success callback
                        // then sends the event itself.
                        this.sendMedia(eventMedia, true);
                    } else {
                        this.sendEvent(event, true);
                    }
                } else {
                    this.sendEvent(event, true);
                }
            }
        }
    }

    /**
     * Sends an event.
     *
     * @param event the event
     */
    void sendEvent(SMEvent event) {
        this.sendEvent(event, false);
    }

    /**
     * Sends an event.
     *
     * @param event the event
     * @param retry true if the event was sent a second times
     */
    void sendEvent(final SMEvent event, boolean retry) {
        // When the SDK did not start correctly, the event is only logged, neither cached nor sent.
        // Otherwise a first attempt caches the event before the call, and only a successful call
        // removes it, so failed events are left for retry.
        if (!this.getSMManager().correctlyStarted) {
            SMLog.d("SM_SDK", context.getString(R.string.sm_error_bad_configuration));
        } else {
            if (!retry) {
                this.getSMManager().getCacheManager().addToEventsCache(event);
            }

            final SMEventActionEnum eventAction = event.getAction();
            // Insertion order is kept, so the JSON keys appear in the order they are put: Data,
            // then the action-specific keys, then Action, DeviceID and Time.
            LinkedHashMap<String, Object> userInfos = new LinkedHashMap<>();
            StorageManager storageMngr = this.getStorageManager();
            DeviceManager deviceMngr = this.getDeviceManager();

            if (event.Data != null) {
                userInfos.put("Data", event.Data);
            }

            switch (eventAction) {
                case SetInfo:
                    userInfos.put("PlatformName", "Android");
                    userInfos.put("DeviceToken", storageMngr.read("RegistrationID"));
                    userInfos.put("Identity", Build.MODEL);
                    userInfos.put("SystemVersion", Build.VERSION.RELEASE);
                    userInfos.put("DeviceType", Build.MANUFACTURER + " " + Build.MODEL);
                    userInfos.put("Country", deviceMngr.getLocal());
                    userInfos.put("SDKVersion", "1.4");
                    userInfos.put("TimeZone", this.getTimeZone().getDisplayName(Locale.ENGLISH));
                    // The value is inverted: "true" gives "0", and any other stored value gives
                    // "1".
                    userInfos.put("OptOut", storageMngr.read("NotificationEnabled").equals("true") ? "0" : "1");
                    break;

                case InAppOptOut:
                    userInfos.put("InAppOptOut", storageMngr.read("InAppMessageEnabled").equals("true") ? "0" : "1");
                    break;

                // These three actions fall through into the push cases, so their events must be
                // castable both to SMEventButtonClick and to SMEventAction, or a
                // ClassCastException is thrown.
                case ClickButton:
                case MediaEvent:
                case ClickButtonCancel:
                    if (eventAction == SMEventActionEnum.ClickButton) {
                        userInfos.put("BtnLabel", ((SMEventButtonClick) event).BtnLabel);
                    } else if (eventAction == SMEventActionEnum.MediaEvent) {
                        SMEventMedia eventMedia = (SMEventMedia) event;

                        if (!TextUtils.isEmpty(eventMedia.medias)) {
                            try {
                                // If the stored medias are not a JSON array, the key is left out
                                // and the event is still sent.
                                userInfos.put("Medias", JsonParser.parseString(eventMedia.medias).getAsJsonArray());
                            } catch (Exception exception) {
                                SMLog.e("SM_SDK", context.getString(R.string.sm_error_reading_JSON), exception);
                            }
                        }

                        userInfos.put("MediaText", eventMedia.text);
                    }

                    SMEventButtonClick eventClick = (SMEventButtonClick) event;

                    if (eventClick.BtnData != null) {
                        userInfos.put("BtnData", eventClick.BtnData);
                    }

                    userInfos.put("BtnID", eventClick.BtnID);
                // Do not break -> need pushID infos
                case PushReceived:
                case PushOpened:
                    SMEventAction smEvent = (SMEventAction) event;
                    userInfos.put("PushID", smEvent.PushID);

                    switch (smEvent.MessageType) {
                        case inAppMessage:
                            userInfos.put("IsIAM", true);
                            break;
                        case inAppContent:
                            userInfos.put("IsIAC", true);

                            if (eventAction.equals(SMEventActionEnum.PushOpened)) {
                                smEvent = (SMEventPushOpened) smEvent;
                                SMInAppContent.DisplayMode displayMode = ((SMEventPushOpened) smEvent).displayMode;

                                if (displayMode != null) {
                                    // The enum position is sent, so reordering the DisplayMode
                                    // constants changes the value the server receives.
                                    userInfos.put("DisplayMode", displayMode.ordinal());
                                }
                            }
                            break;
                        // push
                        default:
                            break;
                    }
                    break;

                case UserRegistration:
                case UserUnregistration:
                case UserLogin:
                case UserLogout:
                    userInfos.put("Email", ((SMEventUser) event).Email);
                    break;
            }

            // These keys are added for every action, including actions with no case above.
            userInfos.put("Action", eventAction.toString());
            userInfos.put("DeviceID", this.getSMManager().getUniqueID());
            userInfos.put("Time", event.Time);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.enableComplexMapKeySerialization();
            Gson gson = gsonBuilder.create();

            // Calls the endPoint
            genericCall("/Events", "POST", gson.toJson(userInfos), eventAction.toString(), new SMCallback() {
                @Override
                public void onSuccess(String result) {
                    // The event leaves the cache only here; an error keeps it for the next retry.
                    WebServiceManager.this.getSMManager().getCacheManager().removeFromEventsCache(event);

                    if (event.Callback != null) {
                        event.Callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(int httpResponseCode, Exception exception) {
                    if (event.Callback != null) {
                        event.Callback.onError(httpResponseCode, exception);
                    }
                }
            });
        }
    }

    /**
     * Sends a media.
     *
     * @param event the event to send
     */
    void sendMedia(SMEventMedia event) {
        this.sendMedia(event, false);
    }

    /**
     * Sends a media.
     *
     * @param event the event to send
     * @param retry true if the event was sent a second times
     */
    void sendMedia(final SMEventMedia event, boolean retry) {
        final CacheManager cacheManager = this.getSMManager().getCacheManager();

        if (!retry) {
            cacheManager.addToEventsCache(event);
        }

        genericCall("/Medias", "POST", event.media, "medias", new SMCallback() {
            @Override
            public void onSuccess(String result) {
                // The upload result replaces medias and mediaSent is set before sendEvent caches
                // the event again, so a later retry posts only the event and not the media.
                cacheManager.removeFromEventsCache(event);
                event.medias = result;
                event.mediaSent = true;
                WebServiceManager.this.sendEvent(event);
            }

            @Override
            public void onError(int httpResponseCode, Exception exception) {
                // An upload failure is only logged. The event stays cached with mediaSent false,
                // so retry uploads the media again.
                SMLog.e("SM_SDK", exception.getMessage(), exception);
            }
        });
    }

    /**
     * Retrieves a IAM with its identifier.
     *
     * @param messageId: The message id
     * @param callback:  the result callback
     */
    void getMessageById(String messageId, SMCallback callback) {
        this.genericCall("/IAM", "GET", "", "Get message by id", callback, "/id/" + messageId);
    }

    /**
     * Retrieves all IAM after specified date.
     *
     * @param callback: the result callback
     */
    void getMessagesAfterDate(SMCallback callback) {
        this.getMessagesAfterDate(0, callback);
    }

    /**
     * Retrieves all IAM after specified date.
     *
     * @param dateInMilliseconds: the date (in ms) from which the messages will be retrieved
     * @param callback:           the result callback
     */
    void getMessagesAfterDate(long dateInMilliseconds, SMCallback callback) {
        // Example: 0 gives no date segment, so all messages are requested; 1500 gives
        // "/date/1500".
        this.genericCall("/IAM", "GET", "", "Get messages after date", callback, dateInMilliseconds == 0 ? "" : "/date/" + dateInMilliseconds);
    }

    /**
     * Retrieves the IAC definitions.
     *
     * @param callback: the result callback
     */
    void getContent(SMCallback callback) {
        this.genericCall("/IAC", "GET", "", "Get content", callback);
    }
}
