/*
 * Interceptor for session-check requests: onResponse passes the body through
 * JSONPFunctionRemove.removeCallbackFunction, parses the result with Gson into a
 * CheckSessionResponse, and posts that object itself as the event on the bus from the background
 * thread.
 */
package com.jaltatia.interceptors;

import com.jaltatia.rest.responses.CheckSessionResponse;
import com.jaltatia.utils.JSONPFunctionRemove;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Utils;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

public class CheckSessionInterceptor extends BaseEventInterceptor {

    private final Bus bus;

    public CheckSessionInterceptor(String url, Bus bus) {
        super(url);
        this.bus = bus;

        LogUtil.i("Intercepted check session event");
    }

    @Override
    public void onResponse(String responseAsString) {
        CheckSessionResponse checkSessionResponse = new Gson().fromJson(JSONPFunctionRemove.removeCallbackFunction(responseAsString), CheckSessionResponse.class);
        Utils.postEventFromBackgroundThread(bus, checkSessionResponse);
    }
}
