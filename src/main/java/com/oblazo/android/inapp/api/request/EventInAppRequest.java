/*
 * Builds the JSON POST bodies for two in-app events, a click and a print. Both bodies carry the
 * device id, the external code, inAppId, version and the platform; the click body also adds
 * actionId when it is set. The setters must run before either build method, because the fields are
 * read when the body is built. If a JSONException is raised, it is printed and the partly filled
 * body is still assigned.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inapp event request
 */
public class EventInAppRequest extends BaseRequest {

    //body for Event
    private int inAppId;
    private int version;
    private int lastVersionId;
    private String eventType;
    private String clickedButton;
    /**
     * -1 stands for no action; only values of 0 or more are sent.
     */
    private int actionId = -1;
    private String externalCode;

    public EventInAppRequest(Context context) {
        super(context);
        // The external code is read once here, so a change made after construction does not reach
        // this request.
        externalCode = CorePreferenceUtils.getExternalId(context);
    }


    // PUBLIC REQUESTS
    public EventInAppRequest eventPostInAppClickRequest() {
        JSONObject body = new JSONObject();

        try {
            // The device id is read from preferences at build time, and the key is left out when
            // none is stored.
            if (CorePreferenceUtils.getInAppDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getInAppDeviceId(context));
            }

            if (externalCode != null) {
                body.put("externalCode", externalCode);
            }

            body.put("inAppId", inAppId);
            body.put("version", version);

            // For example, actionId 0 is included in the body, while the default -1 is left out.
            if (actionId >= 0) {
                body.put("actionId", actionId);
            }

            // The platform is "harmony" when that preference is enabled and "android" otherwise.
            if (CorePreferenceUtils.getHarmonyEnabled(this.context)) {
                body.put("platform", "harmony");
            } else {
                body.put("platform", "android");
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // The body is assigned even after a JSONException, so it may lack the later keys.
        this.body = body;
        return this;
    }

    /**
     * Same body as the click event, but without actionId.
     */
    public EventInAppRequest eventPostInAppPrintRequest() {
        JSONObject body = new JSONObject();

        try {
            if (CorePreferenceUtils.getInAppDeviceId(context) != null) {
                body.put("deviceId", CorePreferenceUtils.getInAppDeviceId(context));
            }

            if (externalCode != null) {
                body.put("externalCode", externalCode);
            }

            body.put("inAppId", inAppId);
            body.put("version", version);
            if (CorePreferenceUtils.getHarmonyEnabled(this.context)) {
                body.put("platform", "harmony");
            } else {
                body.put("platform", "android");
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        this.body = body;
        return this;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setClickedButton(String clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
