/*
 * Holds an inbox error's code, message and optional free-text description.
 */
package com.oblazo.android.inbox.models

data class InboxErrorModel (
    val errorCode: InboxErrorCode,
    val errorMessage: InboxErrorMessage,
    val descriptionMessage: String?)
