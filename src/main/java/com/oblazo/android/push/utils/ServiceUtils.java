/*
 * Static helpers that set up an app's push and location plumbing on Android: checking and
 * requesting runtime permissions, fetching the Firebase token and sending it to the push server,
 * and scheduling location updates, alarms and periodic work. registerServices is the main entry
 * point. It reads two Configuration objects and the stored preferences and gathers missing
 * permissions into one request. It then calls registerLocationService,
 * startPeriodicLocationUpdates and registerWifiAlarmService as the granted permissions and flags
 * allow. Location updates go to LocationReceiver through the fused location provider, or to a
 * class found by reflection when Google Play services is unavailable and Harmony is enabled. Push
 * results and acknowledgements leave as broadcasts limited to the app's own package.
 */
package com.oblazo.android.push.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.commons.Constants;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.android.push.receivers.WifiWakeLockReceiver;
import com.oblazo.android.push.services.LocationWorker;
import com.oblazo.android.push.services.StatisticService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Util class to services
 * <p>
 * These services could be defined in the application or the push SDK
 * The onces might are included in the class are:
 * - LocationService
 * - StatisticService
 *
 */
public class ServiceUtils {

    /**
     * Checks if the push permission (POST_NOTIFICATIONS) has been granted and requests it if necessary
     *
     * @param context Context
     */
    public static void checkPushPermission(Context context) {
        // POST_NOTIFICATIONS became a runtime permission in API 33 (TIRAMISU); on earlier versions
        // notifications need no grant, so nothing is checked or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS, Constants.REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Checks if the given permission has been granted and requests it if not
     *
     * @param context   Context
     * @param permision Requested permission
     * @param code      Permission code
     */
    public static void checkSelfPermission(Context context, String permision, final int code) {
        Log log = new Log("[IND]service", context);
        try {
            // When the permission is missing, a request dialog is shown for it alone, and the
            // answer arrives in the Activity's onRequestPermissionsResult tagged with code.
            if (ContextCompat.checkSelfPermission(context, permision) != PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> permissionToAccept = new ArrayList<>();
                permissionToAccept.add(permision);
                // The cast requires context to be an Activity; any other context throws
                // ClassCastException here, which the catch below logs instead of requesting.
                ActivityCompat.requestPermissions((Activity)context, permissionToAccept.toArray(new String[permissionToAccept.size()]), code);
            } else {
                log.d(permision + " is granted").writeLog();
            }
        } catch (Exception e) {
            log.e(e.getLocalizedMessage()).writeLog();
        }
    }

    /**
     * Builds a high-accuracy request whose interval and maximum delivery delay are both
     * intervalMs, so updates are not batched beyond one interval. setWaitForAccurateLocation lets
     * the first update be held until an accurate fix is available. For example, a 15-minute
     * setting gives 900000 ms for both values.
     */
    private static LocationRequest getLocationRequest(long intervalMs ){
        return new LocationRequest.Builder(intervalMs)
                .setMaxUpdateDelayMillis(intervalMs)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .setWaitForAccurateLocation(true)
                .build();
    }

    /**
     * Gets the Firebase push token
     *
     * @param context  Context
     * @param callback Callback with the token or the error
     */
    @Nullable
    public static void getPushToken(final Context context, @NonNull final PushTokenCallback callback){
        Log log = new Log("[IND]service", context);
        try {
            PushPreferenceUtils.Companion.getSenderId(context);
            // The token arrives asynchronously on the Task listeners, so this method returns
            // before the callback is invoked.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // An unsuccessful task is reported as PUSH_FCM_REGISTRATION with the
                            // exception's message, or with an empty message if the task carries no
                            // exception.
                            if (!task.isSuccessful()) {
                                String error = "";
                                if(task.getException() != null){
                                    error = task.getException().getLocalizedMessage();
                                }
                                log.w("Fetching FCM registration token failed" + error).writeLog();
                                callback.onError(PushErrorUtils.showError(PushErrorCode.PUSH_FCM_REGISTRATION, error));
                                return;
                            }
                            if(task.getResult() != null) {
                                callback.onSuccess(task.getResult());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failures seen here are reported under PUSH_FCM_GET_INSTANCE, a
                            // different code from the one onComplete uses.
                            callback.onError(PushErrorUtils.showError(PushErrorCode.PUSH_FCM_GET_INSTANCE, e.getLocalizedMessage()));
                        }
                    });
        }catch (Exception e){
            // Covers exceptions thrown synchronously while reading the sender id or starting the
            // token request, before any listener runs.
            callback.onError(PushErrorUtils.showError(PushErrorCode.PUSH_TOKEN_ERROR, "getPushToken: " + e.getLocalizedMessage()));
        }
    }

    /**
     * Check if google services are installed correctly
     *
     * @param context Context
     * @return false => if google services are not installed or updated
     */
    public static boolean isGoogleServicesEnabled(Context context){
        boolean isEnabled = false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int code = googleApiAvailability.isGooglePlayServicesAvailable(context);
            // Only ConnectionResult.SUCCESS counts as enabled. Any other code, such as services
            // missing, disabled or needing an update, yields false, as does an exception from the
            // check.
            if(code == ConnectionResult.SUCCESS) {
                isEnabled = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * Register AlarmService to repeat request in a concrete time interval
     *
     * @param context Context
     * @param action  Action to AlarmService
     * @param timer   Interval time
     */
    public static void registerAlarmService(Context context, String action, long timer) {
        Log log = new Log("[IND]service", context);
        AlarmManager alarmManager;

        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(action);
        // Request code 0 and WifiWakeLockReceiver are shared with registerWifiAlarmService, so the
        // action set above is what keeps the two PendingIntents distinct. FLAG_UPDATE_CURRENT
        // makes a repeat call with the same action reuse the existing one, so AlarmManager
        // replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            log.d("Service Utils->registerAlarmService");
            // The first trigger is the current time, so the receiver fires right away and then
            // every timer milliseconds. RTC_WAKEUP wakes the device for each trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timer, pendingIntent);
        }catch (NullPointerException e) {
            log.e(e.toString());
        }
    }

    /**
     * Register location updates at regular intervals
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public static void registerLocationService(Context context) {
        Log log = new Log("[IND]service", context);
        // Stored minutes are converted to milliseconds, e.g. 10 minutes gives 600000 ms; the long
        // literal keeps the multiplication in long arithmetic.
        long timer= CorePreferenceUtils.getLocationUpdateMinutes(context) *60000L;
        // The Harmony path is taken only when Google Play services is unavailable and Harmony is
        // enabled in preferences. With Play services missing and Harmony off, the fused provider
        // branch below is still used.
        if(!ServiceUtils.isGoogleServicesEnabled(context) && CorePreferenceUtils.getHarmonyEnabled(context)) {
            try {
                // Usar reflection para acceder a la implementación concreta
                Class<?> clazz = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
                // Because the class is looked up by name, there is no compile-time reference to it
                // here. Its static registerLocationHarmonyService(Context, boolean) is invoked
                // with false, and the clazz receiver passed to invoke is ignored for a static
                // method.
                if (clazz != null) {
                    // Invocar el método estático mediante reflection
                    clazz.getDeclaredMethod("registerLocationHarmonyService", Context.class, boolean.class)
                            .invoke(clazz, context, Boolean.FALSE);
                }else {
                    log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog();
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // Reflection failures are printed, not rethrown, so control still reaches the log
                // line below.
                e.printStackTrace();
            }
        }else {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            LocationRequest request =getLocationRequest(timer);
            // Para Android 12+ se requiere especificar las flags del PendingIntent.
            Intent intent = new Intent(context, LocationReceiver.class);
            intent.setAction("[IND]LocationReceiver.Action.LOCATION_UPDATE");

            // Request code SERVICE_LOCATION_CODE, LocationReceiver and this action must match what
            // unregisterLocationService rebuilds, or removal will not find these updates.
            // FLAG_MUTABLE on API 31+ lets the location provider add the location result to the
            // intent when it fires.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.SERVICE_LOCATION_CODE, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT
            );
            // Needs location permission at runtime, hence the lint suppression; registerServices
            // calls this only after ACCESS_FINE_LOCATION is granted.
            client.requestLocationUpdates(request, pendingIntent);

        }

        // Divides back to minutes for the log, e.g. 600000 / 60000 = 10. This line runs after
        // either branch.
        log.d("LocationService registered to " + timer / 60000 + " minutes").writeLog();
    }

    /**
     * Register push token in push server
     *
     * @param context Context
     * @param pushToken Push token
     */
    public static void registerPushToken(final Context context, final String pushToken, int isHuaweiEnabled) {
        Log log = new Log("[IND]service", context);

        // A null token is ignored without logging.
        if(pushToken != null){
            try {
                // Nothing is sent until a device id exists. A null id, the literal string "null"
                // or an empty string each skip registration silently.
                if (CorePreferenceUtils.getDeviceId(context) != null && !CorePreferenceUtils.getDeviceId(context).equals("null") && !CorePreferenceUtils.getDeviceId(context).equals("")) {
                    // The token is stored before DeviceRequest is built from the same context.
                    PushPreferenceUtils.Companion.setPushToken(context, pushToken);

                    DeviceRequest request = new DeviceRequest(context);
                    // The request is sent only when its device is present and its id passes
                    // PushValidations.isDeviceIdFormat; otherwise a warning with the id is logged.
                    if (request.getDevice() != null && PushValidations.isDeviceIdFormat(request.getDevice().getDeviceId())) {
                        Client.putDevice(request, isHuaweiEnabled, new DeviceCallback(context) {
                            @Override
                            public void onSuccess(Device object) {
                                Intent intent = new Intent();
                                // After the server accepts the device, the app is told through a
                                // broadcast limited to its own package, carrying the token in
                                // EXTRA_TEXT.
                                intent.setAction(context.getPackageName() + ".action.REGISTER_PUSH_TOKEN");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra(Intent.EXTRA_TEXT, pushToken);
                                context.sendBroadcast(intent);
                            }

                            @Override
                            public void onFail(ErrorModel error) {
                                log.e(error).writeLog();
                            }
                        });
                    }else{
                        log.w("deviceId has not correct format: " + (request.getDevice() != null ? request.getDevice().getDeviceId() : "")).writeLog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Register all services required to use the push SDK
     *
     * @param context
     * @param configuration
     */
    public static void registerServices(Context context, Configuration configuration, Configuration conf) {
        Log log = new Log("[IND]service", context);
        List<String> permissionToAccept = new ArrayList<>();
        //Push Service Permissions
        if(configuration != null && !configuration.isPushServiceDisabled()) {
            // Notification permission is queued when auto-request is configured and the stored
            // push flag is -1, or is 0 while the system still reports notifications enabled.
            if (configuration.getAutoRequestPushPermission() && (PushPreferenceUtils.Companion.getPushEnabled(context) == -1 ||
                    (PushPreferenceUtils.Companion.getPushEnabled(context) == 0 && NotificationManagerCompat.from(context).areNotificationsEnabled()))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        permissionToAccept.add(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }else if(PushPreferenceUtils.Companion.getPushEnabled(context) == 1 && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                // When the stored flag is 1 but notifications are turned off at system level, the
                // flag is lowered to 0 so the preference follows the system setting.
                PushPreferenceUtils.Companion.setPushEnabled(context, 0);
            }
        }

        //Location Service Permissions
        if(conf.isLocationEnabled()) {
            // Location is governed by conf, not configuration, and conf is dereferenced without a
            // null check, so callers must pass a non-null conf. With fine location granted,
            // updates are registered at once. The periodic worker is added only when background
            // and coarse location are granted as well.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                registerLocationService(context);
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //comprobar actualizaciones periodicas de geolocalizacion
                    startPeriodicLocationUpdates(context);
                }
            } else {
                // Without fine location, permissions are queued only when the context is an
                // Activity and configuration is non-null. CALL_PHONE joins the same request when
                // telephony auto-request is on.
                if(context instanceof Activity && configuration != null) {
                    if (configuration.getAutoRequestPermissionLocation()) {
                        permissionToAccept.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (configuration.getAutoRequestPermissionTelephony()) {
                        permissionToAccept.add(Manifest.permission.CALL_PHONE);
                    }
                }
            }
        }

        try{
            if (!permissionToAccept.isEmpty() && context instanceof Activity) {
                // Every queued permission goes out in one system request under
                // REQUEST_PERMISSION_CODE, so the user sees them together and the results return
                // in one callback.
                ActivityCompat.requestPermissions((Activity)context, permissionToAccept.toArray(new String[permissionToAccept.size()]), Constants.REQUEST_PERMISSION_CODE);
            }
        }catch (Exception e) {
            log.e(e.getLocalizedMessage()).writeLog();
        }

        //Location network Service
        try{
            if(conf.isNetworkEventsEnabled()) {
                // The wifi alarm is set only when a positive network update interval is stored, a
                // wifi service exists, and both the wifi filter and network events preferences are
                // on.
                if (PushPreferenceUtils.Companion.getNetworkUpdateMinutes(context) > 0 && context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null ) {
                    if(PushPreferenceUtils.Companion.getWifiFilterEnabled(context) && PushPreferenceUtils.Companion.getNetworkEventsEnabled(context)) {
                        ServiceUtils.registerWifiAlarmService(context);
                    }
                }
            } else {
                // When conf disables network events, the stored preference is cleared as well, so
                // the preference check above also fails on later calls.
                PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, false);
            }
        }catch (Exception e) {
            log.e(e.getLocalizedMessage()).writeLog();
        }
    }

    /**
     * Register StatisticService to push's statistics
     *
     * @param context Context
     */
    public static void registerStatistics(Context context, Intent intent) {
        // Copies the six statistic extras from the incoming intent onto an explicit
        // StatisticService intent. Absent int extras become 0 and absent string extras become
        // null.
        Intent iStatistic = new Intent(context, StatisticService.class);
        iStatistic.putExtra("StatisticService.EXTRA_APP_KEY", intent.getStringExtra("StatisticService.EXTRA_APP_KEY"));
        iStatistic.putExtra("StatisticService.EXTRA_PUSH_ID", intent.getIntExtra("StatisticService.EXTRA_PUSH_ID", 0));
        iStatistic.putExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", intent.getIntExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", 0));
        iStatistic.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", intent.getIntExtra("StatisticService.EXTRA_CLICKED_BUTTON", 0));
        iStatistic.putExtra("StatisticService.EXTRA_ACTION_TOPICS", intent.getStringExtra("StatisticService.EXTRA_ACTION_TOPICS"));
        iStatistic.putExtra("StatisticService.EXTRA_JSON_PUSH", intent.getStringExtra("StatisticService.EXTRA_JSON_PUSH"));
        context.startService(iStatistic);
    }

    /**
     * Register an alarm that triggers the network wake lock receiver
     *
     * @param context Context
     */
    private static void registerWifiAlarmService(Context context) {
        Log log = new Log("[IND]service", context);
        AlarmManager alarmManager;
        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WifiWakeLockReceiver.class);

        intent.setAction(WifiWakeLockReceiver.ACTION_NETWORK_ALARM);
        // Uses the same request code and receiver as registerAlarmService but with
        // ACTION_NETWORK_ALARM, which gives a separate PendingIntent.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            log.d("Service Utils->registerWifiAlarmService").writeLog();
            // A one-shot alarm at the current time, so the receiver runs once almost immediately.
            // Unlike registerAlarmService, nothing repeats here.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        } catch (NullPointerException e) {
            log.e(e.toString());
        }
    }

    private static ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    /**
     * Send Push ack to broadcast
     *
     * @param serviceContext
     * @param mPush
     */
    public static void sendPushAckToBroadcast(Context serviceContext, Push mPush) {
        Intent intentBroadCast = new Intent();
        // The action is prefixed with the package name, and setPackage limits delivery to this
        // app. The push travels in its toString form.
        intentBroadCast.setAction(serviceContext.getPackageName() + ".PUSH_ACK_RECEIVED");
        intentBroadCast.setPackage(serviceContext.getPackageName());
        intentBroadCast.putExtra("com.oblazo.android.EXTRA_PUSH", mPush.toString());
        serviceContext.sendBroadcast(intentBroadCast);
    }

    /**
     * Send Push to broadcast
     *
     * @param serviceContext
     * @param mPush
     */
    public static void sendPushToBroadcast(Context serviceContext, Push mPush) {
        Intent intentBroadCast = new Intent();
        // Uses the same delivery as sendPushAckToBroadcast with a different action suffix, so a
        // received push and its ack arrive under separate actions.
        intentBroadCast.setAction(serviceContext.getPackageName() + ".action.PUSH_RECEIVED");
        intentBroadCast.setPackage(serviceContext.getPackageName());
        intentBroadCast.putExtra("com.oblazo.android.EXTRA_PUSH", mPush.toString());
        serviceContext.sendBroadcast(intentBroadCast);
    }

    private static Calendar cal_nightService = null;

    /**
     * Start the periodic update of geolocation
     *
     * @param context
     */
    public static void startPeriodicLocationUpdates(Context context) {
        // 15 minutes is WorkManager's minimum periodic interval. A connected network is required,
        // and setRequiresBatteryNotLow(false) lets the work run on low battery.
        PeriodicWorkRequest locationWorkRequest = new PeriodicWorkRequest.Builder(LocationWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(false)
                        .build())
                .build();

        // The unique name together with UPDATE means repeated calls update the one existing work
        // entry instead of enqueueing duplicates.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "PeriodicLocationWork",
                ExistingPeriodicWorkPolicy.UPDATE,
                locationWorkRequest
        );
    }

    /**
     * Removes the location updates that registerLocationService sends to LocationReceiver
     *
     * @param context Context
     */
    public static void unregisterLocationService(Context context) {
        // Rebuilds a PendingIntent equal to the one registerLocationService registered, with the
        // same request code, receiver and action. The fused provider matches updates by
        // PendingIntent, so any difference would leave the updates running.
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setAction("[IND]LocationReceiver.Action.LOCATION_UPDATE");
        client.removeLocationUpdates(PendingIntent.getBroadcast(context, Constants.SERVICE_LOCATION_CODE, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT));
    }

}
