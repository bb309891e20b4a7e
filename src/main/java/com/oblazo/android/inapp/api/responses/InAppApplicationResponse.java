/*
 * After the base class fills statusCode, message and data, any 2xx status hands data to onSuccess.
 * Any other status goes to onFail, with an error model built from the status and message. When
 * there is no callback, the outcome is dropped.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public  final class InAppApplicationResponse extends BaseResponse {
    public InAppApplicationResponse(@Nullable Context context, @Nullable BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int responseCode, @Nullable String message, @Nullable JSONObject data) {
        super.processData(responseCode, message, data);
        // Both bounds matter: 200 through 299 count as success, so 300 and above count as failure.
        if (statusCode >= 200 && statusCode < 300) {
            if (callback != null) {
                callback.onSuccess(this.data);
            }
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.Companion.getErrorModel(statusCode, this.message));
            }
        }
    }
}
