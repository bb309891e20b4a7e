package com.melvarel.sdk;

/**
 * Result of a web service call: the response body on success, the HTTP code and the cause on error.
 */
public interface SMCallback {
    void onSuccess(String result);

    void onError(int responseCode, Exception ex);
}
