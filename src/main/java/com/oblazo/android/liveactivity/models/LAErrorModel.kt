package com.oblazo.android.liveactivity.models

/**
 * Data class that let to send  information of an error.
 */
data class LAErrorModel(
    /**
     * The error code in LAErrorCode enum.
     * @note use errorCode.errorId to get the value of this
     */
    val errorCode: LAErrorCode,

    /**
     * The error message in LAErrorMessage enum.
     * @note use errorMessage.errorMessage to get the value of this
     */
    val errorMessage: LAErrorMessage,

    /**
     * The description message about the error
     */
    val descriptionMessage: String?
)
