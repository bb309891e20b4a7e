/*
 * Collects event data through setters and turns it into the JSON body for one event endpoint per
 * builder method. Each builder assigns the inherited body and returns itself for the client call.
 * Device id and external id are read from stored preferences once, at construction, so later
 * changes to them are not seen by an existing instance. JSON errors in the builders are printed,
 * not thrown.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.models.Push;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends BaseRequest {

    private String permissionType;
    private String eventType;
    private String campaignId;
    private int journeyExecution;
    /**
     * 0 is sent when setClickedButton was not called.
     */
    private int clickedButton = 0;
    private int applicationId;
    private String externalId;
    private String deviceId;
    private Push pushNotification;
    /**
     * A non-zero value makes Client.postEventPush use the v2 click endpoint.
     */
    private int journeyStateId;
    private int cjCurrentStateId;
    private boolean isPushSecure;
    private String eventAt;
    private JSONObject customData;
    private double latitude;
    private double longitude;
    private String sendingId;
    private String pushId;
    /**
     * Parsed push payload, merged into the push event body by Push.prepareStatistics.
     */
    private JSONObject jsonPush;
    /**
     * Boxed so that an unset value stays null, which org.json's put treats as removing
     * wifiConnected.
     */
    private Boolean networkConnected;
    private String networkSSID;

    public EventRequest(Context context) {
        super(context);
        deviceId = CorePreferenceUtils.getDeviceId(context);
        externalId = CorePreferenceUtils.getExternalId(context);
    }

    public int getApplicationId() {
        return applicationId;
    }

    public int getJourneyStateId() {
        return journeyStateId;
    }

    public Push getPushNotification() {
        return pushNotification;
    }

    public boolean isPushSecure() {
        return isPushSecure;
    }

    /**
     * The event type is fixed to "update". Latitude and longitude are 0.0 unless setLocation was
     * called.
     */
    public EventRequest postEventLocationRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId",deviceId);
            json.put("eventType","update");
            json.put("latitude", latitude);
            json.put("longitude",longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    /**
     * eventType and permissionType are sent as set. A null value leaves its key out, since
     * org.json's put removes the mapping for null.
     */
    public EventRequest postEventPermissionRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId",deviceId);
            json.put("eventType",eventType);
            json.put("permissionType",permissionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    /**
     * Platform is "harmony" when that preference is on, otherwise "android". externalCode is read
     * from preferences again here, not from the cached externalId.
     */
    public EventRequest postEventPushRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
            json.put("eventType", eventType);
            json.put("externalCode", CorePreferenceUtils.getExternalId(context));
            json.put("pushId", pushId);
            json.put("clickedButton", clickedButton);

            // The result of prepareStatistics replaces the body built above. jsonPush is still
            // null if setJsonPush never received a string.
            json = Push.Companion.prepareStatistics(jsonPush, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    /**
     * Minimal body with the device id and a fixed "update" event type.
     */
    public EventRequest postEventVisitRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId",deviceId);
            json.put("eventType","update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    public EventRequest sendEventCustomRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("eventType", eventType);
            // A null customData leaves the key out of the body.
            json.put("customData", customData);
            // externalCode is omitted when the cached external id is null or the text "null".
            if (externalId != null && !externalId.equals("null")) {
                json.put("externalCode", externalId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    /**
     * Builds the body for Client.postSendNetworkEvent from networkConnected and networkSSID.
     */
    public EventRequest sendEventNetworkRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("eventType", eventType);
            json.put("wifiConnected", networkConnected);
            json.put("wifiSSID", networkSSID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    /**
     * pushNotification must be set first, because getPushId is called on it and a null push throws
     * NullPointerException outside the JSONException catch.
     */
    public EventRequest sendEventPushReceivedRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("platform", CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
            json.put("applicationId", applicationId);
            // String.valueOf sends the push id as a JSON string whatever its type.
            json.put("pushId", String.valueOf(pushNotification.getPushId()));
            json.put("isPushSecure", isPushSecure);
            json.put("eventType", "received");
            // eventAt goes out as given; if it was never set, the key is dropped.
            json.put("eventAt", eventAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;
        return this;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCjCurrentStateId(int cjCurrentStateId) {
        this.cjCurrentStateId = cjCurrentStateId;
    }

    public void setClickedButton(int clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setEventAt(String eventAt) {
        this.eventAt = eventAt;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setJourneyExecution(int journeyExecution) {
        this.journeyExecution = journeyExecution;
    }

    public void setJourneyStateId(int journeyStateId) {
        this.journeyStateId = journeyStateId;
    }

    /**
     * A null string leaves the previous payload unchanged. Malformed JSON is rethrown as an
     * unchecked RuntimeException, unlike in the builders.
     */
    public void setJsonPush(String jsonPush) {
        if (jsonPush != null) {
            try {
                this.jsonPush = new JSONObject(jsonPush);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Both coordinates are stored together for postEventLocationRequest.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setNetworkConnected(Boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Needed before postPushReceivedEvent, which reads it both for the body and for the
     * received-event callback.
     */
    public void setPushNotification(Push pushNotification) {
        this.pushNotification = pushNotification;
    }

    public void setPushSecure(boolean pushSecure) {
        isPushSecure = pushSecure;
    }

    public void setSendingId(String sendingId) {
        this.sendingId = sendingId;
    }

}
