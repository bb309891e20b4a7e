/*
 * Turns request objects into HTTP calls against the push API. Each public method validates the
 * stored app configuration, builds the endpoint from the configured base URL, and has the request
 * object fill its params or body. It then hands both to the inherited get, post, put or delete
 * helpers, with a response handler that wraps the caller's callback. On failed validation, methods
 * that take a callback report APPKEY_BAD_REQUEST through onFail, and the event methods without one
 * only write an error log. Some endpoints are reached on v2 by rewriting "v1" in the base URL.
 */
package com.oblazo.android.push.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.api.responses.ApplicationResponse;
import com.oblazo.android.push.api.responses.DeviceResponse;
import com.oblazo.android.push.api.responses.EventReceivedResponse;
import com.oblazo.android.push.api.responses.EventResponse;
import com.oblazo.android.push.callbacks.EventReceivedCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.PushServiceUtils;
import com.oblazo.android.push.utils.PushValidations;

import org.json.JSONException;

public class Client extends BaseClient {

    private static String getApiURL(Context ctx) {
        String apiUrl = CorePreferenceUtils.getApiURL(ctx) != null? CorePreferenceUtils.getApiURL(ctx) : "https://localhost:8443/v1";
        if ("/".equals(apiUrl.substring(apiUrl.length()-1))) {
            apiUrl = apiUrl.substring(0, apiUrl.length() -1);
        }
        return apiUrl;
    }

    /**
     * Only the app-key format is checked here, not the full PushValidations check, so the failure
     * carries null instead of a list of invalid parameters.
     */
    public static void getApplicationAll (ApplicationRequest applicationRequest, @Nullable BaseCallback applicationResponseCallback) {
        if (CoreValidations.isAppKeyFormat(applicationRequest.getContext())) {
            Client.get(getApiURL(applicationRequest.getContext()) + "/application/all", applicationRequest.getApplicationRequest(), new ApplicationResponse(applicationRequest.getContext(), applicationResponseCallback));
        } else {
            if (applicationResponseCallback != null) {
                applicationResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, null));
            }
        }
    }

    /**
     * On failure the error model includes the invalid parameters from getInvalidParams.
     * getDeviceRequest sets both the deviceId query and a device JSON body before the GET.
     */
    public static void getDevice(DeviceRequest deviceRequest, @Nullable BaseCallback deviceResponseCallback) {
        if (PushValidations.isValidFormatRequest(deviceRequest.getContext())) {
            Client.get(getApiURL(deviceRequest.getContext()) + "/device", deviceRequest.getDeviceRequest(), new DeviceResponse(deviceRequest.getContext(), deviceResponseCallback));
        } else {
            if (deviceResponseCallback != null) {
                deviceResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(deviceRequest.getContext())));
            }
        }
    }

    /**
     * getDeviceTopics on the request sets only the deviceId query, so the GET is keyed by that
     * parameter alone.
     */
    public static void getDeviceTopics(DeviceRequest getDeviceTopicsResquest, @Nullable BaseCallback baseCallback) {
        if (PushValidations.isValidFormatRequest(getDeviceTopicsResquest.getContext())) {
            Client.get(getApiURL(getDeviceTopicsResquest.getContext()) + "/device/topics", getDeviceTopicsResquest.getDeviceTopics(), new DeviceResponse(getDeviceTopicsResquest.getContext(), baseCallback));
        } else {
            if (baseCallback != null) {
                baseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(getDeviceTopicsResquest.getContext())));
            }
        }
    }

    /**
     * Device creation needs only a well-formed app key. postDeviceRequest clears the push token on
     * the request's Device before serialising, so the POST body carries no token.
     */
    public static void postDevice(DeviceRequest deviceRequest, @Nullable BaseCallback deviceResponseCallback) {
        if (CoreValidations.isAppKeyFormat(deviceRequest.getContext())) {
            Client.post(getApiURL(deviceRequest.getContext()) + "/device", deviceRequest.postDeviceRequest(), new DeviceResponse(deviceRequest.getContext(), deviceResponseCallback));
        } else {
            if (deviceResponseCallback != null) {
                deviceResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, null));
            }
        }
    }

    /**
     * setTopics must have been called on the request first, because postDeviceTopics iterates the
     * topic array.
     */
    public static void postDeviceTopics(DeviceRequest postDeviceTopicsResquest, @Nullable BaseCallback baseCallback) {
        if (PushValidations.isValidFormatRequest(postDeviceTopicsResquest.getContext())) {
            Client.post(getApiURL(postDeviceTopicsResquest.getContext()) + "/device/topics", postDeviceTopicsResquest.postDeviceTopics(), new DeviceResponse(postDeviceTopicsResquest.getContext(), baseCallback));
        } else {
            if (baseCallback != null) {
                baseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(postDeviceTopicsResquest.getContext())));
            }
        }
    }

    /**
     * No response handler is passed, so the caller gets no result. An invalid request is only
     * logged.
     */
    public static void postEventLocation(EventRequest eventRequest) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(getApiURL(eventRequest.getContext()) + "/event/location", eventRequest.postEventLocationRequest(), null);
        } else {
            new Log("[IND]api.Client")
                .e("postPushReceivedEvent: Invalid request format")
                .writeLog();
        }
    }

    /**
     * Follows the same pattern as postEventLocation, sending the event type and permission type
     * set on the request.
     */
    public static void postEventPermission(EventRequest eventRequest) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(getApiURL(eventRequest.getContext()) + "/event/permission", eventRequest.postEventPermissionRequest(), null);
        } else {
            new Log("[IND]api.Client")
                .e("postPushReceivedEvent: Invalid request format")
                .writeLog();
        }
    }

    public static void postEventPush(EventRequest eventRequest) {
        String url = getApiURL(eventRequest.getContext());
        if (eventRequest.getJourneyStateId() != 0) {
            // String.replace rewrites every occurrence of "v1" in the base URL.
            url = url.replace("v1", "v2") + "/push/event/click";
        } else {
            url = url + "/event/push";
        }
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(url, eventRequest.postEventPushRequest(), null);
        } else {
            new Log("[IND]api.Client")
                .e("postPushReceivedEvent: Invalid request format")
                .writeLog();
        }
    }

    public static void postEventVisit(EventRequest eventRequest) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(getApiURL(eventRequest.getContext()) + "/event/visit", eventRequest.postEventVisitRequest(), null);
        } else {
            new Log("[IND]api.Client")
                .e("postPushReceivedEvent: Invalid request format")
                .writeLog();
        }
    }

    /**
     * This is the only event post with a handler. EventReceivedResponse wraps an
     * EventReceivedCallback built from the request's push notification, so that notification must
     * be set beforehand.
     */
    public static void postPushReceivedEvent(EventRequest eventRequest) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            String url = getApiURL(eventRequest.getContext()).replace("v1", "v2");
            Client.post(url + "/push/event/received", eventRequest.sendEventPushReceivedRequest(), new EventReceivedResponse(eventRequest.getContext(), new EventReceivedCallback(eventRequest.getContext(), eventRequest.getPushNotification())));
        } else {
            new Log("[IND]api.Client")
                .e("postPushReceivedEvent: Invalid request format")
                .writeLog();
        }
    }

    public static void postSendCustomEvent(EventRequest eventRequest, @Nullable BaseCallback eventResponseCallback) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(getApiURL(eventRequest.getContext()) + "/event/custom", eventRequest.sendEventCustomRequest(), new EventResponse(eventRequest.getContext(), eventResponseCallback));
        } else {
            if (eventResponseCallback != null) {
                eventResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(eventRequest.getContext())));
            }
        }
    }

    /**
     * Sends the same body as postSendCustomEvent, routed to the v2 push custom-event path.
     */
    public static void postSendJourneyEvent(EventRequest eventRequest, @Nullable BaseCallback eventResponseCallback) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            String url = getApiURL(eventRequest.getContext()).replace("v1", "v2");
            Client.post(url + "/push/event/custom", eventRequest.sendEventCustomRequest(), new EventResponse(eventRequest.getContext(), eventResponseCallback));
        } else {
            if (eventResponseCallback != null) {
                eventResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(eventRequest.getContext())));
            }
        }
    }

    /**
     * networkConnected and networkSSID come from the request's setters. Any left null are dropped
     * from the body.
     */
    public static void postSendNetworkEvent(EventRequest eventRequest, @Nullable BaseCallback eventResponseCallback) {
        if (PushValidations.isValidFormatRequest(eventRequest.getContext())) {
            Client.post(getApiURL(eventRequest.getContext()) + "/event/network", eventRequest.sendEventNetworkRequest(), new EventResponse(eventRequest.getContext(), eventResponseCallback));
        } else {
            if (eventResponseCallback != null) {
                eventResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(eventRequest.getContext())));
            }
        }
    }

    /**
     * Actualiza android_token y enabled.
     */
    public static void putDevice(DeviceRequest deviceRequest, int status, @Nullable BaseCallback deviceResponseCallback) {
        // A JSONException or NullPointerException anywhere below is only printed, and in that case
        // neither onSuccess nor onFail is called.
        try {
            boolean pushTapActive = PushPreferenceUtils.Companion.getDeviceEnabled(deviceRequest.getContext());
            // The caller's status is not sent as given. It is combined with the stored enabled
            // flag, and the result replaces the request's status.
            int androidTokenStatus = PushServiceUtils.getPushDeviceStatus(deviceRequest.getContext(), pushTapActive, status);
            deviceRequest.setStatus(androidTokenStatus);
            long actualTimestamp = Utils.getPutRequestTimeStamp();
            // A stored timestamp of 0 means none was saved, so the current time is passed to
            // isPutRequestExceed instead.
            long lastTimestamp = PushPreferenceUtils.Companion.getPutRequestTimestamp(deviceRequest.getContext()) != 0 ? PushPreferenceUtils.Companion.getPutRequestTimestamp(deviceRequest.getContext()) : actualTimestamp;
            // The PUT is sent if secured data is enabled, no device JSON is cached, the enabled
            // flag read again differs from pushTapActive, the cached JSON differs from the
            // device's toString(), or isPutRequestExceed accepts lastTimestamp. Otherwise no
            // request is made.
            if (CorePreferenceUtils.getSecuredDataEnabled(deviceRequest.getContext()) ||
                    PushPreferenceUtils.Companion.getDeviceJson(deviceRequest.getContext()) == null ||
                    pushTapActive != PushPreferenceUtils.Companion.getDeviceEnabled(deviceRequest.getContext()) ||
                    !PushPreferenceUtils.Companion.getDeviceJson(deviceRequest.getContext())
                                .equals(deviceRequest.getDevice().toString()) ||
                    PushValidations.isPutRequestExceed(lastTimestamp)) {
                if (PushValidations.isValidFormatRequest(deviceRequest.getContext())) {
                    // putDeviceRequest may replace the push token from the Firebase preference
                    // before the body is built.
                    Client.put(getApiURL(deviceRequest.getContext()) + "/device", deviceRequest.putDeviceRequest(), new DeviceResponse(deviceRequest.getContext(), deviceResponseCallback));
                } else {
                    if (deviceResponseCallback != null) {
                        deviceResponseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(deviceRequest.getContext())));
                    }
                }
            } else {
                if (deviceResponseCallback != null) {
                    // Answers from stored data via Device.deviceCallback without a network call.
                    deviceResponseCallback.onSuccess(Device.Companion.deviceCallback(deviceRequest.getContext()));
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the deviceId query plus a topics body on DELETE, so setTopics must be called first
     * here as well.
     */
    public static void deleteDeviceTopics(DeviceRequest deleteDeviceTopicsResquest, @Nullable BaseCallback baseCallback) {
        if (PushValidations.isValidFormatRequest(deleteDeviceTopicsResquest.getContext())) {
            Client.delete(getApiURL(deleteDeviceTopicsResquest.getContext()) + "/device/topics", deleteDeviceTopicsResquest.deleteDeviceTopics(), new DeviceResponse(deleteDeviceTopicsResquest.getContext(), baseCallback));
        } else {
            if (baseCallback != null) {
                baseCallback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, PushValidations.getInvalidParams(deleteDeviceTopicsResquest.getContext())));
            }
        }
    }
}
