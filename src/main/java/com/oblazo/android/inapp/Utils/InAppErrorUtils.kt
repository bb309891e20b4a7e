/*
 * Maps numeric or enum error codes to InAppErrorModel values, and wraps them in a general
 * ErrorModel whose description carries the in-app message.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * InApp errors utilities reference.
 */
class InAppErrorUtils {
    companion object {

        @JvmStatic
        fun showError(errorCode: InAppErrorCode, errorDescription: String?): InAppErrorModel {
            // Code and message are paired by ordinal, so both enums must declare their entries in
            // the same order.
            return InAppErrorModel(
                InAppErrorCode.values()[errorCode.ordinal],
                InAppErrorMessage.values()[errorCode.ordinal],
                errorDescription
            )
        }

        @JvmStatic
        fun showError(errorCode: Int?, errorDescription: String?): InAppErrorModel {
            // A null or unknown code falls back to ordinal 0; if several entries share the
            // errorId, the last one wins.
            var errorId = 0
            InAppErrorCode.values().forEach {
                if (it.errorId == errorCode) {
                    errorId = it.ordinal
                }
            }
            return InAppErrorModel(
                InAppErrorCode.values()[errorId],
                InAppErrorMessage.values()[errorId],
                errorDescription
            )
        }

        @JvmStatic
        fun getErrorModel(errorCode: Int?, description: String?): ErrorModel {
            var errorId = 0
            InAppErrorCode.values().forEach {
                if (it.errorId == errorCode) {
                    errorId = it.ordinal
                }
            }
            // Code and message are always GENERAL_ERROR; e.g. code 5 with description x gives "5:
            // <message for 5> description: x", and null values print as null.
            return ErrorModel(
                ErrorCode.GENERAL_ERROR,
                ErrorMessage.GENERAL_ERROR,
                "$errorCode: ${InAppErrorMessage.values()[errorId].errorMessage}" + " description: $description"
            )
        }
    }
}
