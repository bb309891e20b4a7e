/*
 * Models one in-app message and converts it to and from JSON. The JSON constructor reads each
 * known key only when it is present: it builds nested InAppSchema, InAppProperties, InAppShow and
 * InAppFilters objects, copies customData into a string map and keeps defaults for absent keys.
 * toJson, and toString through it, write most fields back under the same keys. A field-by-field
 * constructor builds an instance without JSON. initialization() returns an empty instance whose
 * nested objects are set, so that toJson can run on it.
 */
package com.oblazo.android.inapp.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp implements Serializable {

    public static final String EXTRA_INAPP = "com.oblazo.android.EXTRA_INAPP";

    public static final String EXTRA_INAPP_ACTION = "StatisticInAppService.EXTRA_ACTION";

    private int inAppId;
    private int lastVersionId;
    private boolean showOnce;
    private String cacheTtl;
    private String creationDate;
    private String expiredDate;
    private InAppShow inAppShow;
    /**
     * Starts empty so the JSON constructor can add entries to it; the field-by-field constructor
     * replaces it with its argument, which may be null.
     */
    private HashMap<String, String> customData = new HashMap<>();
    private InAppSchema schema;
    private InAppProperties properties;
    private int version = 0;
    /**
     * The customData object as received; toJson writes this object, not the map, so entries put
     * into the map later are not serialized.
     */
    private JSONObject jsonCustomData;
    private String name = "";
    private InAppFilters filters;
    /**
     * Stays null unless set; toJson omits the key while it is null.
     */
    private String profile = null;
    /**
     * Falls back to version when the JSON has no inAppVersion, so {"version":3} gives 3; the
     * field-by-field constructor leaves it 0, and toJson never writes it.
     */
    private int inAppVersion = 0;

    private boolean silent;

    /**
     * Parses the string first; malformed text throws JSONException before any field is set.
     */
    public InApp(Context context, String inApp) throws JSONException {
        this(context, new JSONObject(inApp));
    }

    /**
     * Same as the full constructor with profile left null.
     */
    public InApp(int id, int lastVersionId, boolean showOnce, String creationDate, String expiredDate, InAppProperties properties, String cacheTtl, InAppSchema inAppSchema, InAppShow inAppShow, HashMap<String, String> customData, int version, String name) {
        this(id, lastVersionId, showOnce, creationDate, expiredDate, properties, cacheTtl, inAppSchema, inAppShow, customData, version, name, null);
    }

    /**
     * Filters, jsonCustomData and inAppVersion are not parameters, so they stay null, null and 0;
     * toJson then omits customData and filters.
     */
    public InApp(int id, int lastVersionId, boolean showOnce, String creationDate, String expiredDate, InAppProperties properties, String cacheTtl, InAppSchema inAppSchema, InAppShow inAppShow, HashMap<String, String> customData, int version, String name, String profile) {
        this.inAppId = id;
        this.lastVersionId = lastVersionId;
        this.showOnce = showOnce;
        this.creationDate = creationDate;
        this.expiredDate = expiredDate;
        this.properties = properties;
        this.cacheTtl = cacheTtl;
        this.schema = inAppSchema;
        this.inAppShow = inAppShow;
        this.customData = customData;
        this.version = version;
        this.name = name;
        this.profile = profile;
    }

    /**
     * Passes a null Context, which reaches InAppFilters when the JSON has filters.
     */
    public InApp(String inApp) throws JSONException {
        this(null, new JSONObject(inApp));
    }

    public InApp(Context context, JSONObject jsonInAppResponse) throws JSONException {
        // A null object leaves every field at its default, including inAppShow, which stays null
        // because its empty default is only set inside this block.
        if (jsonInAppResponse != null) {
            if (jsonInAppResponse.has("inAppId")) {
                this.inAppId = jsonInAppResponse.getInt("inAppId");
            }

            if (jsonInAppResponse.has("lastVersionId")) {
                this.lastVersionId = jsonInAppResponse.getInt("lastVersionId");
            }

            if (jsonInAppResponse.has("cacheTtl")) {
                this.cacheTtl = jsonInAppResponse.getString("cacheTtl");
            }

            if (jsonInAppResponse.has("schema")) {
                // Passes the raw value, so the schema may arrive as a nested object or as the
                // string that toJson writes.
                schema = new InAppSchema(jsonInAppResponse.get("schema"));
            }

            if (jsonInAppResponse.has("properties")) {
                properties = new InAppProperties(jsonInAppResponse.get("properties"));
            }

            if (jsonInAppResponse.has("showOnce")) {
                // Accepts a JSON boolean or the strings true and false; anything else throws
                // JSONException.
                showOnce = jsonInAppResponse.getBoolean("showOnce");
            }

            if (jsonInAppResponse.has("creationDate")) {
                this.creationDate = jsonInAppResponse.getString("creationDate");
            }

            if (jsonInAppResponse.has("expiredDate")) {
                this.expiredDate = jsonInAppResponse.getString("expiredDate");
            }

            // The default ensures inAppShow is non-null even when the key is absent.
            this.inAppShow = new InAppShow("");
            if (jsonInAppResponse.has("inAppShow")) {
                // toString turns an object or a string into text, so both shapes reach InAppShow
                // the same way.
                this.inAppShow = new InAppShow(jsonInAppResponse.get("inAppShow").toString());
            }

            if (jsonInAppResponse.has("version")) {
                this.version = jsonInAppResponse.getInt("version");
                // Written before customData is copied, so a customData entry named version
                // overwrites it in the map: with version 2 and customData {"version":"5"}, the map
                // holds "5" while getVersion() returns 2.
                this.customData.put("version", String.valueOf(this.version));
            }

            if (jsonInAppResponse.has("customData")) {
                // Throws JSONException if customData is present but is not a JSON object.
                jsonCustomData = jsonInAppResponse.getJSONObject("customData");
                Iterator<String> iterator = jsonCustomData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    customData.put(key, jsonCustomData.getString(key));
                }
            }

            if (jsonInAppResponse.has("filters")) {

                // A string value is parsed as JSON, an object is used directly, and any other
                // type, such as JSON null, leaves filters null.
                if (jsonInAppResponse.get("filters") instanceof String) {
                    this.filters = new InAppFilters(context, new JSONObject(jsonInAppResponse.getString("filters")));
                } else {
                    if (jsonInAppResponse.get("filters") instanceof JSONObject) {
                        this.filters = new InAppFilters(context, jsonInAppResponse.getJSONObject("filters"));
                    }
                }
            }

            if (jsonInAppResponse.has("name")) {
                this.name = jsonInAppResponse.getString("name");
            }

            if (jsonInAppResponse.has("inAppVersion")) {
                this.inAppVersion = jsonInAppResponse.getInt("inAppVersion");
            } else {
                this.inAppVersion = this.version;
            }

            if (jsonInAppResponse.has("profile")) {
                this.profile = jsonInAppResponse.getString("profile");
            }

        }
    }

    public InAppSchema getSchema() {
        return schema;
    }

    public String getCacheTtl() {
        return cacheTtl;
    }

    public void setCacheTtl(String cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public void setSchema(InAppSchema schema) {
        this.schema = schema;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    public int getLastVersionId() {
        return lastVersionId;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    public InAppProperties getProperties() {
        return properties;
    }

    public void setProperties(InAppProperties properties) {
        this.properties = properties;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public JSONObject getJsonCustomData() {
        return jsonCustomData;
    }

    public void setJsonCustomData(JSONObject jsonCustomData) {
        this.jsonCustomData = jsonCustomData;
    }

    public InAppFilters getFilters() {
        return filters;
    }

    public void setFilters(InAppFilters filters) {
        this.filters = filters;
    }

    public int getInAppId() {
        return inAppId;
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public InAppShow getInAppShow() {
        return inAppShow;
    }

    public void setInAppShow(InAppShow inAppShow) {
        this.inAppShow = inAppShow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInAppVersion() {
        return inAppVersion;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public boolean isSilent() {
        return silent;
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject json = toJson();
        return json.toString();
    }

    // region JsonMethods

    public JSONObject toJson() {
        // Any JSONException is printed and the partly filled object is returned, so callers always
        // get a non-null object.
        JSONObject json = new JSONObject();
        try {
            json.put("inAppId", this.inAppId);
            json.put("lastVersionId", this.lastVersionId);
            json.put("showOnce", this.showOnce);
            // Putting a null value removes the key, so a null cacheTtl, creationDate, expiredDate
            // or filters is left out rather than written as null.
            json.put("cacheTtl", this.cacheTtl);
            // schema and properties must be non-null here. A NullPointerException is not caught
            // by the JSONException handler.
            json.put("schema", this.schema.toString());
            json.put("properties", this.properties.toString());
            json.put("creationDate", this.creationDate);
            json.put("expiredDate", this.expiredDate);
            json.put("inAppShow", this.inAppShow);
            json.put("version", this.version);
            // Null when the JSON had no customData or the field-by-field constructor was used, and
            // then the key is left out.
            json.put("customData", this.jsonCustomData);
            json.put("filters", filters != null ? filters.toString() : null);
            json.put("name", this.name);
            if (this.profile != null) {
                json.put("profile", this.profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static int getInAppIdFromJson(JSONObject inAppJson) throws JSONException {
        int inAppId = 0;
        // Returns 0 when the key is absent; getInt throws if the value is not a number.
        if (inAppJson.has("inAppId")) {
            inAppId = inAppJson.getInt("inAppId");
        }
        return inAppId;
    }

    public static String getPropertiesFromJson(JSONObject inAppResponse) throws JSONException {
        String properties = null;
        // Returns the content URL that InAppProperties reads from the properties object, or null
        // without that key; getJSONObject throws if properties is a string.
        if (inAppResponse.has("properties")) {
            properties = InAppProperties.getContentUrlFromJson(inAppResponse.getJSONObject("properties"));
        }
        return properties;
    }

    public static InApp initialization() {
        InApp inApp = null;
        try {
            // An empty JSON object runs the constructor with only defaults; the next lines then
            // fill in schema and properties, which toJson dereferences.
            inApp = new InApp(null, new JSONObject());
            inApp.properties = new InAppProperties(new JSONObject());
            inApp.schema = new InAppSchema(new JSONObject());
            inApp.inAppShow = new InAppShow("");

        } catch (JSONException e) {
            // Can only be reached by a JSONException from the constructors, and then null is
            // returned.
            e.printStackTrace();
        }
        return inApp;
    }

    //endregion
}
