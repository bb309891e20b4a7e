package com.oblazo.android.commons.callbacks;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONObject;

/**
 * Answer of an API call: the response data on success, an {@link ErrorModel} on failure. An error
 * given by its id (onError) is only logged unless a subclass handles it.
 */
public abstract class BaseCallback {

    public abstract void onSuccess(JSONObject json);

    public abstract void onFail(ErrorModel errorModel);

    public void onError(int errorId, String errorMessage, String descriptionMessage) {
        new Log("[IND]BaseCallback").e(ErrorUtils.showErrorMessage(errorId, errorMessage + ": " + descriptionMessage)).writeLog();
    }
}
