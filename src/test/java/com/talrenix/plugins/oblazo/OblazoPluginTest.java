/*
 * Checks that the ReskytHandlerOblazo object, which MainActivity registers on its WebView, passes
 * the page's calls on to OblazoServer. Before each test, the server is started, the plugin loader
 * and custom tabs are reset and permissions are granted. The test then sets up MainActivity, which
 * registers the device. It calls each page method and checks the server's records of events,
 * device data and topic subscriptions.
 */
package com.talrenix.plugins.oblazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.OblazoPush;
import com.talrenix.MainActivity;
import com.talrenix.R;
import com.talrenix.plugins.PluginsLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stubs.OblazoServer;

/** The page's ReskytHandlerOblazo object, registered when MainActivity starts, reaching OblazoServer. */
@RunWith(RobolectricTestRunner.class)
public class OblazoPluginTest {

    @Before
    public void freshProcess() {
        OblazoServer.start();
        // The loader is static, so it is cleared to make MainActivity load the plugins again.
        PluginsLoader.instance = null;
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // calls answer before they return
        OblazoPush.setExecutorType(RuntimeEnvironment.getApplication(), ExecutorType.EXECUTOR_RUNNABLE);
    }

    @Test
    public void pageCallsReachTheServer() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Setting up the activity registers the device, and the server holds it under the id saved
        // in the SDK's preferences.
        String id = CorePreferenceUtils.getDeviceId(activity);
        assertNotNull(OblazoServer.device(id));
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        OblazoJavascriptInterface page = (OblazoJavascriptInterface) webView.getJavascriptInterface("ReskytHandlerOblazo");

        // The id is shown through JavaScript posted to the main looper, so the looper is drained
        // before the evaluated script is read.
        page.oblazoPrintDeviceId("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alert('" + id + "');", webView.getLastEvaluatedJavascript());

        page.oblazoSendCustomEvent("opened_catalogue");
        // The event is found among the server's "/v1/event/custom" records by matching both its
        // deviceId and its eventType.
        assertTrue(OblazoServer.events("/v1/event/custom").stream()
                .anyMatch(e -> id.equals(e.optString("deviceId")) && "opened_catalogue".equals(e.optString("eventType"))));

        page.oblazoSetUserId("user-42");
        JSONObject device = OblazoServer.device(id);
        // The device record's externalCode must equal the external id the SDK stored after
        // oblazoSetUserId.
        assertEquals(CorePreferenceUtils.getExternalId(activity), device.getString("externalCode"));

        page.oblazoSubscribeUserToTopics("news,offers");
        // The comma-separated topics are split, and each is subscribed.
        assertEquals(new HashSet<>(Arrays.asList("news", "offers")), OblazoServer.subscriptions(id));
        page.oblazoUnsubscribeUserToTopics("news");
        // Unsubscribing removes only the named topic, so "offers" remains.
        assertEquals(Collections.singleton("offers"), OblazoServer.subscriptions(id));
    }
}
