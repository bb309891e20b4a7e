/*
 * Lets a plugin claim a WebView request: true or false decides the request, while null leaves the
 * decision to other plugins.
 */
package com.talrenix.plugins;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebViewUrlOverridePlugin {
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request);
}
