/*
 * Parses an API reply into a status code, a message and a data object that callers read
 * afterwards. processData first takes the transport's status and message, then lets statusCode,
 * message and data fields inside the response JSON override them.
 */
package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    protected String message;
    protected JSONObject data;
    protected int statusCode;
    protected Context context;
    protected BaseCallback callback;


    public BaseResponse(Context context, BaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void processData(int statusCode, String message, JSONObject responseJson) {
        this.statusCode = statusCode;
        this.message = message;
        // Reset on every call so data is never null afterwards. It stays empty when the JSON is
        // null, has no data field, or holds a data value that is neither an array nor an object.
        this.data = new JSONObject();
        Log log = new Log("[IND]api.Response", context);
        if (responseJson != null) {
            try {
                if (responseJson.has("statusCode")) {
                    this.statusCode = responseJson.getInt("statusCode");
                }
                if (responseJson.has("message")) {
                    this.message = responseJson.getString("message");
                }

                if (responseJson.has("data")) {
                    Object object = responseJson.get("data");
                    if (object instanceof JSONArray) {
                        // array payloads keep the whole response so callers can read "data" themselves
                        data = responseJson;
                    } else if (object instanceof JSONObject) {
                        data = (JSONObject) object;
                    }
                }
            } catch (JSONException e) {
                log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.getErrorId(),"processData: " + e.getLocalizedMessage()+ " responseMessage: "+ message+"responseJson : "+ responseJson));
                e.printStackTrace();
            }
        }
    }
}
