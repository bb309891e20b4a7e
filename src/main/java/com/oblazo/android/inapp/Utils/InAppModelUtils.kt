/*
 * Turns payloads into JSONObject and lists the ids of in-apps that InAppFilterUtils marks to
 * ignore.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import org.json.JSONObject

internal class InAppModelUtils {

    companion object{

        @JvmStatic
        fun convertToJsonObject(model: Any): JSONObject? {
            // A String is parsed, which throws JSONException on invalid text. A JSONObject is
            // returned as it is, and any other type gives null.
            return when (model) {
                is String -> JSONObject(model)
                is JSONObject -> model
                else -> null
            }
        }

        @JvmStatic
        fun getInAppIdFromArraylistOfInApp(context: Context, schemaCode : String): ArrayList<String>{
            val listOfIds = arrayListOf<String>()
            val listOfInApps = InAppFilterUtils.getAllInAppToIgnore(context, schemaCode)
            listOfInApps.forEach {
                // An id of 0 is skipped, so it never appears in the list.
                if (it.inAppId != 0) listOfIds.add(it.inAppId.toString())
            }
            return listOfIds
        }
    }
}
