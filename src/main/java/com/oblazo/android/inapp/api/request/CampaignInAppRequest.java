/*
 * Builds the GET request that fetches an in-app campaign. The constructor gathers device and user
 * state from preferences: device id, external code, device type, location, audiences and topics.
 * getCampaignInAppRequest then puts the in-app id into the inherited path map and turns that state
 * into the query string stored in params. setInAppId has to be called before
 * getCampaignInAppRequest, because both the path and the ignore list read it at that moment.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.Utils.InAppAudienceUtils;
import com.oblazo.android.inapp.Utils.InAppModelUtils;
import com.oblazo.android.inapp.Utils.InAppTopicsUtils;
import com.oblazo.android.inapp.models.InAppAudience;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Inapp request
 */
public class CampaignInAppRequest extends BaseRequest {

    private String inAppId;
    private int resource;
    private final String TAG = "[IND]" + CampaignInAppRequest.class.getSimpleName();
    /**
     * Key under which getCampaignInAppRequest stores the in-app id in the inherited path map.
     */
    private final String tag = "{tag}";

    //query parameters for CampaignRequest
    private String deviceId;
    private String externalCode;
    private String deviceType;
    private double latitude;
    private double longitude;
    private String[] externalApps;
    private String platform;
    private JSONArray topics;
    private InAppAudience audiences;
    private ArrayList<String> ignoreInAppId;

    public CampaignInAppRequest(Context context) throws JSONException {
        super(context);
        deviceId = CorePreferenceUtils.getInAppDeviceId(context);
        // When no device id is saved yet, one is generated and written back, so later requests
        // reuse the same id.
        if (deviceId == null) {
            deviceId = EventUtils.generateId();
            CorePreferenceUtils.setInAppDeviceId(context, deviceId);
        }
        externalCode = CorePreferenceUtils.getExternalId(context);
        platform = "android";
        if (Utils.isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "mobile";
        }
        // A coordinate of exactly 0 is later treated as absent and left out of the query.
        latitude = CorePreferenceUtils.getLocationLatitude(context);
        longitude = CorePreferenceUtils.getLocationLongitude(context);

        audiences = InAppAudienceUtils.loadAudiences(context);

        // If the saved topics are not a valid JSON array, the error is logged and topics stays
        // null, so the query has no topics parameter.
        try {
            String json = InAppTopicsUtils.getTopicsFromPreferences(context);
            if (json != null && !json.isEmpty()) {
                topics = new JSONArray(InAppTopicsUtils.getTopicsFromPreferences(context));
            }
        } catch (Exception e) {
            new Log(TAG).e(e.getMessage()).writeLog();
        }

    }

    // QUERY
    /**
     * Builds the campaign request query
     *
     * @return string with request queries.
     */
    private String createGetCampaignQuery() throws UnsupportedEncodingException, JSONException {
        // Each optional pair ends with '&' and platform comes last without one, e.g.
        // deviceId=abc&deviceType=mobile&audiencesVersion=v2&platform=android when no other values
        // are present.
        StringBuilder sb = new StringBuilder();

        if (deviceId != null) {
            sb.append("deviceId").append("=").append(deviceId).append("&");
        }

        if (externalCode != null) {
            sb.append("externalCode").append("=").append(externalCode).append("&");
        }

        sb.append("deviceType").append("=").append(deviceType).append("&");


        if (latitude != 0) {
            sb.append("latitude").append("=").append(latitude).append("&");
        }

        if (longitude != 0) {
            sb.append("longitude").append("=").append(longitude).append("&");
        }

        // Arrays.toString yields the bracketed form, e.g. [a, b], and it is appended without URL
        // encoding.
        if (externalApps != null) {
            sb.append("externalApps").append("=").append(Arrays.toString(externalApps)).append("&");
        }

        if (topics != null && topics.length() > 0) {
            sb.append("topics").append("=").append(Utils.jsonArrayToEncodeString(topics)).append("&");
        }

        // Audiences are joined with commas and then URL-encoded, so ["a","b"] is sent as a%2Cb; if
        // the encoding fails, the parameter is skipped and the error is logged.
        if (audiences != null && audiences.getAudiences() != null && !audiences.getAudiences().isEmpty()) {
            try {
                sb.append("audiences").append("=").append(URLEncoder.encode(String.join(",", audiences.getAudiences()), "UTF-8"));
                sb.append("&");
            } catch (UnsupportedEncodingException e) {
                new Log(TAG).e(e.getMessage()).writeLog();
            }

        }

        // Sent on every request, whether or not audiences are present.
        sb.append("audiencesVersion").append("=").append("v2").append("&");

        try {
            // The ignore list is derived from stored in-apps for the current inAppId and is only
            // added when it is non-empty.
            if (inAppId != null) {
                ignoreInAppId = InAppModelUtils.getInAppIdFromArraylistOfInApp(this.context, inAppId);
                if (!ignoreInAppId.isEmpty()) {
                    sb.append("ignoreInAppId").append("=").append(URLEncoder.encode(String.join(",", ignoreInAppId), "UTF-8"));
                    sb.append("&");
                }
            }

        } catch (UnsupportedEncodingException e) {
            new Log(TAG).e(e.getMessage()).writeLog();
        }


        if (platform != null) {
            sb.append("platform").append("=").append(platform);
        }


        return sb.toString();

    }

    // PUBLIC REQUESTS
    public BaseRequest getCampaignInAppRequest() throws UnsupportedEncodingException, JSONException {
        // The in-app id goes into the path before the query is built; a null id is stored as null.
        this.path.put(tag, this.inAppId);
        this.params = createGetCampaignQuery();

        return this;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
