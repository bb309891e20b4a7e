/*
 * Base callback that turns raw JSON into an InApp before passing it on. The subclass implements
 * onSuccess(InApp) and receives the built model; failures are ignored unless a subclass overrides
 * onFail. The constructor stores the context that is used to read the profile and build the model.
 */
package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InAppCallback extends BaseCallback {
    private Context context;
    public abstract void onSuccess(InApp inApp) throws JSONException;

    /**
     * If a stored profile exists, it is added to data under "profile" before the InApp is built.
     * Any exception, including one thrown by the subclass handler, is printed and swallowed.
     */
    @Override
    public void onSuccess(JSONObject data) {
        try {
            if(InAppPreferenceUtils.getInAppProfile(this.context) != null)
                data.put("profile", InAppPreferenceUtils.getInAppProfile(this.context));
            InApp inApp = new InApp(this.context, data);
            onSuccess(inApp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Failures are ignored by default.
     */
    @Override
    public void onFail(ErrorModel error) {}

    public  InAppCallback(Context context){ this.context = context; }
}
