/*
 * Turns a JSON answer into a list of in-app topics for the subclass, and routes in-app errors into
 * BaseCallback's logging onError.
 */
package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppTopic;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of an in-app topic list: the topics, from a list or from the "topics" of a response.
 */
public abstract class InAppTopicListCallback extends BaseCallback {

    /**
     * Passed to the topic parser for every answer.
     */
    protected final Context context;

    public InAppTopicListCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(@Nullable ArrayList<InAppTopic> topics);

    @Override
    public void onSuccess(JSONObject json) {
        // Parsing is left to InAppTopic; the list it returns may be null, as the abstract overload
        // allows.
        onSuccess(InAppTopic.Companion.topicArrayFromJson(context, json));
    }

    public void onError(InAppErrorModel errorModel) {
        // Unpacks the model into id, text and description; unless a subclass overrides it,
        // BaseCallback only logs them.
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
