/*
 * Single-method contract: return a response to serve, or null when not intercepting.
 */
package com.jaltatia.interceptors;

import android.webkit.WebResourceResponse;

public interface EventInterceptor {
    WebResourceResponse interceptRequest();
}
