package com.oblazo.android.inapp.interfaces

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.inapp.Utils.EventUtils
import com.oblazo.android.inapp.Utils.InAppFormUtils
import com.oblazo.android.inapp.Utils.InAppUtils
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppForm
import org.json.JSONException
import org.json.JSONObject

/**
 * Class used as an interface by the WebView shown as InApp
 *
 * @param context Android context
 * @param inApp InApp created or newly downloaded
 * @param show Callback Interface to notify actions of the inapp
 */
open class WebAppInterface(
    private val context: Context,
    private val inApp: InApp,
    private val show: ShowInAppCallback?
) {

    /**
     * Called when the InApp has been clicked with an action within it
     * @param inAppActionJsonAsString JSON representing an action [InAppAction]
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    open fun onClick(inAppActionJsonAsString: String?) {
        // A null argument reports a failure to the callback instead of throwing.
        inAppActionJsonAsString?.let {
            // The text must parse as JSON and hold an "action" key. Otherwise a JSONException
            // propagates to the JavaScript caller before any callback runs.
            val inAppAction = InAppAction(JSONObject(inAppActionJsonAsString)["action"])
            val inAppActionObject = inApp.properties
            inAppActionObject.action = inAppAction
            val intent: Intent = inAppAction.getIntent(context)
            // Only APP-type actions are passed on with the internal WebView flag set.
            val internalWebView: Boolean = (inAppAction.type == CoreAction.Type.APP)
            val result: Boolean = InAppUtils.inAppWasClicked(
                context, inApp, inAppAction, intent, internalWebView
            )
            // On success both didClicked overloads fire, the no-argument one first.
            if (result) {
                show?.didClicked()
                show?.didClicked(inApp, inAppAction)
            } else {
                // onFail gets the InApp id as text and a null code.
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface inAppWasClicked error")
            }
        } ?: kotlin.run {
            show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface no action")
        }

    }

    /**
     * Logs the received text as an error
     *
     * @param toast Text parameter
     */
    @JavascriptInterface
    fun showToast(toast: String) {
        // Always logs at error level, whatever the text contains.
        Log.e("test oblazo", toast)
    }

    /**
     * Called when a form has to be send
     * @param selectedFormWeb form model
     * @param formFieldsJson fields of the form sent
     * @param sendFormToCustomerJson fields of the form to be sent to customer
     */
    @JavascriptInterface
    fun submit(selectedFormWeb: String?, formFieldsJson: String?, sendFormToCustomerJson: String?) {
        // A null form descriptor skips every step, including the customer send below.
        selectedFormWeb?.let {
            try {
                val selectedForm = InAppForm(JSONObject(selectedFormWeb))
                formFieldsJson?.let {
                    val errorList: ArrayList<InAppErrorModel> =
                        InAppFormUtils.checkFieldsForm(selectedForm, JSONObject(formFieldsJson))
                    if (errorList.isNotEmpty()) {
                        show?.didFormError(inApp, errorList)
                        // Returning here means a form with field errors never reaches the customer
                        // send.
                        return
                    } else {
                        EventUtils.sendEventForm(context, inApp, JSONObject(formFieldsJson))
                        show?.didFormSubmit(inApp)
                    }
                }
                // Runs even when formFieldsJson is null. An empty object sends nothing.
                sendFormToCustomerJson?.let {
                    if (JSONObject(sendFormToCustomerJson).length() > 0) {
                        EventUtils.sendEventFormToCustomer(context, JSONObject(sendFormToCustomerJson))
                    }
                }
            } catch (exception: JSONException) {
                // Malformed JSON in any argument stops processing at that point. Events already
                // sent before it are not undone.
                exception.printStackTrace()
            }
        }
    }
}
