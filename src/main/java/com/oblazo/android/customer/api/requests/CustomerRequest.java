/*
 * Builds the query strings and JSON bodies for customer requests. The constructor loads the
 * customer and device ids from stored preferences, and callers then set the optional fields. Each
 * builder method stores its result in the params and body inherited from BaseRequest and returns
 * this same object. Builders read the fields at the moment they are called, so every setter must
 * run before the builder it affects; a later setter call leaves params or body already built
 * unchanged.
 */
package com.oblazo.android.customer.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerRequest extends BaseRequest {

    /**
     * Names of customer fields, joined with commas into the query by createQueryString and listed
     * as a JSON array by createDeleteBodyJson.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private ArrayList<String> fieldNames;
    /**
     * Field values. When set, they are appended to the query by createQueryString, and
     * createBodyJson returns this object as the whole body.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private JSONObject fields;
    /**
     * Only read by createBodyJson, which treats Channel.NONE exactly like null.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private Channel channel;
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private String link;

    @Nullable
    private String eventType;

    @Nullable
    private JSONObject customData;

    private String deviceId;
    private String customerId;


    @SuppressWarnings("WeakerAccess")
    public CustomerRequest(@Nullable Context context) {
        super(context);
        // Either id may be null; a null customerId leaves "customerId=" out of every query string.
        customerId = CorePreferenceUtils.getExternalId(context);
        deviceId = CorePreferenceUtils.getDeviceId(context);
        // Starts as an empty string, so the custom event body sends "" unless setEventType is
        // called first.
        this.eventType = "";
        this.context = context;
    }

    @NotNull
    public final BaseRequest getCustomerRequest() {
        // Sets only params, carrying just the customerId pair.
        params = createQueryStringCustomerId();
        return this;
    }

    @NotNull
    public final BaseRequest getCustomerFieldRequest() {
        // Sets only params, with the field names and fields appended after the customerId pair.
        params = createQueryString();
        return this;
    }

    @NotNull
    public final BaseRequest putCustomerFieldRequest() {
        params = createQueryStringCustomerId();
        body = createBodyJson();
        return this;
    }

    @NotNull
    public final BaseRequest deleteCustomerFieldRequest() {
        params = createQueryStringCustomerId();
        // The delete body lists fieldNames; it does not use fields or channel.
        body = createDeleteBodyJson();
        return this;
    }

    @NotNull
    public final BaseRequest postAndDeleteCustomerLinkRequest() {
        // Sets only the body and leaves params as they were.
        body = createBodyJson();
        return this;
    }

    private String createQueryString() {
        String result = createQueryStringCustomerId();
        if (fieldNames != null) {
            String fieldList = "";
            // The last name gets no trailing comma. Example: ["email","phone"] with customerId
            // "c1" gives "customerId=c1&fieldNames=email,phone". An empty list still appends
            // "&fieldNames=" with nothing after it, and a null customerId makes the string begin
            // with "&".
            for (int i = 0, size = fieldNames.size(); i < size; i++) {
                if (fieldNames.size() == i + 1) {
                    fieldList = fieldList + fieldNames.get(i);
                } else {
                    fieldList = fieldList + fieldNames.get(i) + ",";
                }
            }
            result = result + "&fieldNames=" + fieldList;
        }
        if (fields != null) {
            // The object is appended as its JSON text, with no further encoding done here.
            result = result + "&fields=" + fields;
        }
        return result;
    }

    private String createQueryStringCustomerId() {
        String result = "";
        if (customerId != null) {
            result = result + "customerId=" + customerId;
        }
        return result;
    }

    private JSONObject createBodyJson() {
        JSONObject json = new JSONObject();
        try {
            Channel customChannel = channel;
            if (customChannel != null) {
                // Channel.NONE counts as no channel, so customerId, channel type and deviceId are
                // written only for a real channel.
                if (customChannel == Channel.NONE) {
                    customChannel = null;
                }
                if (customChannel != null) {
                    json.put("customerId", customerId);
                    json.put("channel", customChannel.getType());
                    if (deviceId != null) {
                        json.put("deviceId", deviceId);
                    }
                }
            }
            // The link is written whatever the channel is.
            json.put("link", link);
            // When fields are set they replace the whole body
            if (fields != null) {
                json = fields;
            }
        } catch (JSONException e) {
            // On a JSONException the error is printed and whatever body was built so far is
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject createDeleteBodyJson() {
        JSONObject json = new JSONObject();
        JSONArray jsonA = new JSONArray();
        try {
            // Example: ["email","phone"] gives {"fields":["email","phone"]}; a null list gives
            // {"fields":[]}.
            if (fieldNames != null) {
                for (int i = 0, size = fieldNames.size(); i < size; i++) {
                    jsonA.put(fieldNames.get(i));
                }
            }
            json.put("fields", jsonA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @NotNull
    public final BaseRequest sendCustomEvent() {
        body = createCustomEventBodyJson();
        return this;
    }

    private JSONObject createCustomEventBodyJson() {
        JSONObject json = new JSONObject();
        try {
            // The customer id is sent under the key externalCode.
            json.put("externalCode", customerId);
            json.put("eventType", eventType);
            json.put("customData", customData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Gets fieldNames.
     *
     * @return Value of field fieldNames, may be null.
     */
    @Nullable
    public final ArrayList<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * Sets a new value for field fieldNames.
     *
     * @param fieldNames New value of field fieldNames
     */
    public final void setFieldNames(@Nullable final ArrayList<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    /**
     * Gets list of fields.
     *
     * @return Value of field fields.
     */
    @Nullable
    public final JSONObject getFields() {
        return fields;
    }

    /**
     * Sets a new value for field fields.
     *
     * @param fields New value of field fields
     */
    public final void setFields(@Nullable final JSONObject fields) {
        this.fields = fields;
    }

    /**
     * Gets channel.
     *
     * @return Value of channel from this object.
     */
    @Nullable
    public final Channel getChannel() {
        return channel;
    }

    /**
     * Sets a new value for channel.
     *
     * @param channel New value of channel
     */
    public final void setChannel(@Nullable final Channel channel) {
        this.channel = channel;
    }

    /**
     * Gets link.
     *
     * @return Value of link.
     */
    @Nullable
    public final String getLink() {
        return link;
    }

    /**
     * Set a new value for link.
     *
     * @param link New value of link
     */
    public final void setLink(@Nullable final String link) {
        this.link = link;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getCustomerId() {
        return customerId;
    }

    public final void setCustomerId(final String customerId) {
        this.customerId = customerId;
    }

    @Nullable
    public final String getEventType() {
        return eventType;
    }

    public final void setEventType(@Nullable final String eventType) {
        this.eventType = eventType;
    }

    @Nullable
    public final JSONObject getCustomData() {
        return customData;
    }

    public final void setCustomData(@Nullable final JSONObject customData) {
        this.customData = customData;
    }
}
