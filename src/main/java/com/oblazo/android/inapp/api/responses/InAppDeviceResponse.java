/*
 * Turns an HTTP answer about an in-app device into a callback call: a 2xx status reports the data
 * as success, and any other status reports an ErrorModel built from the status and message.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public final class InAppDeviceResponse extends BaseResponse {
    public InAppDeviceResponse(@Nullable Context context, @Nullable BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int responseCode, @Nullable String message, @Nullable JSONObject data) {
        // The super call runs first, and the status, message and data read below are read after
        // it.
        super.processData(responseCode, message, data);
        // With no callback the answer is dropped.
        if (callback != null) {
            // Example: 204 counts as success, while 304 or 404 goes to onFail.
            if (statusCode >= 200 && statusCode < 300) {
                callback.onSuccess(this.data);
            } else {
                callback.onFail(ErrorUtils.getErrorModel(statusCode, this.message));
            }
        }
    }
}
