/*
 * Plugin that stores the hosting MainActivity during init, then checks each WebView request
 * against configFromRsk.urlsToOpenInNativeBrowser. On a match it starts an ACTION_VIEW activity
 * for the URL and returns true; otherwise it returns null, which PluginsLoader treats as no answer
 * from this plugin.
 */
package com.talrenix.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.talrenix.MainActivity;

import java.util.Arrays;

/**
 * Hands a request to an external ACTION_VIEW activity when its URL contains any non-empty entry
 * of the comma-separated urlsToOpenInNativeBrowser setting.
 */
public class NativeBrowserUrlInterceptorByDomain implements PluginInterface, WebViewUrlOverridePlugin {
    public MainActivity activity;

    @Override
    public void destroy(Context context) {}

    @Override
    public void init(final Context context) {
        // The cast throws ClassCastException unless init receives a MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        if (activity.configFromRsk.urlsToOpenInNativeBrowser != null) {
            final String uriString = request.getUrl().toString();
            final String[] urlsToOpenInNativeBrowser = this.activity.configFromRsk.urlsToOpenInNativeBrowser.split(",");
            final boolean openInNativeBrowser = Arrays.stream(urlsToOpenInNativeBrowser).anyMatch(entry -> !entry.isEmpty() && uriString.contains(entry));
            if (openInNativeBrowser) {
                // Rebuilding the Uri from its string form gives the external activity the same URL
                // that the WebView requested.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                this.activity.startActivity(intent);
                return true;
            }
        }

        return null;
    }
}
