package com.oblazo.android.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.oblazo.android.commons.Constants;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.ExternalApp;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.PushEventReceived;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.utils.PushErrorUtils;
import com.oblazo.android.push.utils.PushObserverUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to init the application.
 */
public class OblazoPush {


    /**
     * Initialize the Oblazo connection using the app key and the sender ID, without any callback, only analytics.
     *
     * @param context   Context of the app.
     * @param appKey    key generated on Oblazo.
     * @param senderId  sender Id of the project.
     */
    public static void init(Context context, String appKey, String senderId) {
        // Same as the callback overload, but with no callback, so failures are not reported.
        init(context, appKey, senderId, null);
    }


    /**
     * Initialize the Oblazo connection using the app key and the sender ID, with a callback, only analytics.
     *
     * @param context   Context of the app.
     * @param appKey    key generated on Oblazo.
     * @param senderId  sender Id of the project.
     * @param callback  object to receive response on the init method.
     *                  If the initialization was success {@link InitCallBack#onOblazoInitialized(Permission[], Device)} is called.
     *                  In the case that an error occurred {@link InitCallBack#onErrorInitialized(ErrorModel)} or {@link InitCallBack#onErrorInitialized(int, String, String)} depending on the error type.
     *                  If the device was registered in Oblazo platform for the first time {@link InitCallBack#onNewUserRegistered(Device)} is called
     */
    public static void init(Context context, String appKey, String senderId, @Nullable InitCallBack callback) {

        // Builds a configuration from just the app key and sender id. All other settings keep the
        // builder's defaults.
        Configuration config = new Configuration.Builder(appKey, senderId).build();
        init(context, config, callback);

    }


    /**
     * Initialize the Oblazo connection using {@link Configuration} object, without a callback.
     * The configurations in {@link Configuration} object must be added before this call with {@link Configuration.Builder#build()} method.
     *
     * @param context       Context of the app.
     * @param configuration {@link Configuration} object to configure the push channel. Builder pattern can be used: Configuration.Builder(appKey, senderId).build();
     *
     * @see CorePreferenceUtils
     */
    public static void init(@NonNull Context context, @NonNull Configuration configuration) {

        init(context, configuration, null);

    }


    /**
     * Initialize the Oblazo connection using {@link Configuration} object, with a callback.
     * The configurations in {@link Configuration} object must be added before this call with {@link Configuration.Builder#build()} method.
     *
     * @param context       Context of the app.
     * @param configuration Class with the configurations. Builder pattern can be used: Configuration.Builder(appKey, senderId).build();
     * @param callback      object to receive response on the init method.
     *                      If the initialization was success {@link InitCallBack#onOblazoInitialized(Permission[], Device)} is called.
     *                      In the case that an error occurred {@link InitCallBack#onErrorInitialized(ErrorModel)} or {@link InitCallBack#onErrorInitialized(int, String, String)} depending on the error type.
     *                      If the device was registered in Oblazo platform for the first time {@link InitCallBack#onNewUserRegistered(Device)} is called
     *
     * @see CorePreferenceUtils
     */
    public static void init(@NonNull final Context context, @NonNull final Configuration configuration, @Nullable final InitCallBack callback) {
        try {
            // With a missing app key or sender id, nothing is sent and the callback is never
            // invoked.
            if (configuration.getAppKey() != null && configuration.getSenderId() != null) {
                // The default activity is resolved in this order: the value on the configuration,
                // then the stored preference, then the context itself if it is an Activity. The
                // last option also stores its class name for later runs.
                if (configuration.getDefaultActivity() == null) {

                    if (CorePreferenceUtils.getDefaultActivity(context) != null) {
                        configuration.setDefaultActivity(CorePreferenceUtils.getDefaultActivity(context));
                    } else {
                        if (context instanceof Activity) {
                            setDefaultActivity(context, (Activity) context);
                        }
                    }
                }
                configuration.updateConfiguration(context);
                try {
                    PushObserverUtils.initObserver(context);
                    // PushObserverUtils is set up before the foreground check. If the check fails,
                    // init stops here, and any reporting to the callback is left to that check. An
                    // exception from the observer setup is only printed, and init carries on.
                    if (!PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "init", callback)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With the push service disabled, the only result is an error on the callback. No
                // network request is made.
                if (configuration.isPushServiceDisabled()) {
                    if (callback != null) {
                        callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_DISABLED_CHANNEL, "Push service disabled"));
                    }
                } else {
                    ApplicationRequest request = new ApplicationRequest(context);
                    Client.getApplicationAll(request, new BaseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // Values from the server response build a second configuration,
                                // which is applied on top of the local one. The original
                                // configuration is still the one passed to registerServices below.
                                Configuration updateConfiguration = new Configuration(response);
                                updateConfiguration.updateConfiguration(context, true);

                                //Send queued events
                                PushEventReceived.sendEventQueue(context);

                                DeviceRequest deviceRequest = new DeviceRequest(context, response);
                                // A stored device id means the device already exists, so it is
                                // updated with a PUT rather than created. The stored id can be the
                                // text "null", which is treated the same as having no id. The -1
                                // passed here is also what logIn and logOut pass, unlike the 0 and
                                // 1 used by deviceDisable and deviceEnable.
                                if (updateConfiguration.isPlatformEnabled() && CorePreferenceUtils.getDeviceId(context) != null && !CorePreferenceUtils.getDeviceId(context).equals("null")) {
                                    Client.putDevice(deviceRequest, -1, new DeviceCallback(context) {

                                        @Override
                                        public void onFail(ErrorModel error) {
                                            if (callback != null) {
                                                callback.onErrorInitialized(error);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(Device deviceObject) {
                                            if (callback != null) {
                                                Permission[] permissions = Permission.getPermissions(context);
                                                callback.onOblazoInitialized(permissions, deviceObject);
                                            }
                                            // Services are registered only after a successful PUT.
                                            // If the update fails, only the error callback runs.
                                            ServiceUtils.registerServices(context, configuration, updateConfiguration);
                                        }
                                    });

                                    // For an existing device, the visit event is sent only once
                                    // the stored service timestamp has been exceeded, and the
                                    // timestamp is then reset. A newly created device always sends
                                    // it.
                                    if (Utils.isServiceTimestampExceed(context)) {
                                        Client.postEventVisit(new EventRequest(context));
                                        Utils.setServiceTimeStamp(context);
                                    }
                                } else {
                                    if (updateConfiguration.isPlatformEnabled()) {

                                        Client.postDevice(deviceRequest, new DeviceCallback(context) {
                                            @Override
                                            public void onFail(ErrorModel error) {
                                                if (callback != null) {
                                                    callback.onErrorInitialized(error);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(Device deviceObject) {
                                                // This is a new device. If a push token is already
                                                // stored, it is registered at once using the current
                                                // notification permission state (1 or 0), and
                                                // onNewUserRegistered fires here. Otherwise the
                                                // token is fetched asynchronously, and
                                                // onNewUserRegistered comes from that fetch instead.
                                                String token = PushPreferenceUtils.Companion.getPushToken(context);
                                                if (token != null) {
                                                    boolean hasUserNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                                                    ServiceUtils.registerPushToken(context, token, hasUserNotificationsEnabled ? 1 : 0);
                                                    deviceObject.setPushToken(token);
                                                    if (callback != null) {
                                                        callback.onNewUserRegistered(deviceObject);
                                                    }
                                                } else {
                                                    fetchPushToken(context, deviceObject, callback);
                                                }
                                                // Services are registered right away. This step does
                                                // not wait for the token fetch started above to
                                                // finish.
                                                ServiceUtils.registerServices(context, configuration, updateConfiguration);

                                                Client.postEventVisit(new EventRequest(context));
                                                Utils.setServiceTimeStamp(context);

                                                // For a new device, onOblazoInitialized is
                                                // called only when the stored always-launch flag is
                                                // set. Without it, the caller gets only
                                                // onNewUserRegistered.
                                                if (callback != null) {
                                                    if (PushPreferenceUtils.Companion.getAlwaysLaunchOnInit(context)) {
                                                        Permission[] permissions = Permission.getPermissions(context);
                                                        callback.onOblazoInitialized(permissions, deviceObject);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // A response without the platform flag enabled ends init
                                        // with an error, and no device call is made.
                                        if (callback != null) {
                                            callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "is not platform enabled"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while handling the response, including a malformed
                                // configuration, is reported through showError as an
                                // initialization error.
                                if (callback != null) {
                                    callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR.getErrorId(), "init: " + e.getLocalizedMessage()));
                                }
                            }
                        }

                        @Override
                        public void onFail(ErrorModel error) {
                            // A failed application fetch is never reported to the caller. The
                            // success path runs with an empty JSON object instead, so the
                            // configuration update, the queued events and the device registration
                            // still happen with whatever an empty response yields for the platform
                            // flag and the device request.
                            onSuccess(new JSONObject());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // This catch only sees failures thrown before the asynchronous request returns.
            // Failures inside the response handler are caught separately above.
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "init: " + e.getLocalizedMessage()));
            }
        }

    }


    /**
     * Subscribe the devicve to different topics.
     *
     * @param context Context of the app.
     * @param topics  list of the topics to subscribe the device.
     * @param callback Object to receive response on the subscribe topic method.
     * If the request was success {@link TopicsCallback#onSuccess(Topic[])} is called.
     * In the case that an error occurred {@link TopicsCallback#onFail(ErrorModel)} is called.
     */
    public static void topicsSubscribe(Context context, final Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            // A null topics array, or a null element in it, throws here. That is reported as a
            // topics error through showError.
            String[] topicsArray = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                topicsArray[i] = topics[i].getCode();
            }
            topicsSubscribe(context, topicsArray, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsSubscribe: " + e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Subscribe the devicve to different topics.
     *
     * @param context Context of the app.
     * @param topics  list of the topics to subscribe the device.
     * @param callback Object to receive response on the subscribe topic method.
     * If the request was success {@link TopicsCallback#onSuccess(Topic[])} is called.
     * In the case that an error occurred {@link TopicsCallback#onFail(ErrorModel)} is called.
     */
    public static void topicsSubscribe(Context context, final String[] topics, @Nullable TopicsCallback callback) {
        try {
            // This overload passes no callback to the foreground check. When the check fails,
            // nothing is sent.
            if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "topicsSubscribe")) {

                DeviceRequest request = new DeviceRequest(context);
                request.setTopics(topics);

                Client.postDeviceTopics(request, callback);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsSubscribe: " + e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Unsubscribe the devicve to different topics.
     *
     * @param context Context of the app.
     * @param topics  list of the topics to unsubscribe the device.
     * @param callback Object to receive response on the unsubscribe topic method.
     * If the request was success {@link TopicsCallback#onSuccess(Topic[])} is called.
     * In the case that an error occurred {@link TopicsCallback#onFail(ErrorModel)} is called.
     */
    public static void topicsUnsubscribe(Context context, final Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            String[] topicsArray = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                topicsArray[i] = topics[i].getCode();
            }
            topicsUnsubscribe(context, topicsArray, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsUnsubscribe: " + e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Unsubscribe the devicve to different topics.
     *
     * @param context Context of the app.
     * @param topics  list of the topics to unsubscribe the device.
     * @param callback Object to receive response on the unsubscribe topic method.
     * If the request was success {@link TopicsCallback#onSuccess(Topic[])} is called.
     * In the case that an error occurred {@link TopicsCallback#onFail(ErrorModel)} is called.
     */
    public static void topicsUnsubscribe(Context context, final String[] topics, @Nullable TopicsCallback callback) {
        try {
            // Same as subscribe: the foreground check gets no callback, and nothing is sent when
            // it fails.
            if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "topicsUnsubscribe")) {

                DeviceRequest request = new DeviceRequest(context);
                request.setTopics(topics);
                Client.deleteDeviceTopics(request, callback);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsUnsubscribe: " + e.getLocalizedMessage()));
            }
        }
    }


    /**
     * Gets the push token and registers it for the given device.
     *
     * @param context  Context of the app.
     * @param deviceObject Device to set the push token on.
     * @param callback Object to receive response.
     *                        If the token request finished {@link InitCallBack#onNewUserRegistered(Device)} is called.
     *                        In the case that an error occurred {@link InitCallBack#onErrorInitialized(ErrorModel)}, {@link InitCallBack#onErrorInitialized(int, String, String)} or showError is called depending on the error type.
     */
    public static void fetchPushToken(final Context context, final Device deviceObject, InitCallBack callback) {
        // This delegates to getPushToken. The token path it takes depends on the stored Harmony
        // setting.
        getPushToken(context, deviceObject, callback);
    }

    /**
     * This method disable the device on the channel stablished. If the push channel is enabled in platform the device change its status
     * to disabled. For receive push notifications again the method {@link OblazoPush#deviceEnable(Context, DeviceCallback)} must be called.
     *
     * @param context  Context of the app.
     * @param callback Object to receive response on the put init method. In the case its success {@link DeviceCallback#onSuccess(Device)} is called.
     *                 In the case that an error occurred {@link DeviceCallback#onFail(ErrorModel)} is called.
     */
    public static void deviceDisable(final Context context, @Nullable final DeviceCallback callback) {
        Log log = new Log("[IND]OblazoPush", context);
        if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "deviceDisable", callback)) {
            // The 0 is the enabled value sent for this device. Stored external apps are attached
            // when present. If reading them fails, a warning is logged and the request is still
            // sent.
            DeviceRequest request = new DeviceRequest(context, 0);
            if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
                try {
                    if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
                        request.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
                    }
                } catch (Exception e) {
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                }
            }
            Client.putDevice(request, 0, new DeviceCallback(context) {

                @Override
                public void onFail(ErrorModel error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }

                @Override
                public void onSuccess(Device deviceObject) {
                    PushPreferenceUtils.Companion.setDeviceEnabledAction(context, true);
                    if (callback != null) {
                        callback.onSuccess(deviceObject);
                    }
                }
            });
        }
    }

    /**
     * This method enables again the device on the channel stablished. If the push channel is enabled in platform the device change its status
     * to enabled. This method must be called only when the  {@link OblazoPush#deviceDisable(Context, DeviceCallback)} was used previously to disable the push channel.
     *
     * @param context  Context of the app.
     * @param callback Object to receive response on the put init method. In the case its success {@link DeviceCallback#onSuccess(Device)} is called.
     *                 In the case that an error occurred {@link DeviceCallback#onFail(ErrorModel)} is called.
     */
    public static void deviceEnable(final Context context, @Nullable final DeviceCallback callback) {
        Log log = new Log("[IND]OblazoPush", context);
        if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "deviceEnable", callback)) {
            // The 1 is the enabled value sent for this device. Stored external apps are attached
            // the same way as in deviceDisable.
            DeviceRequest request = new DeviceRequest(context, 1);
            if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
                try {
                    if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
                        request.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
                    }
                } catch (Exception e) {
                    log.w(e.getLocalizedMessage()).writeLog();
                    e.printStackTrace();
                }
            }
            Client.putDevice(request, 1, new DeviceCallback(context) {

                @Override
                public void onFail(ErrorModel error) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }

                @Override
                public void onSuccess(Device deviceObject) {
                    PushPreferenceUtils.Companion.setDeviceEnabledAction(context, true);
                    if (callback != null) {
                        callback.onSuccess(deviceObject);
                    }
                }
            });
        }
    }


    /**
     * This method get the device data from oblazo service.
     *
     * @param context  Context of the app.
     * @param callback Object to receive response on the get call. In the case its success {@link DeviceCallback#onSuccess(Device)} is called.
     *                 In the case that an error occurred {@link DeviceCallback#onFail(ErrorModel)} is called.
     */
    public static void deviceGet(Context context, @Nullable DeviceCallback callback) {
        if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "deviceGet", callback)) {
            Client.getDevice(new DeviceRequest(context), callback);
        }
    }


    /**
     * Get PushToken from service manager, if some error occurred show callback orror.
     *
     * @param context     Context of the app.
     * @param callback Object to receive notification of error on the method.
     */
    private static void getPushToken(final Context context, final Device deviceObject, @Nullable final InitCallBack
            callback) {
        // The HMS module is found by name at runtime. If the class, the getHMSPushToken method or
        // its invocation is unavailable, the callback gets "HMS is not imported", and no token
        // request is made.
        if (CorePreferenceUtils.getHarmonyEnabled(context)) {
            Class<?> mClass = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
            try {
                if (mClass != null) {
                    Method method = mClass.getDeclaredMethod("getHMSPushToken", Context.class, BaseCallback.class);
                    method.invoke(mClass, context, new BaseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // If "token" is missing from the response, the JSONException is only
                            // printed. The device is then reported as registered without a push
                            // token.
                            String pushToken = null;
                            try {
                                pushToken = response.getString("token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (pushToken != null) {
                                // An HMS token is always registered with enabled value 1. The init
                                // path with a stored token checks the notification permission
                                // instead.
                                ServiceUtils.registerPushToken(context, pushToken, 1);
                                deviceObject.setPushToken(pushToken);
                            }
                            if (callback != null) {
                                callback.onNewUserRegistered(deviceObject);
                            }
                        }

                        @Override
                        public void onError(int errorId, String error, String errorModel) {
                            super.onError(errorId, error, errorModel);
                            if (callback != null) {
                                callback.onErrorInitialized(errorId, error, errorModel);
                            }
                        }

                        @Override
                        public void onFail(ErrorModel errorModel) {
                            if (callback != null) {
                                callback.onErrorInitialized(errorModel);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "getPushToken: HMS is not imported"));
                    }
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                if (callback != null) {
                    callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "getPushToken: HMS is not imported"));
                }
            }
        } else {
            // This is the non-Harmony path. Token errors go to showError rather than
            // onErrorInitialized.
            ServiceUtils.getPushToken(context, new PushTokenCallback() {
                @Override
                public void onError(@NonNull PushErrorModel error) {
                    if (callback != null) {
                        callback.showError(error);
                    }
                }

                @Override
                public void onSuccess(@Nullable String token) {
                    // A null token still completes registration through onNewUserRegistered, just
                    // without a token set on the device.
                    if (token != null) {
                        ServiceUtils.registerPushToken(context, token, 1);
                        deviceObject.setPushToken(token);
                    }
                    if (callback != null) {
                        callback.onNewUserRegistered(deviceObject);
                    }
                }
            });
        }
    }


    /**
     * Log in app with external id access to create a unique relation with the device of the user.
     *
     * @param context  Context of the app.
     * @param externalCode code for the external id access to crete the unique relation.
     * @param callback     Object to receive response on the put init method. In the case its success {@link DeviceCallback#onSuccess(Device)} is called.
     *                     In the case that an error occurred {@link DeviceCallback#onFail(ErrorModel)} is called.
     */
    public static void logIn(Context context, String externalCode, DeviceCallback callback) {
        try {
            if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "logIn", callback)) {
                Device object = new Device(context);
                // The external code is set together with the stored app key. It is saved as the
                // external id only when the device ends up holding a non-null code. That save
                // happens even if the push service is disabled and no request is sent.
                object.setExternalCode(CorePreferenceUtils.getAppKey(context), externalCode);
                if (object.getExternalCode() != null) {
                    CorePreferenceUtils.setExternalId(context, object.getExternalCode());
                }
                // When the push service is disabled, the login is not sent. The external id stored
                // above is kept anyway.
                if (!PushPreferenceUtils.Companion.getDisabledPushService(context)) {
                    DeviceRequest request = new DeviceRequest(context);
                    request.setDevice(object);

                    Client.putDevice(request, -1, callback);
                } else {
                    if (callback != null) {
                        callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_DISABLED_CHANNEL, "Channel disabled"));
                    }
                }

            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_DEVICE_ERROR, "logIn: " + e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Log Out from app with external id access to delete a unique relation with the device of the user.
     *
     * @param context  Context of the app.
     * @param callback Object to receive response on the put init method. In the case its success {@link DeviceCallback#onSuccess(Device)} is called.
     *                 In the case that an error occurred {@link DeviceCallback#onFail(ErrorModel)} is called.
     */
    public static void logOut(Context context, DeviceCallback callback) {
        try {
            if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "logOut", callback)) {

                DeviceRequest request = new DeviceRequest(context);
                Device object = new Device(context);
                // The external code is cleared on the device. The stored external id becomes the
                // text "null", not a null value.
                object.setExternalCode(CorePreferenceUtils.getAppKey(context), null);
                CorePreferenceUtils.setExternalId(context, "null");

                request.setDevice(object);

                Client.putDevice(request, -1, callback);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_DEVICE_ERROR, "logOut: " + e.getLocalizedMessage()));
            }
        }
    }


    /**
     * Send a custom event to oblazo service with the specific eventType and no declared custom data.
     *
     * @param context   Context of the app.
     * @param eventType Event type name to be sent to oblazo service.
     * @param callback  Listener to receive the result of the event custom call.
     */
    public static void sendCustomEvent(Context context, String eventType, @Nullable EventCallback callback) {

        sendCustomEvent(context, eventType, null, callback);

    }

    /**
     * Send a custom event to oblazo service with the specific eventType and the given custom data.
     *
     * @param context    Context of the app.
     * @param eventType  Event type name to be sent to oblazo service.
     * @param customData Json with the data of the event information.
     * @param callback   Listener to receive the result of the event custom call.
     */
    public static void sendCustomEvent(Context context, String eventType, JSONObject customData, @Nullable EventCallback callback) {

        try {
            // The foreground check gets no callback. Custom data is attached only when it is
            // non-null.
            if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "sendCustomEvent")) {
                EventRequest request = new EventRequest(context);

                request.setEventType(eventType);
                if (customData != null) {
                    request.setCustomData(customData);
                }
                // The stored external id format decides the endpoint: journey events when it
                // matches, custom events otherwise.
                if (CoreValidations.isExternalIdFormat(context)) {

                    Client.postSendJourneyEvent(request, callback);
                } else {
                    Client.postSendCustomEvent(request, callback);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.showError(PushErrorUtils.showError(PushErrorCode.PUSH_DEVICE_ERROR, "sendCustomEvent: " + e.getLocalizedMessage()));
            }
        }
    }


    /**
     * Method to obtain the permission callback after user interaction
     *
     * @param context      Context of the app.
     * @param requestCode  code of the request to check the permission required.
     * @param permissions  Array with the permissions requested.
     * @param grantResults Array with the status result for each permission requested.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {

        // Only request code 50001 is handled. Every other request code is ignored.
        if (requestCode == Constants.REQUEST_PERMISSION_CODE) {
            // Indexes into grantResults follow permissions, so both arrays are expected to have
            // the same length. An empty result, such as a cancelled request, is ignored.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // The location service is started only on a grant. A denial does
                            // nothing.
                            ServiceUtils.registerLocationService(context);
                        }
                    }
                    if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
                        // The notification permission result is stored as 1 (granted) or 0
                        // (denied) and sent as the device's enabled value. A failure of that
                        // update is silently dropped.
                        int isEnabled = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        PushPreferenceUtils.Companion.setPushEnabled(context, isEnabled);
                        DeviceRequest request = new DeviceRequest(context, isEnabled);
                        Client.putDevice(request, isEnabled, new DeviceCallback(context) {

                            @Override
                            public void onFail(ErrorModel error) {
                            }

                            @Override
                            public void onSuccess(Device deviceObject) {
                                Log log = new Log("[IND]OblazoPush", context);
                                log.d("device onRequestPermissionResult is " + deviceObject.getEnabled()).writeLog();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Set default activity to launch when received the push notification
     *
     * @param context Context of the app.
     * @param activity     Activity to use
     */
    public static void setDefaultActivity(Context context, Activity activity) {
        // Only the activity's class name is stored, not the instance.
        setDefaultActivity(context, activity.getClass().getName());
    }


    /**
     * Set default activity to launch when received the push notification
     *
     * @param context       Context of the app.
     * @param activityName Activity class name
     */
    public static void setDefaultActivity(Context context, String activityName) {
        CorePreferenceUtils.setDefaultActivity(context, activityName);
    }


    /**
     * Set the executor type used by the library.
     *
     * @param context      Context of the app.
     * @param executorType execution type to use.
     * @see ExecutorType
     */
    public static void setExecutorType(Context context, ExecutorType executorType) {
        CorePreferenceUtils.setExecutorType(context, executorType);
    }


    /**
     * Get list of the topics that a device is subscribed
     *
     * @param context Context of the app.
     * @param callback Object to receive response on the subscribe topic method.
     * If the request was success {@link TopicsCallback#onSuccess(Topic[])} is called.
     * In the case that an error occurred {@link TopicsCallback#onFail(ErrorModel)} is called.
     */
    public static void topicsList(Context context, @Nullable TopicsCallback callback) {
        // The foreground check gets no callback here either. When it fails, no request is made.
        if (PushObserverUtils.isOnForeground(context, "[IND]OblazoPush", "topicsList")) {
            DeviceRequest request = new DeviceRequest(context);
            Client.getDeviceTopics(request, callback);
        }

    }

    @Deprecated
    public static void setExternalCode(Context context, String externalCode, DeviceCallback callback) {
        // Kept as an alias. It behaves exactly like logIn.
        logIn(context, externalCode, callback);
    }

}
