/*
 * Holds the parts an API request is built from and renders them as strings for sending. The
 * constructor captures the context, its package name and the stored app key. The protected path
 * map, headers map, params string and JSON body are filled in afterwards. getParams, getPath,
 * getBody and addHeaders each read that shared state, so those fields must be set before they are
 * called. Failures inside the last three are logged rather than thrown.
 */
package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

    /**
     * Field names used in request payloads and query strings. Several constants share one string:
     * eventType is used three times, and customData, externalCode, page, channel and clickedButton
     * twice each. Changing one literal does not change its siblings.
     */
    protected static final String PARAM_APPLICATION_ID = "applicationId";
    protected static final String PARAM_APPLICATION_CHANNEL = "channel";
    protected static final String PARAM_DEVICE_ID = "deviceId";
    protected static final String PARAM_DEVICE_SECURED_KEY = "securedKey";
    protected static final String PARAM_DEVICE_SECURED_DATA = "securedData";
    protected static final String PARAM_LATITUDE = "latitude";
    protected static final String PARAM_LONGITUDE = "longitude";
    protected static final String PARAM_PLATFORM = "platform";
    protected static final String PARAM_PUSH_ID = "pushId";
    protected static final String PARAM_CUSTOMER_ID = "customerId";
    protected static final String PARAM_CUSTOMER_EVENT_TYPE = "eventType";
    protected static final String PARAM_CUSTOMER_EVENT_CUSTOM_DATA = "customData";
    protected static final String PARAM_CUSTOMER_EVENT_EXTERNAL_CODE = "externalCode";
    protected static final String PARAM_CUSTOMER_LINK = "link";
    protected static final String PARAM_EVENT_AT = "eventAt";
    protected static final String PARAM_EVENT_TYPE = "eventType";
    protected static final String PARAM_EVENT_CUSTOM_DATA = "customData";
    protected static final String PARAM_EVENT_NETWORK_SSID = "wifiSSID";
    protected static final String PARAM_EVENT_NETWORK_CONNECTED = "wifiConnected";
    protected static final String PARAM_INBOX_EVENT_SENDING_ID = "sendingId";
    protected static final String PARAM_INBOX_EVENT_EXTERNAL_CODE = "externalCode";
    protected static final String PARAM_INBOX_EXTERNAL_ID = "externalId";
    protected static final String PARAM_INBOX_INITIAL_STATUS = "initialStatus";
    protected static final String PARAM_INBOX_STATUS = "status";
    protected static final String PARAM_APP_KEY = "appKey";
    protected static final String PARAM_ENABLED = "enabled";
    protected static final String PARAM_TOPICS = "topics";
    protected static final String PARAM_PERMISSION_TYPE = "permissionType";
    protected static final String PARAM_IS_PUSH_SECURE = "isPushSecure";
    protected static final String PARAM_INBOX_PAGE = "page";
    protected static final String PARAM_INBOX_PAGE_SIZE = "pageSize";
    protected static final String PARAM_INBOX_DATE_FROM = "dateFrom";
    protected static final String PARAM_INBOX_DATE_TO = "dateTo";
    protected static final String PARAM_INAPP_EVENT_TYPE = "eventType";
    protected static final String PARAM_INAPP_EXTERNAL_CODE = "externalCode";
    protected static final String PARAM_INAPP_CLICKED_BUTTON = "clickedButton";
    protected static final String PARAM_INAPP_FORM = "form";
    protected static final String PARAM_INAPP_PROPERTIES_VERSION = "version";
    protected static final String PARAM_INAPP_LAST_VERSION_ID = "lastVersionId";
    protected static final String PARAM_INAPP_ID = "inAppId";
    protected static final String PARAM_INAPP_PAGE = "page";
    protected static final String PARAM_INAPP_LIMIT = "limit";
    protected static final String PARAM_INAPP_TOPIC_CODES = "topicCodes";
    protected static final String PARAM_JOURNEY_EXECUTION = "journeyExecution";
    protected static final String PARAM_JOURNEY_STATE_ID = "journeyStateId";
    protected static final String PARAM_CAMPAIGN_ID = "campaignId";
    protected static final String PARAM_SENDER_IDS = "sendingIds";
    protected static final String PARAM_CUSTOMER_FIELDS = "fields";
    protected static final String PARAM_CUSTOMER_FIELD_NAMES = "fieldNames";
    protected static final String PARAM_CUSTOMER_CHANNEL = "channel";
    protected static final String PARAM_ACTION_ID = "actionId";
    protected static final String PARAM_CJ_CURRENT_STATE_ID = "cjCurrentStateId";
    protected static final String PARAM_CLICKED_BUTTON = "clickedButton";

    /**
     * Maps placeholder text in a path template to its replacement value. getPath substitutes every
     * occurrence and skips entries whose value is null.
     */
    protected Map<String, String> path = new HashMap<>();
    /**
     * Maps a header name to its value. addHeaders hands out only one non-null entry from it.
     */
    protected Map<String, String> headers = new HashMap<>();
    /**
     * Extra query text appended after the app key. Write it without a leading ? or &, because
     * getParams adds the separator; null means none.
     */
    protected String params;
    protected JSONObject body;
    protected String appKey;
    protected String packageName;
    protected Context context;

    /**
     * Package name and app key are read once here, so a key changed in preferences later is not
     * seen by this instance. The context must be non-null because getPackageName is called on it.
     */
    public BaseRequest(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.appKey = CorePreferenceUtils.getAppKey(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The app key always comes first. With appKey abc and params page=1 the result is
     * ?appKey=abc&page=1; with params null it is ?appKey=abc. Values are inserted as given.
     */
    public String getParams() {
        return "?" + PARAM_APP_KEY + "=" + appKey + (params != null ? "&" + params : "");
    }

    /**
     * Uses plain text replacement: with path holding {id} mapped to 42, /inbox/{id} becomes
     * /inbox/42. Keys that are not found leave the template unchanged.
     */
    public String getPath(String path) {
        String result = path;
        Log log = new Log("[IND]api.BaseRequest", context);
        try {
            if (this.path != null) {
                Set<String> keys = this.path.keySet();
                for (String key: keys) {
                    if (this.path.get(key) != null)
                        result = result.replace(key, this.path.get(key));
                }
            }
        } catch (Exception ex) {
            // On failure, the template is returned with any replacements already made.
            log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.getErrorId(), "getPath: " + ex.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Returns the body indented four spaces per level, or an empty string when no body is set.
     */
    public String getBody() {
        Log log = new Log("[IND]api.BaseRequest", context);
        String body = "";
        try {
            if (this.body != null) {
                try {
                    body = this.body.toString(4);
                } catch (JSONException e) {
                    // If indented output fails, the compact single-line form is used instead.
                    body = this.body.toString();
                }
            }
        } catch (Exception ex) {
            log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.getErrorId(), "getBody: " + ex.getLocalizedMessage()));
        }
        return body;
    }

    /**
     * Returns a two-element name and value array for the first non-null header met while iterating
     * the HashMap, whose order is not fixed. Only one header is ever returned, and null when none
     * has a value.
     */
    public String[] addHeaders() {
        Log log = new Log("[IND]api.BaseRequest", context);
        try {
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String value = headers.get(key);
                    if (value != null) {
                        return new String[]{key, value};
                    }
                }
            }
        } catch (Exception ex) {
            log.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.getErrorId(), "addHeaders" + ex.getLocalizedMessage()));
        }
        return null;
    }
    public String getPackageName() {
        return packageName;
    }

    public String getAppKey() {
        return appKey;
    }

}
