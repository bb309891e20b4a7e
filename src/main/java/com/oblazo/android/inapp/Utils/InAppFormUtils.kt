/*
 * Checks a submitted form's JSON answers against the form's input definitions and collects at most
 * one error per failing input. checkFieldsForm walks the inputs in order and hands each to
 * checkInputType, which returns null when the input passes. Only required inputs that have an id
 * are checked. Text and number inputs must be present and non-empty, and number strings must parse
 * as an Int. Checkbox, radio and select inputs fail only when their key is present with an empty
 * string.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppForm
import com.oblazo.android.inapp.models.InAppFormInput
import com.oblazo.android.inapp.models.InAppFormType
import org.json.JSONObject

internal class InAppFormUtils {

    companion object{

        /**
         * Returns the first error found for one input, or null. For example, a required NUMBER
         * holding the string "12a" makes toInt throw, which gives a type error. A JSON number such
         * as 12 is not a String, so it is accepted without any parsing.
         */
        private fun checkInputType(input:InAppFormInput, json: JSONObject): InAppErrorModel? {
            val name = input.id
            if (name != null) {
                if (input.type == InAppFormType.TEXT) {
                    if(input.required){
                        // has() is tested first because JSONObject.get throws for a missing key.
                        // JSONObject.NULL is not equal to "", so it passes this check and then
                        // fails the String test below.
                        if(json.has(name) && json.get(name) != ""){
                            if(json.get(name) !is String) {
                                return InAppErrorModel(InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT, InAppErrorMessage.INAPP_FORM_TYPE_NOT_CORRECT, "The field ${input.id} is not text")
                            }
                        }else{
                            return InAppErrorModel(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY, input.id)
                        }
                    }
                } else if (input.type == InAppFormType.NUMBER) {
                    if(input.required){
                        if(json.has(name) && json.get(name) != ""){
                            // Only string values are parsed. A decimal string such as "12.5" also
                            // fails, because toInt accepts whole numbers only.
                            if(json.get(name) is String) {
                                try {
                                    val data = json.getString(name)
                                    data.toInt()
                                }catch (exception:Exception){
                                    return InAppErrorModel(InAppErrorCode.INAPP_FORM_TYPE_NOT_CORRECT, InAppErrorMessage.INAPP_FORM_TYPE_NOT_CORRECT, "The field ${input.id} is not number")
                                }
                            }
                        }else{
                            return InAppErrorModel(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY, input.id)
                        }
                    }
                } else if (input.type == InAppFormType.CHECKBOX) {
                    // A missing key passes here; only an explicit empty string counts as empty for
                    // checkbox, radio and select inputs.
                    if(input.required && (json.has(name) && json.get(name) == "")){
                        return InAppErrorModel(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY, input.id)
                    }

                }else if (input.type == InAppFormType.RADIO) {
                    if(input.required && (json.has(name) && json.get(name) == "")){
                        return InAppErrorModel(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY, input.id)
                    }
                }else if (input.type == InAppFormType.SELECT) {
                    if(input.required && (json.has(name) && json.get(name) == "")){
                        return InAppErrorModel(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, InAppErrorMessage.INAPP_FORM_FIELD_IS_EMPTY, input.id)
                    }
                }
            }
            return null
        }
        /**
         * A null form, or null or empty inputs, yield an empty list; otherwise the errors keep the
         * order of the inputs.
         */
        @JvmStatic
        fun checkFieldsForm (form:InAppForm?, json: JSONObject): ArrayList<InAppErrorModel>{
            val errorsForm = arrayListOf<InAppErrorModel>()
            form?.let{
                it.inAppInputs?.let { fields ->
                    if (fields.isNotEmpty()) {
                        for (i in 0 until fields.size) {
                            val error =  checkInputType(fields[i], json)
                            error?.let { errorForm ->
                                errorsForm.add(errorForm)
                            }
                        }
                    }
                }
            }
            return errorsForm
        }
    }
}
