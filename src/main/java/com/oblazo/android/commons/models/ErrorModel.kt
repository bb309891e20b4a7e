/*
 * Holds an error's code, message and optional description; showError prints them on three lines.
 */
package com.oblazo.android.commons.models

data class ErrorModel(
    val errorCode: ErrorCode,
    val errorMessage: ErrorMessage,
    val descriptionMessage: String?
) {

    fun showError(): String {
        return "code: ${errorCode.errorId} \nmessage: ${errorMessage.errorMessage} \ndescription: $descriptionMessage"
    }

}
