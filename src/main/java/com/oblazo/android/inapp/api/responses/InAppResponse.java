/*
 * Handles the in-app campaign response. A 2xx status with a non-empty data object goes to
 * onSuccess, while an empty object is reported through onError as a campaign that does not exist.
 * Non-2xx statuses go to onFail. Both constructors pass their callback to the same base class.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorMessage;

import org.json.JSONObject;

public class InAppResponse extends BaseResponse {
    public InAppResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }


    /**
     * Lets a topic list callback receive the same status routing.
     */
    public InAppResponse(Context context, InAppTopicListCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int responseCode, String message, JSONObject data) {
        super.processData(responseCode, message, data);
        if (statusCode >= 200 && statusCode < 300) {
            // A 2xx with data that serializes to exactly "{}" is treated as a missing campaign,
            // not a success, and is reported with the not-exist code and message.
            if(this.data.toString().equals("{}")) {
                if (callback != null) {
                    callback.onError(
                            InAppErrorCode.INAPP_CAMPAIGN_NOT_EXIST.getErrorId(),
                            InAppErrorMessage.INAPP_CAMPAIGN_NOT_EXIST.getErrorMessage(),
                            "The campaign may be disabled, expired, or blocked by a filter defined in the console."
                    );
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(this.data);
                }
            }
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.getErrorModel(statusCode, this.message));
            }
        }
    }

}
