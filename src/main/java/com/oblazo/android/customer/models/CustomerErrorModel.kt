/*
 * Bundles a nullable error code, error message and description.
 */
package com.oblazo.android.customer.models

data class CustomerErrorModel(
    val errorCode: CustomerErrorCode?,
    val errorMessage: CustomerErrorMessage?,
    val descriptionMessage: String?
)
