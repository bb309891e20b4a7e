package com.oblazo.android.inapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.commons.Constants;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.Utils.InAppAudienceUtils;
import com.oblazo.android.inapp.Utils.InAppErrorUtils;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppTopicsUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ServiceUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppAudiencesRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppAudienceCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppDeviceCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListFromConsoleCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppApplication;
import com.oblazo.android.inapp.models.InAppAudience;
import com.oblazo.android.inapp.models.InAppDevice;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorMessage;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppNotification;
import com.oblazo.android.inapp.models.InAppTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for oblazo In-App use.
 **/
public class InAppOblazo {

    public static final String INAPP_OBLAZO = "InAppOblazo";
    /**
     * Holds the database handle opened by the most recent init call.
     */
    private static InAppDatabase mDb;

    /**
     * This method is for retrieve and show an inApp campaign corresponding with UI format.
     * This method request in-app campaign that is applied to Panel and corresponding targeting according external code and swipe tags.
     *
     * @param context       application context.
     * @param tag           tags of inApp.
     * @param webView       webView
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showInApp(final Context context, final String tag, final WebView webView, @Nullable final ShowInAppCallback show) {
        // The configuration is rebuilt from the stored app key on every call, so init applies it
        // again each time.
        InAppConfiguration inAppConfiguration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showInApp(context, inAppConfiguration, tag, webView, show);
    }

    /**
     * This method is for retrieve and show multiple inApp campaigns corresponding with UI format in one shot.
     * This method requests in-app campaigns that is applied to Panel and corresponding targeting according external code and swipe tags (in this order).
     * After requesting, all campaigns will show events.
     *
     * @param context       application context.
     * @param tags           tags of inApp.
     * @param webViews       webViews
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showMultipleInApp(final Context context, final ArrayList<String> tags, final ArrayList<WebView> webViews, @Nullable final ShowInAppCallback show) {
        InAppConfiguration inAppConfiguration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showMultipleInApp(context, inAppConfiguration, tags, webViews, show);
    }

    /**
     * This method is for retrieve and show an inApp campaign corresponding with UI format.
     * This method request in-app campaign that is applied to Panel and corresponding targeting according external code and swipe tags.
     *
     * @param view          the view where inApp will be inserted
     * @param context       application context.
     * @param tag           tags of inApp.
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showPopUp(final View view, final Context context, final String tag, @Nullable final ShowInAppCallback show) {
        // Uses the default close button: no custom ImageButton and noCloseButton false.
        InAppConfiguration inAppConfiguration = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showPopUp(inAppConfiguration, context, view, tag, null, false, show);
    }
    
    /**
     * This method return a list of the actual InApp topics
     *
     * @param context          application context.
     * @param topicList        {@link InAppTopicListCallback} for notifying a particular result, and return a list with topic object.
     **/
    public static void topicsList(Context context, @Nullable final InAppTopicListCallback topicList){
        final Log log = new Log("[IND]InAppOblazo.topicsList");
        try {
            String stringArrayTopics = InAppTopicsUtils.getTopicsFromPreferences(context);
            ArrayList<InAppTopic> topics = new ArrayList<>();
            // Null or empty stored topics give an empty list to onSuccess, not an error.
            if(stringArrayTopics != null && !stringArrayTopics.isEmpty()) {
                topics = InAppTopicsUtils.parseTopicsFromArray(stringArrayTopics);
                log.d("\"topics inApp\": " + InAppTopic.Companion.jsonArrayFromTopicArrayList(topics).toString(4)).writeLog();
            }
            if(topicList != null) {
                topicList.onSuccess(topics);
            }
        }catch (Exception e){
            if(topicList != null) {
                topicList.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, "topic list error"));
            }
        }
    }

    /**
     * This method include an specific topic to an array of topics
     *
     * @param context          application context.
     * @param topics           list of topic to subscribe
     * @param callback         {@link InAppTopicCallback} for notifying a particular result, and return a list with topic object.
     **/
    public static void topicsSubscribe(Context context, InAppTopic[] topics, @Nullable final InAppTopicCallback callback) {
        try {
            // The topic objects are reduced to their string form before saving. The original array
            // is used only in the log line.
            InAppTopicsUtils.saveTopics(context, InAppTopicsUtils.topicsArrayToStringArray(topics), new InAppTopicCallback() {

                @Override
                public void onSuccess(@NonNull ArrayList<InAppTopic> topicList) throws JSONException {
                    Log log = new Log("[IND]InAppOblazo");
                    // A JSON failure while building the log lines is caught here, so it never
                    // prevents the caller's onSuccess.
                    try {
                        log.d("\"topics inApp subscribe\": " + InAppTopic.Companion.jsonArrayFromTopicArray(topics, true).toString(4)).writeLog();
                        log.d("\"topics inApp\": " + InAppTopic.Companion.jsonArrayFromTopicArrayList(topicList).toString(4)).writeLog();
                    }catch (JSONException e){
                        log.e(e.getLocalizedMessage()).writeLog();
                    }
                    if(callback != null){
                        callback.onSuccess(topicList);
                    }
                }

                @Override
                public void onSuccess(@NonNull String response) {
                    if(callback != null){
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError(@NonNull InAppErrorModel errorModel) {
                    if(callback != null){
                        callback.onError(errorModel);
                    }
                }
            });
        }catch (Exception e){
            if(callback != null){
                // Exceptions thrown while converting or saving are turned into INAPP_ERROR
                // carrying the exception's message.
                callback.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.getLocalizedMessage()));
            }
        }
    }

    /**
     * This method remove an specific topic from an array of topics
     *
     * @param context          application context.
     * @param topics           list of topic to remove
     * @param callback         {@link InAppTopicCallback} for notifying a particular result, and return a list with topic object.
     **/
    public static void topicsUnsubscribe(Context context, InAppTopic[] topics, @Nullable final InAppTopicCallback callback) {
        try {
            InAppTopicsUtils.deleteTopics(context, InAppTopicsUtils.topicsArrayToStringArray(topics), new InAppTopicCallback() {

                @Override
                public void onSuccess(@NonNull ArrayList<InAppTopic> topicList) throws JSONException {
                    Log log = new Log("[IND]InAppOblazo");
                    try {
                        log.d("\"topics inApp unsubscribe\": " + InAppTopic.Companion.jsonArrayFromTopicArray(topics, false).toString(4)).writeLog();
                        log.d("\"topics inApp\": " + InAppTopic.Companion.jsonArrayFromTopicArrayList(topicList).toString(4)).writeLog();
                    } catch (JSONException e) {
                        log.e(e.getLocalizedMessage()).writeLog();
                    }
                    if (callback != null) {
                        callback.onSuccess(topicList);
                    }
                }

                @Override
                public void onSuccess(@NonNull String s) {
                    if (callback != null) {
                        callback.onSuccess(s);
                    }

                }

                @Override
                public void onError(@NonNull InAppErrorModel errorModel) {
                    if(callback != null){
                        callback.onError(errorModel);
                    }
                }

            });
        }catch (Exception e){
            if(callback != null){
                callback.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.getLocalizedMessage()));
            }
        }
    }



    /**
     * This method is for retrieve and show an inApp campaign corresponding with UI format.
     * This method request in-app campaign that is applied to Panel and corresponding targeting according external code and swipe tags.
     *
     * @param context       application context.
     * @param config        @InAppConfiguration for change partial Oblazo configuration.
     * @param tag           tags of inApp.
     * @param webView       webView
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showInApp(final Context context, @Nullable final InAppConfiguration config, final String tag, final WebView webView, @Nullable final ShowInAppCallback show) {
        InAppApplicationCallback callback = new InAppApplicationCallback(context, "[IND]InAppOblazo") {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {
                ShowInAppUtils.inAppValidations(context, webView, tag, null, false, false, show);
            }

            @Override
            public void onFail(@Nullable ErrorModel error) {
                if (show != null) {
                    // The message is "Error" directly followed by the error text, then a newline
                    // and the description. A null error falls back to the general error text.
                    show.onFail(tag, null, error != null ? "Error" + error.getErrorMessage().getErrorMessage() + "\ndescription: " + error.getDescriptionMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        };
        init(context, config, callback);
    }

    /**
     * This method is for retrieve and show multiple inApp campaigns corresponding with UI format in one shot.
     * This method requests in-app campaigns that is applied to Panel and corresponding targeting according external code and swipe tags (in this order).
     * After requesting, all campaigns will show events.
     *
     * @param context       application context.
     * @param config        @InAppConfiguration for change partial Oblazo configuration.
     * @param tags          tags of inApp.
     * @param webViews       webViews
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showMultipleInApp(final Context context, @Nullable final InAppConfiguration config, final ArrayList<String> tags, final ArrayList<WebView> webViews, @Nullable final ShowInAppCallback show) {
        InAppApplicationCallback callback = new InAppApplicationCallback(context, "[IND]InAppOblazo") {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {
                // The queue starts only after the application request in init has succeeded. An
                // application failure is reported once under the tag "multiple".
                createMultiple(context, tags, webViews, show);
            }

            @Override
            public void onFail(@Nullable ErrorModel error) {
                if (show != null) {
                    // The multiple flow has no single tag yet at this point, so a failure before
                    // the queue starts is reported under the literal tag "multiple".
                    show.onFail("multiple", null, error != null ? "Error" + error.getErrorMessage().getErrorMessage() + "\ndescription: " + error.getDescriptionMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        };
        init(context, config, callback);
    }

    /**
     * This method is for retrieve and show an inApp campaign corresponding with UI format.
     * This method request in-app campaign that is applied to Panel and corresponding targeting according external code and swipe tags.
     *
     * @param view          the view where inApp will be inserted
     * @param context       application context.
     * @param config        @InAppConfiguration for change partial Oblazo configuration.
     * @param tag           tags of inApp.
     * @param imageButton   custom imageButton style close icon
     * @param noCloseButton inApp close icon state
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    public static void showPopUp(@Nullable final InAppConfiguration config, final Context context, final View view, final String tag, @Nullable final ImageButton imageButton, final boolean noCloseButton, @Nullable final ShowInAppCallback show) {
        InAppApplicationCallback callback = new InAppApplicationCallback(context, "[IND]InAppOblazo") {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {
                // The last flag is true on the popup path. showInApp passes false along with its
                // WebView.
                ShowInAppUtils.inAppValidations(context, view, tag, imageButton, noCloseButton, true, show);
            }

            @Override
            public void onFail(@Nullable ErrorModel error) {
                if (show != null) {
                    show.onFail(tag, null, error != null ? "Error" + error.getErrorMessage().getErrorMessage() + "\ndescription: " + error.getDescriptionMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        };
        init(context, config, callback);
    }
    
    /**
     * show multiple InApp internal shot
     *
     * @param context       application context.
     * @param inApp         object with InApp campaign information
     * @param webView       the webView container for this InApp
     * @param tags          tags of inApp.
     * @param webViews      the webViews container for each InApp
     * @param show          {@link ShowInAppCallback} for notifying if inApp has been created correctly or not.
     **/
    private static void showMultipleInApp(final Context context, final InApp inApp, final WebView webView, final ArrayList<String> tags, final ArrayList<WebView> webViews, @Nullable final ShowInAppCallback show) {
        // Every outcome of the displayed in-app calls continueMultipleInApp, including didExpired,
        // which is not forwarded to show. The next pair is therefore taken after each event, and
        // an in-app that fires several events, for example onLoad and later onSuccess, advances
        // the queue once per event.
        InAppNotification.showInApp(context, webView, inApp, new ShowInAppCallback() {
            @Override
            public void didClickOut(InApp inApp, InAppErrorModel error) {
                super.didClickOut(inApp, error);
                if (show != null) {
                    show.didClickOut(inApp, error);
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didClicked() {
                super.didClicked();
                if (show != null) {
                    show.didClicked();
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didDismissForever(InApp inApp, InAppErrorModel error) {
                super.didDismissForever(inApp, error);
                if (show != null) {
                    show.didDismissForever(inApp, error);
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didExpired(InApp inApp, InAppErrorModel error) {
                super.didExpired(inApp, error);
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) {
                super.didFormError(inApp, errors);
                if (show != null) {
                    show.didFormError(inApp, errors);
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didFormSubmit(InApp inApp) {
                super.didFormSubmit(inApp);
                if (show != null) {
                    show.didFormSubmit(inApp);
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                super.didShowManyTimes(inApp, error);
                if (show != null) {
                    show.didShowManyTimes(inApp, error);
                }
                continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void onFail(String tag, WebView webView, String error) {
                if (show != null) {
                    // The campaign's schema code is reported as the tag here instead of the tag
                    // passed in. onShowTimeFinished does the same, while onLoad forwards the
                    // incoming tag unchanged.
                    show.onFail(inApp.getSchema().getCode(), webView, error);
                }
               continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void onLoad(String tag, WebView webView) {
                if (show != null) {
                    show.onLoad(tag, webView);
                }
               continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void onShowTimeFinished(String tag, WebView webView, int showTime) {
                if (show != null) {
                    show.onShowTimeFinished(inApp.getSchema().getCode(), webView, showTime);
                }
               continueMultipleInApp(context, tags, webViews, show);
            }

            @Override
            public void onSuccess(InApp inApp) {
                if (show != null) {
                    show.onSuccess(inApp);
                }
               continueMultipleInApp(context, tags, webViews, show);
            }

        });
    }

    /**
     * This method include an specific topic.
     *
     * @param context          application context.
     * @param topicNames              topic to subscribe.
     * @param topicCallback    {@link InAppTopicCallback} for notifying a particular result, and return a list with topic object.
     **/
    public static void topicsSubscribe(final Context context, final String[] topicNames, @Nullable final InAppTopicCallback topicCallback) {
        // Delegates directly. Unlike the InAppTopic[] overload, an exception thrown while saving
        // is not turned into onError.
        InAppTopicsUtils.saveTopics(context, topicNames, topicCallback);
    }

    /**
     * This method remove an specific topic.
     *
     * @param context          application context.
     * @param topicNames            topic to remove.
     * @param topicCallback    {@link InAppTopicCallback} for notifying a particular result, and return a list with topic object.
     **/
    public static void topicsUnsubscribe(final Context context, final String[] topicNames, @Nullable final InAppTopicCallback topicCallback) {
        InAppTopicsUtils.deleteTopics(context, topicNames, topicCallback);
    }

    /**
     * This method return a list of the actual InApp topics
     *
     * @param context          application context.
     * @param topicListCallback        {@link BaseCallback} for notifying a particular result, and return a json object with the topics.
     **/
    public static void topicsList(final Context context, @Nullable final BaseCallback topicListCallback) {
        InAppOblazo.topicsList(context, new InAppTopicListCallback(context) {
            @Override
            public void onSuccess(@Nullable ArrayList<InAppTopic> topics) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonTopics = new JSONArray();
                // With no topics the JSON object is sent without a "topics" key, so consumers have
                // to treat that key as optional.
                if (topics != null && !topics.isEmpty()){
                    for (int i = 0; i < topics.size(); i++) {
                        jsonTopics.put(InAppTopic.Companion.jsonFromTopic(topics.get(i)));
                    }
                    try {
                        jsonObject.put("topics", jsonTopics);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (topicListCallback != null) {
                    topicListCallback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                if (topicListCallback != null) {
                    topicListCallback.onFail(errorModel);
                }
            }
        });
    }

    /**
     * Create multiple InApps from tags and corresponding webViews (in this order) and present these.
     *
     * @param context       application context.
     * @param tags          list of tags of inApps (in this order).
     * @param webViews      list of webViews where the inApps will be presented (in this order)
     * @param callback      {@link ShowInAppCallback} for notifying if inApps have been shown correctly or not.
     **/
    public static void createMultiple(Context context, ArrayList tags, ArrayList webViews, ShowInAppCallback callback) {
        createMultipleInApp(context, tags, webViews, callback);
    }

    /**
     * show InApp in found state (internal shot).
     *
     * @param context       application context.
     * @param inApp         object with InApp campaign configuration
     * @param webView       webView container for this InApp
     * @param tags          tag list of inApps
     * @param webViews      webView list of the pool
     * @param callback      {@link ShowInAppCallback} for notifying if inApps have been shown correctly or not.
     **/
    public static void showFoundMultipleInApp(Context context, InApp inApp, WebView webView, ArrayList tags, ArrayList webViews, ShowInAppCallback callback) {
        // Hands the found campaign to the internal display step, which advances the queue once the
        // campaign reports back.
        showMultipleInApp(context, inApp, webView, tags, webViews, callback);
    }

    /**
     * Continue showing others inApps inside multiple pool queue after one in-app ended (recursive shot).
     *
     * @param context       application context.
     * @param tags          tag list of inApps
     * @param webViews      webView list of the pool
     * @param callback      {@link ShowInAppCallback} for notifying if inApps have been shown correctly or not.
     **/
    public static void continueMultipleInApp(Context context, ArrayList tags, ArrayList webViews, ShowInAppCallback callback) {
        // Each call starts one more thread that takes the next pair from the shared lists.
        thread(context, tags, webViews, callback);
    }

    /**
     * Create multiple InApps from tags and corresponding webViews (in this order) and present these.
     *
     * @param context       application context.
     * @param tags          list of tags of inApps (in this order).
     * @param webViews      list of webViews where the inApps will be presented (in this order)
     **/
    private static void createMultipleInApp(Context context, ArrayList<String> tags, ArrayList<WebView> webViews, @Nullable ShowInAppCallback callback) {
        // Both lists must be non-empty and of equal length. Otherwise nothing is shown and no
        // callback is invoked, e.g. 3 tags with 2 webViews produce no result at all.
        if (tags.size() == webViews.size() && tags.size() > 0) {
            thread(context, tags, webViews, callback);
        }
    }

    /**
     * Get Oblazo device object of Oblazo library.
     *
     * @param context  application context.
     * @param callback callback with {@link InAppDeviceCallback} invoked when operation ends.
     **/
    public static void deviceGet(Context context, final InAppDeviceCallback callback) {
        InAppDevice inAppDevice = new InAppDevice(context);
        // A missing device id is reported as INAPP_ERROR. The callback is called without a null
        // check, so it must not be null.
        if (inAppDevice.getDeviceId() != null) {
            callback.onSuccess(inAppDevice);
        } else {
            callback.onError(new InAppErrorModel(InAppErrorCode.INAPP_ERROR, InAppErrorMessage.INAPP_ERROR, "InApp Device Id was not created"));
        }
    }

    /**
     * Get the InApp or campaign from oblazo server. Get InApp with the inAppCode received.
     *
     * @param context   application context.
     * @param inAppCode inApp code for search.
     * @param callback  {@link InAppCallback} for notifying if inAppCode has been returned correctly or not.
     * @throws UnsupportedEncodingException UTF-8 not exists exception.
     * @throws JSONException                json format exception.
     **/
    public static void inAppGet(Context context, String inAppCode, final InAppCallback callback) throws UnsupportedEncodingException, JSONException {
        // The request format is checked before any network call. A bad format is reported as
        // APPKEY_BAD_REQUEST and no request is sent.
        boolean validFormatRequest = InAppValidations.isValidFormatRequest(context);
        if (!validFormatRequest) {
            if (callback != null) {
                callback.onFail(ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST.getErrorId(), "InAppGet validFormatRequest"));
            }
        } else {
            CampaignInAppRequest campaignInAppRequest = new CampaignInAppRequest(context);
            campaignInAppRequest.setInAppId(inAppCode);
            InAppClient.getInAppCampaign(campaignInAppRequest, callback);
        }

    }

    /**
     * Configure the InApp with a specific configuration and the application callback.
     *
     * @param context           application context.
     * @param inAppConfiguration @InAppConfiguration for change partial Oblazo configuration when display a InApp object.
     * @param callback          {@link InAppApplicationCallback} for notifying if init operation has been created correctly or not.
     **/
    private static void init(Context context, @Nullable InAppConfiguration inAppConfiguration, final InAppApplicationCallback callback) {
        // The database is opened again on every init; the handle of the previous init is closed
        // first.
        if (mDb != null) {
            mDb.close();
        }
        mDb = new InAppDatabase(context).open();

        // A supplied configuration is applied before the device id check and before the
        // application request is built. A null configuration leaves the stored settings as they
        // are.
        if (inAppConfiguration != null) {
            setConfiguration(context, inAppConfiguration);
        }

        // The in-app device id is created only when none is stored, so it is generated once and
        // then reused.
        if (CorePreferenceUtils.getInAppDeviceId(context) == null) {
            CorePreferenceUtils.setInAppDeviceId(context, EventUtils.generateId());
        }

        InAppApplicationRequest inAppApplicationRequest = new InAppApplicationRequest(context);
        InAppClient.getApplicationWithInAppChannel(context, inAppApplicationRequest, new InAppApplicationCallback(context, "[IND]InAppOblazo") {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {
                // Audiences are requested only when the audience cache is reported as finished. On
                // success the cache is renewed with the application's audience TTL.
                boolean audienceCache = InAppAudienceUtils.isAudienceCacheFinish(context);
                if (audienceCache) {
                    InAppAudiencesRequest inAppAudienceRequest = new InAppAudiencesRequest(context);
                    InAppClient.getAudiences(inAppAudienceRequest, new InAppAudienceCallback(context) {
                        @Override
                        public void onSuccess(@NonNull InAppAudience inAppAudience) {
                            InAppAudienceUtils.saveAudienceCache(context, inAppApplication.getAudienceDeviceTtl());
                            callback.onSuccess(inAppApplication);
                        }

                        @Override
                        public void onFail(ErrorModel error) {
                            Log log = new Log("[IND]InAppOblazo");
                            log.e(error != null ? "Error" + error.getErrorMessage().getErrorMessage() + "\ndescription: " + error.getDescriptionMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage()).writeLog();
                            // An audience failure is only logged and the flow still reports
                            // success, so showing an in-app never depends on the audience call.
                            // Only a failure of the application request reaches onFail.
                            callback.onSuccess(inAppApplication);
                        }
                    });
                } else {
                    callback.onSuccess(inAppApplication);
                }
            }

            @Override
            public void onFail(@Nullable ErrorModel error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * login a user
     *
     * @param context  application context.
     * @param id  user external id
     **/
    public static void logIn(Context context, String id) {
        CorePreferenceUtils.setExternalId(context, InAppUtils.setExternalCode(context, id));
    }

    /**
     * logout user
     *
     * @param context  application context.
     **/
    public static void logOut(Context context) {
        // Passing null clears the stored external code.
        CorePreferenceUtils.setExternalId(context, null);
    }

    /**
     * This method should be called in application {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}  method.
     *
     * @param context     application context.
     * @param requestCode request code to include in request.
     * @param permissions string[] with permissions name array.
     * @param grantResult int[] result array from request.
     **/
    public static void onRequestPermissionsResult(@NonNull Context context,
                                                  int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResult) {
        // 50001: location permission request code
        if (requestCode == Constants.REQUEST_PERMISSION_CODE && grantResult.length > 0) {
            // permissions and grantResult are read by the same index, following the platform's
            // rule that both arrays have equal length. Only a granted ACCESS_FINE_LOCATION starts
            // the location service.
            for (int i = 0; i < permissions.length; i++) {
                if (ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                        ServiceUtils.registerLocationService(context);
                    }
                }
            }
        }
    }

    /**
     * Set @InAppConfiguration configuration for Oblazo library.
     *
     * @param context     application context.
     * @param inAppConfiguration @InAppConfiguration object with custom configurations.
     **/
    public static void setConfiguration(Context context, InAppConfiguration inAppConfiguration) {
        ServiceUtils.registerServices(context, inAppConfiguration);
        // Services are registered with the new configuration before updateConfiguration stores it.
        inAppConfiguration.updateConfiguration(context);
    }

    /**
     * This method retrieves an inApp campaign without showing it.
     * The campaign is searched locally first and requested from the server when it is not found.
     *
     * @param context       application context.
     * @param config        @InAppConfiguration for change partial Oblazo configuration.
     * @param inAppCode     code of inApp.
     * @param inAppCallback {@link InAppCallback} for notifying if inApp has been got correctly or not.
     **/
    public static void showCustomInApp(final Context context, @Nullable final InAppConfiguration config, final String inAppCode, @Nullable final InAppCallback inAppCallback) {
        InAppApplicationCallback applicationCallback = new InAppApplicationCallback(context, "[IND]InAppOblazo") {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {
                // The campaign is searched locally first, with no view attached. notFound falls
                // back to inAppGet on the server.
                InAppFilterUtils.inAppWasGot(context, inAppCode, null, null, false, false, new GetInAppCallback() {
                    @Override
                    public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                        if (inAppCallback != null) {
                            inAppCallback.onError(inAppErrorModel.getErrorCode().getErrorId(), inApp.getInAppId() + ": " + inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                        if (inAppCallback != null) {
                            inAppCallback.onError(inAppErrorModel.getErrorCode().getErrorId(), inApp.getInAppId() + ": " + inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                        }
                    }

                    // An expired campaign invokes no callback, so the caller receives no result in
                    // that case.
                    @Override
                    public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {

                    }

                    @Override
                    public void didFound(@NonNull InApp inApp) throws JSONException {
                        if (inAppCallback != null) {
                            inAppCallback.onSuccess(inApp);
                        }
                    }

                    @Override
                    public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                        if (inAppCallback != null) {
                            inAppCallback.onError(inAppErrorModel.getErrorCode().getErrorId(), inApp.getInAppId() + ": " + inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void notFound() throws UnsupportedEncodingException, JSONException {
                        // The server result still passes the same filters as a local one before it
                        // is returned.
                        InAppOblazo.inAppGet(context, inAppCode, new InAppCallback(context) {
                            @Override
                            public void onError(int errorId, String errorMessage, String descriptionMessage) {
                                super.onError(errorId, errorMessage, descriptionMessage);
                                if (inAppCallback != null) {
                                    inAppCallback.onError(errorId, errorMessage, descriptionMessage);
                                }
                            }

                            @Override
                            public void onFail(ErrorModel error) {
                                if (inAppCallback != null) {
                                    inAppCallback.onError(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                                }
                            }

                            @Override
                            public void onSuccess(InApp inApp) throws JSONException {
                                // onSuccess is sent only when the filters return a campaign. A
                                // null result leads to no success call here.
                                InApp filteredInApp = InAppUtils.isInAppSaveOnDDBBAndFilters(context, inApp, new ShowInAppCallback() {
                                    @Override
                                    public void didClickOut(InApp app, InAppErrorModel error) {
                                        if (inAppCallback != null) {
                                            inAppCallback.onError(error.getErrorCode().getErrorId(), app.getInAppId() + ": " + error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                                        }
                                    }

                                    @Override
                                    public void didDismissForever(InApp app, InAppErrorModel error) {
                                        if (inAppCallback != null) {
                                            inAppCallback.onError(error.getErrorCode().getErrorId(), app.getInAppId() + ": " + error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                                        }
                                    }

                                    @Override
                                    public void didShowManyTimes(InApp app, InAppErrorModel error) {
                                        if (inAppCallback != null) {
                                            inAppCallback.onError(error.getErrorCode().getErrorId(), app.getInAppId() + ": " + error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
                                        }
                                    }

                                    @Override
                                    public void onFail(String tag, WebView webView, String error) {
                                        if (inAppCallback != null) {
                                            // The campaign's id is used in the message rather than
                                            // the tag received by this callback.
                                            inAppCallback.onError(ErrorCode.GENERAL_ERROR.getErrorId(), inApp.getInAppId() + ": " + ErrorMessage.GENERAL_ERROR.getErrorMessage(), error);
                                        }
                                    }

                                    @Override
                                    public void onLoad(String tag, WebView webView) {

                                    }

                                    @Override
                                    public void onShowTimeFinished(String tag, WebView webView, int showTime) {

                                    }
                                });
                                if (inAppCallback != null && filteredInApp != null) {
                                    inAppCallback.onSuccess(filteredInApp);
                                }
                            }
                        });
                    }
                }, new ShowInAppCallback() {
                    @Override
                    public void onFail(String tag, WebView webView, String error) {
                        if (inAppCallback != null) {
                            InAppErrorMessage notExistMessage = InAppErrorMessage.INAPP_CAMPAIGN_NOT_EXIST;
                            // A campaign-not-exist failure is recognised by finding its message
                            // text inside the error string. Any other text is reported as
                            // GENERAL_ERROR.
                            if (error.contains(notExistMessage.getErrorMessage())) {
                                inAppCallback.onError(InAppErrorCode.INAPP_CAMPAIGN_NOT_EXIST.getErrorId(), tag + ": " + notExistMessage.getErrorMessage(), error);
                            } else {
                                inAppCallback.onError(ErrorCode.GENERAL_ERROR.getErrorId(), tag + ": " + ErrorMessage.GENERAL_ERROR.getErrorMessage(), error);
                            }
                        }
                    }

                    @Override
                    public void onLoad(String tag, WebView webView) {

                    }

                    @Override
                    public void onShowTimeFinished(String tag, WebView webView, int showTime) {

                    }
                });
            }

            @Override
            public void onFail(@Nullable ErrorModel error) {
                if (inAppCallback != null) {
                    // A null error gets a fixed description so the caller always receives a
                    // description string.
                    inAppCallback.onError(ErrorCode.GENERAL_ERROR.getErrorId(), inAppCode + ": " + ErrorMessage.GENERAL_ERROR.getErrorMessage(), error != null ? error.getDescriptionMessage() : "Unknown error init InAppApplicationCallback");
                }
            }
        };
        init(context, config, applicationCallback);
    }

    /**
     * Shows the next inApp of the multiple queue in a background thread.
     */
    private static void thread(final Context context, final ArrayList<String> tags, final ArrayList<WebView> webViews, @Nullable final ShowInAppCallback callback) {
        // Each call starts a new thread that handles exactly one tag and WebView pair. The next
        // pair is taken only when continueMultipleInApp runs again from a result callback, so the
        // queue moves forward one in-app at a time rather than all at once.
        new Thread() {
            @Override
            public void run() {
                // The queue stops when either list runs out. createMultipleInApp starts it only
                // when both lists have the same size, which keeps the positions paired.
                if (tags.size() > 0 && webViews.size() > 0) {
                    // The pair is removed from the caller's own lists, so those lists are the
                    // queue and are empty once every in-app has been handled; a caller that needs
                    // them afterwards has to pass copies. Tags and webViews are matched by
                    // position, e.g. tags [a, b] with webViews [w1, w2] shows a in w1 and then b
                    // in w2.
                    final String tag;
                    final WebView webView;
                    synchronized (tags) {
                        if (tags.isEmpty() || webViews.isEmpty()) {
                            return;
                        }
                        tag = tags.remove(0);
                        webView = webViews.remove(0);
                    }
                    boolean validFormatRequest = InAppValidations.isValidFormatRequest(context);
                    // A bad request format is reported for this pair only and
                    // continueMultipleInApp is not called, so the remaining pairs stay in the
                    // lists and are not shown.
                    if (!validFormatRequest) {
                        if (callback != null) {
                            callback.onFail(tag, webView, ErrorUtils.getErrorModel(ErrorCode.APPKEY_BAD_REQUEST.getErrorId(), null).getDescriptionMessage());
                        }
                    } else {
                        // The campaign is looked up locally first. didFound and notFound lead to
                        // showing it and moving on, while click-out, dismiss-forever and
                        // show-many-times are forwarded and then take the next pair. An
                        // expired campaign produces no callback and takes the next pair.
                        InAppFilterUtils.inAppWasGot(context, tag, webView, null, false, false, new GetInAppCallback() {
                            @Override
                            public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (callback != null) {
                                    callback.didClickOut(inApp, inAppErrorModel);
                                }
                                continueMultipleInApp(context, tags, webViews, callback);
                            }

                            @Override
                            public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (callback != null) {
                                    callback.didDismissForever(inApp, inAppErrorModel);
                                }
                                continueMultipleInApp(context, tags, webViews, callback);
                            }

                            @Override
                            public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                continueMultipleInApp(context, tags, webViews, callback);
                                
                            }

                            @Override
                            public void didFound(@NonNull InApp inApp) {
                                showFoundMultipleInApp(context, inApp, webView, tags, webViews, callback);
                            }

                            @Override
                            public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (callback != null) {
                                    callback.didShowManyTimes(inApp, inAppErrorModel);
                                }
                                continueMultipleInApp(context, tags, webViews, callback);
                            }

                            @Override
                            public void notFound() throws UnsupportedEncodingException, JSONException {
                                InAppOblazo.inAppGet(context, tag, new InAppCallback(context) {
                                    @Override
                                    public void onSuccess(InApp inApp) {
                                        // The downloaded campaign goes through addNewInApp before
                                        // showing, and the object returned by that call, not the
                                        // downloaded one, is what gets displayed.
                                        InApp iApp = ShowInAppUtils.addNewInApp(context, inApp);
                                        showFoundMultipleInApp(context, iApp, webView, tags, webViews, callback);
                                    }

                                    @Override
                                    public void onFail(ErrorModel error) {
                                        if (callback != null) {
                                            callback.onFail(tag, webView, "Error" + error.getErrorMessage().getErrorMessage() + "\ndescription: " + error.getDescriptionMessage());
                                        }
                                       // A failed download still moves on to the next pair, so one
                                       // missing campaign does not hold up the rest of the queue.
                                       continueMultipleInApp(context, tags, webViews, callback);
                                    }

                                    @Override
                                    public void onError(int errorId, String errorMessage, String descriptionMessage) {
                                        if (callback != null) {
                                            callback.onFail(tag, webView, "Error" + errorMessage + "\ndescription: " + descriptionMessage);
                                        }
                                       continueMultipleInApp(context, tags, webViews, callback);
                                    }
                                });
                            }
                        }, callback);
                    }
                }
            }
        }.start();
    }


    /**
     * Get the List InApp Topic configured in the panel.
     *
     * @param context      application context.
     * @param configuration configuration for InApp.
     * @param limit limit number of InApp Topics to get, at least 20.
     * @param callback     {@link InAppTopicListFromConsoleCallback}  for notifying a particular result from the get service.
     **/
    public static void topicsListFromConsole(Context context, @Nullable InAppConfiguration configuration, int limit, @Nullable InAppTopicListFromConsoleCallback callback) {
        // Limits below 20 are raised to 20, e.g. 5 becomes 20 while 50 stays 50.
        if (limit < 20){
            limit = 20;
        }
        if (configuration != null){
            InAppOblazo.setConfiguration(context, configuration);
        }
        // The limit is stored in preferences before InAppTopicRequest is created, and the request
        // receives only the context.
        InAppPreferenceUtils.setInAppTopicsListLimit(context, limit);
        InAppTopicRequest inAppTopicRequest = new InAppTopicRequest(context);
        InAppClient.getTopics(inAppTopicRequest, callback);
    }


    /**
     * This method deletes all topics from preferences
     *
     * @param context      application context.
     * @param topicCallback     {@link InAppTopicCallback}  for notifying the result.
     **/
    public static void topicsUnsubscribeAll(Context context, @Nullable final InAppTopicCallback topicCallback){
        final Log log = new Log("[IND]InAppOblazo");
        try {
            JSONArray newTopics = new JSONArray();
            // Topics are cleared by writing an empty JSON array, "[]", over the stored list.
            if (!InAppTopicsUtils.setTopicsToPreferences(context, newTopics.toString())) {
                log.w("inApp topic can not read in this moment").writeLog();
                // When the write is refused, the topics still stored are passed to onSuccess.
                // Execution then continues below, so the callback also receives the empty-list
                // success afterwards.
                String stringTopics = InAppTopicsUtils.getTopicsFromPreferences(context);
                if (stringTopics != null) {
                    ArrayList<InAppTopic> inAppTopicArrayList = InAppTopicsUtils.parseTopicsFromArray(stringTopics);
                    if (topicCallback != null) {
                        topicCallback.onSuccess(inAppTopicArrayList);
                    }
                } else {
                    log.w("inApp topic is null").writeLog();
                }
            }
            log.d("inApp was unsubscribe all topics").writeLog();
            // Success is reported with a new empty list, not with a value read back from
            // preferences.
            if (topicCallback != null) {
                topicCallback.onSuccess(new ArrayList<InAppTopic>());
            }
        }catch (Exception e){
            if (topicCallback != null){
                topicCallback.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.getLocalizedMessage()));
            }
        }
    }
    
}
