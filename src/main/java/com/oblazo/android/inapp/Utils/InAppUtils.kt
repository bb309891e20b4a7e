package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class InAppUtils {

    companion object{
        private const val TAG = "[IND]InAppUtils"

        /**
         * Clear the db to cache inApp
         *
         * @param context is the Application context
         */
        @JvmStatic
        fun clearDatabase(context: Context){
            val dataBase = InAppDatabase(context).open()
            val inAppDao = dataBase.mInAppDao
            inAppDao?.deleteInAppDatabase()
            // The cached copy is reset to an empty array too, so the database and preference cache
            // stay in step.
            InAppPreferenceUtils.setInAppCache(context, JSONArray())
            dataBase.close()
        }

        /**
         * Convert a string to json array
         */
        @JvmStatic
        fun convertToJSONArray(string: String?): JSONArray {
            // Null, empty or malformed input all yield an empty array; this method never throws.
            var jsonArray = JSONArray()
            try {
                if (string != null && string != "") {
                    jsonArray = JSONArray(string)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonArray
        }

        /**
         * Method to draw the inApp in a webView
         * @param context is the Application Context
         * @param inApp is the object designed from inApp data
         * @param hole is the instance of WebView been part of PopUpView or BannerView
         * @param html is the HTML to draw embedded in the webView
         * @param show is the instance with interface delegate implemented in Utils
         */
        @JvmStatic
        fun drawInApp(context: Context, inApp: InApp, hole: WebView, html: String, show: ShowInAppCallback?) {
            // WebView must be configured and loaded on its own thread, so all setup runs later
            // inside post and this method returns before the page is drawn.
            hole.post {
                try {
                    // JavaScript must be on for the appended script and the bridge registered
                    // below to run at all.
                    hole.settings.javaScriptEnabled = true
                    hole.isHorizontalScrollBarEnabled = false
                    hole.isVerticalScrollBarEnabled = false
                    hole.settings.useWideViewPort = true
                    hole.settings.loadWithOverviewMode = true
                    var finalContent = html
                    inApp.customData?.let { customData ->
                        for(value in customData){
                            // Each customData entry replaces every "{{key}}" placeholder,
                            // case-sensitive; e.g. key "price" with value "10" turns "{{price}}"
                            // into "10". Unmatched placeholders stay as they are.
                            finalContent = finalContent.replace("{{${value.key}}}", value.value, false)
                        }
                    }
                    //Set interface and load HTML content to hole and run methods
                    hole.addJavascriptInterface(WebAppInterface(context, inApp, show), "InAppOblazoInterface")
                    // The placeholder is matched with its quotes, so the slide time becomes a bare
                    // number in the script, e.g. "\"{{customTimeSlide}}\"" becomes 5000. The
                    // script is appended after the in-app HTML.
                    hole.loadDataWithBaseURL(null, finalContent + InAppConstants.SCRIPT.replace("\"{{customTimeSlide}}\"", InAppPreferenceUtils.getInAppCarouselTimeSlide(context).toString()), "text/html; charset=utf-8", "utf8", null)


                } catch (e: Exception) {
                    Log.e(TAG, "Error: ${InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage} description: ${e.localizedMessage}")
                } finally {
                    // The print event is sent even when setup or loading throws, but only once the
                    // posted block runs.
                    EventUtils.sendEventPrint(context, inApp)
                }
            }
        }

        /**
         * It manages the inApp click action and the creation of an empty intent in case the action is empty
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @param intent is the intent created in InApp, could be empty if click action is empty
         * @return true is the click is set correctly, false otherwise
         */
        @Deprecated("Old inAppWasClicked", ReplaceWith("inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean)"))
        @JvmStatic
        fun inAppWasClicked(context: Context, inApp: InApp, intent: Intent?): Boolean {
            val action = inApp.properties.action
            return inAppWasClicked(context, inApp, action, intent, action.type == CoreAction.Type.APP)
        }

        /**
         * It manages the inApp click action and the creation of an empty intent in case the action is empty
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @param intent is the intent created in InApp, could be empty if click action is empty
         * @return true is the click is set correctly, false otherwise
         */
        @JvmStatic
        fun inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean): Boolean {
            // An explicit intent wins; otherwise one is built from the action, and either may be
            // null.
            val finalIntent = intent ?: action?.getIntent(context)
            try {
                // App actions are routed through InAppSendStatistics, and skipped entirely when
                // intent actions are disabled in preferences; the click is still recorded.
                if(isAppAction){
                    if (!InAppPreferenceUtils.getIntentActionDisabled(context)){
                        val sendIntent = InAppSendStatistics.getIntent(context, isAppAction, finalIntent, "content", inApp, action)
                        sendIntent?.let {
                            // Starting an activity from a non-Activity context needs NEW_TASK.
                            // This assignment replaces any flags the intent already had.
                            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(it)
                        }
                    }
                } else if(action?.type != CoreAction.Type.NOACTION){
                    startIntentAction(context, finalIntent)
                }
                //Send event to statistics
                EventUtils.sendEventClick(context, inApp)
                //Manage inApp depending the click action
                ShowInAppUtils.addNewInAppClick(context, inApp)
                // True even when nothing was launched; a failed deeplink is caught in
                // startIntentAction, so only other exceptions give false.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * A null intent is ignored and launch failures are logged, never thrown.
         */
        private fun startIntentAction(context: Context, uiIntent: Intent?){
            val log = com.oblazo.android.commons.utils.Log(TAG, context)
            uiIntent?.let{
                try{
                    context.startActivity(it)
                    return
                } catch (e: Exception) {
                    log.e("deeplink incorrect: ${e.localizedMessage}").writeLog()
                    return
                }
            }
        }

        /**
         * Checks the inApp filters and notifies the result to the callback
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @param callback is notified with the result of the filters
         */
        @Deprecated("Use ShowInAppUtils.inAppValidations")
        @JvmStatic
        fun inAppWasShown(context: Context, inApp: InApp, callback: InAppWasShownCallback?) {
            // Without a valid app key the filters never run and the callback is never called.
            if (InAppValidations.isValidFormatRequest(context)) {
                // Both found and not found report onSuccess; dismissed forever reports nothing and
                // expired only logs.
                InAppFilterUtils.inAppWasGot(context, inApp.schema.code, null, null, false, false, object : GetInAppCallback() {
                    override fun didClickOut(inApp: InApp, errorModel: InAppErrorModel) {
                        callback?.didClickedManyTimes()
                    }

                    override fun didDismissForever(inApp: InApp, errorModel: InAppErrorModel) {
                    }

                    override fun didExpired(inApp: InApp, errorModel: InAppErrorModel) {
                        com.oblazo.android.commons.utils.Log(TAG).w(errorModel.descriptionMessage).writeLog()
                    }

                    override fun didFound(inApp: InApp) {
                        callback?.onSuccess()
                    }

                    override fun didShowManyTimes(inApp: InApp, errorModel: InAppErrorModel) {
                        callback?.didShownManyTimes()
                    }

                    override fun notFound() {
                        callback?.onSuccess()
                    }
                }, null)
                return
            }
            ErrorMessage.APPKEY_BAD_REQUEST.errorMessage?.let {
                Log.e(TAG, it)
            }
        }

        /**
         * It manages the inApp click action and the creation of an empty intent in case the action is empty
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @param json is the String with the InAppAction data
         * @return null if the click is set correctly, an error message otherwise
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun inAppWasTapped(context: Context, inApp: InApp, json: String?): String? {
            // A null json returns a message, but malformed JSON or a missing "action" key throws
            // JSONException. Null means the click was handled.
            json?.let {
                val actionJson = JSONObject(json).get("action")
                val action = InAppAction(actionJson)
                val uiIntent = action.getIntent(context)
                val isAppAction = action.type == CoreAction.Type.APP
                return if(inAppWasClicked(context, inApp, action, uiIntent, isAppAction)) null else "inAppWasClicked error ${inApp.inAppId}"
            }
            return "inAppWasClicked no action ${inApp.inAppId}"
        }

        /**
         * The function saves the inApp in the databse or the cache depending on which of the two to save it, once the inApp is saved,
         * properties are checked to be used in adapter
         * @param context is the Application Context
         * @param inApp is the object with all the inApp data parsed from BackOffice
         * @param callback interface created from where the functions are called to know the current status of the inApp
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun isInAppSaveOnDDBBAndFilters(context: Context, inApp: InApp, callback: ShowInAppCallback?): InApp? {
            val dataBase = InAppDatabase(context).open()
            val inAppDao = dataBase.mInAppDao
            val dataBaseCase = inAppDao?.searchInAppWithInApp(inApp)

            if (dataBaseCase != null){
                // No time zone is set, so expiry dates are written in the device default zone.
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                // A non-null result means a filter blocked this in-app; only three error codes
                // reach the callback.
                val dismissForeverCase = InAppFilterUtils.wasInAppPassedFilterProperties(context, dataBaseCase)
                dismissForeverCase?.let {
                    when(it.errorCode){
                        InAppErrorCode.POPUP_DISMISSED_FOREVER -> callback?.didDismissForever(dataBaseCase, it)
                        InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> callback?.didShowManyTimes(dataBaseCase, it)
                        InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> callback?.didClickOut(dataBaseCase, it)
                        else -> {
                            //The error inApp is SHOW_NO_INAPPS or other
                        }
                    }
                    inApp.cacheTtl?.let {ttl->
                        val milliseconds = System.currentTimeMillis() + ttl.toLong() * 1000
                        dataBaseCase.expiredDate = date.format(milliseconds)
                    } ?: run {
                        //if inApp ttl is null we set a default value of one hour
                        val milliseconds = System.currentTimeMillis() + 3600000L
                        dataBaseCase.expiredDate = date.format(milliseconds)
                    }
                    // A blocked in-app is still cached with its new expiry, and null is returned
                    // so it is not shown.
                    InAppCacheUtils.addNewInAppToCache(context, dataBaseCase)
                } ?: run {
                    // Passing every filter returns the stored copy to be shown.
                    InAppCacheUtils.addNewInAppToCache(context, dataBaseCase)
                    dataBase.close()
                    return dataBaseCase
                }
                dataBase.close()
                return null
            } else {
                //InApp not stored yet, save it
                val newInApp = ShowInAppUtils.addNewInApp(context, inApp)
                InAppCacheUtils.addNewInAppToCache(context, newInApp)

                dataBase.close()

                return newInApp

            }
        }

        /**
         * Hash the externalCode with the app key
         * @param externalId is the input passed to set the EXTERNAL_ID Unique ID of user
         * @param context is the Application Context
         * @return the hashed externalCode passed to set as EXTERNAL_ID Unique ID of user
         */
        @JvmStatic
        fun setExternalCode(context: Context, externalId: String?): String?{
            // The external id is HMAC-SHA256 signed with the app key as the key.
            return DeviceUtils.hMac(context, "HmacSHA256", CorePreferenceUtils.getAppKey(context), externalId)
        }
    }
}
