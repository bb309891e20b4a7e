package com.oblazo.android.push.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * It process the data when receives an asynchronous HTTP response about the application
 *
 */
public class ApplicationResponse extends BaseResponse {

    /**
     * It process the data when receives an asynchronous HTTP response
     *
     * @param context The context
     */
    public ApplicationResponse(Context context) {
        this(context, null);
    }

    /**
     * It process the data when receives an asynchronous HTTP response
     *
     * @param context  The context
     * @param callback the response one
     */
    public ApplicationResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        // The base call runs first because the branch below reads this.statusCode, this.message
        // and this.data rather than the parameters.
        super.processData(statusCode, message, data);
        if (callback != null) {
            // Only an exact 200 counts as success, so any other 2xx code goes to onFail. Without a
            // callback the response is dropped.
            if (this.statusCode == 200) {
                callback.onSuccess(this.data);
            } else {
                callback.onFail(ErrorUtils.getErrorModel(this.statusCode, this.message));
            }
        }
    }
}
