/*
 * Default request path for interceptors: interceptRequest runs doRequest and turns any exception
 * into a logged null result. doRequest fetches the url, stores the first Set-Cookie value starting
 * with cookielector in the app cookie manager, reads the whole body into memory, hands it as a
 * string to the subclass's onResponse, and returns the same bytes labelled as UTF-8 JSON.
 */
package com.jaltatia.interceptors;

import android.webkit.WebResourceResponse;

import com.jaltatia.CDLApplication;
import com.jaltatia.utils.LogUtil;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public abstract class BaseEventInterceptor implements EventInterceptor {

    protected final String TAG = "EventInterceptor";
    protected final String url;

    public BaseEventInterceptor(String url) {
        this.url = url;
    }

    @Override
    public WebResourceResponse interceptRequest() {
        WebResourceResponse response = null;

        try {
            response = doRequest();
        } catch (Exception ex) {
            LogUtil.e(ex);
        }

        return response;
    }

    protected WebResourceResponse doRequest() throws IOException {
        Response response = CDLApplication.getInstance().getRestClient().performRequest(url);
        List<String> cookies = response.headers("Set-Cookie");
        if (cookies.size() > 0) {
            for (String cookie : cookies) {
                if (cookie.startsWith("cookielector")) {
                    // Save this cookie
                    CDLApplication.getInstance().getCdlCookieManager().addCookie(cookie);
                    break;
                }
            }
        }
        // An OkHttp body can be read once, so the bytes are kept and reused both for the string
        // and for the returned stream.
        final byte[] responseBytes = response.body().bytes();
        final ByteArrayInputStream stringByteArrayInputStream = new ByteArrayInputStream(responseBytes);
        final String stringResponse = new String(responseBytes);

        // onResponse runs on the calling thread before the response is returned, which is why
        // subclasses post their bus events from a background thread.
        onResponse(stringResponse);

        return new WebResourceResponse("application/json", "UTF-8", stringByteArrayInputStream);
    }

    public abstract void onResponse(String responseAsString);
}
