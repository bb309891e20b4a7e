/*
 * Builds a form model from JSON, reading an optional form id and an inputs array whose elements
 * become InAppFormInput objects. A JSONException stops parsing but keeps any field already set.
 */
package com.oblazo.android.inapp.models

import org.json.JSONException
import org.json.JSONObject

class InAppForm(var formId: String? = null,
                var inAppInputs: ArrayList<InAppFormInput>? = null) {
  private val TAG = "[IND]InAppForm"

  companion object {
    private const val FORMD_ID = "formId"
    private const val INAPP_INPUTS = "inputs"
  }

  constructor(json: JSONObject?) : this(null, null) {
    try {
      json?.let {
        if (it.has(FORMD_ID)) {
          formId = it.getString(FORMD_ID)
        }
        if(it.has(INAPP_INPUTS)) {
            val inputsArray = it.getJSONArray(INAPP_INPUTS)
            val listInputs: ArrayList<InAppFormInput> = ArrayList<InAppFormInput>()

            var inputsObjects: JSONObject

            for (i in 0 until inputsArray.length()) {
                // An element may arrive as a JSON-encoded string or as a nested object; elements
                // of any other type are skipped.
                if (inputsArray.get(i) is String) {
                    inputsObjects = JSONObject(inputsArray.get(i).toString())
                    listInputs.add(InAppFormInput(inputsObjects))
                } else if (inputsArray.get(i) is JSONObject) {
                    inputsObjects = inputsArray.get(i) as JSONObject
                    listInputs.add(InAppFormInput(inputsObjects))
                }
            }

            // Assigned only after the loop finishes, so a failure midway leaves inAppInputs null.
            inAppInputs = listInputs
        }
      }

    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }
}
