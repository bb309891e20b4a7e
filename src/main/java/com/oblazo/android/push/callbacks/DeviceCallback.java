package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import org.json.JSONObject;

/**
 * Answer of a device call: the device the server holds. On success the device JSON is cached
 * (it answers calls made in the background) and the next forced PUT time is set.
 */
public abstract class DeviceCallback extends BaseCallback {

    private final Context mContext;

    public DeviceCallback(Context context) {
        this.mContext = context;
    }

    public abstract void onSuccess(Device device);

    @Override
    public void onSuccess(JSONObject json) {
        PushPreferenceUtils.setDeviceJson(mContext, json);
        PushPreferenceUtils.setPutRequestTimestamp(mContext, Utils.getPutRequestTimeStamp());
        onSuccess(new Device(mContext, json));
    }

    public void showError(PushErrorModel errorModel) {
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
