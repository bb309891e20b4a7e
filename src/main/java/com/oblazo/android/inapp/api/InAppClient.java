/*
 * Sends in-app requests to the backend. Each public method checks the request context with
 * InAppValidations, builds the endpoint URL with getApiURL, and passes the request's params or
 * body to BaseClient get or post along with a response handler holding the callback. getApiURL
 * picks a v1, v2 or default in-app base and prefers a URL stored by InAppPreferenceUtils over
 * built-in defaults. The application config call answers from the cached config until the stored
 * sync time passes. Topic and audience calls report validation failures through the callback,
 * while post calls return silently.
 */
package com.oblazo.android.inapp.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.DateUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppAudiencesRequest;
import com.oblazo.android.inapp.api.request.InAppDeviceRequest;
import com.oblazo.android.inapp.api.request.InAppFormRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.api.responses.InAppApplicationResponse;
import com.oblazo.android.inapp.api.responses.InAppAudienceResponse;
import com.oblazo.android.inapp.api.responses.InAppDeviceResponse;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppAudienceCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListFromConsoleCallback;
import com.oblazo.android.inapp.models.InAppApplication;

import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppClient extends BaseClient {

   @NotNull
   private static String getApiURL(@NotNull final Context context, @Nullable final Boolean isV1, @Nullable final Boolean isV2) {

      String url = "https://localhost:8443/v2/inapp";

      final Log log = new Log("[IND]InAppClient.getApiURL", context);
      try {
         if(isV1) {
            if(InAppPreferenceUtils.getInAppApiURL(context) == null) {
               url = "https://localhost:8443/v1";
            } else {
               url = InAppPreferenceUtils.getInAppApiURL(context).replaceAll("v2", "v1");
            }
         } else if (isV2){
            if(InAppPreferenceUtils.getInAppApiURL(context) == null) {
               url = "https://localhost:8443/v2";
            } else {
               url = InAppPreferenceUtils.getInAppApiURL(context);
            }
         } else {
            if (InAppPreferenceUtils.getInAppApiURL(context) != null) {
               url = InAppPreferenceUtils.getInAppApiURL(context) + "/inapp";
            }

            if ("/".equals(url.substring(url.length() - 1))) {
               url = url.substring(0, url.length() - 1);
            }
         }

      } catch (final Exception e) {
         log.e(e.getMessage()).writeLog();
      }

      return url;
   }

   public static void postDevice(@NotNull final InAppDeviceRequest request) {
      // If validation fails, nothing is sent and no error is reported.
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         final InAppDeviceResponse responses = new InAppDeviceResponse(request.getContext(), null);
         // Device registration is the only call here that uses the v1 base.
         post(getApiURL(request.getContext(), true, false) + "/device", request.postDeviceRequest(), responses);
      }
   }

   public static void postEventClickRequest(@NotNull final EventInAppRequest request) {
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         // No response handler is passed, so nothing reads the result of the click event.
         post(getApiURL(request.getContext(), false, false) + "/event/click", request.eventPostInAppClickRequest(), null);
      }
   }

   public static void postEventPrintRequest(@NotNull final EventInAppRequest request) {
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         post(getApiURL(request.getContext(), false, false)+ "/event/print", request.eventPostInAppPrintRequest(), null);
      }
   }

   public static void postEventForm(@NotNull final InAppFormRequest request) {
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         post(getApiURL(request.getContext(), false, false) + "/event/form", request.postForm(), new InAppResponse(request.getContext(), null));
      }
   }

   public static void getApplicationWithInAppChannel(@NotNull final Context context, @NotNull final InAppApplicationRequest request, @Nullable final InAppApplicationCallback callback) {
      // Validation uses the request's context, while the cache, sync time and log use the context
      // argument.
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         final String timeRefresh = CorePreferenceUtils.getConfigV2ServiceSyncTime(context);
         final Log log = new Log("[IND]InAppClient.getApplicationWithInAppChannel", context);
         // The cache is used only while the current time is before the stored sync time. With no
         // stored time, the network is always called.
         if (timeRefresh != null && DateUtils.getDateNow().before(DateUtils.getDate(timeRefresh))) {
            log.d("InApp config cache reload on: " + DateUtils.getDate(timeRefresh)).writeLog();
            try {
               String cacheInAppConfig = CorePreferenceUtils.getConfigV2(context);
               JSONObject jsonObject = new JSONObject(cacheInAppConfig);
               if (callback != null) {
                  callback.onSuccess(new InAppApplication(context, jsonObject, true));
               }
            } catch (final JSONException e) {
               log.d("Error parsing inapp config v2").writeLog();
            }
         } else {
            if(timeRefresh != null) {
               log.d("InApp config cache reload on: " + DateUtils.getDate(timeRefresh)).writeLog();
            }

            // The application config is fetched from the v2 base, and the response handler
            // receives the callback.
            final InAppApplicationResponse responses = new InAppApplicationResponse(request.getContext(), callback);
            get(getApiURL(request.getContext(), false, true) + "/application", request.getApplicationRequest(), responses);
         }
      }
   }

    public static void getTopics(@NotNull final InAppTopicRequest request, @Nullable final InAppTopicListFromConsoleCallback callback) {
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         final InAppResponse responses = new InAppResponse(request.getContext(), callback);
         get(getApiURL(request.getContext(), false, false) + "/topic", request.getTopics(), responses);
      } else {
         if (callback != null) {
            // A failed format check reports APPKEY_BAD_REQUEST with no extra message.
            callback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, null));
         }
      }
   }

   public static void getAudiences(@NotNull final InAppAudiencesRequest request, @Nullable final InAppAudienceCallback callback) {
      if (InAppValidations.isValidFormatRequest(request.getContext())) {
         // A second check, isInAppRegisterFormat, must also pass. Otherwise the callback gets
         // GENERAL_ERROR with a message about the missing device id and external code.
         if (InAppValidations.isInAppRegisterFormat(request.getContext())) {
            final InAppAudienceResponse responses = new InAppAudienceResponse(request.getContext(), callback);
            get(getApiURL(request.getContext(), false, false) + "/device/audiences", request.getAudiences(), responses);
         } else {
            if (callback != null) {
               callback.onFail(ErrorUtils.getErrorModel(ErrorCode.GENERAL_ERROR, "Bad request, deviceId and externalCode not found"));
            }
         }
      } else {
         if (callback != null) {
            callback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST, null));
         }
      }
   }

   /**
    * Gets the data from a Campaign of the In-App.
    *
    * @param data {@link CampaignInAppRequest}
    * @param callback {@link InAppCallback}
    * @throws UnsupportedEncodingException
    * @throws JSONException
    */
   public static void getInAppCampaign(@NotNull final CampaignInAppRequest data, @Nullable final InAppCallback callback) throws UnsupportedEncodingException, JSONException {
      // This method skips the format check that the other calls make. The literal "{tag}" segment
      // is passed to get as written, and the declared encoding and JSON exceptions reach the
      // caller.
      final InAppResponse responses = new InAppResponse(data.getContext(), callback);
      get(getApiURL(data.getContext(), false, false) + "/campaign/{tag}", data.getCampaignInAppRequest(), responses);
   }
}
