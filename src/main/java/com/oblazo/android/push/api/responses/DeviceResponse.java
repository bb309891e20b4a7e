package com.oblazo.android.push.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.PushValidations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It process the data when receives an asynchronous HTTP response about the device
 *
 */
public class DeviceResponse extends BaseResponse {

    /**
     * It process the data when receives an asynchronous HTTP response
     *
     * @param context The context
     */
    public DeviceResponse(Context context) {
        this(context, null);
    }

    /**
     * It process the data when receives an asynchronous HTTP response
     *
     * @param context  The context
     * @param callback the response one
     */
    public DeviceResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // Any 2xx code is success here, unlike the application response, which accepts only 200.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            try {
                String idDevice = Device.Companion.getDeviceIdFromJson(this.data);
                // The id is saved only when it passes the format check, so an id that fails it
                // leaves the stored device id unchanged. A JSONException while reading the id is
                // only printed, and onSuccess still runs below.
                if (PushValidations.isDeviceIdFormat(idDevice)) {
                    CorePreferenceUtils.setDeviceId(context, idDevice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onSuccess(this.data);
            }
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.getErrorModel(this.statusCode, this.message));
            }
        }
    }
}
