package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.models.InAppApplication;

import org.json.JSONObject;

/**
 * Answer of the in-app application request: the application, whose settings are stored and whose
 * cache orders (clear cache / database) are carried out.
 */
public abstract class InAppApplicationCallback extends BaseCallback {

    private final Context context;
    private final String logTag;

    public InAppApplicationCallback(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    public abstract void onSuccess(InAppApplication inAppApplication);

    @Override
    public void onSuccess(JSONObject json) {
        InAppApplication application = new InAppApplication(context, json, false);
        int deleted = application.updateCache();
        new Log(logTag, context).d("in-app application loaded, " + deleted + " in-apps cleared").writeLog();
        onSuccess(application);
    }
}
