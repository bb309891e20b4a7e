/*
 * Holds the SDK's process-wide state in static fields and one shared instance, and routes the
 * public API (start, reload, registration, notifications, in-app messages and content, events) to
 * helper managers. start copies settings into the statics only where they are still unset and
 * checks that the URL and both keys are present. It then replays pending events, sends a SetInfo
 * event when stored device info changed, and restores the in-app message state from storage. The
 * storage, web service, notification, cache and in-app content managers are created lazily and
 * reused; the others are built fresh on each call. Most methods need the Application to be set
 * through start or setApplication first, and many catch every exception and log it instead of
 * throwing.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Class that handles the SDK logic and features
 */
public class SMManager {
    public static final String VERSION_LIB = "1.4";

    /**
     * Tag passed to every SMLog call in this class.
     */
    static final String TAG = "SM_SDK";

    /**
     * Single shared instance returned by getInstance, created when the class loads; the settings
     * themselves live in static fields, not in the instance.
     */
    private final static SMManager INSTANCE = new SMManager();

    static final String END_POINT_EVENT = "/Events";
    static final String END_POINT_MESSAGE = "/IAM";
    static final String END_POINT_CONTENT = "/IAC";
    static final String END_POINT_MEDIA = "/Medias";

    /**
     * Keys for values kept through StorageManager as strings: "true"/"false" for the enabled flags
     * and a refresh type constant's text for the refresh type.
     */
    static final String PROPERTY_IN_APP_MESSAGE_ENABLED = "InAppMessageEnabled";
    static final String PROPERTY_IN_APP_MESSAGE_REFRESH_TYPE = "InAppMessageRefreshType";
    static final String PROPERTY_NOTIFCATION_ENABLED = "NotificationEnabled";
    static final String PROPERTY_NOTIFCATION_ID = "NotificationId";
    static final String PROPERTY_REG_ID = "RegistrationID";
    static final String PROPERTY_REMOTE_MESSAGE_DISPLAY_TYPE = "SMAutomaticDisplay";
    static final String PROPERTY_UNIQUE_ID = "SMUniqueID";

    public final static String BROADCAST_EVENT_WILL_DISPLAY_NOTIFICATION = "SMEventWillDisplayNotification";
    public final static String BROADCAST_EVENT_WILL_DISMISS_NOTIFICATION = "SMEventWillDismissNotification";
    public final static String BROADCAST_EVENT_RECEIVED_GCM_TOKEN = "SMReceivedGCMToken";
    public final static String BROADCAST_EVENT_BUTTON_CLICKED = "SMEventButtonClicked";
    public final static String BROADCAST_EVENT_RECEIVED_REMOTE_NOTIFICATION = "SMReceivedRemoteNotification";
    public final static String BROADCAST_EVENT_RECEIVED_IN_APP_MESSAGE = "SMReceivedInAppMessage";
    public final static String BROADCAST_EVENT_RECEIVED_IN_APP_CONTENTS = "SMReceivedInAppContent";

    public final static String BROADCAST_DATA_GCM_TOKEN = "SMDataGCMToken";
    public final static String BROADCAST_DATA_BUTTON = "SMDataButton";
    public final static String BROADCAST_DATA_IN_APP_MESSAGES = "SMDataInAppMessages";
    public final static String BROADCAST_DATA_IN_APP_CONTENTS = "SMDataInAppContents";

    static final int BUTTON_ACTION_DEFAULT = 0;
    static final int BUTTON_ACTION_PHONE = 1;
    static final int BUTTON_ACTION_SMS = 2;
    static final int BUTTON_ACTION_EMAIL = 3;
    static final int BUTTON_ACTION_BROWSER = 4;
    static final int BUTTON_ACTION_APP = 5;
    static final int BUTTON_ACTION_OPEN_STORE = 6;
    static final int BUTTON_ACTION_EVENT = 7;
    static final int BUTTON_ACTION_RETURN_TEXT = 8;
    static final int BUTTON_ACTION_RETURN_PICTURE = 9;
    static final int BUTTON_ACTION_RETURN_TEXTPICTURE = 10;

    static int NOTIFICATION_ID = 1;
    /**
     * An empty string means unset: start fills each of these only while it is still empty, and
     * isCorrectlyStarted needs the URL and both keys to be non-empty.
     */
    static String WEB_SERVICE_URL = "";
    static String GOOGLE_APPLICATION_ID = "";
    static String SECURITY_PUBLIC_KEY = "";
    static String SECURITY_PRIVATE_KEY = "";
    /**
     * Auto serves as the unset marker for start, which replaces it with the settings' interval
     * only while it is still Auto.
     */
    static SMClearCache CACHE_ITEM_LIFE_SPAN = SMClearCache.Auto;
    /**
     * Set by start from storage and settings, and changed by enableInAppMessages and
     * disableInAppMessages.
     */
    static boolean IN_APP_MESSAGES_ACTIVATED = false;
    static SMInAppRefreshType IN_APP_MESSAGES_REFRESH_TYPE = SMInAppRefreshType.None;
    static boolean IN_APP_CONTENT_ACTIVATED = false;
    static SMInAppRefreshType IN_APP_CONTENT_REFRESH_TYPE = SMInAppRefreshType.None;
    static SMRemoteMessageDisplayType REMOTE_MESSAGE_DISPLAY_TYPE = SMRemoteMessageDisplayType.Automatic;
    static SMThemeCategories THEME_CATEGORY;
    /**
     * Empty until getUniqueID has loaded or built the ID; after that it is returned directly.
     */
    static String UNIQUE_ID = "";

    /**
     * 1000 * 15 = 15000 ms, that is 15 seconds.
     */
    public static long MIN_TIME_BW_UPDATES = 1000 * 15;
    public static float MIN_DISTANCE_CHANGE_FOR_UPDATES = 5f;

    public static boolean IS_LOCATIONTRACKER_ACTIF = false;

    @Deprecated
    public static boolean DISPLAY_ERROR_MESSAGE = false;
    public static boolean DEBUG = false;

    public static Class NOTIFICATION_ACTIVITY = SMNotificationActivity.class;

    /**
     * Keys under which checkStoredInfos compares and storeNewInfos saves device info. FIRST_LAUNCH
     * is always compared against "false", so it counts as changed only until "false" has been
     * stored once.
     */
    final String FIRST_LAUNCH = "FirstLaunch";
    final String SDK_VERSION = "SMSDKVersion";
    final String SYSTEM_VERSION = "SMSystemVersion";
    final String COUNTRY = "SMCountry";
    final String TIME_ZONE = "SMTimeZone";

    /**
     * True until registerDevice first runs on this instance, so registration happens at most once
     * per process even if registerDevice is called from every activity.
     */
    boolean justStarted = true;
    Application application;
    /**
     * Set true by start or continueReload when the URL and both keys are present, and set false
     * when either of them throws. While it is false, enableNotifications and enableInAppMessages
     * only log.
     */
    boolean correctlyStarted;
    boolean noConnectivity = false;
    private StorageManager storageManager;
    private WebServiceManager webServiceManager;
    private NotificationManager notificationManager;
    private CacheManager cacheManager;
    int notificationSmallIconResource = R.drawable.ic_stat_name;

    TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    String getSDKVersion() {
        return VERSION_LIB;
    }

    String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Created on first use and then reused, so the first call captures whatever application holds
     * at that moment; a later setApplication does not rebuild it.
     */
    StorageManager getStorageManager() {
        if(storageManager == null) {
            storageManager = new StorageManager(application);
        }
        return storageManager;
    }

    WebServiceManager getWebServiceManager() {
        if(webServiceManager == null) {
            webServiceManager = new WebServiceManager(application);
        }
        return webServiceManager;
    }

    /**
     * Built fresh on each call with the caller's context, unlike the lazily cached managers.
     */
    RegistrationManager getRegistrationManager(Context context) {
        return new RegistrationManager(context);
    }

    ApplicationStateHandler getApplicationStateHandler() {
        return new ApplicationStateHandler();
    }

    NotificationManager getNotificationManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * A new manager on each call, so no state is carried between calls through this class.
     */
    InAppMessageManager getInAppMessageManager() {
        return new InAppMessageManager();
    }

    private InAppContentManager inAppContentManager;

    InAppContentManager getInAppContentManager() {
        if(inAppContentManager == null) {
            inAppContentManager = new InAppContentManager();
        }
        return inAppContentManager;
    }

    NotificationMessageDisplayer getNotificationMessageDisplayer(Activity activity) {
        return new NotificationMessageDisplayer(activity);
    }

    CacheManager getCacheManager() {
        if(cacheManager == null) {
            cacheManager = new CacheManager(application);
        }
        return cacheManager;
    }

    DeviceManager getDeviceManager() {
        return new DeviceManager(application);
    }

    String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    SMEventPushOpened getEventPushOpened(String contentId, Hashtable<String, String> contentData, SMInAppContent.DisplayMode dm) {
        return new SMEventPushOpened(contentId, contentData, dm);
    }

    ButtonFactory getButtonFactory(Context context) {
        return new ButtonFactory(context);
    }

    /**
     * Resolves the ID in three steps: the in-memory static, then the stored value, then a new
     * value made of the device ID, an underscore and a random UUID, which is written back so later
     * launches reuse it. For example, device ID "abc" gives "abc_" followed by a 36-character
     * UUID.
     */
    String getUniqueID() {
        if(UNIQUE_ID.equals("")) {
            StorageManager storageManager = getStorageManager();
            UNIQUE_ID = storageManager.read(SMManager.PROPERTY_UNIQUE_ID);
            if(UNIQUE_ID.equals("")) {
                String deviceID = getDeviceManager().getDeviceID();
                UNIQUE_ID = String.format("%s_%s", deviceID, getRandomUUID());

                storageManager.write(SMManager.PROPERTY_UNIQUE_ID, UNIQUE_ID);
            }
        }

        return UNIQUE_ID;
    }

    ///////////////////////////////
    // Initialize
    ///////////////////////////////

    SMManager() {}

    //Get instance of this class
    public static SMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Same as start with no Application, so the application field must already be set by
     * setApplication or an earlier start, because the log calls below read its strings.
     */
    public void start(SMSettings settings) {
        start(settings, null);
    }

    //Init
    public void start(SMSettings settings, Application application) {
        try {
            //This check would be "not yet initialized" or "do not reinitialize automatically"
            if (WEB_SERVICE_URL.equals("")) {
                WEB_SERVICE_URL = settings.WebServiceUrl;
            }
            if (GOOGLE_APPLICATION_ID.equals("")) {
                GOOGLE_APPLICATION_ID = settings.GoogleApplicationId;
            }
            if (SECURITY_PUBLIC_KEY.equals("")) {
                SECURITY_PUBLIC_KEY = settings.ClientId;
            }
            if (SECURITY_PRIVATE_KEY.equals("")) {
                SECURITY_PRIVATE_KEY = settings.PrivateKey;
            }
            if (CACHE_ITEM_LIFE_SPAN.equals(SMClearCache.Auto)) {
                CACHE_ITEM_LIFE_SPAN = settings.ClearCacheIntervalValue;
            }
            // Unlike the fields above, the refresh types are overwritten whenever the settings
            // give a non-null value.
            if (settings.InAppMessageRefreshType != null) {
                IN_APP_MESSAGES_REFRESH_TYPE = settings.InAppMessageRefreshType;
            }
            if (settings.InAppContentRefreshType != null) {
                IN_APP_CONTENT_REFRESH_TYPE = settings.InAppContentRefreshType;
            }
            // Always overwritten, even with null.
            REMOTE_MESSAGE_DISPLAY_TYPE = settings.RemoteMessageDisplayType;

            // A new state handler is registered on each call that passes an Application.
            if (application != null) {
                this.application = application;
                this.application.registerActivityLifecycleCallbacks(getApplicationStateHandler());
            }

            // The else branch only logs and leaves correctlyStarted as it was.
            if (isCorrectlyStarted()) {
                correctlyStarted = true;
                SMLog.i(TAG, this.application.getString(R.string.sm_sdk_ok));
            } else {
                SMLog.d(TAG, this.application.getString(R.string.sm_error_sdk_not_ok));
            }

            // The cache manager is created even when the start is incomplete.
            getCacheManager();
            if (correctlyStarted) {
                WebServiceManager webServiceManager = getWebServiceManager();
                //Send events that are pending
                webServiceManager.retry();

                StorageManager storageManager = getStorageManager();
                //Manage SetInfo
                HashMap<String, String> modifiedValues = checkStoredInfos();
                if (modifiedValues.size() > 0) {
                    webServiceManager.sendEvent(new SMEventSetInfo());
                    //Save the new informations
                    storeNewInfos(modifiedValues);
                }

                //Check if there are InApp messages enabled
                String enabled = storageManager.read(PROPERTY_IN_APP_MESSAGE_ENABLED);
                if (enabled.equals("true")) {
                    IN_APP_MESSAGES_ACTIVATED = true;
                    String enabledRefreshType = storageManager.read(PROPERTY_IN_APP_MESSAGE_REFRESH_TYPE);
                    IN_APP_MESSAGES_REFRESH_TYPE = SMInAppRefreshType.valueOf(enabledRefreshType);
                } else if (TextUtils.isEmpty(enabled)) {
                    if (settings.InAppMessageRefreshType != null) {
                        IN_APP_MESSAGES_ACTIVATED = true;
                        IN_APP_MESSAGES_REFRESH_TYPE = settings.InAppMessageRefreshType;
                    }
                }

                //InApp content
                if (settings.InAppContentRefreshType != null) {
                    IN_APP_CONTENT_ACTIVATED = true;
                }
            }
        } catch(Exception ex) {
            correctlyStarted = false;
            SMLog.e(TAG, this.application.getString(R.string.sm_error_sdk_not_ok), ex);
        }
    }

    /**
     * Only the URL and the two keys are checked; GOOGLE_APPLICATION_ID may be empty.
     */
    boolean isCorrectlyStarted(){
        return !TextUtils.isEmpty(WEB_SERVICE_URL)
                && !TextUtils.isEmpty(SECURITY_PUBLIC_KEY)
                && !TextUtils.isEmpty(SECURITY_PRIVATE_KEY);
    }

    /**
     * Return a map with the informations that changed since they were last stored
     * @return a map with information stored as key (strings) and their value
     * */
    HashMap<String, String> checkStoredInfos() {
        // Values are matched to keys by position, so both arrays must keep the same length and
        // order. For example, if only the time zone changed, the map holds one entry, TIME_ZONE
        // mapped to the new English display name.
        String[] keys = new String[] { FIRST_LAUNCH, SDK_VERSION, SYSTEM_VERSION, COUNTRY, TIME_ZONE };
        String[] values = new String[] { "false", getSDKVersion(), getSystemVersion(), getDeviceManager().getLocal(), getTimeZone().getDisplayName(Locale.ENGLISH) };

        HashMap<String, String> modifiedValues = new HashMap<String, String>();
        StorageManager storageManager = getStorageManager();
        for(int index = 0; index < keys.length; index++) {
            if(!values[index].equals(storageManager.read(keys[index]))) {
                modifiedValues.put(keys[index], values[index]);
            }
        }

        return modifiedValues;
    }

    /**
     * Writes each entry under its own key; entries absent from the map keep their stored value.
     */
    void storeNewInfos(HashMap<String, String> values) {
        StorageManager storageManager = getStorageManager();
        for(Map.Entry<String, String> entry : values.entrySet()) {
            storageManager.write(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Applies new settings at runtime. When the URL changes and notifications are on,
     * notifications are first switched off in storage and a SetInfo event is sent. continueReload,
     * which swaps the URL, then runs only from that event's callback, on success or on error, with
     * previouslyEnabled true so it can switch notifications back on.
     */
    public void reload(final SMSettings settings, final Activity activity) {
        try {
            //Check if web url settings are different
            final boolean isNewWebServiceUrl = !SMManager.WEB_SERVICE_URL.equals(settings.WebServiceUrl);
            final boolean hasNotifications = areNotificationEnabled();
            if (isNewWebServiceUrl) {
                SMEventSetInfo eventSetInfo = new SMEventSetInfo();
                //In case a "SetInfo" has to be fired
                if (hasNotifications) {
                    //Disable notifications: a SetInfo will be fired
                    StorageManager storageManager = getStorageManager();
                    // Written before the event is sent, the same order disableNotifications uses
                    // so that its event reports the new push status.
                    storageManager.write(PROPERTY_NOTIFCATION_ENABLED, "false");

                    eventSetInfo.Callback = new SMCallback() {
                        @Override
                        public void onSuccess(String result) {
                            continueReload(settings, activity, true);
                        }

                        @Override
                        public void onError(int responseCode, Exception ex) {
                            continueReload(settings, activity, true);
                        }
                    };
                    getWebServiceManager().sendEvent(eventSetInfo);
                } else {
                    //Which means they are actually disabled, a SetInfo was fired before (hopefully)
                    continueReload(settings, activity, false);
                }
            } else {
                //A SetInfo has been fired previously or doesn't need to be, depending of enableNotification
                continueReload(settings, activity, hasNotifications);
            }
        } catch (Exception ex) {
            correctlyStarted = false;
            SMLog.e(TAG, application.getString(R.string.sm_error_sdk_not_ok), ex);
        }
    }

    /**
     * Compares the URL and GOOGLE_APPLICATION_ID before overwriting the statics, so both
     * comparisons use the values still in place when it runs. Unlike start, it replaces every
     * value, including null refresh types.
     */
    void continueReload(SMSettings settings, Activity activity, boolean previouslyEnabled) {
        final boolean isNewWebServiceUrl = !SMManager.WEB_SERVICE_URL.equals(settings.WebServiceUrl);
        final boolean isNewGoogleId = !SMManager.GOOGLE_APPLICATION_ID.equals(settings.GoogleApplicationId);

        StorageManager storageManager = getStorageManager();
        SMManager.WEB_SERVICE_URL = settings.WebServiceUrl;
        SMManager.SECURITY_PUBLIC_KEY = settings.ClientId;
        SMManager.SECURITY_PRIVATE_KEY = settings.PrivateKey;
        SMManager.GOOGLE_APPLICATION_ID = settings.GoogleApplicationId;
        SMManager.CACHE_ITEM_LIFE_SPAN = settings.ClearCacheIntervalValue;
        REMOTE_MESSAGE_DISPLAY_TYPE = settings.RemoteMessageDisplayType;
        IN_APP_MESSAGES_REFRESH_TYPE = settings.InAppMessageRefreshType;
        IN_APP_CONTENT_REFRESH_TYPE = settings.InAppContentRefreshType;

        if (isCorrectlyStarted()) {
            correctlyStarted = true;
            SMLog.i(TAG, application.getString(R.string.sm_sdk_ok));

            // On a new URL, cached events are dropped, the notification flag is restored when
            // reload switched it off, a SetInfo is sent, and in-app messages are enabled again
            // unless the user opted out.
            if (isNewWebServiceUrl) {
                //Clear the events cache
                CacheManager cacheEvents = getCacheManager();
                cacheEvents.clearEventsCache();

                if (previouslyEnabled) {
                    storageManager.write(PROPERTY_NOTIFCATION_ENABLED, "true");
                }

                //If new Google Id, a setInfo is not needed
                if (!isNewGoogleId) {
                    getWebServiceManager().sendEvent(new SMEventSetInfo());
                }

                // A stored "false" means the user opted out. Empty and "true" both call
                // enableInAppMessages, which sends an opt-in event only when the stored flag was
                // not already "true".
                if (IN_APP_MESSAGES_REFRESH_TYPE != null
                        && !storageManager.read(PROPERTY_IN_APP_MESSAGE_ENABLED).equals("false")) {
                    enableInAppMessages(IN_APP_MESSAGES_REFRESH_TYPE);
                }
            }

            // Runs whether or not the URL changed.
            if (isNewGoogleId) {
                //Set a blank ID, to force registration with new id
                storageManager.write(PROPERTY_REG_ID, "");
                RegistrationManager rm = getRegistrationManager(activity);
                rm.register();
            }
        } else {
            // Only logs and leaves correctlyStarted unchanged.
            SMLog.d(TAG, application.getString(R.string.sm_error_sdk_not_ok));
        }
    }

    ///////////////////////////////
    // Registration
    ///////////////////////////////

    public void setApplication(Application application) {
        // Unlike start, this registers no lifecycle callbacks, and managers that already exist
        // keep the application they were built with.
        this.application = application;
    }

    boolean isItFirstTimeAfterAppStart() {
        return justStarted;
    }

    void setNotFirstTimeAfterAppStart() {
        justStarted = false;
    }

    public void registerDevice(Context context) {
        try {
            if (isItFirstTimeAfterAppStart()) {
                // The flag is cleared before register runs, so a registration that throws is not
                // retried later in this process.
                setNotFirstTimeAfterAppStart();

                RegistrationManager registrationMgr = getRegistrationManager(context);
                registrationMgr.register();
            }
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_registration_not_ok), ex);
        }
    }

    /**
     * Returns the stored registration value, or "" if reading storage throws.
     */
    public String getGCMToken() {
        String regId = "";
        try {
            StorageManager storageManager = getStorageManager();
            regId = storageManager.read(PROPERTY_REG_ID);
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_getting_token), ex);
        }

        return regId;
    }

    ///////////////////////////////
    // Notifications
    ///////////////////////////////

    //Display a notification that has been received
    public void checkAndDisplayMessage(Intent intent, Context context) {
        //Message is not displayed if the FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set
        //This happens when the user goes back to an activity, this intent being kept
        int val = intent.getIntExtra(PROPERTY_NOTIFCATION_ID, 0);
        // A notification intent carries a non-zero ID, and 0 means the extra is absent. Only the
        // history flag bit is tested, so other flags on the intent do not matter.
        if (val != 0 &&
                ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            NotificationManager notificationManager = getNotificationManager();
            //Clear the notification
            notificationManager.cancel(val);

            //Recreate the notification message
            Bundle extras = intent.getExtras();
            try {
                NotificationMessage nMsg = new NotificationMessage(extras);
                // The cast requires context to be an Activity; otherwise it throws, and the catch
                // logs the error.
                NotificationMessageDisplayer notificationMessageDisplayer = getNotificationMessageDisplayer((Activity) context);
                notificationMessageDisplayer.displayMessage(nMsg);

                // After the extras are cleared, a later call with the same intent reads ID 0 and
                // does nothing.
                intent.replaceExtras((Bundle) null);
            } catch (Exception ex) {
                SMLog.e(TAG, application.getString(R.string.sm_error_display_message), ex);
            }
        }
    }

    /**
     * Requires a correct start, while disableNotifications does not, so opting out works even
     * before the SDK is fully configured.
     */
    public void enableNotifications() {
        try {
            if (correctlyStarted) {
                //Save that the user wants to receive notifications
                StorageManager storageManager = getStorageManager();
                storageManager.write(PROPERTY_NOTIFCATION_ENABLED, "true");

                //Send a SetInfo event with the new push status
                getWebServiceManager().sendEvent(new SMEventSetInfo());
            } else {
                SMLog.d(TAG, application.getString(R.string.sm_error_sdk_not_ok));
            }
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_enabling_notifications), ex);
        }
    }

    public void disableNotifications() {
        try {
            //Save that the user does not wants to receive notifications anymore
            StorageManager storageManager = getStorageManager();
            storageManager.write(PROPERTY_NOTIFCATION_ENABLED, "false");

            //Send the notification status to the web services
            getWebServiceManager().sendEvent(new SMEventSetInfo());
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_disabling_notifications), ex);
        }
    }

    /**
     * Only the exact text "true" counts; empty or any other value gives false, as does an
     * exception.
     */
    public boolean areNotificationEnabled() {
        boolean value = false;
        try {
            StorageManager storageManager = getStorageManager();
            String status = storageManager.read(PROPERTY_NOTIFCATION_ENABLED);
            value = status.equals("true");
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_getting_notification_status), ex);
        }
        return value;
    }

    public void setNotificationSmallIcon(int iconResId) {
        notificationSmallIconResource = iconResId;
    }

    public int getNotificationSmallIcon() {
        return notificationSmallIconResource;
    }

    int notificationLargeIconResource;

    public void setNotificationLargeIcon(int iconResId) {
        notificationLargeIconResource = iconResId;
    }

    /**
     * Decodes the resource on each call. The result is null when decoding throws, and
     * decodeResource itself returns null when it cannot decode, so callers must handle null.
     */
    public Bitmap getNotificationLargeIcon() {
        Bitmap icon = null;
        try {
            icon = BitmapFactory.decodeResource(application.getResources(), notificationLargeIconResource);
        } catch (Exception e) {
            SMLog.e(TAG, application.getString(R.string.sm_error_decoding_notification_icon), e);
        }
        return icon;
    }

    /**
     * Only stored here; getNotificationCallback hands it out.
     */
    SMNotificationCallback notificationCallback;

    @Deprecated
    public void setNotificationCallback(SMNotificationCallback callback) {
        notificationCallback = callback;
    }

    SMNotificationCallback getNotificationCallback() {
        return notificationCallback;
    }

    /**
     * Shows the most recent cached notification on the given activity, and does nothing when none
     * is cached.
     */
    public void displayLastReceivedRemotePushNotification(Activity activity) {
        try {
            NotificationMessage message = getCacheManager().getLatestNotification();
            if (message != null) {
                NotificationMessageDisplayer displayer = getNotificationMessageDisplayer(activity);
                displayer.displayMessage(message);
            }
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_display_message), ex);
        }
    }


    /**
     * Returns a map with the keys "id" and "title", or null when no notification is cached or
     * reading throws.
     */
    public HashMap<String, String> getLastRemotePushNotification() {
        HashMap<String, String> map = null;
        try {
            NotificationMessage message = getCacheManager().getLatestNotification();
            if (message != null) {
                map = new HashMap<String, String>();
                map.put("id", message.id);
                map.put("title", message.notificationTitle);
            }
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_getting_last_notification), ex);
        }

        return map;
    }

    public SMRemoteMessageDisplayType getRemoteMessagesDisplayType() {
        return REMOTE_MESSAGE_DISPLAY_TYPE;
    }

    int soundResource;

    void setSound(int soundResource) {
        this.soundResource = soundResource;
    }

    int getSound() {
        return soundResource;
    }


    ///////////////////////////////
    // InApp Messages
    ///////////////////////////////

    public void enableInAppMessages(SMInAppRefreshType refreshType) {
        try {
            if (correctlyStarted) {
                StorageManager storageManager = getStorageManager();
                String enabled = storageManager.read(PROPERTY_IN_APP_MESSAGE_ENABLED);

                if (!enabled.equals("true")) {
                    //Save that the user wants to receive In-App Messages
                    storageManager.write(PROPERTY_IN_APP_MESSAGE_ENABLED, "true");

                    //Send the In-App Messages status to the web services
                    getWebServiceManager().sendEvent(new SMEventInAppOptOut());
                }

                storageManager.write(PROPERTY_IN_APP_MESSAGE_REFRESH_TYPE, refreshType.toString());
                IN_APP_MESSAGES_ACTIVATED = true;
                IN_APP_MESSAGES_REFRESH_TYPE = refreshType;

                //Refresh messages
                getInAppMessageManager().fetchNewMessages(application);
            } else {
                SMLog.d(TAG, application.getString(R.string.sm_error_sdk_not_ok));
            }
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_enabling_iam), ex);
        }
    }

    public boolean areInAppMessagesEnabled() {
        boolean value = false;
        try {
            StorageManager storageManager = getStorageManager();
            String status = storageManager.read(PROPERTY_IN_APP_MESSAGE_ENABLED);
            value = status.equals("true");
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_getting_iam_status), ex);
        }
        return value;
    }

    /**
     * Writes "false" rather than clearing the flag, so start can tell an opt-out from never set.
     * "None" is stored so that valueOf in start maps it back to SMInAppRefreshType.None.
     */
    public void disableInAppMessages() {
        try {
            //Save that the user does not wants to receive In-App Messages anymore
            StorageManager storageManager = getStorageManager();
            storageManager.write(PROPERTY_IN_APP_MESSAGE_ENABLED, "false");
            storageManager.write(PROPERTY_IN_APP_MESSAGE_REFRESH_TYPE, "None");

            IN_APP_MESSAGES_ACTIVATED = false;
            IN_APP_MESSAGES_REFRESH_TYPE = SMInAppRefreshType.None;

            getWebServiceManager().sendEvent(new SMEventInAppOptOut());
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_disabling_iam), ex);
        }
    }

    public void displayMessage(String messageId, Activity activity) {
        try {
            getInAppMessageManager().displayMessageById(messageId, activity);
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_display_message), ex);
        }
    }

    ///////////////////////////////
    // InApp Content
    ///////////////////////////////

    public ArrayList<SMInAppContent> getInAppContents(String category, SMContentType type, int limit) {
        ArrayList<SMInAppContent> inAppContents;
        try {
            inAppContents = getInAppContentManager().getUsableContent(category, type, limit);
        } catch (Exception ex) {
            inAppContents = new ArrayList<SMInAppContent>();

            SMLog.e(TAG, application.getString(R.string.sm_error_iac_get_contents), ex);
        }

        return inAppContents;
    }

    public void setInAppContentAsSeen(SMInAppContent content) {
        try {
            // Acts only on content not yet seen: it marks the content first, then sends the opened
            // event, so if markAsSeen throws, no event is sent.
            if (!content.seen) {
                getInAppContentManager().markAsSeen(content);
                SMEventPushOpened event = getEventPushOpened(content.id, content.data, content.displayMode);
                getWebServiceManager().sendEvent(event);
            }
        } catch (Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_iac_mark_seen), ex);
        }
    }

    public void executeLinkAction(Context context, SMLink link, SMInAppContent content) {
        try {
            getButtonFactory(context).onButtonClick(link, content);
        } catch (Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_iac_execute_link), ex);
        }
    }


    ///////////////////////////////
    // Events
    ///////////////////////////////


    @Deprecated
    public void sendEvent(SMEvent event) {
        getWebServiceManager().sendEvent(event);
    }


    /**
     * Same as sendEvent, but any exception is logged instead of thrown.
     */
    public void sendSMEvent(SMEvent event) {
        try {
            getWebServiceManager().sendEvent(event);
        } catch(Exception ex) {
            SMLog.e(TAG, application.getString(R.string.sm_error_sending_event), ex);
        }
    }
}
