package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.inapp.Utils.InAppAudienceUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.models.InAppAudience;

import org.json.JSONObject;

/**
 * Answer of the audiences request: the device's audiences, which are stored with their last
 * update (an unchanged answer keeps the stored ones).
 */
public abstract class InAppAudienceCallback extends BaseCallback {

    private final Context context;

    public InAppAudienceCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(InAppAudience inAppAudience);

    @Override
    public void onSuccess(JSONObject json) {
        InAppAudience audience = new InAppAudience(json);
        InAppAudienceUtils.saveAudiences(context, audience);
        if (audience.getLastUpdate() != null) {
            InAppPreferenceUtils.setAudienceLastUpdate(context, audience.getLastUpdate());
        }
        onSuccess(audience);
    }
}
