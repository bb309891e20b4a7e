/*
 * Fills the inherited params and body fields for each device endpoint and returns itself for the
 * client call. A Device model is built from the context or a given JSON body, and an enabled
 * status and topic list can be set before a builder runs. The PUT builder also syncs the push
 * token from the Firebase preference and, when secured data is on, adds exchanged key material.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.KeyExchange;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.FirebaseUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.security.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends BaseRequest {

    /**
     * All builders share this object; postDeviceRequest and putDeviceRequest change it in place.
     */
    Device device;
    /**
     * -1 means no status was given. Otherwise 1 is sent as enabled true and any other value as
     * false.
     */
    private int status = -1;
    private String[] topics;

    public DeviceRequest(Context context) {
        super(context);
        device = new Device(context);
    }

    public DeviceRequest(Context context, JSONObject body) {
        super(context);
        device = new Device(context, body);
    }

    public DeviceRequest(Context context, int status) {
        this(context);
        this.status = status;
    }

    /**
     * If device.toJson throws, the empty object created first is returned.
     */
    private JSONObject createDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json = device.toJson();
            if (status != -1) {
                json.put("enabled", status == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Passes the status to Device.updatePreferencesDevice before serialising. A failure in either
     * step is printed and the empty object is returned.
     */
    private JSONObject createPUTDeviceJson(int enabledStatus) {
        JSONObject json = new JSONObject();
        try {
            Device.Companion.updatePreferencesDevice(context, device, enabledStatus);
            json = device.toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null unless both the sending app's public key and a local key pair exist.
     */
    private KeyExchange createQuerySecuredData() {
        KeyExchange secured = null;
        String senderKey = CorePreferenceUtils.getSecureSendingAppPublicKey(context);
        KeyPair keyPairs = new SecretDataUtils().getKeyPair(context);
        if (senderKey != null && keyPairs != null) {
            secured = new SecretDataUtils().getDeviceSecuredKeys(keyPairs, senderKey);
        }
        return secured;
    }

    /**
     * Returns "" when the id is missing or fails isDeviceIdFormat, so the request goes out without
     * a deviceId parameter.
     */
    private String createQueryString() {
        String query = "";
        if (device.getDeviceId() != null && isDeviceIdFormat(device.getDeviceId())) {
            query = "deviceId=" + device.getDeviceId();
        }
        return query;
    }

    /**
     * Copies topics in order: {"a","b"} becomes {"topics":["a","b"]}. A null array throws
     * NullPointerException, which the JSONException catch does not handle.
     */
    private JSONObject createTopicsJson() {
        JSONObject json = new JSONObject();
        JSONArray topicsJson = new JSONArray();
        try {
            for (int i = 0; i < topics.length; i++) {
                topicsJson.put(topics[i]);
            }
            json.put("topics", topicsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Rejects blank ids, the text "null", and ids under 8 characters. For example, "abc12345"
     * passes and "abc1234" fails.
     */
    private boolean isDeviceIdFormat(String deviceId) {
        return (!deviceId.isBlank() && !deviceId.equals("null") && deviceId.length() >= 8);
    }

    public BaseRequest deleteDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    public Device getDevice() {
        return device;
    }

    public BaseRequest getDeviceRequest() {
        params =  createQueryString();
        body = createDeviceJson();
        return this;
    }

    /**
     * Only the query is set; body keeps whatever an earlier builder on this object left.
     */
    public BaseRequest getDeviceTopics() {
        params =  createQueryString();
        return this;
    }

    /**
     * The cleared token stays null on the shared device unless putDeviceRequest later loads one.
     */
    public DeviceRequest postDeviceRequest() {
        this.device.setPushToken(null);
        body = createDeviceJson();
        return this;
    }

    public BaseRequest postDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    public BaseRequest putDeviceRequest() {
        Log logDeviceReq = new Log("[IND]DeviceRequest", context);
        params = createQueryString();
        String tokenPre = FirebaseUtils.getFirebaseSharedPreferencesToken(context);
        // The Firebase-stored token wins when it is non-empty and different, and it is also saved
        // so later comparisons see it.
        if (tokenPre != null && !tokenPre.equals("") && !tokenPre.equals(device.getPushToken())) {
            logDeviceReq.w("token updated with FirebaseToken")
                    .writeLog();
            device.setPushToken(tokenPre);
            PushPreferenceUtils.Companion.setPushToken(context, tokenPre);
        }
        // status reaches the body twice: through the preferences update and again as the enabled
        // field below.
        body = createPUTDeviceJson(status);
        if (status != -1) {
            try {
                body.put("enabled", status == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Secured fields are added only when a key exchange could be built. platform is added only
        // if the device JSON lacks it.
        if (CorePreferenceUtils.getSecuredDataEnabled(context)) {
            KeyExchange keyExchange = createQuerySecuredData();
            if (keyExchange != null) {
                try {
                    body.put("securedKey", keyExchange.getSecuredKey());
                    body.put("securedData", keyExchange.getSecuredData());
                    if (!body.has("platform")) {
                        body.put("platform", device.getPlatform());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

}
