/*
 * Builds ErrorModel values that pair an ErrorCode with the ErrorMessage at the same enum position,
 * plus a free description, and renders them as text for the log. Callers pass either an ErrorCode,
 * which is mapped by its ordinal, or a numeric id, which is matched against each code's errorId,
 * with UNKNOWN_ERROR as the fallback. getErrorDescription gathers an exception and a request's
 * method, path, params and body into one text, then logs it and returns it.
 */
package com.oblazo.android.commons.utils

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel

class ErrorUtils {
    companion object {
        @JvmStatic
        fun getErrorModel(errorCode: ErrorCode, messageDescription: String?): ErrorModel {
            // Relies on ErrorCode and ErrorMessage being declared in the same order; the ordinal
            // of one indexes the other.
            return buildErrorModel(errorCode.ordinal, messageDescription)
        }

        @JvmStatic
        fun showError(errorCode: ErrorCode, messageDescription: String?): ErrorModel {
            return buildErrorModel(errorCode.ordinal, messageDescription)
        }

        @JvmStatic
        fun showErrorMessage(errorCode: Int?, messageDescription: String?): String {
            // A null or unmatched id still yields text, through the UNKNOWN_ERROR fallback in
            // buildErrorModelById.
            return buildErrorModelById(errorCode, messageDescription).showError()
        }

        @JvmStatic
        fun getErrorModel(errorCode: Int?, messageDescription: String?): ErrorModel {
            return buildErrorModelById(errorCode, messageDescription)
        }

        @JvmStatic
        fun showError(errorCode: Int?, messageDescription: String?): ErrorModel {
            return buildErrorModelById(errorCode, messageDescription)
        }

        @JvmStatic
        fun showErrorMessage(errorModel: ErrorModel): String {
            // Re-resolves the model from its code's errorId, so the rendered message is the one
            // the id lookup selects.
            return buildErrorModelById(
                errorModel.errorCode.errorId,
                errorModel.descriptionMessage
            ).showError()
        }

        private fun buildErrorModel(errorId: Int, messageDescription: String?): ErrorModel {
            return ErrorModel(
                ErrorCode.values()[errorId],
                ErrorMessage.values()[errorId],
                messageDescription
            )
        }

        private fun buildErrorModelById(errorId: Int?, messageDescription: String?): ErrorModel {
            var id: Int? = null
            // Every code is scanned without stopping early, so if two codes share an errorId, the
            // last one wins.
            ErrorCode.values().forEach {
                if (it.errorId == errorId) id = it.ordinal
            }
            // The returns inside let and run exit the function directly. An unmatched id 999 with
            // "timeout" gives UNKNOWN_ERROR with the description "999: timeout", and a null id
            // gives "null: timeout".
            return id?.let {
                return ErrorModel(
                    ErrorCode.values()[it],
                    ErrorMessage.values()[it],
                    messageDescription
                )
            } ?: run {
                return ErrorModel(
                    ErrorCode.UNKNOWN_ERROR,
                    ErrorMessage.UNKNOWN_ERROR,
                    "$errorId: $messageDescription"
                )
            }
        }

        @JvmStatic
        fun getErrorDescription(
            context: Context?,
            from: String,
            exception: Exception?,
            request: BaseRequest,
            endpoint: String,
            method: String
        ): String {

            val log = Log(from, context)

            val sb = StringBuilder()
            val eSb = StringBuilder()

            // The exception's class, message and full stack trace are captured before the call
            // info, so they are kept even if reading the request fails.
            exception?.let {
                eSb.append(it.javaClass.name).append(": ").append(it.message)
                    .append('\n').append(android.util.Log.getStackTraceString(exception))
            }


            // If getPath or reading params or body throws, the partial text is cleared and
            // replaced with a single line naming that error.
            try {
                sb.apply {
                    append("method: $method")
                    append('\n')
                    append("path: ${request.getPath(endpoint)}")
                    append('\n')
                    append("params: ${request.params}")
                    append('\n')
                    append("body: ${request.body}")
                    append('\n')
                }

            } catch (e: Exception) {
                sb.setLength(0)
                sb.append("Error callInfo: ").append(e.message)
            }
            // The result is the exception text (empty when there is no exception), then a CALL
            // INFO header, then the call lines; the same text is logged and also returned.
            var msgError = ""
            msgError += eSb.toString()
            msgError += "\nCALL INFO:\n"
            msgError += sb.toString()
            log.e(showErrorMessage(ErrorCode.UNKNOWN_ERROR.ordinal, msgError)).writeLog()
            exception?.printStackTrace()
            return msgError
        }
    }
}
