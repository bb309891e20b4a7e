/*
 * Plugin that stores the hosting MainActivity and the custom tabs client during init, then checks
 * each WebView request against configFromRsk.urlsToOpenInCustomTabs. A match opens the URL through
 * the client and returns true; otherwise it returns null, which PluginsLoader treats as no answer
 * from this plugin.
 */
package com.talrenix.plugins;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.talrenix.MainActivity;
import com.talrenix.RskCustomTabsClient;

import java.util.Arrays;

/**
 * Opens a request in Custom Tabs when its URL contains any non-empty entry of the comma-separated
 * urlsToOpenInCustomTabs setting.
 */
public class CustomTabsUrlInterceptorByDomain implements PluginInterface, WebViewUrlOverridePlugin {
    public RskCustomTabsClient customTabsClient;
    public MainActivity activity;

    @Override
    public void destroy(Context context) {}

    @Override
    public void init(final Context context) {
        // The cast throws ClassCastException unless init receives a MainActivity.
        activity = (MainActivity) context;
        customTabsClient = RskCustomTabsClient.getInstance(context);
    }

    @Override
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        if (activity.configFromRsk.urlsToOpenInCustomTabs != null) {
            final Uri uri = request.getUrl();
            final String[] urlsToOpenInCustomTabs = this.activity.configFromRsk.urlsToOpenInCustomTabs.split(",");
            final String uriString = uri.toString();
            final boolean openInCustomTabs = Arrays.stream(urlsToOpenInCustomTabs).anyMatch(s -> !s.isEmpty() && uriString.contains(s));
            if (openInCustomTabs) {
                this.customTabsClient.openCustomTabs(uri);
                return true;
            }
        }

        return null;
    }
}
