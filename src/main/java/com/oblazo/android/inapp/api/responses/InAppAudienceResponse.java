/*
 * Routes the audience fetch result to the callback: a 2xx status passes the data to onSuccess. A
 * 304 also counts as success: it is logged as no change and the data is passed on as it is. Every
 * other status goes to onFail, with an error model built from the status and message.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public  final class InAppAudienceResponse extends BaseResponse {
    public InAppAudienceResponse(@Nullable Context context, @Nullable BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int responseCode, @Nullable String message, @Nullable JSONObject data) {
        super.processData(responseCode, message, data);
        if (statusCode >= 200 && statusCode < 300) {
            if (callback != null) {
                callback.onSuccess(this.data);
            }
        } else {
            // 304 is checked inside the non-2xx branch and returns early, so it never reaches
            // onFail.
            if(statusCode == 304){
                new Log("[IND]InAppAudienceResponse", this.context).
                        i("no audiences changes")
                        .writeLog();
                if (callback != null) {
                    callback.onSuccess(this.data);
                }
                return;
            }
            if (callback != null) {
                callback.onFail(ErrorUtils.Companion.getErrorModel(statusCode, this.message));
            }
        }
    }
}
