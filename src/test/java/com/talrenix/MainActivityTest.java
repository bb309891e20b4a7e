package com.talrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.talrenix.plugins.PluginsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A fresh process on a device without a Custom Tabs browser, with the install-time
     * permissions a device grants (Firebase measurement, a process singleton, checks them once). */
    @Before
    public void freshProcess() {
        PluginsLoader.instance = null;
        RskCustomTabsClient.instance = null;
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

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
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(Constants.BASE_URL, webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME));
        assertNotNull(webView.getJavascriptInterface("NativeShare"));
        assertEquals(36, Constants.UUID.length());
    }

    @Test
    public void telCommandOpensTheDialer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, request("tel:600100200")));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600100200", dial.getDataString());
    }
}
