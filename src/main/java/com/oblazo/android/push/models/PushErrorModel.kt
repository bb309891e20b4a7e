package com.oblazo.android.push.models

/**
 * Push Error.
 */
data class PushErrorModel(
    val errorCode: PushErrorCode,
    val errorMessage: PushErrorMessage,
    val descriptionMessage: String?
)
