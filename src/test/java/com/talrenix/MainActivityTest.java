/*
 * Runs MainActivity under Robolectric and checks what the web shell does: the WebView it loads and
 * the JavaScript objects it adds, URLs handed to the dialer or the browser, permission results
 * passed to the push SDK with rationale dialogs, the offline screen, the stored push token, the
 * splash delay and the location sent to setvars. The @Before method clears the PluginsLoader and
 * RskCustomTabsClient singletons, which would otherwise keep the previous activity within the test
 * process. Most tests build the activity with setupActivity, then drive its webViewClient,
 * onRequestPermissionsResult or EventBus. They idle the main looper so that posted work runs
 * before the assertions.
 */
package com.talrenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.talrenix.events.PageLoadFinishEvent;
import com.talrenix.plugins.PluginsLoader;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import stubs.OblazoServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A fresh process on a device without a Custom Tabs browser, with the install-time
     * permissions a device grants (Firebase measurement, a process singleton, checks them once). */
    @Before
    public void freshProcess() {
        // Both singletons would otherwise keep the previous test's activity, since the test
        // process lives on between tests.
        PluginsLoader.instance = null;
        RskCustomTabsClient.instance = null;
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * A main-frame GET with a user gesture and no redirect, built so shouldOverrideUrlLoading can
     * be called directly with any URL.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void startLoadsTheWebAppWithBridgeAndPlugins() {
        // setupActivity takes the activity through create, start and resume, which loads BASE_URL
        // and adds the bridge and NativeShare objects.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric created the manifest's MainApplication as the application object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(Constants.BASE_URL, webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME));
        assertNotNull(webView.getJavascriptInterface("NativeShare"));
        // The UUID constant is 36 characters long, the length of a hyphenated UUID string.
        assertEquals(36, Constants.UUID.length());
    }

    @Test
    public void telCommandOpensTheDialer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Returning true keeps the WebView from loading the tel: URL; an ACTION_DIAL intent with
        // the same data is started instead.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, request("tel:600100200")));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600100200", dial.getDataString());
    }

    @Test
    public void reopenedAfterBackCarriesAllJsObjectsAndItsPluginsActOnIt() {
        // A full first lifecycle through destroy, as when the user backs out, before a second
        // activity starts in the same process.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView webView = shadowOf(activity.webView);
        // All four JavaScript objects must be added again on the second create.
        for (String name : new String[]{MainActivity.JS_BRIDGE_NAME, "NativeShare", "AnalyticsWebInterface", "ReskytHandlerOblazo"}) {
            assertNotNull(name, webView.getJavascriptInterface(name));
        }
        // The Custom Tabs client singleton now holds the new activity, not the destroyed one.
        assertSame(activity, RskCustomTabsClient.instance.context);
        // With fuera.example listed for the native browser, a main-frame load of it is overridden
        // and started as an activity with that URL.
        activity.configFromRsk.urlsToOpenInNativeBrowser = "fuera.example";
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, request("https://fuera.example/")));
        assertEquals("https://fuera.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionResultsReachOblazoAndADenialGetsItsRationale() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only CAMERA is flagged for a rationale, so the dialog shown is the camera one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // A result for request code 50001 in which notifications are granted and the camera is
        // denied.
        activity.onRequestPermissionsResult(50001, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The notification grant reaches the push preferences as 1.
        assertEquals(1, PushPreferenceUtils.Companion.getPushEnabled(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_camera_title), shadowOf(dialog).getTitle());
        // Pressing the positive button and then idling the looper makes the activity request
        // CAMERA alone again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theAnswerToTheNotificationScreenAtStartReachesOblazo() throws Exception {
        // The SDK registers the device during the activity's startup, so the server must already
        // be running.
        OblazoServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // the screen that stays open: a device refuses the SDK's own request made while it shows
        ShadowActivity.PermissionsRequest open = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, open.requestedPermissions);
        String id = CorePreferenceUtils.getDeviceId(activity);
        // Polls at most 100 rounds of 100 ms, about 10 s, idling the main looper each round, until
        // an id is stored and the server has that device.
        for (int i = 0; i < 100 && (id == null || OblazoServer.device(id) == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            id = CorePreferenceUtils.getDeviceId(activity);
        }
        // Denying the SDK's own request, with its own request code, sets pushEnabled to 0.
        activity.onRequestPermissionsResult(open.requestCode, open.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, PushPreferenceUtils.Companion.getPushEnabled(activity));
        // Then waits up to about 10 s more for the server's enabled flag to turn false, stopping
        // as soon as it does.
        for (int i = 0; i < 100 && OblazoServer.device(id).getBoolean("enabled"); i++) {
            Thread.sleep(100);
        }
        assertFalse(OblazoServer.device(id).getBoolean("enabled"));
    }

    @Test
    public void okOnTheRationaleOfAPermissionWithoutItsOwnHandlerAsksForItAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A denied notification permission under PERMISSIONS_REQUEST_CODE that needs a rationale:
        // OK on the dialog requests it again with that same code.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(MainActivity.PERMISSIONS_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startedOfflineLoadsTheWebAppWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at start: the no-network layout is visible and no URL has been loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetworkLayout).getVisibility());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        // Every registered network callback gets onAvailable; idling then lets the main-thread
        // work run, which hides the layout and loads BASE_URL.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.noNetworkLayout).getVisibility());
        assertEquals(Constants.BASE_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void pushTokenKeptForTheNextStart() {
        // The token arrives through handleIntent as the NEW_TOKEN intent that FCM sends.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN");
        newToken.putExtra("token", "tok-2");
        Robolectric.setupService(ReskytFirebaseMessagingService.class).handleIntent(newToken);
        // Clearing the in-memory constant shows that the next start reads the token back from
        // storage.
        Constants.TOKEN = "";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((JavaScriptInterfaceBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.JS_BRIDGE_NAME))
                .getDevicePushToken("onToken");
        // getDevicePushToken answers by evaluating the named JavaScript function with the token,
        // so the script is onToken('tok-2').
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onToken('tok-2')", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void splashDelayFromTheSettingsFile() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The settings file gives a delay of 0.
        assertEquals(Integer.valueOf(0), activity.configFromRsk.splashHideMillisDelayAfterEvent);
        // With a 2000 ms delay, the splash is still visible 1999 ms after the page-load event and
        // gone at 2000 ms.
        activity.configFromRsk.splashHideMillisDelayAfterEvent = 2000;
        EventBus.getDefault().post(new PageLoadFinishEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tempscreen).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, activity.findViewById(R.id.tempscreen).getVisibility());
    }

    @Test
    public void grantedLocationGoesToTheApiWhenGeolocationIsEnabled() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // geolocationEnabled is turned on after start but before the permission result arrives.
        activity.configFromRsk.geolocationEnabled = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4);
        location.setLongitude(-3.7);
        // Gives the location manager a fix at 40.4, -3.7.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the main-thread work, and the short sleep leaves time for work that does not
        // run on the main looper.
        Thread.sleep(500);
        // The first log line under Constants.LOG is the setvars URL, built from BASE_URL with lat,
        // lng, token, uuid and empresa=storefront.
        String sent = ShadowLog.getLogsForTag(Constants.LOG).get(0).msg;
        assertEquals("sendSetVars: " + Constants.BASE_URL + "api/setvars?lat=40.4&lng=-3.7&token=" + Constants.TOKEN
                + "&uuid=" + Constants.UUID + "&empresa=storefront", sent);
    }
}
