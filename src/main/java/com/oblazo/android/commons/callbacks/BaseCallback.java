package com.oblazo.android.commons.callbacks;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * Answer of an API call: the response data on success, an {@link ErrorModel} on failure.
 * {@link #onError(int, String, String)} turns an error given by its id into an ErrorModel.
 */
public abstract class BaseCallback {

    public abstract void onSuccess(JSONObject json);

    public abstract void onFail(ErrorModel errorModel);

    public void onError(int errorId, String errorMessage, String descriptionMessage) {
        onFail(ErrorUtils.getErrorModel(errorId, descriptionMessage));
    }
}
