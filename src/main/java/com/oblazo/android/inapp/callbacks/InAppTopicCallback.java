package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppTopic;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Answer of a change of the in-app topics: the whole stored topic list.
 */
public abstract class InAppTopicCallback {

    public abstract void onSuccess(ArrayList<InAppTopic> topics) throws JSONException;

    public abstract void onSuccess(String response);

    public abstract void onError(InAppErrorModel errorModel);
}
