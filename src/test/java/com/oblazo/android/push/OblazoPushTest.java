/*
 * Drives the push SDK end to end under Robolectric. Each test starts OblazoServer and switches
 * OblazoPush to the EXECUTOR_RUNNABLE executor, so results are in place when a call returns. It
 * then calls init and the public OblazoPush methods, or hands services and receivers the intents
 * and callbacks the system would deliver. Finally it checks both what the server recorded and what
 * reached the callbacks. The shared callbacks append to the devices, topics and errors lists, so a
 * test reads each answer by its index in call order. The init helper returns the device id the SDK
 * stored, and the events helper uses that id to pick this device's records out of the server's
 * events.
 */
package com.oblazo.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.PushEventReceived;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.android.push.receivers.WifiWakeLockReceiver;
import com.oblazo.android.push.services.FirebaseMessagingService;
import com.oblazo.android.push.services.GeofenceTransitionsIntentService;
import com.talrenix.MainActivity;
import com.talrenix.ReskytFirebaseMessagingService;
import com.oblazo.android.push.services.StatisticService;
import com.oblazo.android.push.services.WifiStatusService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.OblazoServer;

/** The push SDK's jobs, from calls into OblazoPush and its components, against OblazoServer. */
@RunWith(RobolectricTestRunner.class)
public class OblazoPushTest {

    /**
     * App key passed to every init and set on each push that should be shown;
     * pushForAnotherAppIsNotShown sends a different key to check the filter.
     */
    static final String APP_KEY = "test-app-key";

    Application context;
    /**
     * JUnit builds a new test instance for each test method, so these lists start empty in every
     * test and only hold that test's answers.
     */
    final List<Device> devices = new ArrayList<>();
    final List<Topic[]> topics = new ArrayList<>();
    final List<ErrorModel> errors = new ArrayList<>();

    /**
     * DeviceCallback needs a context when it is built, and field initializers run before setUp
     * assigns context, so the application is taken from RuntimeEnvironment directly.
     */
    final DeviceCallback deviceCallback = new DeviceCallback(RuntimeEnvironment.getApplication()) {
        @Override public void onSuccess(Device device) { devices.add(device); }
        @Override public void onFail(ErrorModel errorModel) { errors.add(errorModel); }
    };
    /**
     * Each successful topics call appends its whole array, so topics.get(n) is the answer to the
     * n-th topics call made in a test.
     */
    final TopicsCallback topicsCallback = new TopicsCallback() {
        @Override public void onSuccess(Topic[] list) { topics.add(list); }
        @Override public void onFail(ErrorModel errorModel) { errors.add(errorModel); }
    };

    @Before
    public void setUp() {
        // The server must be running before any test calls init, because init registers the device
        // with it during the call.
        OblazoServer.start();
        context = RuntimeEnvironment.getApplication();
        // calls answer before they return
        OblazoPush.setExecutorType(context, ExecutorType.EXECUTOR_RUNNABLE);
    }

    /** The events the server received from this device. */
    static List<JSONObject> events(String path, String id) {
        List<JSONObject> found = new ArrayList<>();
        // Events without a deviceId, or carrying another device's id, are dropped, so counts and
        // indexes only reflect the device under test.
        for (JSONObject event : OblazoServer.events(path)) {
            if (id.equals(event.optString("deviceId"))) found.add(event);
        }
        return found;
    }

    /** Starts the SDK as an app does and returns the device id it stored. */
    String init(InitCallBack callback) {
        // The Wi-Fi filter is switched on, and MainActivity is the default activity that the
        // push-click test expects to be opened; callback may be null, and several tests pass none.
        OblazoPush.init(context, new Configuration.Builder(APP_KEY, "sender-id").wifiFilterEnabled(true)
                .setDefaultActivity(MainActivity.class.getName()).build(), callback);
        // The id can be read right after init because the runnable executor finished the
        // registration before init returned.
        return CorePreferenceUtils.getDeviceId(context);
    }

    @Test
    public void initRegistersTheDeviceThenUpdatesIt() {
        List<Device> initialized = new ArrayList<>();
        InitCallBack callback = new InitCallBack(context) {
            @Override public void onOblazoInitialized(Permission[] permissions, Device device) { initialized.add(device); }
        };
        String id = init(callback);
        assertNotNull(OblazoServer.device(id));
        assertEquals("android", OblazoServer.device(id).optString("platform"));
        // The first init, which registers a new device, leaves onOblazoInitialized uncalled.
        assertTrue(initialized.isEmpty());

        // A second init keeps the stored id and reaches the callback with a device carrying that
        // id.
        init(callback);
        assertEquals(id, CorePreferenceUtils.getDeviceId(context));
        assertEquals(id, initialized.get(0).getDeviceId());
        // Two inits yield exactly one visit event in total for this device.
        assertEquals(1, events("/v1/event/visit", id).size());
    }

    @Test
    public void deviceGetAnswersWhatTheServerHolds() throws Exception {
        String id = init(null);
        // The answer comes from the server's record through deviceCallback; devices.get(0) is the
        // first success of this test.
        OblazoPush.deviceGet(context, deviceCallback);
        assertEquals(id, devices.get(0).getDeviceId());
    }

    @Test
    public void deviceDisableAndEnable() throws Exception {
        String id = init(null);
        // Disable is checked on both sides: the flag the server stored and the Device handed back
        // to the callback.
        OblazoPush.deviceDisable(context, deviceCallback);
        assertFalse(OblazoServer.device(id).getBoolean("enabled"));
        assertFalse(devices.get(0).getEnabled());
        // Enable appends its answer at index 1 of devices; only the server's flag is checked here.
        OblazoPush.deviceEnable(context, deviceCallback);
        assertTrue(OblazoServer.device(id).getBoolean("enabled"));
    }

    @Test
    public void logInLinksTheHashedUserIdAndLogOutClearsIt() throws Exception {
        String id = init(null);
        // The plain user id is not what gets stored: the server record, the preferences and the
        // returned device all hold the same 64-character code.
        OblazoPush.logIn(context, "user-42", deviceCallback);
        String code = OblazoServer.device(id).getString("externalCode");
        assertEquals(64, code.length());
        assertEquals(code, CorePreferenceUtils.getExternalId(context));
        assertEquals(code, devices.get(0).getExternalCode());

        // Logging out removes externalCode from the server record, while the preference then reads
        // back as the four-character string "null" rather than a Java null.
        OblazoPush.logOut(context, deviceCallback);
        assertFalse(OblazoServer.device(id).has("externalCode"));
        assertEquals("null", CorePreferenceUtils.getExternalId(context));
    }

    @Test
    public void topicsSubscribeUnsubscribeAndList() {
        String id = init(null);
        // The unknown code is dropped and only news and offers are subscribed; the set is compared
        // as a list, so the server's iteration order matters.
        OblazoPush.topicsSubscribe(context, new String[]{"news", "offers", "unknown"}, topicsCallback);
        assertEquals(Arrays.asList("news", "offers"), new ArrayList<>(OblazoServer.subscriptions(id)));
        OblazoPush.topicsUnsubscribe(context, new String[]{"news"}, topicsCallback);
        OblazoPush.topicsList(context, topicsCallback);
        // Index 2 because subscribe, unsubscribe and list each appended one array, in that order.
        Topic[] list = topics.get(2);
        // The list holds four topics, one of them with offers as its parent; news reads as not
        // subscribed after the unsubscribe call, while the second entry is still subscribed.
        assertEquals(4, list.length);
        assertEquals("news", list[0].getCode());
        assertFalse(list[0].isSubscribed());
        assertTrue(list[1].isSubscribed());
        assertEquals("offers", list[2].getParentCode());
    }

    @Test
    public void customEventGoesToTheJourneyApiOnceTheUserIsLoggedIn() throws Exception {
        String id = init(null);
        List<String> done = new ArrayList<>();
        EventCallback callback = new EventCallback(context) {
            @Override public void onSuccess() { done.add("ok"); }
            @Override public void onError(ErrorModel errorModel) { errors.add(errorModel); }
        };
        // Before any login the custom event goes to /v1/event/custom, with the device id, the
        // event type and the JSON object under customData.
        OblazoPush.sendCustomEvent(context, "purchase", new JSONObject("{\"amount\": 3}"), callback);
        JSONObject event = events("/v1/event/custom", id).get(0);
        assertEquals(id, event.getString("deviceId"));
        assertEquals("purchase", event.getString("eventType"));
        assertEquals(3, event.getJSONObject("customData").getInt("amount"));

        // After logIn the same kind of call goes to /v2/push/event/custom instead; logIn is given
        // a null callback here.
        OblazoPush.logIn(context, "user-42", null);
        OblazoPush.sendCustomEvent(context, "basket", callback);
        assertEquals("basket", events("/v2/push/event/custom", id).get(0).getString("eventType"));
        // Both sends reached onSuccess, one per call.
        assertEquals(Arrays.asList("ok", "ok"), done);
    }

    @Test
    public void callsWithoutARegisteredDeviceFailLocally() {
        // No init ran, so no device id is stored, and the call answers through onFail with
        // APPKEY_BAD_REQUEST.
        OblazoPush.deviceGet(context, deviceCallback);
        assertEquals("APPKEY_BAD_REQUEST", errors.get(0).getErrorCode().name());
    }

    @Test
    public void fcmTokenAndDataPushShownClickedAndAcknowledged() throws Exception {
        String id = init(null);
        // onNewToken on the app's messaging service passes the token on to the device record on
        // the server.
        FirebaseMessagingService fcm = Robolectric.setupService(ReskytFirebaseMessagingService.class);
        fcm.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", OblazoServer.device(id).getString("pushToken"));

        // A data-only push whose fields are all strings; its id 7 is also the notification id
        // checked below, and sendEventAck asks for a received event.
        Bundle data = new Bundle();
        data.putString("appKey", APP_KEY);
        data.putString("id", "7");
        data.putString("title", "Sale");
        data.putString("body", "Everything half price");
        data.putString("sendEventAck", "true");
        data.putString("applicationId", "3");
        // One button with no action, carrying the topic offers, which a click on it subscribes to.
        data.putString("buttons", "[{\"label\": \"Follow\", \"topics\": [\"offers\"]}]");
        fcm.onMessageReceived(new RemoteMessage(data));

        // The received event carries pushId 7, and the received-events queue is empty afterwards.
        JSONObject received = events("/v2/push/event/received", id).get(0);
        assertEquals("7", received.getString("pushId"));
        assertTrue(PushEventReceived.getEventsReceivedQueue(context).isEmpty());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));

        // a tap on the button (it has no action): the default activity opens, and a click with
        // button 1 reaches the server, which subscribes to its topics
        notification.actions[0].actionIntent.send();
        // Sending the action intent only starts HiddenPushActivity; building that activity from
        // the started intent is what opens MainActivity and starts StatisticService.
        Robolectric.buildActivity(HiddenPushActivity.class, shadowOf(context).getNextStartedActivity()).create();
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        Intent statistic = shadowOf(context).getNextStartedService();
        // Robolectric does not run started services, so the intent is passed to onHandleIntent
        // directly, which sends the click to the server.
        Robolectric.buildService(StatisticService.class, statistic).create().get().onHandleIntent(statistic);
        JSONObject click = events("/v1/event/push", id).get(0);
        assertEquals("click", click.getString("eventType"));
        // clickedButton counts from 1, so the first and only button reports 1.
        assertEquals(1, click.getInt("clickedButton"));
        assertEquals(Collections.singleton("offers"), OblazoServer.subscriptions(id));
        // After the click, notification 7 is no longer posted.
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void pushForAnotherAppIsNotShown() {
        init(null);
        Bundle data = new Bundle();
        // Only the appKey differs from a shown push, and that alone leaves the notification
        // manager empty.
        data.putString("appKey", "other-app");
        data.putString("id", "8");
        data.putString("title", "Not ours");
        Robolectric.setupService(ReskytFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Builds the update broadcast for LocationReceiver, with a LocationResult holding one fix at
     * the given coordinates.
     */
    static Intent locationUpdate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return new Intent(LocationReceiver.ACTION_LOCATION_UPDATE)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
    }

    @Test
    public void locationUpdateReachesTheServerWhenTheDeviceMoved() throws Exception {
        String id = init(null);
        // The first fix after init is posted to /v1/event/location with this device's id and its
        // latitude.
        new LocationReceiver().onReceive(context, locationUpdate(40.4168, -3.7038));
        JSONObject event = events("/v1/event/location", id).get(0);
        assertEquals(id, event.getString("deviceId"));
        assertEquals(40.4168, event.getDouble("latitude"), 0.0001);
        // 20 m further is under the 100 m distance of the configuration
        new LocationReceiver().onReceive(context, locationUpdate(40.4170, -3.7038));
        // Still one event: the second fix is 0.0002 degrees of latitude north, about 0.0002 × 111
        // km ≈ 22 m, so no new event is sent.
        assertEquals(1, events("/v1/event/location", id).size());
    }

    @Test
    public void withLocationPermissionInitSchedulesLocationUpdates() throws Exception {
        // Fine, coarse and background location are all granted before init.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // the manifest's startup provider, which the system creates when the process starts
        Robolectric.setupContentProvider(InitializationProvider.class, "com.talrenix.androidx-startup");
        init(null);
        // Unique work named PeriodicLocationWork is enqueued; the first get() waits on the future
        // WorkManager returns.
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("PeriodicLocationWork").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
    }

    @Test
    public void networkChangeReachesTheServer() throws Exception {
        String id = init(null);
        // The alarm broadcast does not report the network itself; it schedules a JobScheduler job
        // whose service is WifiStatusService.
        new WifiWakeLockReceiver().onReceive(context, new Intent(WifiWakeLockReceiver.ACTION_NETWORK_ALARM));
        JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(WifiStatusService.class.getName(), job.getService().getClassName());

        // Robolectric does not run scheduled jobs, so onStartJob is called directly with null
        // parameters; this registers the network callback fetched below.
        Robolectric.setupService(WifiStatusService.class).onStartJob(null);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The callback is given capabilities whose transport info is a WifiInfo with SSID Home, as
        // on a Wi-Fi change.
        shadowOf(capabilities).setTransportInfo(new WifiInfo.Builder().setSsid("Home".getBytes(StandardCharsets.UTF_8)).build());
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);

        JSONObject event = events("/v1/event/network", id).get(0);
        assertEquals(id, event.getString("deviceId"));
        // The event carries the SSID and reports Wi-Fi as connected.
        assertEquals("Home", event.getString("wifiSSID"));
        assertTrue(event.getBoolean("wifiConnected"));
    }

    /** Wi-Fi capabilities as the system hands them to a network callback. */
    static NetworkCapabilities wifi(String ssid, SupplicantState state) {
        // Only the SSID and the supplicant state are set; tests vary the state to move between
        // connected and not connected on the same network.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build();
        info.setSupplicantState(state);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).setTransportInfo(info);
        return capabilities;
    }

    @Test
    public void wifiDisconnectAfterAConnectReachesTheServer() throws Exception {
        String id = init(null);
        Robolectric.setupService(WifiStatusService.class).onStartJob(null);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        // connected, then the same network's state drops, then it comes back and is lost
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifi("Home", SupplicantState.COMPLETED));
        // Same network with state DISCONNECTED: reported as not connected, even though no onLost
        // came.
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifi("Home", SupplicantState.DISCONNECTED));
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifi("Home", SupplicantState.COMPLETED));
        // onLost sends the fourth event, and that event carries no SSID.
        callback.onLost(connectivity.getActiveNetwork());

        List<Boolean> connected = new ArrayList<>();
        for (JSONObject event : events("/v1/event/network", id)) connected.add(event.getBoolean("wifiConnected"));
        // One event per callback call, in order, so the four calls map to true, false, true,
        // false.
        assertEquals(Arrays.asList(true, false, true, false), connected);
        assertFalse(events("/v1/event/network", id).get(3).has("wifiSSID"));
    }

    @Test
    public void wifiJobRunTwiceFinishesAndKeepsOneNetworkCallback() {
        init(null);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // onStartJob returns false, so the job counts as finished at once while the network
        // callback stays registered.
        assertFalse(Robolectric.setupService(WifiStatusService.class).onStartJob(null));
        ConnectivityManager.NetworkCallback first = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        // the next alarm runs the job again in a new service
        assertFalse(Robolectric.setupService(WifiStatusService.class).onStartJob(null));
        // The second run replaces the first callback instead of adding another: one callback
        // remains, and it is not the first.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().contains(first));
    }

    /** The geofence service goes to the foreground with a notification that the platform accepts. */
    @Test
    public void geofenceServiceGoesToTheForegroundOnAChannel() {
        // Creating the service is enough for it to go to the foreground; the notification's
        // channel must exist in the notification manager, and it must have a small icon.
        Notification notification = shadowOf(Robolectric.setupService(GeofenceTransitionsIntentService.class)).getLastForegroundNotification();
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertNotNull(notification.getSmallIcon());
    }
}
