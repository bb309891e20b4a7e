/*
 * Turns a topics call's JSON answer into a Topic array for subclasses. Errors given as a
 * PushErrorModel go to BaseCallback.onError, which only logs them unless a subclass overrides it.
 */
package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.Topic;

import org.json.JSONObject;

/**
 * Answer of a topics call: the device's topics.
 */
public abstract class TopicsCallback extends BaseCallback {

    public TopicsCallback() {
    }

    /**
     * The context is not kept, so this does the same as the empty constructor.
     */
    public TopicsCallback(Context context) {
    }

    public abstract void onSuccess(Topic[] topics);

    @Override
    public void onSuccess(JSONObject json) {
        onSuccess(Topic.topicArrayFromJson(json));
    }

    public void showError(PushErrorModel errorModel) {
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
