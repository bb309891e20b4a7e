/*
 * Passes an event call's HTTP answer to its callback after BaseResponse.processData has run: a
 * status from 200 to 299 sends the data to onSuccess, and any other status sends onFail an error
 * model that ErrorUtils builds from the status and message.
 */
package com.oblazo.android.push.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * It process the data when receives an asynchronous HTTP response about an event
 */
public class EventResponse extends BaseResponse {

    public EventResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // Without a callback, the answer is dropped.
        if (callback != null) {
            if (this.statusCode >= 200 && this.statusCode < 300) {
                callback.onSuccess(this.data);
            } else {
                callback.onFail(ErrorUtils.getErrorModel(this.statusCode, this.message));
            }
        }
    }
}
